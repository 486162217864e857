package com.lorberio.resimpl.skin;

import android.content.Context;
import android.content.res.Configuration;
import android.text.format.DateUtils;
import android.util.SparseArray;

import com.lorberio.libserverres.ResourceFilter;
import com.lorberio.libserverres.ResourceHandler;
import com.lorberio.libserverres.ResourceManager;
import com.lorberio.resimpl.skin.constant.SkinAttrImage;
import com.lorberio.resimpl.skin.data.RemoteSkinConfig;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.ralrazo.aurora.MainApplication;
import com.ralrazo.aurora.database.AppDatabase;
import com.ralrazo.aurora.database.event.sync.CalendarSyncManager;
import com.ralrazo.aurora.firebase.DataReportUtils;
import com.ralrazo.aurora.utils.IoUtils;
import com.ralrazo.aurora.utils.NetworkMonitor;
import com.ralrazo.aurora.utils.SharedPrefUtils;
import com.ralrazo.aurora.utils.ShareFeedbackUtils;
import com.ralrazo.aurora.utils.ThreadPoolManager;
import com.ralrazo.aurora.utils.ZipUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import caldav.CalDavHelper;
import caldav.DownloadListener;
import caldav.FileUtils;
import caldav.SkinManager;

import app.skin.dao.SkinPresets;

import intent.AppLogger;
import intent.StringUtils;
import com.ralrazo.aurora.pool.TimeUtils;

import download.DownloadCallback;

/**
 * Keeps the skin list in items, ordered by the saved sort list. It tracks the active skin and
 * handles zip downloads. Methods that change items are synchronized, and readers on other threads
 * iterate over copies.
 */
public class ResourceSkin extends ResourceHandler {

    public SparseArray colorNames;

    /**
     * Skins in this list count as downloaded without a zip download, both in merges and in
     * downloadSkinZip.
     */
    public static final List builtinSkinIds = Arrays.asList(new String[]{"light", "dark", "spring", "autumn", "winter", "pink", "red", "pinkPurple", "summer", "darkPurple", "darkBrown", "darkBlue", "orange", "autumntown", "christmas", "universe", "office", "ParchmentPaper", "Dessert", "electronicMusic", "springTime", "summerTime"});

    public SkinEntry currentSkin;

    public final SkinEntry lightSkin = createLightSkin();

    public final SkinEntry darkSkin = createDarkSkin();

    @Override
    public void loadLocalPacks() {
        // Reads the bundled asset config off the calling thread and feeds it through
        // applyRemoteConfig without notifying.
        ThreadPoolManager.INSTANCE.getResourceIoPool().execute(() -> loadLocalConfig());
    }

    @Override
    public void prepare(Context context) {
        List<SkinEntry> list = AppDatabase.getInstance().skinEntryDao().getAll();
        this.items.clear();
        if (list != null) {
            List sortOrder = loadSortOrder();
            // Ids missing from the saved order sort before listed ids. Listed ids follow in list
            // order, so with order [b, a], the ids x, a, b end up as x, b, a. Two unlisted ids
            // compare equal and keep their relative order.
            Collections.sort(list, (first, second) -> {
                int firstIndex = sortOrder.indexOf(first.getSkinId());
                int secondIndex = sortOrder.indexOf(second.getSkinId());
                if (firstIndex == secondIndex) {
                    return 0;
                }
                if (firstIndex == -1 || (secondIndex != -1 && firstIndex - secondIndex <= 0)) {
                    return -1;
                }
                return 1;
            });
            this.items.addAll(list);
        }
    }

    @Override
    public void syncLocal(Context context) {
        if (this.items.isEmpty()) {
            initDefaults(context);
        } else {
            updateCurrentSkin();
        }
        ArrayList skinsCopy = new ArrayList(this.items);
        SharedPrefUtils sharedPrefUtils = SharedPrefUtils.INSTANCE;
        // Skin images are saved once per image version. The version is stored before the work
        // starts, so a failed save is not retried on the next start.
        if (sharedPrefUtils.getSkinImageVersion() != 4) {
            sharedPrefUtils.setSkinImageVersion(4);
            // Runs on a copy of items taken above, because items can change while the cache pool
            // works through it.
            ThreadPoolManager.INSTANCE.getCachePool().execute(() -> {
                for (Iterator it = skinsCopy.iterator(); it.hasNext(); ) {
                    SkinEntry next = (SkinEntry) it.next();
                    next.saveSkinImage(context);
                }
            });
        }
    }

