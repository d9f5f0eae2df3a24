/*
 * Bitmap helpers for the editor. blur shrinks the picture by BLUR_SCALE, runs three rounds of a
 * box blur in both directions and scales it back up. Each boxBlur call writes its output
 * transposed, so the same row pass also blurs columns when called with width and height swapped.
 * saveBitmap names its file through FileNameUtil, and the compress methods write to a path the
 * caller gives. mergeBitmap, viewToBitmap and rotateBitmap each return a new bitmap and leave
 * their input unchanged.
 */
package com.bramerel.edit.lthree.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the editor: save, blur, merge, capture, rotate and convert.
 */
public class ImageUtils {
    // 模糊前缩小的倍数
    private static final int BLUR_SCALE = 4;
    // 缩小后的模糊半径
    private static final int BLUR_RADIUS = 8;

    /**
     * 保存图片到目录，返回图片路径；写入失败返回 null
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        // The folder is created before the stream opens, so a missing folder does not make the
        // write fail.
        FileNameUtil.makeDirs(dir);
        String path = dir + "/" + FileNameUtil.getFileName() + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    /**
     * A strong blur of the whole picture, at the picture's size: the picture is shrunk, box blurred
     * three times (close to a gaussian) and scaled back up.
     */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Integer division can reach 0 for a thin picture. The Math.max keeps each side at least
        // 1, e.g. 3x1000 becomes 1x250.
        int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
        int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
        // The copy is a mutable ARGB_8888 bitmap, so setPixels can write to it and each pixel has
        // the alpha, red, green, blue byte layout that boxBlur's shifts expect.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // In each round, the first call blurs the rows of pixels into temp as height x width. The
        // second call, with the sizes swapped, blurs the former columns and transposes the result
        // back into pixels in its original layout.
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, temp, width, height, BLUR_RADIUS);
            boxBlur(temp, pixels, height, width, BLUR_RADIUS);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * One horizontal box blur pass of src (w x h) written transposed into dst (h x w), so calling
     * it twice blurs both directions.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius) {
        // The window covers 2*radius+1 pixels, e.g. 17 for radius 8. Each channel sum is at most
        // 17*255 = 4335, so it fits in an int, and each average fits back into one byte.
        int div = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            // The window starts centred on x = 0, with the edge pixels repeated.
            for (int i = -radius; i <= radius; i++) {
                // Indexes are clamped to the row, e.g. with w = 5, i = -8 reads pixel 0 and i = 8
                // reads pixel 4.
                int c = src[row + Math.min(w - 1, Math.max(0, i))];
                // The unsigned shift is used for alpha because a signed shift would carry the sign
                // bit into the sum when alpha is 128 or more.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // The pixel is written before the window slides, so column x gets the average of
                // x-radius through x+radius. The index x*h+y stores the result transposed.
                dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slide the window one step: drop its leftmost pixel and add the one just past its
                // right edge, both clamped. E.g. with radius 8 at x = 0, pixel 0 leaves (clamped
                // from -8) and pixel 9 enters, giving the window -7..9 for x = 1.
                int out = src[row + Math.max(0, x - radius)];
                int in = src[row + Math.min(w - 1, x + radius + 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * 合并图片：第二张缩放到第一张的大小后画在其上，返回新图片
     */
    public static Bitmap mergeBitmap(Bitmap bitmap, Bitmap overlay) {
        // Copying keeps the input unchanged and gives Canvas the mutable bitmap it needs.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // A null source rectangle draws the whole overlay, stretched to fill the result. The
        // filter flag smooths that scaling.
        canvas.drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * 把控件画成图片
     */
    public static Bitmap viewToBitmap(View view) {
        // The view needs to be laid out. With a width or height of 0, createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 旋转图片，角度为正时顺时针
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result is sized to the bounding box of the rotated picture, e.g. 400x300 turned by
        // 90 degrees gives 300x400. Filtering smooths angles other than multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按宽高（像素）转换图片，写到 output
     */
    public static void compressWithSize(String path, float width, float height, Bitmap.CompressFormat format, String output) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The casts truncate, e.g. 99.9 becomes 99. A size below 1 makes createScaledBitmap throw
        // IllegalArgumentException.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        // Always written at quality 100, so this method controls only size and format.
        writeBitmap(scaled, format, 100, output);
    }

    /**
     * 按比例缩放并以给定质量转换图片，写到 output
     */
    public static void compressWithQuality(String path, float ratio, Bitmap.CompressFormat format, int quality, String output) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Sizes are rounded and kept at least 1, e.g. 1000x600 with ratio 0.5 gives 500x300, and a
        // ratio small enough to round a side to 0 still leaves 1 pixel.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        writeBitmap(scaled, format, quality, output);
    }

    private static void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String output) {
        // The output file is overwritten. A failed write is only printed, so the caller cannot
        // tell from this method whether the file exists.
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
