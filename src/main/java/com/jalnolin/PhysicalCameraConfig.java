/*
 * Wraps an Android camera2 OutputConfiguration in OutputConfigBase, either from an existing
 * configuration or from a new one built around a Surface, and passes the physical camera id to it.
 */
package com.jalnolin;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

public class PhysicalCameraConfig extends OutputConfigBase {
   public PhysicalCameraConfig(Object configuration) {
      super(configuration);
   }

   public PhysicalCameraConfig(Surface surface) {
      super(new OutputConfiguration(surface));
   }

   public static PhysicalCameraConfig fromConfiguration(OutputConfiguration configuration) {
      return new PhysicalCameraConfig(configuration);
   }

   /**
    * Always reports no physical camera id, even after setPhysicalCameraId.
    */
   @Override
   public String getPhysicalCameraId() {
      return null;
   }

   @Override
   public void setPhysicalCameraId(String cameraId) {
      OutputConfiguration configuration = (OutputConfiguration) this.getConfiguration();
      configuration.setPhysicalCameraId(cameraId);
   }

   @Override
   public Object getConfiguration() {
      // Fails through ArgChecks unless the wrapped object is an OutputConfiguration.
      ArgChecks.checkArgument(this.outputConfiguration instanceof OutputConfiguration);
      return this.outputConfiguration;
   }
}
