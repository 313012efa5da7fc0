package com.jalnolin.host;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's Resources look a name up as a device does: Android's resource name parser skips a leading '@'
 * ("@drawable/x"), which the app's screens pass to getIdentifier; Robolectric's port of it does not.
 */
@Implements(Resources.class)
public class ShadowResourceNames extends ShadowResources {
    @RealObject
    private Resources realResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        Object impl = ReflectionHelpers.callInstanceMethod(realResources, "getImpl");
        return ReflectionHelpers.callInstanceMethod(impl, "getIdentifier",
                ClassParameter.from(String.class, name != null && name.startsWith("@") ? name.substring(1) : name),
                ClassParameter.from(String.class, defType), ClassParameter.from(String.class, defPackage));
    }
}
