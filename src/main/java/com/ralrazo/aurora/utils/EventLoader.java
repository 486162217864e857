package com.ralrazo.aurora.utils;

import android.content.Context;

import java.util.List;

public abstract class EventLoader {

    /**
     * Always throws a NullPointerException and never returns a list.
     */
    public static final List loadEvents(EventLoader eventLoader, Context context, long time) {
        throw null;
    }
}
