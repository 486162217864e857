package app.crop;

import android.net.Uri;

import com.ralrazo.aurora.MainApplication;

import java.io.File;

public abstract class CropFiles {
    public static Uri newCropUri() {
        File cropFile = new File(MainApplication.Companion.getAppContext().getFilesDir(), "cropDir");
        if (!cropFile.exists()) {
            cropFile.mkdirs();
        }
        // The millisecond timestamp keeps names distinct across calls; two calls within one
        // millisecond get the same file.
        cropFile = new File(cropFile,"crop_"+System.currentTimeMillis());
        return Uri.fromFile(cropFile);
    }
}
