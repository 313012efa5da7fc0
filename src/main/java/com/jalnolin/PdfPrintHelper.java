package com.jalnolin;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

/**
 * Writes what a PrintDocumentAdapter (a WebView's, for statements) prints into a PDF file, without
 * the system print dialog: it lays the document out with the given attributes and writes all pages
 * to dir/fileName, then offers the file to a PDF viewer.
 */
public class PdfPrintHelper {
    public final PrintAttributes printAttributes;

    public PdfPrintHelper(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void printToFile(FragmentActivity activity, final PrintDocumentAdapter printAdapter, final File dir, final String fileName) {
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                ParcelFileDescriptor output = openOutput(dir, fileName);
                if (output == null) {
                    return;
                }
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                super.onWriteFinished(pages);
                                try {
                                    output.close();
                                    PdfPrinter.offer(activity, new File(dir, fileName), fileName);
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                super.onWriteFailed(error);
                                closeOutput(output);
                            }

                            @Override
                            public void onWriteCancelled() {
                                super.onWriteCancelled();
                                closeOutput(output);
                            }
                        });
            }
        }, null);
    }

    public void printToPdf(FragmentActivity activity, PrintDocumentAdapter printAdapter, File dir, String fileName) {
        printToFile(activity, printAdapter, dir, fileName);
    }

    private static ParcelFileDescriptor openOutput(File dir, String fileName) {
        try {
            dir.mkdirs();
            File file = new File(dir, fileName);
            file.createNewFile();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    private static void closeOutput(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
