package com.lorberio.libserverres;

import intent.AppLogger;

import java.util.List;

/**
 * App side of the manager: supplies handlers, storage and config I/O, the remote fetch and
 * logging.
 */
public abstract class ResourceHost {

    public abstract void bindManager(ResourceManager manager);

    public abstract List<ResourceHandler> getResourceTypes();

    public abstract String getResourceRoot();

    public abstract void prepareStorage();

    public abstract ResourceConfig loadDefaultConfig();

    public abstract ResourceConfig loadCachedConfig();

    /**
     * Called on the executor thread; exceptions are caught and logged by checkRemoteConfig.
     */
    public abstract ResourceConfig fetchRemoteConfig();

    public abstract void saveConfig(ResourceConfig config);

    public abstract void finishInit();

    public abstract boolean isUpdateAllowed();

    public void logInfo(String func, String msg) {
        AppLogger.log("ServerRes", func, msg);
    }

    public void logTagged(String tag, String func, String msg) {
        AppLogger.log("ServerRes-" + tag, func, msg);
    }
}
