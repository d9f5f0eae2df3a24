package com.bramerel.edit.lthree;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as each test gets it (Robolectric picks Test + the application's name). Static state that outlives a
 * test is dropped: screens earlier tests left open stay on the event bus and would take the ad's close event,
 * and FileProvider keeps the first test's data folder as its root.
 */
public class TestApp extends App {
  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // With the default instance cleared, the next EventBus.getDefault() builds a new bus with no
      // screens from earlier tests.
      Field bus = EventBus.class.getDeclaredField("defaultInstance");
      bus.setAccessible(true);
      bus.set(null, null);
      // Clearing the cached roots makes FileProvider read them again for this test's folders.
      Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      // Fails every test loudly if either field cannot be found.
      throw new IllegalStateException(e);
    }
  }
}
