/*
 * Provides a single runtime instance of the MethodMarker annotation, and appendMarker adds it to
 * an annotation array that lacks one. Example: for a two-element array without a marker,
 * appendMarker returns a new array of three, with the marker at index 0 and the originals copied
 * after it.
 */
package com.jalnolin;

import java.lang.annotation.Annotation;

public final class MarkerAnnotation implements MethodMarker {

  public static final MethodMarker INSTANCE = new MarkerAnnotation();

  public static Annotation[] appendMarker(Annotation[] annotations) {
    // If a MethodMarker is already there, the same array is returned rather than a copy.
    if (ArrayUtils.containsType(annotations, MethodMarker.class)) {
      return annotations;
    }

    Annotation[] newAnnotations = new Annotation[annotations.length + 1];
    newAnnotations[0] = MarkerAnnotation.INSTANCE;
    System.arraycopy(annotations, 0, newAnnotations, 1, annotations.length);
    return newAnnotations;
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    return MethodMarker.class;
  }

  /**
   * Any MethodMarker counts as equal, and the hash is 0, which matches the annotation rule for a
   * type with no members.
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof MethodMarker;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "@" + MethodMarker.class.getName() + "()";
  }
}
