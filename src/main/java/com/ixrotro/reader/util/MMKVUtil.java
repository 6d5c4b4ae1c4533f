package com.ixrotro.reader.util;

import com.tencent.mmkv.MMKV;

/**
 * MMKV 存取工具，单例。
 * MMKV.initialize runs in EApplication.onCreate; every call goes to the default MMKV instance.
 * Keys in use: agreement, first_into, user_grade, loginVisibility, record_granted, video_data.
 */
public class MMKVUtil {

    private static volatile MMKVUtil mInstance;

    private MMKVUtil() {
    }

    public static MMKVUtil getInstance() {
        if (mInstance == null) {
            synchronized (MMKVUtil.class) {
                if (mInstance == null) {
                    mInstance = new MMKVUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 存值：Boolean 存为布尔值，其它存为字符串。
     */
    public void encode(String key, Object object) {
        if (object instanceof Boolean) {
            MMKV.defaultMMKV().encode(key, (Boolean) object);
        } else {
            // Everything but Boolean becomes text: encode(k, 3) stores "3", and a null value
            // stores "null".
            MMKV.defaultMMKV().encode(key, String.valueOf(object));
        }
    }

    /**
     * 取字符串，没有存过时返回 ""（UserInfoSettingActivity 直接对结果调用 equals）。
     */
    public String decodeString(String key) {
        return MMKV.defaultMMKV().decodeString(key, "");
    }

    /**
     * 取布尔值，没有存过时返回 false。
     */
    public boolean decodeBoolean(String key) {
        return MMKV.defaultMMKV().decodeBool(key, false);
    }

    /**
     * 取值，没有存过时返回 defaultObject；按 defaultObject 的类型读取。
     */
    public Object decode(String key, Object defaultObject) {
        MMKV mmkv = MMKV.defaultMMKV();
        // A missing key returns defaultObject itself, whatever its type.
        if (!mmkv.containsKey(key)) {
            return defaultObject;
        }
        if (defaultObject instanceof Boolean) {
            return mmkv.decodeBool(key, (Boolean) defaultObject);
        }
        // Any non-Boolean default reads the value as a String: decode(k, 0) on a stored "3"
        // returns the String "3", not an Integer.
        return mmkv.decodeString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }

    public void removeKey(String key) {
        MMKV.defaultMMKV().removeValueForKey(key);
    }
}