    @Override
    public void pullRemote() {
        ThreadPoolManager.INSTANCE.getResourceIoPool().execute(() -> fetchRemoteConfig());
    }

    public void applyRemoteConfig(RemoteSkinConfig remoteSkinConfig, boolean needNotify) {
        // Even with no config, or when applying it throws, the current skin is still re-resolved
        // below.
        if (remoteSkinConfig != null) {
            try {
                log("compareData", "remoteSkinConfig = " + remoteSkinConfig);
                List<SkinEntry> skins = remoteSkinConfig.getSkins();
                List hideList = filterResources(skins, ShareFeedbackUtils.getCountryCode(), ShareFeedbackUtils.getCurrentLocaleTag());
                // Skins matched by the country and locale filter stay in the list but are marked
                // hidden, so filterSkins leaves them out.
                if (hideList != null && !skins.isEmpty()) {
                    for (ResourceFilter filter : (List<ResourceFilter>) hideList) {
                        if (filter instanceof SkinEntry) {
                            ((SkinEntry) filter).setHide(true);
                        }
                    }
                }
                deliverNewConfig(remoteSkinConfig, needNotify);
                refresh();
            } catch (Exception e) {
                DataReportUtils.reportException(e);
            }
        }
        updateCurrentSkin();
    }

    @Override
    public void initDefaults(Context context) {
        loadLocalPacks();
    }

