/*
 * Checks at run time whether the Android-specific components and the Android main looper can be
 * reached. Each check turns a missing class or a reflective failure into false or null instead of
 * letting it escape.
 */
package com.jalnolin;

import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

public class AndroidComponentsHelper {
    public static boolean isAndroidComponentsAvailable() {
        try {
            // This throw never runs. It lets the catch name ClassNotFoundException, because Java
            // rejects catching a checked exception that the try block cannot throw.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Reading a static field forces the implementation class to load.
            int loadCheck = AndroidComponentsImpl.d;
            return true;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return false;
        }
    }

    public static ComponentsProvider createComponents() {
        try {
            int loadCheck = AndroidComponentsImpl.d;
            // Any failure gives null instead of an exception, including a missing class, no public
            // no-arg constructor or a failed cast.
            return (ComponentsProvider) AndroidComponentsImpl.class.getConstructor().newInstance();
        } catch (Throwable e) {
            return null;
        }

    }

    public static boolean hasMainLooper() {
        try {
            Class<?> looperClass = Class.forName("android.os.Looper");
            // getMainLooper is static, so invoke gets a null target.
            Object mainLooper = looperClass.getDeclaredMethod("getMainLooper", new Class[0]).invoke((Object)null, new Object[0]);
            return mainLooper != null;
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return false;
    }
}
