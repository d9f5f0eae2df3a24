/*
 * Static file helpers: time-stamped file names that do not repeat, plus making folders, deleting
 * and copying files. None of them tells the caller about a failure. The results of mkdirs and
 * delete are dropped, and copyFile only prints the stack trace.
 */
package com.bramerel.edit.lthree.blur;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names and plain file operations.
 */
public class FileNameUtil {
    // 同一毫秒内生成多个名称时用来区分
    private static int counter = 0;

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    /**
     * 按时间生成不重复的文件名（不含扩展名）
     */
    public static synchronized String getFileName() {
        // synchronized so two threads cannot read the same counter value. The name is the
        // millisecond time stamp, an underscore and the count, so two calls in the same
        // millisecond still differ, e.g. ending in _4 and _5.
        counter++;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + "_" + counter;
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static void copyFile(String from, String to) {
        // try-with-resources closes both streams even when a read or write fails. The target file
        // is created or overwritten.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the file. Writing only length bytes keeps a short last
            // read from adding stale bytes left in the buffer.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
