package com.bramerel.edit.lthree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives screens as the app joins them: starts an activity, follows the ones it starts, waits, takes pictures. */
public final class AppDriver {
  private AppDriver() {
  }

  /**
   * setup() takes the activity through create, start, resume and visible, so its views are laid
   * out and clickable when it is returned.
   */
  public static <T extends Activity> T start(Class<T> type, Intent intent) {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Starts the activity that {@code from} asked for, as the system would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T follow(Activity from) {
    // This removes the intent from the shadow's queue, so each started activity can be followed
    // only once.
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (intent == null) {
      throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
    }
    try {
      // The class comes from the intent's component, so the intent has to name one explicitly.
      return (T) start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** Runs the main looper (its clock too) and lets background threads work until the condition holds. */
  public static void waitUntil(BooleanSupplier condition, long millis) {
    // The deadline uses the wall clock because idleFor moves the looper's clock on by 100 ms every
    // round.
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Advancing the looper's clock lets delayed posts run. The short real sleep gives background
      // threads time to post their results.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Answers the picture picker that {@code host} opened last with these files, as the system's picker would. */
  public static void pick(Activity host, File... files) {
    // This takes the request off the queue, so a second pick needs a new click on the picker.
    Intent request = shadowOf(host).getNextStartedActivity();
    if (request == null || !Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
      throw new AssertionError("no picker open");
    }
    // The first file always goes in the data URI, so at least one file is required.
    Intent data = new Intent().setData(Uri.fromFile(files[0]));
    if (files.length > 1) {
      // When several files are picked, all of them go in the ClipData, including the first again,
      // the way a multi-select picker answers.
      ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
      for (int i = 1; i < files.length; i++) {
        clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
      }
      data.setClipData(clip);
    }
    shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
    // Runs the work that the activity posted while handling the result.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Writes a picture for a test: the given colours side by side in equal columns. */
  public static File picture(File file, int width, int height, int... colors) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    for (int i = 0; i < colors.length; i++) {
      paint.setColor(colors[i]);
      // Integer division sets the column edges. For width 64 and seven colours the edges are 0, 9,
      // 18, 27, 36, 45, 54 and 64, so column widths differ by one pixel at most.
      canvas.drawRect(width * i / colors.length, 0, width * (i + 1) / colors.length, height, paint);
    }
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  public static void png(View view, File file) throws Exception {
    // createBitmap rejects a zero width or height, so a view that has not been laid out is still
    // saved as a 1×1 picture.
    int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
