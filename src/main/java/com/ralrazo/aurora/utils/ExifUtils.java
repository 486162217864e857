/*
 * Reads the EXIF orientation of an image, given as a file path or as a content Uri, and turns it
 * into a rotation in degrees through toDegrees. A failed read is logged and gives 0. Every
 * orientation other than the three plain rotations also gives 0.
 */
package com.ralrazo.aurora.utils;

import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

import app.AppContext;

/**
 * Rotation in degrees that the EXIF orientation tag asks for, so a decoded photo can be shown upright.
 */
public class ExifUtils {

    public static int getFileRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getUriRotation(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = AppContext.getContext().getContentResolver().openInputStream(uri);
            return inputStream == null ? 0 : toDegrees(new ExifInterface(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag reads as ORIENTATION_NORMAL and falls to the default branch, as do the
        // mirrored orientation values.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
