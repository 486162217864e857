package com.lorberio.googlebilling;

/**
 * State of a subscription: renewing, cancelled but still in its paid period, lapsed after a past
 * subscription, or never subscribed.
 */
public enum SubsState {
    ACTIVE,
    CANCELLED_VALID,
    EVER_SUBSCRIBED,
    NEVER
}
