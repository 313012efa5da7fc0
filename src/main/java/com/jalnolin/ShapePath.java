/*
 * Holds an immutable named, indexed path shape and turns it into a ShapePathImpl bound to a given
 * drawable and layer. The shape passes itself, so the content reads its path and closed flag from
 * it.
 */
package com.jalnolin;

public class ShapePath implements TaskFactory {
  public final String name;
  public final int index;
  public final PathKeyframeAnimation type;
  public final boolean closed;

  public ShapePath(String name, int index, PathKeyframeAnimation type, boolean closed) {
    this.name = name;
    this.index = index;
    this.type = type;
    this.closed = closed;
  }

  @Override public Content create(Drawable2 drawable, BaseLayer layer) {
    return new ShapePathImpl(drawable, layer, this);
  }

  public String getName() {
    return name;
  }

  public PathKeyframeAnimation getType() {
    return type;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * Only name and index appear. The path animation and closed flag are left out.
   */
  @Override public String toString() {
    return "ShapePath{" +
        "name=" + name +
        ", index=" + index +
        '}';
  }
}
