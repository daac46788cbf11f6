/*
 * Walks a directory tree recursively. getSize adds up the lengths of all files below a directory,
 * and cleanInternalCache empties the cache directory but keeps the directory itself.
 */
package com.briravia.ispritis.myutils;

import android.content.Context;

import java.io.File;

/**
 * Measures and empties the app's internal cache directory.
 */
public class DataCleanManager {
    public static void cleanInternalCache(Context mContext) {
        deleteContents(mContext.getCacheDir());
    }

    /**
     * The total size of the files under dir, e.g. "1.50 MB".
     */
    public static String getCacheSize(File dir) {
        // For 3145728 bytes, 3145728 / 1048576.0 = 3.0, which formats as "3.00 MB".
        return String.format("%.2f MB", getSize(dir) / 1048576.0);
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        // listFiles is null for a plain file or an unreadable path, so that path's own length is
        // counted instead.
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getSize(f);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are removed first, so a directory is already empty when delete is called on
            // it.
            deleteContents(f);
            f.delete();
        }
    }
}
