package com.smaato.sdk.adapters.admob;

import java.util.ArrayList;
import java.util.List;

/**
 * Clean-up actions of the loaded Smaato ads, run together when the adapter is destroyed.
 */
public final class DestroyActionsList {

    private static final List<Runnable> ACTIONS = new ArrayList<>();

    private DestroyActionsList() {
    }

    /** Runs every pending action once and forgets them. */
    public static void destroy() {
        List<Runnable> actions;
        synchronized (DestroyActionsList.class) {
            actions = new ArrayList<>(ACTIONS);
            ACTIONS.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }
}
