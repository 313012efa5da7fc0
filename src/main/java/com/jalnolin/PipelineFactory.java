/*
 * Picks the options providers that a camera's characteristics call for and wraps them in a
 * ClassRegistry. For each candidate class, its static isRequired check decides whether one new
 * instance is added. FpsRangeSetting and CharacteristicsQuirk also receive the characteristics.
 * The list keeps the order of the checks below.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.List;

public class PipelineFactory {
    public static ClassRegistry createProcessors(String mode, CameraCharacteristicsProvider cameraCharacteristics) {

        // Stays empty when no check passes, in which case the registry is built from an empty
        // list.
        List<OptionsProvider> processors = new ArrayList<>();

        if (FpsRangeSetting.isRequired(cameraCharacteristics)) processors.add(new FpsRangeSetting(cameraCharacteristics));

        if (displayToast.isRequired(cameraCharacteristics)) processors.add(new displayToast());

        if (DeviceQuirk.isRequired(cameraCharacteristics)) processors.add(new DeviceQuirk());

        if (CharacteristicsQuirk.isRequired(cameraCharacteristics)) processors.add(new CharacteristicsQuirk(cameraCharacteristics));

        if (HardwareQuirk.isRequired(cameraCharacteristics)) processors.add(new HardwareQuirk());

        if (SessionQuirk.isRequired(cameraCharacteristics)) processors.add(new SessionQuirk());

        if (ModelQuirk.isRequired(cameraCharacteristics)) processors.add(new ModelQuirk());

        if (FeatureQuirk.isRequired(cameraCharacteristics)) processors.add(new FeatureQuirk());

        if (SamsungCameraQuirk.isRequired(cameraCharacteristics)) processors.add(new SamsungCameraQuirk());

        if (CaptureQuirk.isRequired(cameraCharacteristics)) processors.add(new CaptureQuirk());

        if (OutputQuirk.isRequired(cameraCharacteristics)) processors.add(new OutputQuirk());

        if (BehaviorQuirk.isRequired(cameraCharacteristics)) processors.add(new BehaviorQuirk());

        // Reordering the checks above reorders the providers handed to the registry.
        return new ClassRegistry(processors);
    }
}
