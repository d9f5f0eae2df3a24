package com.bramerel.edit.lthree.blur;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.hjq.permissions.XXPermissions;

/**
 * Runs an action once the permissions are held, asking for them otherwise.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 100;

    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            callback.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }
}
