// Stand-in for Tencent MMKV (com.tencent.mmkv), whose artifact loads a native library that a
// desktop JVM cannot; not the real one. Values are kept in SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    private static Context context;
    private static MMKV defaultInstance;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Keeps the context; must run before defaultMMKV(). Returns the storage directory. */
    public static synchronized String initialize(Context context) {
        MMKV.context = context;
        defaultInstance = null;
        // Only names the directory; nothing is written there. MMKV itself keeps its files in it,
        // while this stub writes to SharedPreferences.
        return new File(context.getFilesDir(), "mmkv").getPath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(context.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    /**
     * Always true, since apply() reports no failure, whereas MMKV returns false when a write
     * fails.
     */
    public boolean encode(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
        return true;
    }

    public boolean encode(String key, String value) {
        preferences.edit().putString(key, value).apply();
        return true;
    }

    /** defaultValue when the key is absent or holds no boolean. */
    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = preferences.getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** defaultValue when the key is absent or holds no string. */
    public String decodeString(String key, String defaultValue) {
        Object value = preferences.getAll().get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean containsKey(String key) {
        return preferences.contains(key);
    }

    public void removeValueForKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
