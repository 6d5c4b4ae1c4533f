/*
 * Holds the app secret that TMailLogin passes to Genie's authorization request.
 */
package com.ixrotro.reader.tmailsdk;

public class TMailConstants {
    public static String appSecret = "YOUR_APP_SECRET";
}
