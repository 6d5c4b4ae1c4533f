/*
 * Holds two public static mutable strings shared across the process, and any code may reassign
 * them.
 */
package com.ixrotro.reader.bean;

public class ChivoxBean {
    public static String appKey = "YOUR_CHIVOX_APP_KEY";
    public static String secretKey = "YOUR_CHIVOX_SECRET_KEY";
}
