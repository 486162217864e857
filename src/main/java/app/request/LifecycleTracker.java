package app.request;

import app.lifecycle.CalendarPageConfig;
import app.util.BitmapUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Relays lifecycle events to its listeners. The listeners are held weakly, so this tracker never
 * keeps one alive.
 */
public final class LifecycleTracker implements SyncResult {
    public final Set<CalendarPageConfig> lifecycleListeners =
            Collections.newSetFromMap(new WeakHashMap<>());

    public void clear() {
        this.lifecycleListeners.clear();
    }

    /**
     * Hands back getSnapshot's result instead of the live weak set.
     */
    public List<CalendarPageConfig> getLifecycleListeners() {
        return BitmapUtils.getSnapshot(this.lifecycleListeners);
    }

    public void addListener(CalendarPageConfig listener) {
        this.lifecycleListeners.add(listener);
    }

    public void removeListener(CalendarPageConfig listener) {
        this.lifecycleListeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        // Each event walks a snapshot, so a listener may add or remove listeners from inside its
        // callback.
        Iterator iterator = BitmapUtils.getSnapshot(this.lifecycleListeners).iterator();

        while(iterator.hasNext()) {
            CalendarPageConfig lifecycleListener = (CalendarPageConfig)iterator.next();
            lifecycleListener.onDestroy();
        }

    }

    @Override
    public void onStart() {
        Iterator iterator = BitmapUtils.getSnapshot(this.lifecycleListeners).iterator();

        while(iterator.hasNext()) {
            CalendarPageConfig lifecycleListener = (CalendarPageConfig)iterator.next();
            lifecycleListener.onStart();
        }

    }

    @Override
    public void onStop() {
        Iterator iterator = BitmapUtils.getSnapshot(this.lifecycleListeners).iterator();

        while(iterator.hasNext()) {
            CalendarPageConfig lifecycleListener = (CalendarPageConfig)iterator.next();
            lifecycleListener.onStop();
        }

    }
}
