/*
 * Forwards every call to a wrapped ImageProxy, but only the first close call reaches the wrapped
 * image; later calls do nothing.
 */
package com.jalnolin;

import androidx.camera.core.ForwardingImageProxy;
import androidx.camera.core.ImageProxy;

public final class CloseOnceImageProxy extends ForwardingImageProxy {
   public boolean closed = false;

   public CloseOnceImageProxy(ImageProxy image) {
      super(image);
   }

   @Override
   public synchronized void close() {
      if (!this.closed) {
         this.closed = true;
         super.close();
      }
   }
}
