/*
 * Contract for filtering qualified names, listing candidate class models, and resolving keys to
 * models.
 */
package com.jalnolin;

import java.util.Collection;

public interface ModelResolver {
    boolean accepts(QualifiedName qualifiedName, ClassName className);

    Collection<ClassModel> getCandidates(QualifiedName qualifiedName);

    ClassModel resolve(ClassKey classKey);
}
