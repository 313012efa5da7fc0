package com.jalnolin;

import android.graphics.Paint;
import android.graphics.Rect;

/** Utilities for testing glyphs. */
public final class GlyphUtils {

  /**
   * Each thread gets its own slot, so no locking is needed; get() returns null on a thread until
   * set is called there.
   */
  public static final ThreadLocal<Pair2<Rect, Rect>> rectPairCache = new ThreadLocal<>();

  /** Tests whether a Paint contains a glyph for a string. */
  public static boolean supportsGlyph(Paint paint, String string) {
    return GlyphSupport.hasGlyph(paint, string);
  }

  public static class GlyphSupport {
    public static boolean hasGlyph(Paint paint, String string) {
      return paint.hasGlyph(string);
    }
  }
}
