package com.lorberio.googlebilling;

/**
 * No arguments are passed, so any retry state has to live in the implementer.
 */
public interface RetryCallback {
    void onRetry();
}
