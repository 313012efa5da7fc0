package com.google.mlkit.vision.barcode;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.internal.zze;

/** The barcode scanning API. */
public class BarcodeScanning {

  /**
   * Gets a {@link BarcodeScanner} with the given {@link BarcodeScannerOptions}.
   *
   * @param options A BarcodeScannerOptions which configures the detection behavior.
   */
  public static BarcodeScanner getClient(@RecentlyNonNull BarcodeScannerOptions options) {
    // Fails fast with a readable message before any component lookup.
    Preconditions.checkNotNull(options, "You must provide a valid BarcodeScannerOptions.");
    // The zze component from the shared MlKitContext builds the scanner.
    return MlKitContext.getInstance().get(zze.class).zzb(options);
  }

  /**
   * Gets a {@link BarcodeScanner} with default {@link BarcodeScannerOptions}.
   */
  public static BarcodeScanner getClient() {
    return MlKitContext.getInstance().get(zze.class).zza();
  }

  /**
   * Only static entry points; not instantiable.
   */
  private BarcodeScanning() {}
}
