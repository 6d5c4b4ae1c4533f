package com.ixrotro.reader.botsdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for registering with the Baidu BotSDK.
 */
public class BotSDKUtils {

    /**
     * 对随机数签名：MD5(random + 签名key)，32位小写十六进制
     *
     * @param random the account id that is registered next to this signature
     */
    public static String sign(String random) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // UTF-8 gives the same bytes on every device; a null random becomes the text "null".
            byte[] digest = md5.digest((random + BotConstants.SIGNATURE_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so each byte gives exactly two digits, e.g. -1
                // becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
