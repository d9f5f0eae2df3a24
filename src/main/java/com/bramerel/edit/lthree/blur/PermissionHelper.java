package com.bramerel.edit.lthree.blur;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hjq.permissions.XXPermissions;

/**
 * Runs an action once the permissions are held, asking for them otherwise.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * activity must be a ComponentActivity, or the cast below throws. A refusal runs nothing.
     */
    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            callback.onGranted();
        } else {
            // The action runs when the answer to the request grants them.
            ((ComponentActivity) activity).getActivityResultRegistry()
                    .register("permission", new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        // Checked again rather than reading the result map, so a partial grant
                        // runs nothing.
                        if (XXPermissions.isGranted(activity, permissions)) {
                            callback.onGranted();
                        }
                    })
                    .launch(permissions);
        }
    }
}
