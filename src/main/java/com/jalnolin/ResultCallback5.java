package com.jalnolin;

import android.annotation.SuppressLint;

/**
 * A callback that receives a result.
 *
 * @param <O> the result type
 */
public interface ResultCallback5<O> {
  /** Delivers the result. */
  void onResult(@SuppressLint("UnknownNullness") O response);
}
