package com.lorberio.libserverres;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import intent.AppInfoUtils;
import intent.ExecutorUtils;
import intent.StringUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

import net.sourceforge.jeval.Evaluator;

import app.AppContext;
import reminder.ReminderTimeUtils;

/**
 * Singleton that loads, merges and persists the resource config and dispatches per-type updates.
 * Config work runs on one single-thread executor, so its steps never overlap.
 */
public class ResourceManager {

    public static ExecutorService syncExecutor;
    public final ResourceHost host;
    public volatile ResourceConfig currentConfig;
    public static String resourceRoot;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ResourceManager instance;
    public final Runnable periodicCheckTask = new Runnable() {
        @Override
        public void run() {
            periodicCheck();
        }
    };

    public ResourceManager(ResourceHost host) {
        this.host = host;
        // Static copy of the root taken from the first host that builds a manager.
        resourceRoot = host.getResourceRoot();
        initialize();
    }

    public static ExecutorService getExecutor() {
        if (syncExecutor == null) {
            synchronized (ResourceManager.class) {
                if (syncExecutor == null) {
                    // One thread keeps loadConfigs, checkRemoteConfig and markSuccess in strict
                    // order.
                    syncExecutor = ExecutorUtils.createExecutor(
                            1, 1, 10L, "resource_config-sync");
                }
            }
        }
        return syncExecutor;
    }

