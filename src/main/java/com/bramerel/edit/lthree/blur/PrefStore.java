/*
 * Wraps one private SharedPreferences file, chosen by name when constructed, for reading and
 * writing string values; writes go through apply(), so they land in memory at once and on disk in
 * the background.
 */
package com.bramerel.edit.lthree.blur;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of string values.
 */
public class PrefStore {
    private final SharedPreferences preferences;

    public PrefStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        // Returns defValue when the key was never written.
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
