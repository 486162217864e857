package resourcecache;

import intent.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Remembers paths already seen to exist; a later deletion is not noticed because positives are
 * never removed. pathMap is not used here.
 */
public class FileExistsCache {
    public static FileExistsCache instance;
    public HashMap pathMap = new HashMap();
    public HashSet existingPaths = new HashSet();

    public FileExistsCache() {
    }

    public static FileExistsCache getInstance() {
        FileExistsCache fileExistsCache;
        if (instance == null) {
            synchronized (FileExistsCache.class) {
                if (instance == null) {
                    instance = new FileExistsCache();
                }
                fileExistsCache = instance;
            }
            return fileExistsCache;
        }
        return instance;
    }

    /**
     * Only positive results are cached, so a missing file is checked on disk again on every call.
     * Null files and empty paths give false.
     */
    public static boolean isCachedFile(File file) {
        boolean exists = false;
        if (file == null) {
            return false;
        }
        String absolutePath = file.getAbsolutePath();
        if (StringUtils.isEmpty(absolutePath)) {
            return false;
        }
        if (getInstance().existingPaths.contains(absolutePath)) {
            return true;
        }
        if (file.exists()) {
            getInstance().existingPaths.add(absolutePath);
            exists = true;
        }
        return exists;
    }
}
