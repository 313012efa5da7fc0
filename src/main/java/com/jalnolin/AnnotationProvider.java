/*
 * Declares one lookup that returns annotation instances for a ClassId.
 */
package com.jalnolin;

import java.util.List;

public interface AnnotationProvider {
    List<AnnotationInstance> findAnnotations(ClassId classId);
}
