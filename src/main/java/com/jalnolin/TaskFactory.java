/*
 * Builds a Content from a Drawable2 and a BaseLayer.
 */
package com.jalnolin;

public interface TaskFactory {
  Content create(Drawable2 drawable, BaseLayer layer);
}
