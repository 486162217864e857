package com.lorberio.googlebilling;

/**
 * State of a one-time product: owned now, bought before (in the history only), or never bought.
 */
public enum InAppState {
    ACTIVE,
    EVER_BUY,
    NEVER
}
