/*
 * Turns a class id into decoded class data. The id is looked up through the class finder with
 * ClassLookupKt.lookupByClassId, and the method returns null when nothing is found. Otherwise it
 * checks the found entry's session against the id and hands the entry to the deserializer's
 * resolveClassData. The constructor passes both collaborators through ParamChecks.checkParameter
 * before storing them.
 */
package com.jalnolin;

public final class DescriptorResolver implements ProviderFactory {
    public final ClassFinder kotlinClassFinder;
    public final DescriptorDeserializer deserializedDescriptorResolver;

    public DescriptorResolver(ClassFinder kotlinClassFinder, DescriptorDeserializer deserializedDescriptorResolver) {
        ParamChecks.checkParameter(kotlinClassFinder, "kotlinClassFinder");
        ParamChecks.checkParameter(deserializedDescriptorResolver, "deserializedDescriptorResolver");
        this.kotlinClassFinder = kotlinClassFinder;
        this.deserializedDescriptorResolver = deserializedDescriptorResolver;
    }

    @Override
    public DecodedClassData create(ClassIdentifier classId) {
        ParamChecks.checkParameter(classId, "classId");
        final OfferCallbacks kotlinClass = ClassLookupKt.lookupByClassId(kotlinClassFinder, classId);
        if (kotlinClass == null) {
            return null;
        }
        // Compares the found entry's session with the requested id through ParamChecks.isEqual
        // before any deserializing.
        ParamChecks.isEqual(kotlinClass.getSession(), classId);
        return deserializedDescriptorResolver.resolveClassData(kotlinClass);
    }
}
