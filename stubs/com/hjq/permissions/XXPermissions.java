// Replacement for XXPermissions: platform permission checks and the permission settings screen.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public final class XXPermissions {
    /**
     * Request code of the settings screen; the activity's onActivityResult sees it on return.
     */
    public static final int REQUEST_CODE = 1025;

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                // All-files access exists from API 30; below it the storage pair stands for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        return false;
                    }
                } else if (!isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
            } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's all-files access screen (API 30+) or its details screen.
     */
    public static void startPermissionActivity(Activity activity) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
