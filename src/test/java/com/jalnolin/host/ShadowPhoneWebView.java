package com.jalnolin.host;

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
}
