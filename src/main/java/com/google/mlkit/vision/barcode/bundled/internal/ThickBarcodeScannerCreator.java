/*
 * Serves as a dynamically loaded entry point that builds a barcode scanner: it takes options and
 * an Android Context wrapped in an IObjectWrapper, unwraps the Context, and hands both to zza.
 */
package com.google.mlkit.vision.barcode.bundled.internal;

import android.content.Context;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.DynamiteApi;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzbc;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzbl;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzbn;

@KeepForSdk
@DynamiteApi
public class ThickBarcodeScannerCreator extends zzbn {
  @Override
  public zzbl newBarcodeScanner(IObjectWrapper wrapper, zzbc options) {
    // The cast assumes the wrapper holds a Context; any other wrapped object fails here with a
    // ClassCastException before zza is built.
    return new zza((Context) ObjectWrapper.unwrap(wrapper), options);
  }
}
