package com.jalnolin;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionRequestHandler {

    /**
     * Being a set, a permission added twice needs only one result to clear it. onAllGranted waits
     * until this set is empty.
     */
    public final Set<String> pendingPermissions = new HashSet<>(1);
    public Looper looper = Looper.getMainLooper();

    /**
     * Called when all requested permissions have been granted.
     * Posted to {@link #looper}, the main looper by default.
     */
    public abstract void onAllGranted();

    /**
     * Called when a permission was denied.
     *
     * @param permission permission which was denied
     */
    public abstract void onPermissionDenied(String permission);

    /**
     * Handle a received permission result.
     * {@link PackageManager#PERMISSION_GRANTED} counts as granted, any other value as denied.
     *
     * @return true if a callback was posted.
     */
    public final synchronized boolean onRequestResult(String permissionToResolve, int grantResult) {

        if(grantResult == PackageManager.PERMISSION_GRANTED) {
            return handleResult(permissionToResolve, PermissionStatus.GRANTED);
        } else {
            return handleResult(permissionToResolve, PermissionStatus.DENIED);
        }
    }

    /**
     * Handle result for a permission.<br>
     * The permission is removed from the pending set first.
     * {@link PermissionStatus#NOT_FOUND} is resolved through {@link #handleNotFound(String)}.<br>
     * Callbacks are posted to {@link #looper}.
     *
     * @param permission obtained manifest permission
     * @param result resolved result for this permission
     * @return true if a callback was posted, false otherwise
     * @see #onRequestResult(String permission, int result)
     */
    public final synchronized boolean handleResult(final String permission, PermissionStatus result) {
        // Removing first means a denied or not-found permission no longer counts as pending. If
        // the rest are granted later, onAllGranted is still posted once the set empties.
        pendingPermissions.remove(permission);
        if (result==PermissionStatus.GRANTED) {
            // A grant for a permission that was never added still posts onAllGranted when nothing
            // else is pending.
            if (pendingPermissions.isEmpty()) {
                // last permission was granted, signal all granted to callback
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAllGranted();
                    }
                });
                return true;
            }
            return false;
        }
        if (result==PermissionStatus.DENIED) {
            // Callbacks are posted rather than called, so they run later on the looper and outside
            // this lock.
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDenied(permission);
                }
            });
            return true;
        }
        if (result==PermissionStatus.NOT_FOUND) {
            // Returning true from handleNotFound treats the permission like a grant; false reports
            // it as denied.
            if (!handleNotFound(permission)) {
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied(permission);
                    }
                });
                return true;
            } else {
                if (pendingPermissions.isEmpty()) {
                    // this was the last permission
                    Handler handler = new Handler(looper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAllGranted();
                        }
                    });
                    return true;
                }
            }
        }
        // A null result, or a grant while others remain pending, posts nothing.
        return false;
    }

    /**
     * Add all permissions from the given {@code permissions} to the set of pending requests.
     * @param permissions set of requested permissions
     */
    public final synchronized void addPending(String[] permissions) {
        Collections.addAll(pendingPermissions, permissions);
    }

    /**
     * Callback for a permission whose result was {@link PermissionStatus#NOT_FOUND}.<br>
     * By default the permission counts as handled.
     * @param permission permission that was not found
     * @return true if permission was handled, false to invoke {@link #onPermissionDenied(String)}
     */
    public synchronized boolean handleNotFound(String permission) {
        return true;
    }
}
