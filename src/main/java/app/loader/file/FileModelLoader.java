package app.loader.file;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import t7.d_2;
import t7.e_2;

/**
 * Accepts every File model and wraps it in FileLoadData; width, height and options are ignored.
 */
public class FileModelLoader implements e_2 {

    @Override
    public boolean a(Object file, final d_2 options) {
        // Unchecked cast: a model that is not a File throws ClassCastException.
        return canHandleFile((File) file, options);
    }

    public boolean canHandleFile(File model, d_2 options) {
        return true;
    }

    @Override
    public Resource b(Object model, int width, int height, d_2 options) {
        return createLoadData((File) model, width, height, options);
    }

    public Resource createLoadData(File model, int width, int height, d_2 options) {
        return new FileLoadData(model);
    }

}
