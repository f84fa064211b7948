/*
 * Static helpers for a screen-size check and recursive deletion.
 */
package com.welmetix.pigeons.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.io.File;

public class MyTools {

    public static boolean isTablet(Context context) {
        // Large and extra-large screen layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void deleteDirectoryTree(File fileOrDirectory) {
        // listFiles gives null for plain files; children go first since only empty directories can
        // be deleted.
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectoryTree(child);
            }
        }
        fileOrDirectory.delete();
    }
}
