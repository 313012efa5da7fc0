/*
 * Stands for a named element with nothing inside it: subclass, member and annotation queries
 * return empty lists, findAnnotation returns null and isDeprecated is false. Its only state is
 * fqName, which getOuterClass returns and which alone decides equality, hash code and the toString
 * text.
 */
package com.jalnolin;

import java.util.Collection;
import java.util.List;

public final class EmptyPackageFragment extends BaseElement implements ClassifierDescriptor {
    public final FqName fqName;

    public EmptyPackageFragment(FqName fqName) {
        super();
        Intrinsics.f(fqName, "fqName");
        this.fqName = fqName;
    }

    @Override
    public Collection<ClassifierDescriptor> getSubclasses() {
        return EmptyLists.emptyList();
    }

    @Override
    public Collection<JavaClass> getMembers(Predicate<? super Name, Boolean> nameFilter) {
        Intrinsics.f(nameFilter, "nameFilter");
        return EmptyLists.emptyList();
    }

    @Override
    public List<AnnotationInstance> getAnnotations() {
        return EmptyLists.emptyList();
    }

    @Override
    public FqName getOuterClass() {
        return this.fqName;
    }

    @Override
    public AnnotationInstance findAnnotation(FqName fqName) {
        Intrinsics.f(fqName, "fqName");
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // Two instances are equal exactly when their fqName values are equal, which matches
        // hashCode below, so instances behave correctly as hash keys.
        return (other instanceof EmptyPackageFragment) && Intrinsics.a(getOuterClass(), ((EmptyPackageFragment) other).getOuterClass());
    }

    @Override
    public int hashCode() {
        return getOuterClass().hashCode();
    }

    @Override
    public boolean isDeprecated() {
        return false;
    }

    @Override
    public String toString() {
        return EmptyPackageFragment.class.getName() + ": " + getOuterClass();
    }
}
