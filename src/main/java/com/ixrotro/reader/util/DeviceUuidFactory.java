package com.ixrotro.reader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stable id of this device, sent to the backend as deviceCode. Worked out once and kept in
 * SharedPreferences, so it survives restarts; it changes only when the app data is cleared
 * and ANDROID_ID is unavailable.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    /**
     * volatile so the unlocked read in the constructor sees a fully published string.
     */
    private static volatile String uuid;

    /**
     * Fills the id: the stored one if any, otherwise a name-based UUID of ANDROID_ID, or a
     * random UUID when the device gives no ANDROID_ID.
     */
    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            // The lock keeps two first constructions from each making and storing a different
            // random id.
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (!TextUtils.isEmpty(androidId)) {
                            // A name-based UUID is deterministic: the same ANDROID_ID always gives
                            // the same id, even after the stored one is cleared.
                            id = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
                        } else {
                            id = UUID.randomUUID().toString();
                        }
                        // apply() writes in the background; uuid is set in memory just below, so
                        // this process sees the id at once.
                        prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                    }
                    uuid = id;
                }
            }
        }
    }

    /**
     * Null until the constructor has run once (EApplication.onCreate does it).
     */
    public static String getUuid() {
        return uuid;
    }
}
