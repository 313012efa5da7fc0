/*
 * Reports whether a camera's REQUEST_AVAILABLE_CAPABILITIES array contains the given capability
 * constant, using a linear scan. A device that returns no array (null) is treated as lacking every
 * capability.
 */
package com.jalnolin;

import android.hardware.camera2.CameraCharacteristics;

public final class CameraCapabilities {
   public static boolean hasCapability(CameraCharacteristicsProvider characteristics, int capability) {
      int[] capabilities = (int[])characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
      if (capabilities != null) {
         int count = capabilities.length;

         for(int index = 0; index < count; ++index) {
            if (capabilities[index] == capability) {
               return true;
            }
         }
      }

      return false;
   }
}
