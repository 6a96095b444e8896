/*
 * Wraps one named SharedPreferences file with typed getters and setters. Each put opens its own
 * editor and applies it, so every put is a separate background write and none of them are batched.
 * put(key, Object) picks the typed setter from the value's runtime class. Getters return the given
 * default when the key is absent.
 */
package com.syvitia.app.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private SharedPreferences file. Every put is visible to the next get at once (it is applied
 * to memory immediately); commit() writes to disk synchronously, apply() and save() in the
 * background.
 */
public class BasePreferences {
    private final SharedPreferences prefs;

    public BasePreferences(Context context, String fileName) {
        // MODE_PRIVATE limits the file to this app; instances made with the same file name share
        // the same underlying preferences.
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        // The getters read whatever type the key was stored with; SharedPreferences throws
        // ClassCastException when a key holds another type, e.g. getInt on a key written by
        // putLong.
        return prefs.getString(key, defValue);
    }


    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }


    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }


    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Stores the value under its own type: Integer, Long, Boolean, Float or String (anything
     * else as its text); null removes the key.
     */
    public void put(String key, Object value) {
        if (value == null) {
            removeKey(key);
        } else if (value instanceof Integer) {
            // Boxed numbers keep their own type: put("n", 5L) stores a long, so it must be read
            // back with getLong, not getInt.
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            prefs.edit().putFloat(key, (Float) value).apply();
        } else {
            // Any other type is stored as text, e.g. a Double 1.5 becomes the string "1.5",
            // readable only with getString.
            putString(key, String.valueOf(value));
        }
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Writes everything put so far to disk before returning.
     */
    public boolean commit() {
        // Opens a fresh editor with no edits of its own and returns that commit's boolean result.
        return prefs.edit().commit();
    }

    public void apply() {
        // Applies a fresh editor with no edits of its own; save does the same.
        prefs.edit().apply();
    }

    public void save() {
        apply();
    }

}
