/*
 * Immutable value holding the analysis, preview and record sizes, none of which may be null.
 * equals compares against any SurfaceSizeSpec through its getters, and hashCode and toString are
 * built from the same three fields.
 */
package com.jalnolin;

import android.util.Size;

public final class SurfaceSizeDefinition extends SurfaceSizeSpec {

  public final Size analysisSize;
  public final Size previewSize;
  public final Size recordSize;

  public SurfaceSizeDefinition(
          Size analysisSize,
          Size previewSize,
          Size recordSize) {
    // Each null check throws NullPointerException naming its argument. Checks run in parameter
    // order, so the first null argument is the one reported.
    if (analysisSize == null) {
      throw new NullPointerException("Null analysisSize");
    }
    this.analysisSize = analysisSize;
    if (previewSize == null) {
      throw new NullPointerException("Null previewSize");
    }
    this.previewSize = previewSize;
    if (recordSize == null) {
      throw new NullPointerException("Null recordSize");
    }
    this.recordSize = recordSize;
  }

  @Override
  public Size getAnalysisSize() {
    return analysisSize;
  }

  @Override
  public Size getPreviewSize() {
    return previewSize;
  }

  @Override
  public Size getRecordSize() {
    return recordSize;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any SurfaceSizeSpec, not only this class, and compares all three sizes through the
    // getters.
    if (o instanceof SurfaceSizeSpec) {
      SurfaceSizeSpec that = (SurfaceSizeSpec) o;
      return this.analysisSize.equals(that.getAnalysisSize())
          && this.previewSize.equals(that.getPreviewSize())
          && this.recordSize.equals(that.getRecordSize());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in order, multiplies by 1000003 and then XORs in that
    // field's hash. Swapping two sizes therefore usually changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= analysisSize.hashCode();
    h$ *= 1000003;
    h$ ^= previewSize.hashCode();
    h$ *= 1000003;
    h$ ^= recordSize.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    // Lists the three sizes in the same order the constructor takes them.
    return "SurfaceSizeDefinition{"
        + "analysisSize=" + analysisSize + ", "
        + "previewSize=" + previewSize + ", "
        + "recordSize=" + recordSize
        + "}";
  }
}