    public static void init(ResourceHost resourceConfigHost) {
        // Double-checked init; later calls with another host are ignored.
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager(resourceConfigHost);
                }
            }
        }
    }

    /**
     * Side effect: stores the current app version code in cfg, so an upgrade forces a pull only
     * once. This change is not saved unless a later update saves the config.
     */
    public final boolean needsRefresh(ResourceConfig cfg) {
        if (cfg == null) {
            return true;
        }

        long lastPullTime = cfg.getLastPullTime();
        long CURRENT_TIME = System.currentTimeMillis();
        long interval = parseInterval(cfg.getRefresh());
        // Example: refresh "12" gives 43,200,000 ms; pulled 13 hours ago means expired.
        boolean timeExpired = CURRENT_TIME - lastPullTime > interval;

        // 是否被强制拉取
        boolean boosted = false;
        try {
            //当前功能版本号
            final long newAppVersionCode = AppInfoUtils.getVersionCode(AppContext.getContext());
            final long appVersionCode = cfg.getAppVersionCode();
            // 0 means no app version was recorded yet, so a pull is not forced.
            if (appVersionCode == 0) {
                //首次安装
            } else if (newAppVersionCode != appVersionCode) {
                //APP升级强制拉取 资源配置
                boosted = true;
            }
            cfg.setAppVersionCode(newAppVersionCode);
        } catch (Exception ignored) {
        }

        return timeExpired || boosted;
    }

    /**
     * Runs on the main thread; the network work is handed off to the executor.
     */
    public void periodicCheck() {
        log("checkUpdateFirstConfig", "----------");
        if (currentConfig == null) {
            return;
        }
        if (!host.isUpdateAllowed()) {
            return;
        }

        ResourceManager.getExecutor().execute(this::checkRemoteConfig);
    }

    /**
     * For each entry, the handler with the same type name either reloads app-bundled packs or
     * pulls remote ones when a newer version is pending.
     */
    public final void updateEntries() {
        log("checkUpdateSecondConfig", "----------");
        if (currentConfig == null) {
            return;
        }

        final List<ResourceHandler> handlers = host.getResourceTypes();
        final List<ResourceEntry> resourceList = currentConfig.getResources();
        log("checkUpdateSecondConfig", "resourceList = " + resourceList);
        if (resourceList != null) {
            for (ResourceHandler handler : handlers) {
                if (handler == null) continue;
                boolean updating = false;

                //根据类型名
                for (ResourceEntry entry : resourceList) {
                    if (entry == null) continue;
                    if (StringUtils.equalsNullable(handler.typeName(), entry.getName())) {
                        final long newVer = entry.getVersionNew();
                        final long curVer = entry.getVersion();
                        if (newVer > curVer) {
                            updating = true;
                            if (entry.isFromApp()) {
                                log("checkUpdateSecondConfig", "updateLocalPacks " + entry.getName());
                                handler.loadLocalPacks();
                            } else {
                                log("checkUpdateSecondConfig", "pullRemoteData " + entry.getName());
                                handler.pullRemote();
                            }
                        }
                    }
                }
                if (!updating) {
                    //更新status
                    handler.syncLocal(AppContext.getContext());
                }
            }
        }
    }

    /**
     * An empty condition passes. Otherwise each "appCode" is replaced with the app version code
     * before evaluation, e.g. "appCode >= 120" becomes "120 >= 120". A parse error counts as
     * false.
     */
    public boolean evalCondition(String conditionStr) {
        if (StringUtils.isEmpty(conditionStr)) {
            return true;
        }

        final Context context = AppContext.getContext();
        final long appVersionCode = AppInfoUtils.getVersionCode(context);
        log("evalCondition", "appCode = " + appVersionCode + " condition = " + conditionStr);

        conditionStr = conditionStr.replace("appCode", String.valueOf(appVersionCode));
        log("evalCondition", "conditionReplace = " + conditionStr);

        boolean evaluate = false;
        try {
            final Evaluator evaluator = new Evaluator();
            evaluate = evaluator.getBooleanResult(conditionStr);
            log("evalCondition", "evaluate = " + evaluate);
        } catch (Exception e) {
            e.printStackTrace();
            log("evalCondition", "exception = " + e.getMessage());
        }

        return evaluate;
    }

    // refresh 单位为小时，无法解析时默认 24 小时
    public final long parseInterval(String refresh) {
        long interval;
        try {
            float refreshF = Float.parseFloat(refresh);
            // 3.6E06 ms per hour; fractional hours are allowed, e.g. "0.5" gives 1,800,000 ms.
            // Float math can round large values.
            interval = (long) (refreshF * 3.6E06F);
        } catch (Exception e) {
            // A null or non-numeric refresh falls back to 24 hours.
            interval = DateUtils.DAY_IN_MILLIS;
        }
        return interval;
    }

    public ResourceHost getHost() {
        return host;
    }

    public final void initialize() {
        log("init", "----------");
        final Context context = AppContext.getContext();
        // Binds before loading starts, so the host can refer to the manager during loadConfigs.
        host.bindManager(this);
        ResourceManager.getExecutor().execute(() -> loadConfigs(context));
    }

    public final void checkRemoteConfig() {
        // Runs on the executor; needsRefresh is checked last, so app version tracking happens only
        // once the other checks pass.
        if (currentConfig == null || !host.isUpdateAllowed() || !needsRefresh(currentConfig)) {
            return;
        }
        try {
            ResourceConfig newConfig = host.fetchRemoteConfig();
            log("checkUpdateFirstConfig", "newResourceConfig = " + newConfig);
            // Server entries are merged with fromApp false, so pending versions are downloaded.
            boolean update = updateConfig(currentConfig, newConfig, false);
            if (update) {
                // The pull time is recorded only when something changed, so an unchanged fetch is
                // repeated on the next check.
                currentConfig.setLastPullTime(System.currentTimeMillis());
                host.saveConfig(currentConfig);
                updateEntries();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("checkUpdateFirstConfig", "e = " + e);
        }
    }

    /**
     * Startup order: prepare storage and handlers, then load the cache and merge the bundled
     * default, then schedule the first remote check.
     */
    public final void loadConfigs(Context context) {
        host.prepareStorage();
        List<ResourceHandler> handlers = host.getResourceTypes();
        for (ResourceHandler handler : handlers) {
            handler.prepare(context);
        }
        //从本地读取上次更新配置
        currentConfig = host.loadCachedConfig();
        log("init", "mCurResourceConfig = " + currentConfig);
        //本地默认配置 预置资源包版本号
        ResourceConfig defaultConfig = host.loadDefaultConfig();
        log("init", "defaultResourceConfig = " + defaultConfig);
        if (currentConfig == null) {
            log("init", "local null");
            if (defaultConfig != null) {
                // Copies so the saved config is not the same object as the default; the resources
                // list is still shared.
                currentConfig = new ResourceConfig(defaultConfig);
                currentConfig.setLastPullTime(System.currentTimeMillis());
                host.saveConfig(currentConfig);
            }
            // First run: handlers set themselves up from their defaults even when no default
            // config exists.
            for (ResourceHandler handler : handlers) {
                handler.initDefaults(context);
            }
        } else {
            log("init", "local compare");
            //对比预置的资源包版本号，取最高的版本
            boolean update = updateConfig(currentConfig, defaultConfig, true);
            if (update) {
                log("init", "local updateConfig");
                currentConfig.setLastPullTime(System.currentTimeMillis());
                host.saveConfig(currentConfig);
                updateEntries();
            } else {
                for (ResourceHandler handler : handlers) {
                    handler.syncLocal(context);
                }
            }
        }

        // 在主线程延时启动拉取检查
        mainHandler.removeCallbacks(periodicCheckTask);
        // Only one pending check: any earlier one is removed before this one is posted.
        mainHandler.postDelayed(periodicCheckTask, ReminderTimeUtils.toMillis(2));
        host.finishInit();
    }

    public final void markSuccess(String name) {
        if (currentConfig != null) {
            final boolean update = currentConfig.updateSuccess(name);
            if (update) {
                host.saveConfig(currentConfig);
            }
        }
    }

    public void log(String func, String msg) {
        host.logInfo(func, msg);
    }

    /**
     * return 是否更新了 ResourceConfig
     */
    public boolean updateConfig(
            ResourceConfig curConfig,
            ResourceConfig newConfig,
            boolean fromApp) {
        log("updateConfig", "fromDefault = " + fromApp);
        log("updateConfig", "curConfig = " + curConfig);
        log("updateConfig", "newConfig = " + newConfig);
        boolean update = false;

        if (curConfig != null && newConfig != null) {
            final String condition = newConfig.getCondition();
            log("updateConfig", "condition = " + condition);
            if (evalCondition(condition)) {
                // The condition comes from the incoming config; a false result rejects the whole
                // config.
                update = curConfig.update(newConfig, fromApp);
            }
            log("updateConfig", "update = " + update);
        }
        return update;
    }

    public void onUpdateSuccess(String name) {
        log("updateSuccess", name + " -----");
        // Empty names are dropped; otherwise the save runs on the executor, after any config work
        // already queued.
        if (StringUtils.isEmpty(name)) return;
        ResourceManager.getExecutor().execute(() -> markSuccess(name));
    }
}
