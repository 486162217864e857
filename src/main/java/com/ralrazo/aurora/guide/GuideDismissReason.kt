package com.ralrazo.aurora.guide

/**
 * Possible causes for a guide being dismissed, one value per cause.
 */
enum class GuideDismissReason {
    AUTO_DISMISS,
    CLOSE_BUTTON,
    OUTSIDE_TOUCH,
    USER_DISMISS,
    LIFECYCLE
}
