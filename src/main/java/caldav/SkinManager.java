package caldav;

import android.os.Handler;
import android.os.Looper;

import com.lorberio.libserverres.CallbackRegistry;
import com.lorberio.libserverres.ResourceConfig;
import com.lorberio.libserverres.ResourceHandler;
import com.lorberio.libserverres.ResourceHost;
import com.lorberio.libserverres.ResourceManager;
import com.lorberio.resimpl.skin.ResourceSkin;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.ralrazo.aurora.firebase.DataReportUtils;
import com.ralrazo.aurora.utils.IoUtils;
import com.ralrazo.aurora.utils.NetworkMonitor;
import com.ralrazo.aurora.utils.SharedPrefUtils;
import com.ralrazo.aurora.utils.ThreadPoolManager;
import com.google.gson.Gson;

import intent.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Shared resource host that tracks in-flight and failed URLs and keeps listeners keyed by URL.
 */
public class SkinManager extends ResourceHost {
    public static SkinManager instance;
    public final CallbackRegistry callbackHolder = new CallbackRegistry();
    public final List downloadingUrls = Collections.synchronizedList(new ArrayList());
    public final List failedUrls = Collections.synchronizedList(new ArrayList());
    /**
     * Keyed by ResourceHandler.typeName(); getSkin looks up "skin", so the skin handler must
     * report that name to be found.
     */
    public final HashMap resourceMap = new HashMap();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static relays called from runnables posted to mainHandler.
     */
    public static void postRemoveCallbacks(SkinManager skinManager, String url) {
        skinManager.removeCallbacks(url);
    }

    public static void postFinished(SkinManager skinManager, String url, boolean success, String errorMessage) {
        skinManager.dispatchFinished(url, success, errorMessage);
    }

    public static void postProgress(SkinManager skinManager, String url, long downloaded, long total) {
        skinManager.dispatchProgress(url, downloaded, total);
    }

    public static void postComplete(SkinManager skinManager, String url) {
        skinManager.dispatchComplete(url);
    }

    /**
     * Creates the shared instance on first use, taking the class lock only while it is still null.
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    /** The shared instance also does the skin downloads. */
    public static SkinManager getDownloader() {
        return getInstance();
    }

    /** Downloads url into tempFile, renamed to file when complete; the listener may be null. */
    public void download(String url, File tempFile, File file, DownloadListener listener) {
        requestResource(url, tempFile, file, listener);
    }

    /** Bundled skin images are read from the material assets. */
    public String getResourceDirPath() {
        return getAssetBaseUrl();
    }

    public static ResourceSkin getSkin() {
        return (ResourceSkin) getInstance().resourceMap.get("skin");
    }

    /** The skin the app shows now; the light skin until one is chosen. */
    public SkinEntry getCurrentSkinEntry() {
        return getSkin().getCurrentSkinOrDefault();
    }

    /** Makes a skin's images available: a skin that is neither built in nor downloaded is fetched. */
    public void loadSkin(SkinEntry entry) {
        getSkin().downloadSkinZip(entry, null);
    }

