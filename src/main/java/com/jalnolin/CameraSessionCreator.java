/*
 * Opens camera capture sessions from a wrapped session configuration, handing the CameraDevice to
 * the base class and rethrowing the platform's CameraAccessException as CameraAccessError.
 */
package com.jalnolin;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

public class CameraSessionCreator extends CameraDeviceWrapper {
    public CameraSessionCreator(CameraDevice cameraDevice) {
        super(Preconditions.g(cameraDevice), null);
    }

    @Override
    public void createCaptureSession(SessionConfigWrapper sessionConfig) throws CameraAccessError {
        // unwrap must return a SessionConfiguration, or this cast throws ClassCastException before
        // the device is called.
        SessionConfiguration sessionConfiguration = (SessionConfiguration) sessionConfig.unwrap();
        Preconditions.g(sessionConfiguration);
        try {
            this.cameraDevice.createCaptureSession(sessionConfiguration);
        } catch (CameraAccessException e) {
            throw CameraAccessError.wrap(e);
        }
    }
}
