package com.jalnolin;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Records the time taken for sections of code.
 *
 * Nothing is recorded until {@link #setEnabled(boolean)} is called with true.
 */
public class PerformanceTracker {
  public final Set<FrameListener> listeners = new ListenerSet<>();
  public boolean enabled = false;
  public final Map<String, SectionTimer> timers = new HashMap<>();
  /**
   * Sorts pairs by value, largest first. For example, ("a", 3.0) comes before ("b", 1.5). Equal
   * values and NaN compare as 0.
   */
  public final Comparator<Pair2<String, Float>> byValueDescending =
      new Comparator<Pair2<String, Float>>() {
        @Override public int compare(
            Pair2<String, Float> o1,
            Pair2<String, Float> o2) {
          float value1 = o1.second;
          float value2 = o2.second;
          if (value2 > value1) {
            return 1;
          }
          if (value1 > value2) {
            return -1;
          }
          return 0;
        }
      };

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Adds a time to the given section; times of the "__container" section are
   * also passed on to every frame listener.
   */
  public void recordSection(String section, float millis) {
    // While disabled, calls are ignored and no timer is created.
    if (!enabled) {
      return;
    }

    SectionTimer timer = timers.get(section);
    // A timer is created on the first time a section is recorded.
    if (timer == null) {
      timer = new SectionTimer();
      timers.put(section, timer);
    }
    timer.add(millis);
    if (section.equals("__container")) {
      for (FrameListener listener : listeners) {
        listener.onFrame(millis);
      }
    }
  }

  /**
   * Receives the time of each "__container" section in milliseconds.
   */
  public interface FrameListener {
    void onFrame(float frameMs);
  }
}