    /**
     * A copy of the current skin, for a page that restyles it (the pro sale pages) without
     * changing the skin of the rest of the app.
     */
    public SkinEntry newSkinEntry() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(getCurrentSkinEntry()), SkinEntry.class);
    }

    public void log(String func, String msg) {
        logInfo(func, msg);
    }

    public boolean isDownloading(String url) {
        try {
            return downloadingUrls.contains(url);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void startDownload(String url, File dir, File tmpDir) {
        download(url, dir, tmpDir);
    }

    /**
     * Synchronized on the same monitor as requestResource and removeCallbacks, so listeners are
     * not added or cleared mid-dispatch. Listeners run while the lock is held, so a slow listener
     * delays new requests.
     */
    public final synchronized void dispatchFinished(String url, boolean success, String errorMessage) {
        HashSet callbacks = callbackHolder.getCallbacks(url);
        if (callbacks != null) {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onFinished(url, success, errorMessage);
            }
        }
    }

    public final synchronized void dispatchProgress(String url, long downloaded, long total) {
        HashSet callbacks = callbackHolder.getCallbacks(url);
        if (callbacks != null) {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onProgress(url, downloaded, total);
            }
        }
    }

    public final synchronized void dispatchComplete(String url) {
        HashSet callbacks = callbackHolder.getCallbacks(url);
        if (callbacks != null) {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onComplete(url);
            }
        }
    }

    @Override
    public void prepareStorage() {
    }

    @Override
    public ResourceConfig loadCachedConfig() {
        String configJson = SharedPrefUtils.INSTANCE.getResourceConfigJson();
        logInfo("readResourceConfig", "configJson = " + configJson);
        return parseConfig(configJson);
    }

    @Override
    public void saveConfig(ResourceConfig resourceConfig) {
        try {
            String json = new Gson().toJson(resourceConfig);
            // A null or blank result leaves the previously stored config in place.
            if (json == null || json.trim().length() <= 0) {
                return;
            }

            SharedPrefUtils.INSTANCE.setResourceConfigJson(json);
            StringUtils.isBlank(resourceConfig.getRootUrl());
            logInfo("saveResourceConfig", "configJson = " + json);
        } catch (Exception e) {
            DataReportUtils.reportException(e);
            logInfo("saveResourceConfig ", "e = " + e.getMessage());
        }
    }

    /**
     * Returns null for null, blank or unparseable input; parse errors are reported, never thrown.
     */
    public final ResourceConfig parseConfig(String json) {
        try {
            if (json != null && !json.trim().isEmpty()) {
                return new Gson().fromJson(json, ResourceConfig.class);
            }
            return null;
        } catch (Exception e) {
            DataReportUtils.reportException(e);
            logInfo("parseStringToConfig ", "e = " + e.getMessage());
            return null;
        }
    }

    @Override
    public ResourceConfig loadDefaultConfig() {
        String configJson = IoUtils.readAssetFile("config.json", false);
        logInfo("readResourceConfigFromApp", "configJson = " + configJson);
        return parseConfig(configJson);
    }

    @Override
    public List getResourceTypes() {
        // Returns a copy, so callers cannot change resourceMap through the list.
        return new ArrayList(this.resourceMap.values());
    }

    @Override
    public void bindManager(ResourceManager resourceManager) {
        putResource(new ResourceSkin(resourceManager));
    }

    @Override
    public boolean isUpdateAllowed() {
        return NetworkMonitor.isNetworkAvailable();
    }

    @Override
    public ResourceConfig fetchRemoteConfig() {
        return CalDavHelper.getInstance().getRemoteConfig();
    }

    @Override
    public void finishInit() {
    }

    public synchronized void removeFailed(String url) {
        this.failedUrls.remove(url);
    }

    /**
     * Returns false when the URL is already in flight, so only the first caller starts the
     * download.
     */
    public boolean addPending(String url) {
        if (downloadingUrls.contains(url)) {
            return false;
        }
        downloadingUrls.add(url);
        return true;
    }

    public void removePending(String url) {
        downloadingUrls.remove(url);
    }

    public final synchronized void removeCallbacks(String url) {
        callbackHolder.clearCallbacks(url);
    }

    public synchronized boolean addFailed(String url) {
        if (failedUrls.contains(url)) {
            return false;
        }
        failedUrls.add(url);
        return true;
    }

    /**
     * Runs on the resource IO pool. Listener events are reposted to the main thread before they
     * are dispatched.
     */
    public void download(final String url, File dir, File tmpDir) {
        if (addPending(url)) {
            try {
                CalDavHelper.getInstance().downloadFile(url, dir, tmpDir, new DownloadListener() {
                    @Override
                    public void onFinished(String url, boolean success, String errorMessage) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                postFinished(SkinManager.this, url, success, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onProgress(String url, long downloaded, long total) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                postProgress(SkinManager.this, url, downloaded, total);
                            }
                        });
                    }

                    @Override
                    public void onComplete(String url) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                postComplete(SkinManager.this, url);
                            }
                        });
                    }

                    @Override
                    public String getUrl() {
                        return url;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when downloadFile throws, because the exception is caught above.
            removePending(url);

            // This is posted instead of called, so it runs after the callback runnables already
            // queued on mainHandler. Those runnables still reach the listeners before they are
            // cleared.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    postRemoveCallbacks(SkinManager.this, url);
                }
            });
        }
    }


    /**
     * Rejections below are checked in order. Because the network check comes first, a blank URL
     * while offline reports "network error". These failures call the listener synchronously on the
     * caller's thread, not on the main thread.
     */
    public synchronized void requestResource(final String url,
                                             final File dir,
                                             final File tmpdir,
                                             final DownloadListener downloadListener) {
        // Known-failed URLs return without notifying the listener at all.
        if (failedUrls.contains(url)) {
            return;
        }

        if (!NetworkMonitor.isNetworkAvailable()) {
            if (downloadListener != null) {
                downloadListener.onFinished(url, false, "network error");
            }
            return;
        }
        if (StringUtils.isBlank(url)) {
            if (downloadListener != null) {
                downloadListener.onFinished(url, false, "url null");
            }
            return;
        }
        // A download is already running for this URL, so the listener is only attached; that
        // download's dispatch will reach it.
        if (downloadingUrls.contains(url)) {
            callbackHolder.register(url, downloadListener);
            return;
        }
        // The listener is registered before the task is queued, so it is in place before any
        // callback can fire.
        callbackHolder.register(url, downloadListener);
        ThreadPoolManager.INSTANCE.getResourceIoPool().execute(() -> startDownload(url, dir, tmpdir));
    }

    /**
     * Only onComplete is forwarded. Progress and every onFinished, including the offline and
     * blank-URL failures, are dropped. A null listener is allowed.
     */
    public void requestResourceQuiet(final String url,
                                     File dir,
                                     File tmp,
                                     final DownloadListener listener) {
        requestResource(url, dir, tmp, new DownloadListener() {
            @Override
            public void onFinished(String url, boolean success, String errorMessage) {
            }

            @Override
            public void onProgress(String url, long downloaded, long total) {
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void onComplete(String url) {
                if (listener != null) {
                    listener.onComplete(url);
                }
            }
        });
    }

    public void putResource(ResourceHandler resourceHandler) {
        resourceMap.put(resourceHandler.typeName(), resourceHandler);
    }

    public String getAssetBaseUrl() {
        return "file:///android_asset/material/";
    }

    @Override
    public String getResourceRoot() {
        return "https://resource-bucket.example/";
    }
}
