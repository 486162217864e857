package com.ralrazo.aurora.utils.urldetector;

/**
 * The parts of a URL in the order they are written; each part knows the one that follows it.
 */
public enum UrlPart {
    FRAGMENT(null),
    QUERY(FRAGMENT),
    PATH(QUERY),
    PORT(PATH),
    HOST(PORT),
    USERNAME_PASSWORD(HOST),
    SCHEME(USERNAME_PASSWORD);

    private final UrlPart nextPart;

    UrlPart(UrlPart nextPart) {
        this.nextPart = nextPart;
    }

    public UrlPart getNextPart() {
        return nextPart;
    }
}
