/*
 * Offers a picture on disk to other apps through the system chooser, exposing it as a FileProvider
 * content URI instead of a raw file path.
 */
package com.bramerel.edit.lthree.blur;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a picture file with other apps.
 */
public class ShareUtils {

    public static void shareImage(Context context, String path) {
        // The authority must match a provider declared as the package name plus ".fileprovider",
        // and the file must lie under a path that provider exposes, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享图片"));
    }
}
