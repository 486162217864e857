package app.loader.file;

import java.io.File;

import z7.i_2;

/**
 * Load data for a single File, handed as is to the base class.
 */
public class FileLoadData extends i_2 {

    public FileLoadData(File file) {
        super(file);
    }
}
