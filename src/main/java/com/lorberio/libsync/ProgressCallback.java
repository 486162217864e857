package com.lorberio.libsync;

public interface ProgressCallback {
    /**
     * Both callbacks report the same token with the total item count and the number of items
     * processed so far.
     */
    void onRangeChanged(Object token, int totalItems, int processedItems);
    void onScrollChanged(Object token, float scrollFraction, int totalItems, int processedItems);
}
