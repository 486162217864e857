package com.ralrazo.aurora.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class FileStorageUtils {

    /**
     * Relative path under the public Downloads folder, used as the MediaStore RELATIVE_PATH for
     * text files.
     */
    public static String getDownloadFilesPath(){
        return Environment.DIRECTORY_DOWNLOADS + File.separator+"GoodCalendar"+File.separator+"Files";
    }

    /**
     * Despite its name this creates the public image folder, used for both PNG and text files
     * before Android Q.
     */
    public static File getOrCreateFilesDir() {
        File filesDir = new File(getImagePublicPath());
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }

    public static String getImagePublicPath(){
        return (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())+File.separator+"GoodCalendar"+File.separator+"Image";
    }

    public static String getRelativeImagePath(){
        return Environment.DIRECTORY_DOWNLOADS + File.separator+"GoodCalendar"+File.separator+"Image";
    }

    /**
     * Returns null if the resolver refuses the insert; callers treat that as failure.
     */
    public static Uri insertMediaFile(Context context, String name, String relativePath, String mimeType){
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
    }

    /**
     * Before Android Q writes a file in public Downloads, otherwise inserts a MediaStore entry;
     * returns null on failure.
     */
    public static Uri saveBitmapPng(Context context, Bitmap bitmap, String name) {
        //Notice: It is best to execute it in an asynchronous thread
        File pngFile = null;
        Uri mediaStoreUri = null;
        OutputStream outputStream = null;
        try {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ){
                pngFile = new File(getOrCreateFilesDir(), name + ".png");
                if (!pngFile.exists()) {
                    pngFile.createNewFile();
                }
                outputStream = new FileOutputStream(pngFile);
            }else {
                mediaStoreUri = insertMediaFile(context, name, getRelativeImagePath(), "image/png");
                if (mediaStoreUri == null) {
                    return mediaStoreUri;
                }
                outputStream = context.getContentResolver().openOutputStream(mediaStoreUri);
            }
            if (outputStream != null) {
                // The compress result is ignored, so a uri can be returned for an empty entry.
                bitmap.compress(Bitmap.CompressFormat.PNG, 99, outputStream);
            }
            if( pngFile != null ){
                // The file uri replaces the MediaStore uri only on the pre-Q path.
                mediaStoreUri = Uri.fromFile(pngFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaStoreUri = null;
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return mediaStoreUri;
    }

    /**
     * Writes the string as UTF-8; returns null if no stream could be opened or an exception
     * occurs.
     */
    public static Uri saveTextFile(Context context, String text, String fileName, String mimeType){
        //Notice: It is best to execute it in an asynchronous thread
        File targetFile = null;
        Uri mediaStoreUri = null;
        OutputStream outputStream = null;
        try {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ){
                targetFile = new File(getOrCreateFilesDir(), fileName);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                outputStream = new FileOutputStream(targetFile);
            }else {
                mediaStoreUri = insertMediaFile(context, fileName, getDownloadFilesPath(), mimeType);
                if (mediaStoreUri == null) {
                    return mediaStoreUri;
                }
                outputStream = context.getContentResolver().openOutputStream(mediaStoreUri);
            }
            if (outputStream != null) {
                outputStream.write(text.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            } else {
                // A MediaStore entry that could not be opened is reported as failure.
                mediaStoreUri = null;
            }
            if( targetFile != null ){
                mediaStoreUri = Uri.fromFile(targetFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaStoreUri = null;
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return mediaStoreUri;
    }
}
