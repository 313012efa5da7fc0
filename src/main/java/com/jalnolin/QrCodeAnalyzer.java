package com.jalnolin;

import android.annotation.SuppressLint;
import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

/**
 * Camera frame analyzer: reads QR codes from each frame with ML Kit and reports the first code's
 * raw text, or that the frame held none. The frame is closed once the scan finishes, so the next
 * one can arrive.
 */
public class QrCodeAnalyzer implements ImageAnalysis.Analyzer {
    private final QrCodeListener listener;
    private final BarcodeScanner scanner = BarcodeScanning.getClient();

    public QrCodeAnalyzer(QrCodeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void analyze(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        if (mediaImage == null) {
            imageProxy.close();
            return;
        }
        InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
        scanner.process(image)
                .addOnSuccessListener(barcodes -> {
                    for (Barcode barcode : barcodes) {
                        if (barcode.getFormat() == Barcode.FORMAT_QR_CODE && barcode.getRawValue() != null) {
                            listener.onQrCodeFound(barcode.getRawValue());
                            return;
                        }
                    }
                    listener.onQrCodeNotFound();
                })
                .addOnFailureListener(e -> listener.onQrCodeNotFound())
                .addOnCompleteListener(task -> imageProxy.close());
    }
}
