package com.ralrazo.aurora.drivesync.base;

/**
 * Holds two untyped values; callers must cast on read, and both fields stay publicly writable.
 */
public final class Pair2 {
    public Object first;

    public Object second;

    public final Object getSecond() {
        return second;
    }

    public final Object getFirst() {
        return first;
    }

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
