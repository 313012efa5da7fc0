package com.jalnolin;

import android.hardware.camera2.CaptureResult;

/**
 * Source of capture result information.
 */
public interface CaptureResultSource {

    /**
     * Get the capture state.
     *
     * @return state of the capture.
     */
    CaptureState getState();

    /**
     * Get the capture timestamp, or -1 if not available.
     * @return Timestamp of the capture.
     */
    long getTimestamp();

    /**
     * Get the capture mode.
     *
     * @return {@link CaptureMode} of the capture.
     */

    CaptureMode getMode();

    /**
     * Writes the capture mode to the builder.
     */
    default void applyTo(CaptureDetails.Builder builder) {
        // Only the mode is written; state and timestamp never reach the builder through this
        // default.
        builder.setMode(getMode());
    }

    default CaptureResult getCaptureResult() {
        return null;
    }

    /**
     * Fallback source that knows nothing: empty state, timestamp -1 and UNKNOWN mode.
     */
    final class UnknownCaptureSource implements CaptureResultSource {


        public static CaptureResultSource create() {
            return new UnknownCaptureSource();
        }

        @Override
        public CaptureState getState() {
            return CaptureState.empty();
        }

        @Override
        public long getTimestamp() {
            // -1 is the interface's "not available" value.
            return -1;
        }


        @Override
        public CaptureMode getMode() {
            return CaptureMode.UNKNOWN;
        }
    }
}
