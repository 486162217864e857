package com.ralrazo.aurora.drivesync.base;

/**
 * Holds two values; both fields stay publicly writable.
 */
public final class Pair2<F, S> {
    public F first;

    public S second;

    public final S getSecond() {
        return second;
    }

    public final F getFirst() {
        return first;
    }

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
