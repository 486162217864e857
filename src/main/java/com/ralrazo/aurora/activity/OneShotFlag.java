package com.ralrazo.aurora.activity;

public final class OneShotFlag {
    public boolean pending;

    public final boolean isPending() {
        return this.pending;
    }

    public final void arm() {
        this.pending = true;
    }

    public final void reset() {
        this.pending = false;
    }

    /**
     * Returns true and clears pending only when armed and allowStart is true. Otherwise it returns
     * false and leaves pending unchanged.
     */
    public final boolean tryConsume(boolean allowStart) {
        if (!this.pending || !allowStart) {
            return false;
        }
        this.pending = false;
        return true;
    }
}
