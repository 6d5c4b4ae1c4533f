/*
 * Holds key names for values kept and read through MMKV.
 */
package com.ixrotro.reader.util;

public class MMKVEncodeKey {
    /**
     * 通过MMKV存取. 个人信息等信息
     */
    public static final String USER_GRADE = "user_grade";
}
