/*
 * Writes each caught crash to its own UTF-8 text file and reads back the newest one. saveCrashLog
 * builds the whole text in memory first and then writes it in one go; getLastCrashLog picks the
 * file whose name sorts last and reads all of it. Both methods are synchronized on the class, so
 * within this process a read never overlaps a write and two crashes never write at once.
 */
package com.ixrotro.reader.support;

import android.content.Context;

import com.ixrotro.reader.util.DeviceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志
 *
 * One file per crash under the app's files/crash directory, named by the time of the crash:
 * time, app version and device first, then the stack trace.
 */
public class CrashLog {

    private static final String CRASH_DIR = "crash";

    /**
     * 保存崩溃日志。Runs on whatever thread crashed; a failed write is only printed.
     */
    public static synchronized void saveCrashLog(Context context, Throwable throwable) {
        File dir = new File(context.getFilesDir(), CRASH_DIR);
        // If the directory is missing and cannot be created, the crash is not logged at all.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // One Date feeds both the file name and the header line, so both show the same instant.
        Date now = new Date();
        // Fields are zero-padded from year down to milliseconds, so the plain string order of the
        // names is the order in time, and crashes within the same second still get different
        // names.
        String fileTime = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(now);
        File file = new File(dir, "crash_" + fileTime + ".log");

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println("时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(now));
        printWriter.println("应用版本: " + DeviceUtil.getVersionName(context) + " (" + DeviceUtil.getVersionCode(context) + ")");
        printWriter.println("设备: " + DeviceUtil.getDeviceBrand() + " " + DeviceUtil.getSystemModel()
                + ", Android " + DeviceUtil.getSystemVersion());
        printWriter.println();
        throwable.printStackTrace(printWriter);
        printWriter.flush();

        OutputStream out = null;
        try {
            // FileOutputStream replaces any existing file of the same name rather than appending
            // to it.
            out = new FileOutputStream(file);
            out.write(stringWriter.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 最近一次的崩溃日志
     *
     * @return its text, or "" when there is none
     */
    public static synchronized String getLastCrashLog(Context context) {
        File[] files = new File(context.getFilesDir(), CRASH_DIR).listFiles();
        if (files == null || files.length == 0) {
            return "";
        }
        // listFiles gives no particular order, so the newest file is found by comparing every
        // name.
        File last = files[0];
        for (File file : files) {
            // The names sort by time.
            if (file.getName().compareTo(last.getName()) > 0) {
                last = file;
            }
        }
        InputStream in = null;
        try {
            in = new FileInputStream(last);
            // The buffer is sized from the file length at this moment.
            byte[] bytes = new byte[(int) last.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops; if the file ends early
            // (n < 0), only the bytes actually read are decoded.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