    public String getSkinZipUrl(String folderName, String url) {
        // Absolute http or https URLs are used as given. Anything else is treated as a name under
        // folderName.
        if (!StringUtils.isBlank(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(folderName);
        builder.append("/");
        // A blank name falls back to the folder name. For example, folder "winter" with a blank
        // url resolves "winter/winter.zip".
        if (StringUtils.isBlank(url)) {
            url = folderName;
        }
        builder.append(url);
        builder.append(".zip");
        return resolveResourcePath(builder.toString());
    }

    @Override
    public String typeName() {
        return "skin";
    }

    public String getLocalConfigName() {
        return "config_skin.json";
    }

    public final void loadLocalConfig() {
        String json = IoUtils.readAssetFile(getLocalConfigName(), false);
        log("updateFromLocalData", "readAssetFile complete " + !StringUtils.isBlank(json));
        applyRemoteConfig((RemoteSkinConfig) parseConfig(json, RemoteSkinConfig.class), false);
    }

    @Override
    public Object keyOf(Object item) {
        return getSkinIdOf((SkinEntry) item);
    }

    public String getSkinIdOf(SkinEntry skinEntry) {
        if (skinEntry != null) {
            return skinEntry.getSkinId();
        }
        return "";
    }

    public String getRemoteConfigUrl() {
        return SkinManager.getInstance().getResourceRoot() + "android_config/config_skin.json";
    }

    public String getSkinResourceUrl(String resName) {
        String[] parts = null;
        if (resName != null) {
            parts = resName.split("_");
        }
        // Only names of the form skin_<folder>_… map to a resource. For example, "skin_winter_bg"
        // resolves "winter/resource/skin_winter_bg.webp".
        if (parts != null && parts.length > 1 && "skin".equals(parts[0])) {
            String folderName = parts[1];
            if (!StringUtils.isBlank(folderName)) {
                return resolveResourcePath(folderName + "/resource/" + resName + ".webp");
            }
        }
        return null;
    }

    public final boolean downloadAndUnzip(String skinId, String zipUrl, File tempDir, File targetDir) {
        File targetFile = new File(tempDir, skinId + "_temp.zip");
        boolean succeeded = CalDavHelper.getInstance().downloadToTempFile(zipUrl, targetFile, new DownloadListener() {

            @Override
            public String getUrl() {
                return zipUrl;
            }

            @Override
            public void onProgress(String url, long downloaded, long total) {
                // Download progress is scaled to 0–95, which leaves the rest for unzip and
                // install. For example, 50 of 100 bytes reports 47. The guard avoids dividing by
                // zero and reporting more than 95.
                if (total >= downloaded && total > 0) {
                    ResourceSkin.this.onDownloadProgress(skinId, (int) ((((float) downloaded) * 95.0f) / ((float) total)));
                }
            }

            @Override
            public void onComplete(String url) {
            }

            @Override
            public void onFinished(String url, boolean success, String errorMessage) {
            }
        });
        // Unzips only after a successful download. The temp zip is deleted either way.
        if (succeeded) {
            ZipUtils.unzipFile(targetFile, targetDir);
        }
        try {
            targetFile.delete();
        } catch (Exception ignored) {
        }
        return succeeded;
    }

    public SkinEntry getDarkSkin() {
        return this.darkSkin;
    }

    public String getColorName(int index) {
        return (String) getColorNames().get(index);
    }

    /**
     * A type of -1 matches every entry. Hidden entries are always excluded. With requireCover set,
     * entries without a cover image are excluded too.
     */
    public synchronized List filterSkins(boolean requireCover, int... types) {
        ArrayList result = new ArrayList();
        for (SkinEntry entry : (List<SkinEntry>) this.items) {
            AppLogger.log("download--->" + entry.getDownloaded() + "   " + entry.getSkinId());
            for (int type : types) {
                if (type == entry.getType() || type == SkinEntry.TYPE_ALL) {
                    if (!entry.getHide() && (!requireCover || entry.isSkinImageExists(SkinAttrImage.COVERIMG.getAttrName()))) {
                        result.add(entry);
                    }
                    // Stops after the first matching type, so an entry is added at most once even
                    // when types repeat.
                    break;
                }
            }
        }
        return result;
    }

    public synchronized List getVisibleSkins(int... types) {
        return filterSkins(true, types);
    }

    /** The skins of one type (-1 for every type), hidden ones left out, covers not required. */
    @SuppressWarnings("unchecked")
    public synchronized List<SkinEntry> getSkinList(int type) {
        return (List<SkinEntry>) filterSkins(false, type);
    }

    @Override
    public Object matchItem(Object key, List list) {
        return findSkinById((String) key, list);
    }

    /**
     * Rebuilds items from the incoming list, carrying download state, the new flag and first-show
     * time over from matching local entries. Incoming entries that are expired and not local are
     * dropped. Local entries that are expired and not downloaded are dropped too. Local entries
     * absent from the incoming list disappear once the result replaces items.
     */
    public final synchronized void mergeSkinEntries(List sortOrder, List<SkinEntry> list, boolean isRemote) {
        boolean isFirstLoad;
        log("mergeSkinEntry", isRemote + " oldPacks size = " + this.items.size());
        log("mergeSkinEntry", isRemote + " remoteSkinEntryList size = " + list.size());
        List<SkinEntry> resultList = new ArrayList<>();
        List<SkinEntry> newSkins = new ArrayList<>();
        // When no skins are loaded yet, incoming skins are not flagged as new, so a fresh install
        // shows no new-skin hint.
        if (this.items.size() <= 0) {
            isFirstLoad = true;
        } else {
            isFirstLoad = false;
        }
        boolean hasNewFirst = false;
        SkinEntry firstNewSkin = null;
        for (SkinEntry remoteEntry : list) {
            SkinEntry localEntry = findSkinById(remoteEntry.getSkinId(), this.items);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("originPack = ");
            logBuilder.append(localEntry == null ? "null" : localEntry.getSkinId());
            logBuilder.append("  ");
            logBuilder.append(remoteEntry.getSkinId());
            log("mergeSkinEntry", logBuilder.toString());
            if (localEntry == null) {
                boolean isDefault = isBuiltIn(remoteEntry);
                remoteEntry.setDownloaded(isDefault);
                log("mergeSkinEntry", "remoteSkinEntry " + remoteEntry.getSkinId());
                if (TimeUtils.isTimeInvalidate(remoteEntry.getInvalidateTime())) {
                    log("mergeSkinEntry", "isTimeInvalidate" + remoteEntry.getSkinId());
                } else if (remoteEntry.getDownloaded()) {
                    // A first-show time of -1 marks a skin as not yet shown, which
                    // hasNewSkinToShow relies on.
                    remoteEntry.setNewSkin(!isFirstLoad);
                    if (!isFirstLoad) {
                        remoteEntry.setFirstShowTime(-1L);
                    }
                    hasNewFirst = true;
                    resultList.add(remoteEntry);
                } else {
                    remoteEntry.setNewSkin(!isFirstLoad);
                    if (!isFirstLoad) {
                        remoteEntry.setFirstShowTime(-1L);
                    }
                    log("mergeSkinEntry", "add new pack" + remoteEntry.getSkinId());
                    hasNewFirst = true;
                    resultList.add(remoteEntry);
                    if (firstNewSkin == null) {
                        firstNewSkin = remoteEntry;
                    }
                }
            } else if (TimeUtils.isTimeInvalidate(localEntry.getInvalidateTime()) && !localEntry.getDownloaded()) {
                log("mergeSkinEntry", "!downloaded && invalidate: " + remoteEntry.getSkinId());
            } else {
                remoteEntry.setDownloaded(localEntry.getDownloaded() || isBuiltIn(remoteEntry));
                remoteEntry.setNewSkin(localEntry.getNewSkin());
                remoteEntry.setFirstShowTime(localEntry.getFirstShowTime());
                // A carried-over skin stays new only while it was new and is still not downloaded.
                if (!localEntry.getNewSkin() || localEntry.getDownloaded()) {
                    remoteEntry.setNewSkin(false);
                }
                if (remoteEntry.getNewSkin()) {
                    newSkins.add(remoteEntry);
                }
                resultList.add(remoteEntry);
            }
        }
        DataReportUtils.report("opfiles_configfetch_suc_total");
        // When any skin is added, older skins lose their new flag, so only the latest additions
        // are hinted.
        if (hasNewFirst) {
            Iterator itNew = newSkins.iterator();
            while (itNew.hasNext()) {
                ((SkinEntry) itNew.next()).setNewSkin(false);
            }
            DataReportUtils.report("opfiles_configfetch_suc_withchange");
        } else {
            DataReportUtils.report("opfiles_configfetch_suc_nochange");
        }
        // An empty result leaves items and the database as they are.
        if (resultList.size() > 0) {
            log("mergeSkinEntry", isRemote + " resultList size = " + resultList.size());
            AppDatabase.getInstance().skinEntryDao().insertAll(resultList);
            if (sortOrder != null) {
                // The sort runs after insertAll, so only the in-memory order follows sortOrder.
                // Unlisted ids get index -1 and sort first.
                Collections.sort(resultList, new Comparator() {

                    public int compareEntries(SkinEntry first, SkinEntry second) {
                        return sortOrder.indexOf(first.getSkinId()) - sortOrder.indexOf(second.getSkinId());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareEntries((SkinEntry) first, (SkinEntry) second);
                    }
                });
            }
            this.items.clear();
            this.items.addAll(resultList);
        }
    }

    public final void fetchRemoteConfig() {
        try {
            if (!CalendarSyncManager.Companion.isForeground()) {
                DataReportUtils.INSTANCE.reportWithDetail("opfiles_configfetch_start_total", "detail", "opfiles_configfetch_start_bg");
            } else {
                DataReportUtils.INSTANCE.reportWithDetail("opfiles_configfetch_start_total", "detail", "opfiles_configfetch_start_front");
            }
            String resourceRoot = SkinManager.getInstance().getResourceRoot();
            String json = CalDavHelper.getInstance().fetchUrlContent(getRemoteConfigUrl());
            applyRemoteConfig((RemoteSkinConfig) parseConfig(json, RemoteSkinConfig.class), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deliverNewConfig(RemoteSkinConfig remoteSkinConfig, boolean needNotify) {
        log("deliverNewConfig", "needNotify = " + needNotify);
        if (remoteSkinConfig == null) {
            return;
        }
        remoteSkinConfig.getShowList();
        List<String> sortList = remoteSkinConfig.getSortList();
        List<SkinEntry> skins = remoteSkinConfig.getSkins();
        if (skins != null) {
            mergeSkinEntries(sortList, skins, needNotify);
            saveSortOrder(sortList);
            return;
        }
        log("deliverNewConfig", "skins null");
    }

    public SkinEntry getCurrentSkinOrDefault() {
        SkinEntry skinEntry = this.currentSkin;
        return skinEntry == null ? this.lightSkin : skinEntry;
    }

    public SkinEntry getSkinEntry() {
        return getCurrentSkinOrDefault();
    }

    public SkinEntry getSkinEntry(String skinId) {
        return findSkin(skinId);
    }

    public synchronized void updateCurrentSkin() {
        boolean followSystem = SharedPrefUtils.INSTANCE.isFollowSystemTheme();
        String currentSkinId = "light";
        if (followSystem) {
            // The uiMode night bits: 32 means night and 16 means not night. Any other value keeps
            // "light".
            int nightMode = MainApplication.Companion.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                currentSkinId = SharedPrefUtils.INSTANCE.getDarkModeSkinId();
            } else if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
                currentSkinId = SharedPrefUtils.INSTANCE.getLightModeSkinId();
            }
        } else {
            currentSkinId = SharedPrefUtils.INSTANCE.getSkinId();
            if (StringUtils.isBlank(currentSkinId)) {
                currentSkinId = "light";
            }
        }
        // When no loaded skin has the chosen id, currentSkin stays unchanged, possibly null, and
        // getCurrentSkinOrDefault then falls back to lightSkin.
        for (SkinEntry entry : new ArrayList<>((List<SkinEntry>) this.items)) {
            if (currentSkinId.equals(getSkinIdOf(entry))) {
                this.currentSkin = entry;
                break;
            }
        }
    }

    public final SparseArray getColorNames() {
        // The lock is on the class, so it is shared by every instance.
        if (this.colorNames == null) {
            synchronized (ResourceSkin.class) {
                if (this.colorNames == null) {
                    SparseArray names = new SparseArray();
                    this.colorNames = names;
                    names.put(0, "blue");
                    this.colorNames.put(1, "pink");
                    this.colorNames.put(2, "green");
                    this.colorNames.put(3, "dark");
                    this.colorNames.put(4, "red");
                    this.colorNames.put(5, "yellow");
                    this.colorNames.put(6, "green2");
                    this.colorNames.put(7, "orange");
                    return this.colorNames;
                }
            }
        }
        return this.colorNames;
    }

    public synchronized SkinEntry findSkinById(String id, List list) {
        Iterator<SkinEntry> it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                SkinEntry skinEntry = it.next();
                if (StringUtils.equalsNullable(id, skinEntry.getSkinId())) {
                    return skinEntry;
                }
            } else {
                return null;
            }
        }
    }

    public SkinEntry findSkinByEntry(SkinEntry skinEntry) {
        if (skinEntry != null) {
            return findSkinById(getSkinIdOf(skinEntry), this.items);
        }
        return null;
    }

    public SkinEntry findSkin(String id) {
        return findSkinById(id, this.items);
    }

    public synchronized void downloadSkinZip(SkinEntry skinEntry, DownloadCallback callback) {
        String skinId = getSkinIdOf(skinEntry);
        log("downloadSkinZip", "skinId = " + skinId);
        SkinEntry localEntry = (SkinEntry) findItem(skinEntry, this.items);
        if (localEntry == null) {
            log("downloadSkinZip", "skin entry no found");
            if (callback != null) {
                callback.onComplete(skinEntry, false, "skin entry is null");
            }
            return;
        }
        // Built-in or already downloaded skins skip the download and report success straight away.
        if (!localEntry.getDownloaded() && !isBuiltIn(localEntry)) {
            String url = localEntry.getCompleteZipUrl();
            log("downloadSkinZip", "zipUrl = " + url);
            if (StringUtils.isBlank(url)) {
                log("downloadSkinZip", "skin entry url is null");
                if (callback != null) {
                    callback.onComplete(localEntry, false, "skin entry url is null");
                }
                return;
            }
            // The callback is registered before the in-progress check, so a second request for a
            // skin already downloading gets attached to that download instead of starting another.
            if (callback != null) {
                addCallback(skinId, callback);
                callback.onStart(localEntry);
            }
            log("downloadSkinZip", "isDownloading = " + localEntry.getDownloading());
            if (localEntry.getDownloading()) {
                return;
            }
            // The downloading flag is cleared again by markDownloaded or clearDownloading.
            localEntry.setDownloading(true);
            localEntry.setProgress(0);
            File skinResourceDir = FileUtils.getSkinResourceDir();
            File skinResourceTempDir = FileUtils.getSkinResourceTempDir();
            log("downloadSkinZip", "skinResDir = " + skinResourceDir);
            // The download and unzip run on the resource IO pool, so this synchronized method
            // returns without waiting.
            ThreadPoolManager.INSTANCE.getResourceIoPool().execute(() -> downloadAndInstall(skinResourceDir, url, skinId, skinResourceTempDir));
            return;
        }
        log("downloadSkinZip", "isDownloaded");
        onDownloadSuccess(skinId);
        if (callback != null) {
            callback.onComplete(localEntry, true, "");
        }
    }

    public final void downloadAndInstall(File targetDir, String zipUrl, String skinId, File tempDir) {
        boolean downloadAndUnzip;
        // Download failures, including thrown exceptions, end in onDownloadFail with any exception
        // message collected in errorBuilder.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        StringBuilder errorBuilder = new StringBuilder();
        log("downloadSkinZip", "zipUrl = " + zipUrl);
        try {
            downloadAndUnzip = downloadAndUnzip(skinId, zipUrl, tempDir, targetDir);
        } catch (Exception e) {
            e.printStackTrace();
            errorBuilder.append(" downloadAndUnzip: ");
            errorBuilder.append(e.getMessage());
            downloadAndUnzip = false;
        }
        if (downloadAndUnzip) {
            onDownloadSuccess(skinId);
        } else {
            onDownloadFail(skinId, errorBuilder.toString());
        }
    }

    public SkinEntry findSkinOrDefault(String id) {
        SkinEntry skin = findSkinById(id, this.items);
        return skin != null ? skin : this.lightSkin;
    }

    public boolean isLightSkin() {
        SkinEntry skinEntry = this.currentSkin;
        if (skinEntry != null) {
            return skinEntry.getLight();
        }
        return true;
    }

    public ResourceSkin(ResourceManager resourceManager) {
        super(resourceManager);
    }

    /**
     * Never returns null. A missing or unparsable stored value gives an empty list.
     */
    public static List loadSortOrder() {
        List sortOrder = null;
        try {
            String skinSortJson = SharedPrefUtils.INSTANCE.getString("skin_sort_list");
            sortOrder = new Gson().fromJson(skinSortJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception ignored) {
        }
        return sortOrder == null ? new ArrayList() : sortOrder;
    }

    public final boolean isBuiltIn(SkinEntry entry) {
        return builtinSkinIds.contains(entry.getSkinId());
    }

    public void selectSkin(String id) {
        SkinEntry skinEntry = findSkin(id);
        if (skinEntry != null) {
            this.currentSkin = skinEntry;
        }
    }

    @Override
    public boolean updateProgress(Object item, int progress) {
        return updateSkinProgress((SkinEntry) item, progress);
    }

    @Override
    public void markSucceeded(Object item) {
        markDownloaded((SkinEntry) item);
    }

    /**
     * A null list stores an empty value, which loadSortOrder reads back as an empty list.
     */
    public static void saveSortOrder(List list) {
        String json = "";
        if (list != null) {
            try {
                json = new Gson().toJson(list);
            } catch (Exception ignored) {
            }
        }
        SharedPrefUtils.INSTANCE.putString("skin_sort_list", json);
    }

    @Override
    public void markFailed(Object item) {
        clearDownloading((SkinEntry) item);
    }

    /**
     * At most once a day, starts cover image downloads for up to six skins that are missing them.
     */
    public void prefetchCoverImages() {
        if (NetworkMonitor.isNetworkAvailable()) {
            long lastFetchTime = SharedPrefUtils.INSTANCE.getCoverImageFetchTime();
            long currentTime = System.currentTimeMillis();
            // The 86400000 ms window is 24 hours. The absolute difference also blocks fetching
            // when the clock moved back by less than a day.
            if (Math.abs(currentTime - lastFetchTime) <= DateUtils.DAY_IN_MILLIS) {
                return;
            }
            // The time is saved before any download starts, so failed downloads wait a full day
            // before retrying.
            SharedPrefUtils.INSTANCE.setCoverImageFetchTime(currentTime);
            List<SkinEntry> items = new ArrayList<>((List<SkinEntry>) this.items);
            int count = 0;
            for (SkinEntry skin : items) {
                // Downloaded skins and skins that already have a cover are skipped, and they do
                // not count toward the limit of six.
                if (skin.getDownloaded() || skin.isSkinImageExists(SkinAttrImage.COVERIMG.getAttrName())) {
                    continue;
                }
                skin.downloadSkinImage(SkinAttrImage.COVERIMG.getAttrName(), new SkinDownloadListener() {
                    @Override
                    public void onSkinValueChanged(String url) {
                        DataReportUtils.report("opfiles_snapshotdl_start");
                    }

                    @Override
                    public void onSkinFlagChanged(String url, boolean success, String failReason) {
                        if (success) {
                            DataReportUtils.report("opfiles_snapshotdl_suc");
                        }
                    }

                    @Override
                    public void onSkinProgressChanged(String url, long downloaded, long total) {
                    }
                });
                if (++count >= 6) {
                    break;
                }
            }
        }
    }

    public boolean hasNewSkinToShow() {
        if (SharedPrefUtils.INSTANCE.isNewSkinHintDisabled()) {
            return false;
        }
        for (SkinEntry skin : new ArrayList<>((List<SkinEntry>) this.items)) {
            // A skin qualifies only if it is new, not yet shown (first-show time of zero or
            // below), and has its cover image on disk.
            if (skin == null || !skin.getNewSkin() || skin.getFirstShowTime() > 0 || !skin.isSkinImageExists(SkinAttrImage.COVERIMG.getAttrName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    public void markFirstShown(com.lorberio.resimpl.skin.data.SkinEntry pack) {
        SkinEntry tracked = findSkinByEntry(pack);
        // Only the first showing is recorded, and later calls leave the stored time unchanged.
        if (tracked != null && tracked.getFirstShowTime() <= 0L) {
            tracked.setFirstShowTime(System.currentTimeMillis());
            AppDatabase.getInstance().skinEntryDao().insert(tracked);
        }
    }

    public void clearDownloading(SkinEntry entry) {
        if (entry != null) {
            entry.setDownloading(false);
        }
    }

    public SkinEntry createLightSkin() {
        return SkinPresets.buildSkinEntry("light", true);
    }

    public SkinEntry createDarkSkin() {
        return SkinPresets.buildSkinEntry("dark", false);
    }

    /**
     * Marks a skin as downloaded and saves it.
     */
    public void markDownloaded(SkinEntry skinEntry) {
        if (skinEntry != null) {
            skinEntry.setDownloading(false);
            skinEntry.setDownloaded(true);
            AppDatabase.getInstance().skinEntryDao().insert(skinEntry);
        }
    }

    public boolean updateSkinProgress(SkinEntry skinEntry, int progress) {
        // Returns false for a null entry or an unchanged value, so callers can skip redundant
        // updates.
        if (skinEntry == null || skinEntry.getProgress() == progress) {
            return false;
        }
        skinEntry.setDownloading(true);
        skinEntry.setProgress(progress);
        return true;
    }

}
