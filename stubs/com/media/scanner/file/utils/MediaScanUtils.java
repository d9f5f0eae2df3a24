// Replacement for the media-scan helper: asks the system media scanner to (re)scan one file.
package com.media.scanner.file.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaScanUtils {

    /**
     * Adds a new file to the gallery, or drops a deleted one from it; runs in the background.
     */
    public static void scanFileAsync(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
