package com.lorberio.libsync;

/**
 * Handles a throwable and produces error info.
 */
public interface ThrowableHandler {
    SyncErrorInfo handleThrowable(String operation, Throwable throwable, String extra);

    abstract class Defaults {
        /**
         * Fills in the omitted defaults for handleThrowable. The unused argument must be null,
         * otherwise the call is rejected.
         */
        public static SyncErrorInfo handleThrowable(ThrowableHandler handler, String operation, Throwable throwable, String extra, int mask, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: handleThrowable");
            }
            // Bit 4 of the mask means the caller omitted extra, so it falls back to null.
            // Operation and throwable are always passed through.
            if ((mask & 4) != 0) {
                extra = null;
            }
            return handler.handleThrowable(operation, throwable, extra);
        }
    }
}
