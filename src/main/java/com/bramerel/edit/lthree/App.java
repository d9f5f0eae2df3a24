package com.bramerel.edit.lthree;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

/**
 * The application: gives the app-wide context and the folders the screens write into.
 */
public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this runs.
        instance = this;
        // 配置请求的服务器地址
        RxHttp.setBaseUrl(getString(R.string.server_url));
    }

    /**
     * 编辑后图片的保存目录，不存在时创建
     */
    public String getSavePath() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Without external storage the pictures go into the app's own files folder.
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // Called on every use; an existing folder is kept.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 私密相册的根目录，每个相册是其中的一个文件夹
     */
    public String getFolderPath() {
        // Always inside the app's files folder, whether or not external storage exists.
        File dir = new File(getFilesDir(), "album");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
