package caldav;

import com.ralrazo.aurora.drivesync.mission.MissionType;

import java.io.File;

import resourcecache.FileExistsCache;

import app.AppContext;

public abstract class FileUtils {
    /**
     * The directory is created only when FileExistsCache does not already report the path, so the
     * cache, not the disk, decides whether mkdirs runs.
     */
    public static File getFilesSubdir(String relativePath) {
        File file = new File(AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + relativePath);
        if (!FileExistsCache.isCachedFile(file)) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Checks the disk directly instead of the cache; all sync paths come through here.
     */
    public static File ensureFilesSubdir(String relativePath) {
        File file = new File(AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + relativePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getCacheSubdir(String relativePath) {
        File file = new File(AppContext.getContext().getExternalCacheDir() + File.separator + relativePath);
        if (!FileExistsCache.isCachedFile(file)) {
            file.mkdirs();
        }
        return file;
    }

    public static File getSkinResourceDir() {
        return getFilesSubdir("skins" + File.separator + "resource");
    }

    public static File getSkinResourceTempDir() {
        return getFilesSubdir("skins" + File.separator + "resourceTemp");
    }

    public static File getSyncDir(String relativePath) {
        return ensureFilesSubdir("sync" + File.separator + relativePath);
    }

    public static File getDownloadDir() {
        return getSyncDir("download");
    }

    /**
     * Folder is named after the enum constant, e.g. sync/download/<NAME>, so renaming a
     * MissionType constant moves its folder.
     */
    public static File getMissionDownloadDir(MissionType missionType) {
        return getSyncDir("download" + File.separator + missionType.name());
    }

    public static File getLogDir() {
        return getSyncDir("log");
    }

    public static File getLogZipDir() {
        return getSyncDir("logZip");
    }

    public static File getUploadDir() {
        return getSyncDir("upload");
    }

    public static File getMissionUploadDir(MissionType missionType) {
        return getSyncDir("upload" + File.separator + missionType.name());
    }
}
