/*
 * Decides for one image at a time whether it passes, returning true to accept it.
 */
package com.jalnolin;

public interface Filter2 {
    boolean accept(ImageInfo imageInfo);
}
