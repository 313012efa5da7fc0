package com.jalnolin;

/**
 * Results of QrCodeAnalyzer, called on the analysis thread for each camera frame.
 */
public interface QrCodeListener {
    void onQrCodeFound(String decoded);

    void onQrCodeNotFound();
}
