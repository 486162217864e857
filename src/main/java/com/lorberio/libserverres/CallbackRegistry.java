package com.lorberio.libserverres;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Maps a key to a set of callbacks; sets are created lazily and never removed, only cleared.
 */
public class CallbackRegistry {

    /**
     * Plain HashMap with no locking; the shown callers reach it from the main thread.
     */
    public final HashMap listeners = new HashMap();

    public void register(Object key, Object callback) {
        // Null callbacks are ignored, so sets only ever hold non-null values.
        if (callback == null) return;

        HashSet set = (HashSet) listeners.get(key);
        if (set == null) {
            set = new HashSet();
            listeners.put(key, set);
        }

        // A set: registering the same callback twice has no extra effect.
        set.add(callback);
    }

    public void clearCallbacks(Object key) {
        HashSet hashSet = getCallbacks(key);
        if (hashSet != null) {
            hashSet.clear();
        }
    }

    public HashSet getCallbacks(Object key) {
        return (HashSet) listeners.get(key);
    }
}
