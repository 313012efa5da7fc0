/*
 * Stores a ParcelableModel in a Bundle by wrapping it in a ParcelImpl. The ParcelImpl is kept
 * under key "a" inside a nested Bundle, which is stored under the caller's key, and reading
 * reverses these steps.
 */
package com.jalnolin;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public class ParcelableBundles {

  public static <T extends ParcelableModel> T unwrapParcelable(Parcelable in) {
    if (in instanceof ParcelImpl) {
      return ((ParcelImpl) in).getVersionedParcel();
    } else {
      throw new IllegalArgumentException("Invalid parcel");
    }
  }

  public static <T extends ParcelableModel> T getParcelableFromBundle(
      Bundle bundle, String key) {
    try {
      // Any RuntimeException while reading, including the "Invalid parcel" error from
      // unwrapParcelable, makes this method return null.
      Bundle b = bundle.getParcelable(key);

      if (b == null) {
        return null;
      }

      // The class loader is set on the nested bundle before reading so that its ParcelImpl can be
      // unmarshalled.
      b.setClassLoader(ParcelableBundles.class.getClassLoader());


      Parcelable p = b.getParcelable("a");
      return unwrapParcelable(p);
    } catch (RuntimeException e) {
      return null;
    }
  }

  public static void putParcelableInBundle(
      Bundle bundle, String key, ParcelableModel p) {

    // A null model is skipped, so the key stays absent, and a later read of that key returns null.
    if (p == null) {
      return;
    }

    Bundle b = new Bundle();
    b.putParcelable("a", toParcelable(p));
    bundle.putParcelable(key, b);
  }

  public static Parcelable toParcelable(ParcelableModel m) {
    return new ParcelImpl(m);
  }
}
