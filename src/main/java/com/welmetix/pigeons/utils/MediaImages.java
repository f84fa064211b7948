package com.welmetix.pigeons.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.OutputStream;

public class MediaImages {

    /**
     * Stores the bitmap as a JPEG among MediaStore's images; returns the new item's URI, null when that fails.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, title);
        values.put(Images.Media.DESCRIPTION, description);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATE_ADDED, now / 1000);
        values.put(Images.Media.DATE_TAKEN, now);

        Uri url = null;
        try {
            url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream imageOut = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
            } finally {
                imageOut.close();
            }
        } catch (Exception e) {
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }
        return url != null ? url.toString() : null;
    }
}
