/*
 * Receives a callback with a time value in microseconds.
 */
package com.jalnolin;

public interface TickListener {

  void onTick(long microSeconds);
}
