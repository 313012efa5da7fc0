/*
 * Declares a cancel operation plus a check for whether cancellation has already happened.
 */
package com.jalnolin;

public interface Cancellable {
  void cancel();

  boolean isCancelled();
}
