/*
 * Holds an opened camera session together with a fixed list of surfaces, a replaceable
 * frame-request delegate and a closed flag. The constructor checks the camera session's state
 * against OPENED before storing anything.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaptureSession implements ErrorInfo {
    public final CameraSession session;
    public final List<SessionSurface> surfaces;
    /**
     * Volatile, like closed, so a value written on one thread is seen by readers on other threads.
     */
    public volatile FrameRequests delegate;
    public volatile boolean closed = false;

    public void close() {
        this.closed = true;
    }

    public void setDelegate(FrameRequests frameRequests) {
        this.delegate = frameRequests;
    }

    public CaptureSession(CameraSession cameraSession, List<SessionSurface> list) {
        Preconditions.b(cameraSession.state == CameraSession.State.OPENED, "CaptureSession state must be OPENED. Current state:" + cameraSession.state);
        this.session = cameraSession;
        // Copies the caller's list before wrapping it, so later changes to that list do not show
        // through, and the stored list cannot be modified.
        this.surfaces = Collections.unmodifiableList(new ArrayList<>(list));
    }
}
