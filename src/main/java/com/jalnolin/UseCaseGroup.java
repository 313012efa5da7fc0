/*
 * Pairs a CropOptions value with a list of CameraX use cases. Builder collects the use cases in
 * the order added and refuses to build an empty group.
 */
package com.jalnolin;

import java.util.ArrayList;
import java.util.List;

public final class UseCaseGroup {
    public final CropOptions useCaseGroup;
    public final List<androidx.camera.core.UseCase> useCases;

    /**
     * Stores the list as given without copying, so a group built by Builder shares the builder's
     * list.
     */
    public UseCaseGroup(CropOptions useCaseGroup, final List<androidx.camera.core.UseCase> useCases) {
        this.useCaseGroup = useCaseGroup;
        this.useCases = useCases;
    }

    public List<androidx.camera.core.UseCase> getUseCases() {
        return useCases;
    }

    public CropOptions getGroup() {
        return useCaseGroup;
    }

    public static final class Builder {
        /**
         * Builder has no setter for this field, so it stays null unless assigned directly.
         */
        public CropOptions group;
        public final List<androidx.camera.core.UseCase> useCases = new ArrayList<>();

        public Builder addUseCase(androidx.camera.core.UseCase useCase) {
            useCases.add(useCase);
            return this;
        }

        public UseCaseGroup build() {
            // An empty builder is rejected through Preconditions.checkArgument with this message.
            Preconditions.checkArgument(!useCases.isEmpty(), "UseCase must not be empty.");
            return new UseCaseGroup(group, useCases);
        }

    }
}
