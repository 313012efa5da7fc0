package com.google.mlkit.vision.barcode;

import androidx.annotation.RecentlyNonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.Detector;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/** An interface to detect barcodes. */
public interface BarcodeScanner extends Detector<List<Barcode>> {

    /**
     * Processes the input InputImage to detect Barcodes.
     */
    @Override
    Task<List<Barcode>> process(@RecentlyNonNull InputImage image);

    /**
     * Processes the input MlImage to detect Barcodes.
     */
    Task<List<Barcode>> process(@RecentlyNonNull MlImage image);

    /**
     * Shuts down this detector; invoked when the owning lifecycle is destroyed.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
