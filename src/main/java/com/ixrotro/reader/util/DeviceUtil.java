/*
 * Gathers facts about the app build, the device, the screen and the network for callers elsewhere.
 * Every method is static and the class keeps no state, so calls need no order. The two version
 * getters share getPackageInfo and fall back to 0 or an empty string when the lookup fails. Each
 * screen getter reads a fresh DisplayMetrics from the activity's default display. The MAC lookup
 * first picks the first non-loopback IPv4 address over all interfaces, then reads the hardware
 * address of the interface holding it and formats it as colon-separated hex.
 */
package com.ixrotro.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Device, app-version and screen facts.
 */
public class DeviceUtil {

    /**
     * 应用版本号，取不到时为0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 应用版本名称，取不到时为空字符串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be null even when the package is found, so a failed lookup and a missing
        // name both end as the empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up this app's own package by its package name with flags 0, which is enough
            // for the two version fields the callers read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Null is the one failure signal, which both version getters turn into their own
            // defaults.
            return null;
        }
    }

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The display's own metrics, not the resources' ones that EfunboxUtil rewrites for the
     * design size.
     */
    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place, so each getter below builds a new object and queries the
        // display again.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * 屏幕密度
     */
    public static float getDensity(Activity activity) {
        // density is the dp-to-px scale factor and equals densityDpi / 160; for example, 480 dpi
        // gives 3.0.
        return getDisplayMetrics(activity).density;
    }

    /**
     * 屏幕DPI
     */
    public static int getDensityDpi(Activity activity) {
        return getDisplayMetrics(activity).densityDpi;
    }

    /**
     * MAC address of the network interface that holds this device's IPv4 address, as
     * "xx:xx:xx:xx:xx:xx".
     *
     * @return "" when there is no such interface or the system hides its hardware address
     */
    public static String getLocalMacAddressFromIp(Context context) {
        try {
            // Null means no interface has a non-loopback IPv4 address.
            InetAddress ip = getLocalInetAddress();
            if (ip == null) {
                return "";
            }
            // The interface is found by that address, so the MAC returned belongs to the interface
            // that carries the chosen IPv4 address.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ip);
            if (networkInterface == null) {
                return "";
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Each byte is masked with 0xff before formatting, so a negative Java byte prints as
            // two hex digits. Byte -1 becomes 255 and prints as ff rather than ffffffff. A colon
            // goes before every byte except the first.
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", mac[i] & 0xff));
            }
            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取本机第一个非回环的IPv4地址
     */
    private static InetAddress getLocalInetAddress() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        if (interfaces == null) {
            return null;
        }
        // Interfaces and their addresses are scanned in the order the system gives them, and the
        // first non-loopback IPv4 address wins, so IPv6 addresses are passed over.
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address;
                }
            }
        }
        return null;
    }
}
