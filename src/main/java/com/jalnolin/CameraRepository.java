/*
 * Keeps camera handles keyed by id in insertion order, with every read and write done while
 * holding lock. addCameras fills the map from a CameraSource. getCameras returns a snapshot copy,
 * so callers can iterate it without holding lock.
 */
package com.jalnolin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CameraRepository {
	public final Object lock = new Object();
	public final Map<String, CameraHandle> cameras = new LinkedHashMap<>();
	public final Set<CameraHandle> activeCameras = new HashSet<>();

	public LinkedHashSet<CameraHandle> getCameras() {
		synchronized (this.lock) {
			return new LinkedHashSet<>(this.cameras.values());
		}
	}

	public void addCameras(CameraSource camera) throws CameraInitException {
		synchronized (this.lock) {
			try {
				// An id seen before replaces its earlier handle but keeps its first position in
				// the LinkedHashMap. If a CodedException is thrown partway through, entries added
				// before it stay in the map.
				for (String cameraId : camera.getCameraIds()) {
					Logger3.debug("CameraRepository", "Added camera: " + cameraId);
					this.cameras.put(cameraId, camera.getCamera(cameraId));
				}
			} catch (CodedException e) {
				throw new CameraInitException(e);
			}
		}
	}
}
