// Replacement for the media picker's contract: asks the system for pictures (ACTION_GET_CONTENT) and turns the answer into MediaModels.
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    private Context context;
    private MediaPickerParameter parameter = new MediaPickerParameter();

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        this.context = context.getApplicationContext();
        parameter = input;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(input.getMimeType());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (input.getMax() > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }

    /**
     * The already picked items come first, then the new picks (a path is listed once), up to max.
     * Nothing new picked, or a cancel, gives isPicker() false.
     */
    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        ArrayList<MediaModel> data = new ArrayList<>(parameter.getPickerData());
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new MediaPickerResult(false, data);
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        int added = 0;
        for (Uri uri : uris) {
            if (data.size() >= parameter.getMax()) {
                break;
            }
            MediaModel model = toModel(uri);
            if (model != null && !contains(data, model.getPath())) {
                data.add(model);
                added++;
            }
        }
        return new MediaPickerResult(added > 0, data);
    }

    private static boolean contains(List<MediaModel> data, String path) {
        for (MediaModel model : data) {
            if (path.equals(model.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A file address gives its path; a content address gives the file behind it when the provider
     * tells it, else a copy in the cache folder.
     */
    private MediaModel toModel(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            String path = uri.getPath();
            return path == null ? null : new MediaModel(path, new File(path).getName());
        }
        if (context == null) {
            return null;
        }
        String path = null;
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    path = cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                    name = cursor.getString(nameIndex);
                }
            }
        }
        if (path != null && new File(path).canRead()) {
            return new MediaModel(path, new File(path).getName());
        }
        File dir = new File(context.getCacheDir(), "picker");
        dir.mkdirs();
        File copy = new File(dir, name == null ? String.valueOf(System.currentTimeMillis()) : name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return new MediaModel(copy.getAbsolutePath(), copy.getName());
    }
}
