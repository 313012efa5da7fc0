package com.jalnolin;

/**
 * Contains different mathematical easing functions. An easing function defines the acceleration
 * and deceleration of movement or property value changes. They allow for more realistic and smooth
 * animation. Instead of linear changes all the time, the animation would start slowly and
 * accelerate, finishing with a deceleration phase too.
 */
public final class Easing {

    /**
     * Easing method that starts slow and speeds up as it progresses. Quick and slow combined.
     * @param time Current time in the pre-defined time unit. Keep at the same unit as the duration
     *             parameter.
     * @param begin The initial value.
     * @param change Desired change in the value, that is, finalValue = begin + change.
     * @param duration The total duration of the tween in the same time unit as the time parameter.
     * @return The new value.
     */
    public static float easeInOutCubic (float time, float begin, float change, float duration) {
        // Time is scaled to 0..2 over the duration. The first half eases in up to begin +
        // change/2, and the second half, shifted by -2, mirrors it. At time = duration/2 the value
        // is begin + change/2. A zero duration divides by zero and yields Infinity or NaN.
        float value = time / (duration / 2f);
        if (value < 1f) {
            return change / 2f * value * value * value + begin;
        }
        value = value - 2f;
        return change / 2f * (value * value * value + 2f) + begin;
    }

    /**
     * Easing method that starts with a bang but slows down as it progresses. The distance traveled in
     * each time unit is a cube of the units of time elapsed.
     * @param time Current time in the pre-defined time unit. Keep at the same unit as the duration
     *             parameter.
     * @param begin The initial value.
     * @param change Desired change in the value, that is, finalValue = begin + change.
     * @param duration The total duration of the tween in the same time unit as the time parameter.
     * @return The new value.
     */
    public static float easeOutCubic (float time, float begin, float change, float duration) {
        // time is reassigned inline to time/duration - 1, which runs from -1 to 0. At half the
        // duration this gives (-0.5)^3 + 1 = 0.875, so 87.5% of the change is already covered.
        return change * ((time = time / duration - 1f) * time * time + 1f) + begin;
    }

}
