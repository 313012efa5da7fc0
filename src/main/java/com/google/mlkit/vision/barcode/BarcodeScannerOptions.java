package com.google.mlkit.vision.barcode;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Objects;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

/**
 * A set of options containing barcode formats and a {@link Executor} for passing work to other
 * threads.
 */
public class BarcodeScannerOptions {

  private final int formats;
  @Nullable private final Executor executor;

  private BarcodeScannerOptions(int formats, @Nullable Executor executor) {
    this.formats = formats;
    this.executor = executor;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof BarcodeScannerOptions)) {
      return false;
    }
    BarcodeScannerOptions options = (BarcodeScannerOptions) obj;
    // Equality and hashCode both use formats and the executor, so two options differing only in
    // executor instance are unequal; keep both methods in step.
    return formats == options.formats && Objects.equal(executor, options.executor);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(formats, executor);
  }

  /**
   * Gets the bitmask of barcode formats encoded by integer. Barcode formats can be combined.
   */
  public final int zza() {
    return formats;
  }

  /**
   * Gets the {@link Executor} to execute any heavy-weight helper section in barcode detection.
   */
  @RecentlyNullable
  public final Executor zzb() {
    return executor;
  }

  /** The {@link BarcodeScannerOptions} builder. */
  public static class Builder {

    @Nullable private Executor executor;
    /**
     * Stays 0, with no format bits set, unless setBarcodeFormats is called.
     */
    private int formats = 0;

    /**
     * Configures the barcode formats detected by the Detector. See {@link Barcode.BarcodeFormat} for
     * available formats.
     */
    public Builder setBarcodeFormats(@Barcode.BarcodeFormat int format,
        @Barcode.BarcodeFormat @RecentlyNonNull int... moreFormats) {
      // Each call replaces earlier formats rather than adding to them; flags 1, 2 and 4 combine to
      // 7, and repeats change nothing.
      formats = format;
      // An explicit null array adds nothing instead of throwing.
      if (moreFormats != null) {
        for (int moreFormat : moreFormats) {
          formats |= moreFormat;
        }
      }
      return this;
    }

    /**
     * Sets a custom {@link Executor} for helper logic in the detector that requires heavy-weight
     * computation.
     */
    public Builder setExecutor(@RecentlyNonNull Executor executor) {
      this.executor = executor;
      return this;
    }

    /**
     * Creates a {@link BarcodeScannerOptions} instance.
     */
    public BarcodeScannerOptions build() {
      // formats is copied by value, so later builder changes never alter this instance.
      return new BarcodeScannerOptions(formats, executor);
    }
  }
}
