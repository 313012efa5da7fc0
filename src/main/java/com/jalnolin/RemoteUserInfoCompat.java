/*
 * Wraps an implementation object chosen when it is built: API 28 and later uses
 * RemoteUserInfoImplApi28, and older levels use RemoteUserInfoImplBase. Equality and hashing both
 * delegate to that implementation.
 */
package com.jalnolin;

import android.media.session.MediaSessionManager;
import android.os.Build;

public final class RemoteUserInfoCompat {

    public RemoteUserInfoImpl impl;

    public RemoteUserInfoCompat(String packageName, int pid, int uid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            impl = new RemoteUserInfoImplApi28(packageName, pid, uid);
        } else {
            impl = new RemoteUserInfoImplBase(packageName, pid, uid);
        }
    }

    /**
     * The platform-object constructor always uses the API 28 implementation and does not check the
     * SDK level.
     */
    public RemoteUserInfoCompat(MediaSessionManager.RemoteUserInfo remoteUserInfo) {
        impl = new RemoteUserInfoImplApi28(remoteUserInfo);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RemoteUserInfoCompat)) return false;
        RemoteUserInfoCompat other = (RemoteUserInfoCompat) obj;
        return impl.equals(other.impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

}
