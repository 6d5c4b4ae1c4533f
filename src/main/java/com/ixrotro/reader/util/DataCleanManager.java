package com.ixrotro.reader.util;

import java.io.File;

/**
 * Deletes files the app left on disk.
 */
public class DataCleanManager {

    /**
     * 删除目录下指定时间之前的文件
     *
     * @param dirPath directory whose files are checked, sub-directories included; the
     *                directories themselves are kept
     * @param time    age in days a file must reach to be deleted; 0 deletes every file
     */
    public static void delFileBeforeTime(String dirPath, int time) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // null when dirPath is not a directory or cannot be listed; nothing is deleted then.
        if (files == null) {
            return;
        }
        // 24L keeps the product in long: 25 days in int would be 2,160,000,000 ms, past the int
        // maximum. time 7 goes back 604,800,000 ms.
        long before = System.currentTimeMillis() - time * 24L * 60 * 60 * 1000;
        for (File file : files) {
            if (file.isDirectory()) {
                delFileBeforeTime(file.getAbsolutePath(), time);
            } else if (file.lastModified() <= before) {
                file.delete();
            }
        }
    }

    /**
     * 删除文件；传入目录时删除目录下的所有文件（保留目录本身）
     */
    public static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return;
        }
        if (directory.isFile()) {
            directory.delete();
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                deleteFilesByDirectory(item);
            }
            // Runs for sub-directories as well: they are emptied first, then removed; only the
            // directory passed in is kept.
            item.delete();
        }
    }
}
