package com.lorberio.googlebilling;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the created activities of the app, so a change of the cached product details reaches
 * every screen that shows prices.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    /**
     * Calls onSkuDetailsReady on each live activity that is a SkuDetailsListener.
     */
    public void notifyProductsChanged() {
        for (Activity activity : activities) {
            if (activity instanceof SkuDetailsListener && !activity.isFinishing()) {
                ((SkuDetailsListener) activity).onSkuDetailsReady();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
