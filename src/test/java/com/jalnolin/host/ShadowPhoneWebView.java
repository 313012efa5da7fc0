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

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's WebView takes a size as a phone's does: its page's size within what it is given (left free, as a receipt
 * capture measures it, the whole page). The host renders no page, so a page is as wide and
 * as tall as the screen. Robolectric's WebView measures 0 x 0 there, and a capture of it fails.
 * Its print adapter writes the page as a PDF, as a phone's does: the page's text, line by line, on pages of the
 * size the print asks for.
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

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            private PrintAttributes.MediaSize size = PrintAttributes.MediaSize.ISO_A4;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                                 LayoutResultCallback callback, Bundle extras) {
                if (newAttributes.getMediaSize() != null) size = newAttributes.getMediaSize();
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
                                WriteResultCallback callback) {
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    out.write(pdf(pageText(), size.getWidthMils() * 72 / 1000, size.getHeightMils() * 72 / 1000));
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                }
            }
        };
    }

    /** The text of the page loaded last, line by line. */
    private List<String> pageText() {
        LoadDataWithBaseURL data = getLastLoadDataWithBaseURL();
        String html = data != null ? data.data : getLastLoadData() != null ? getLastLoadData().data : String.valueOf(getLastLoadedUrl());
        List<String> lines = new ArrayList<>();
        for (String line : html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("(?i)<(br|/p|/tr|/div|/h\\d|/li)[^>]*>", "\n")
                .replaceAll("(?i)</t[dh]>", " ").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&amp;", "&").split("\n")) {
            if (!line.trim().isEmpty()) lines.add(line.trim().replaceAll("\\s+", " "));
        }
        return lines;
    }

    /** A PDF (1.4) of the lines in Helvetica, as many pages of width x height points as they fill. */
    static byte[] pdf(List<String> lines, int width, int height) {
        int perPage = Math.max(1, (height - 72) / 14), pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(3 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 36 " + (height - 48) + " Td 14 TL\n");
            for (String line : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage))) {
                text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
            }
            text.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> /Contents " + (4 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = pdf.size();
        write(pdf, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void write(ByteArrayOutputStream to, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        to.write(bytes, 0, bytes.length);
    }
}
