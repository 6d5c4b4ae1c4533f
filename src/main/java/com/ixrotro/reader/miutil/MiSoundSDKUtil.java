/*
 * Turns a JSON order description into a short key through the MitvClient library, and holds
 * integer codes for related messages.
 */
package com.ixrotro.reader.miutil;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.xiaomi.mitv.client.MitvClient;
import com.xiaomi.mitv.entity.OrderInfoParam;
import com.xiaomi.mitv.exception.MitvCommonException;

import java.io.UnsupportedEncodingException;

public class MiSoundSDKUtil {
    public static final int MI_SOUND_QRCODE_TYPE = 102785;
    public static final int MI_SOUND_BIND_PHONENUM = 102786;
    public static final int MI_SOUND_SHOW_BINDPHONENUM = 102787;
    public static final int MI_SOUND_QRCODE_UPDATE_USER = 102788;

    /**
     * Created on the first getShortKey call and reused by later calls.
     */
    private static Gson mGson;

    /**
     * Parses param into an OrderInfoParam with Gson, then asks MitvClient.createShortkey for the
     * key with two zero arguments and false. If either checked exception is thrown, it prints the
     * stack trace and returns null. Malformed JSON makes Gson throw an unchecked exception, which
     * this method does not catch.
     */
    public static String getShortKey(String param) {
        Logger.e("json:" + param);
        String result = null;
        if (mGson == null) {
            mGson = new Gson();
        }
        OrderInfoParam infoParam = mGson.fromJson(param, OrderInfoParam.class);
        try {
            result = MitvClient.createShortkey(infoParam, 0, 0, false);
        } catch (MitvCommonException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.e("result:" + result);
        return result;
    }
}
