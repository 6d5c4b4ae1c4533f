/*
 * Holds the fixed strings the bot helpers use: two prefixes, a signature key, the bot id and a
 * user phone endpoint.
 */
package com.ixrotro.reader.botsdk;

public class BotConstants {
    public static final String RANDOM1_PREFIX = "efunboxreader1";
    public static final String RANDOM2_PREFIX = "efunboxreader2";
    public static final String SIGNATURE_KEY = "YOUR_SIGNATURE_KEY";
    public static final String BOTID = "YOUR_BOT_ID";
    public static final String GET_USER_PHONE = "https://xiaodu.baidu.com/saiya/v1/user/phone";
}
