package com.jalnolin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions and routes the results to the waiting PermissionRequestHandlers.
 * A permission already granted is reported at once; one the manifest does not declare is
 * reported as NOT_FOUND. The activity passes its onRequestPermissionsResult to dispatchResult.
 */
public class PermissionManager {

    public static final int REQUEST_CODE = 1;
    private static PermissionManager instance;

    private final List<PermissionRequestHandler> handlers = new ArrayList<>(1);

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public synchronized void requestPermissions(Activity activity, String[] permissions, PermissionRequestHandler handler) {
        if (activity == null) {
            return;
        }
        request(activity, null, permissions, handler);
    }

    /**
     * For a fragment the system result goes to the fragment's onRequestPermissionsResult, which
     * passes it to dispatchResult.
     */
    public synchronized void requestPermissions(Fragment fragment, String[] permissions, PermissionRequestHandler handler) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        request(fragment.getActivity(), fragment, permissions, handler);
    }

    private void request(Activity activity, Fragment fragment, String[] permissions, PermissionRequestHandler handler) {
        if (handler != null) {
            handler.addPending(permissions);
            handlers.add(handler);
        }
        Set<String> declared = declaredPermissions(activity);
        List<String> toRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                if (handler != null) {
                    handler.handleResult(permission, PermissionStatus.NOT_FOUND);
                }
            } else if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(permission);
            } else if (handler != null) {
                handler.handleResult(permission, PermissionStatus.GRANTED);
            }
        }
        if (toRequest.isEmpty()) {
            handlers.remove(handler);
        } else if (fragment != null) {
            fragment.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, toRequest.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * A handler that has posted its callback is done and is dropped.
     */
    public synchronized void dispatchResult(String[] permissions, int[] grantResults) {
        int size = Math.min(permissions.length, grantResults.length);
        Iterator<PermissionRequestHandler> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            PermissionRequestHandler handler = iterator.next();
            for (int n = 0; n < size; n++) {
                if (handler.onRequestResult(permissions[n], grantResults[n])) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private static Set<String> declaredPermissions(Activity activity) {
        Set<String> declared = new HashSet<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (Exception ignored) {
        }
        return declared;
    }
}
