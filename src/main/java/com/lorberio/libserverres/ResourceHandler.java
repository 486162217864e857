package com.lorberio.libserverres;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import intent.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import callback.ResourceCallback;

/**
 * Base for one resource type: tracks downloadable items, routes download events to registered
 * callbacks on the main thread and reports completion to the manager.
 */
public abstract class ResourceHandler {

    public final ResourceManager manager;
    /**
     * Synchronized because download events and refreshes may touch it from different threads.
     */
    public final List items = Collections.synchronizedList(new ArrayList<>());
    public final CallbackRegistry callbacks = new CallbackRegistry();

    public ResourceHandler(ResourceManager manager) {
        this.manager = manager;
    }

    public abstract String typeName();

    public abstract void prepare(Context context);

    public abstract void initDefaults(Context context);

    public abstract void loadLocalPacks();

    public abstract void syncLocal(Context context);

    public abstract void markSucceeded(Object item);

    public abstract void markFailed(Object item);

    public abstract boolean updateProgress(Object item, int progress);

    public abstract void pullRemote();

    public void refresh() {
        refreshWith(null);
    }

    /**
     * Posts to the main thread, where the manager records success for this type and then schedules
     * the save on its executor; onComplete runs after that call on the main thread.
     */
    public void refreshWith(Runnable onComplete) {
        Handler mainHandler = manager.mainHandler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ResourceHandler.this.manager.onUpdateSuccess(typeName());
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * Returns null on malformed JSON instead of throwing; callers must check for it.
     */
    public Object parseConfig(String json, Class type) {
        Object parsed = null;
        try {
            parsed = new Gson().fromJson(json, type);
        } catch (Exception e) {
            log("parseConfigJson", "exception = " + e.getMessage());
        }
        return parsed;
    }

    public String resolveResourcePath(String item) {
        // Example: type "font" and item "a.ttf" give the host root followed by
        // "material/font/a.ttf"; the root must end with a separator.
        return resolveRootPath("material/" + typeName() + "/" + item);
    }

    public String resolveRootPath(String subPath) {
        return manager.getHost().getResourceRoot() + subPath;
    }

    public void addCallback(Object key, ResourceCallback callback) {
        callbacks.register(key, callback);
    }

    public HashSet getCallbacks(Object key) {
        return callbacks.getCallbacks(key);
    }

    /**
     * Builds the list from the country and language rules of each pack. A filter list adds packs
     * that contain the value; a select list, used only when the filter list is empty, adds packs
     * that do not contain it.
     */
    public List filterResources(List packs, String country, String lan) {
        List result = new ArrayList();

        // Filtering runs when a country is given or when the language is empty; otherwise the
        // result is empty.
        if (!StringUtils.isEmpty(country) || StringUtils.isEmpty(lan)) {
            try {
                log("filterCountry", "countryCode = " + country);
                log("filterCountry", "language = " + lan);
                if (packs != null && packs.size() > 0) {
                    Iterator filterIterator = packs.iterator();
                    ResourceFilter filter = null;

                    while (filterIterator.hasNext()) {
                        filter = (ResourceFilter) filterIterator.next();
                        final List filterCountry = filter.getFilterCountry();
                        final List selectCountry = filter.getSelectCountry();
                        final List filterLan = filter.getFilterLan();
                        final List selectLan = filter.getSelectedLan();

                        if (filterCountry != null && filterCountry.size() > 0) {
                            log("filterCountry", "filterCountry = " + filterCountry);
                            if (StringUtils.containsIgnoreCase(filterCountry, country)) {
                                result.add(filter);
                            }
                        } else if (selectCountry != null && selectCountry.size() > 0) {
                            log("filterCountry", "selectCountry = " + selectCountry);
                            if (!StringUtils.containsIgnoreCase(selectCountry, country)) {
                                result.add(filter);
                            }
                        }

                        // The language check is separate from the country check, so a pack can be
                        // added twice.
                        if (filterLan != null && filterLan.size() > 0) {
                            log("filterLan", "filterLan = " + filterLan);
                            if (StringUtils.containsIgnoreCase(filterLan, lan)) {
                                result.add(filter);
                            }
                        } else if (selectLan != null && selectLan.size() > 0) {
                            log("filterLan", "selectLan = " + selectLan);
                            if (!StringUtils.containsIgnoreCase(selectLan, lan)) {
                                result.add(filter);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public Object findItem(Object key, List list) {
        return matchItem(keyOf(key), list);
    }

    public abstract Object matchItem(Object key, List list);

    public abstract Object keyOf(Object item);

    /**
     * Callbacks always run on the main thread, whatever thread reported the download.
     */
    public final void postCallbacks(Object item, boolean success, String failReason) {
        manager.mainHandler.post(() -> ResourceHandler.this.notifyCallbacks(item, success, failReason));
    }

    /**
     * Callbacks are one-shot: after the final result the set is cleared, so listeners have to
     * register again for the next download.
     */
    public final void notifyCallbacks(Object item, boolean success, String failReason) {
        HashSet set = getCallbacks(keyOf(item));
        if (set != null) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ResourceCallback callback = (ResourceCallback) iterator.next();
                if (callback != null) {
                    callback.onComplete(item, success, failReason);
                }
            }
            set.clear();
        }
    }

    public final void postUpdate(Object item) {
        manager.mainHandler.post(() -> ResourceHandler.this.notifyUpdate(item));
    }

    /**
     * Progress does not clear the set, so the same callbacks still get the final result.
     */
    public final void notifyUpdate(Object item) {
        HashSet set = getCallbacks(keyOf(item));
        if (set != null) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                ResourceCallback callback = (ResourceCallback) iterator.next();
                if (callback != null) {
                    callback.onProgress(item);
                }
            }
        }
    }

    /**
     * Synchronized so that state changes on items are serialized between the success, fail and
     * progress paths.
     */
    public synchronized void onDownloadSuccess(Object key) {
        log("notifyDownloadSuccess", "key = " + key);

        Object item = matchItem(key, items);
        if (item != null) {
            markSucceeded(item);
            log("notifyDownloadSuccess", "data = " + item);
            postCallbacks(item, true, "");
        }
    }

    public synchronized void onDownloadFail(Object key, String reason) {
        log("notifyDownloadFail", "key = " + key + " failReason = " + reason);

        Object item = matchItem(key, items);
        if (item != null) {
            markFailed(item);
            postCallbacks(item, false, reason);
        }
    }

    public synchronized void onDownloadProgress(Object key, int progress) {
        log("notifyDownloadProgress", "key = " + key + " progress = " + progress);

        Object item = matchItem(key, items);
        // Posts only when the subclass reports that progress actually changed, which limits
        // main-thread traffic.
        if (item != null && updateProgress(item, progress)) {
            postUpdate(item);
        }
    }

    public void log(String func, String msg) {
        manager.getHost().logTagged(typeName(), func, msg);
    }
}
