package com.jalnolin.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's WebView takes a size as a phone's does: its page's size within what it is given (left free, as a receipt
 * capture measures it, the whole page). The host renders no page, so a page is as wide and
 * as tall as the screen. Robolectric's WebView measures 0 x 0 there, and a capture of it fails.
 */
@Implements(WebView.class)
public class ShadowPhoneWebView extends ShadowWebView {
    @RealObject
    private WebView realWebView;

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        android.util.DisplayMetrics screen = realWebView.getResources().getDisplayMetrics();
        ReflectionHelpers.callInstanceMethod(View.class, realWebView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.resolveSize(screen.widthPixels, widthSpec)),
                ClassParameter.from(int.class, View.resolveSize(screen.heightPixels, heightSpec)));
    }

    /** A phone's WebView prints its page (e.g. a statement saved as PDF); the host, rendering none, writes the page's text. */
    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        LoadDataWithBaseURL page = getLastLoadDataWithBaseURL();
        return new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                    LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
                try { // the caller closes the destination
                    java.io.FileOutputStream out = new java.io.FileOutputStream(destination.getFileDescriptor());
                    out.write(String.valueOf(page == null ? "" : page.data).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    out.flush();
                    callback.onWriteFinished(pages);
                } catch (java.io.IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };
    }
}
