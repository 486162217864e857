package app.logging2;

import org.slf4j.Logger;

import org.slf4j.event.Level;

/**
 * Level-aware logging methods
 */
public abstract class LogUtils {
    /**
     * Fixed-level shortcuts that delegate to log. There is no warn shortcut, so warnings go
     * through log(Level.WARN, ...).
     */
    public static void trace(Logger logger, String what, Object arg) {
        log(Level.TRACE, logger, what, arg);
    }

    public static void debug(Logger logger, String what) {
        log(Level.DEBUG, logger, what);
    }

    public static void error(Logger logger, String what, Object arg) {
        log(Level.ERROR, logger, what, arg);
    }

    public static void debug(Logger logger, String what, Object arg) {
        log(Level.DEBUG, logger, what, arg);
    }

    public static void debug(Logger logger, String what, Object a, Object b) {
        log(Level.DEBUG, logger, what, a, b);
    }

    public static void info(Logger logger, String what, Object arg, Object arg2) {
        log(Level.INFO, logger, what, arg, arg2);
    }

    public static void trace(Logger logger, String what, Object a, Object b) {
        log(Level.TRACE, logger, what, a, b);
    }

    /**
     * Log something with 'arbitrary' log-level
     *
     * @param level  Log level to use
     * @param logger Logger used to log the message
     * @param what   String to log
     */
    public static void log(Level level, Logger logger, String what) {
        // The cases cover all five slf4j levels. A null level throws NullPointerException at the
        // switch, and a null logger throws once a case is reached.
        switch (level) {
            case TRACE:
                logger.trace(what);
                break;
            case DEBUG:
                logger.debug(what);
                break;
            case INFO:
                logger.info(what);
                break;
            case WARN:
                logger.warn(what);
                break;
            case ERROR:
                logger.error(what);
                break;
        }
    }

    /**
     * Log something with 'arbitrary' log-level
     *
     * @param level  Log level to use
     * @param logger Logger used to log the message
     * @param what   Message to log
     * @param arg    Value to interpolate into the message
     */
    public static void log(Level level, Logger logger, String what, Object arg)
    {
        // The argument is passed through separately rather than pre-formatted, so formatting is
        // left to the logger's own placeholder handling.
        switch (level) {
            case TRACE:
                logger.trace(what, arg);
                break;
            case DEBUG:
                logger.debug(what, arg);
                break;
            case INFO:
                logger.info(what, arg);
                break;
            case WARN:
                logger.warn(what, arg);
                break;
            case ERROR:
                logger.error(what, arg);
                break;
        }
    }

    /**
     * Log something with 'arbitrary' log-level
     *
     * @param level  Log level to use
     * @param logger Logger used to log the message
     * @param what   Message to log
     * @param arg1   Value to interpolate into the message
     * @param arg2   Value to interpolate into the message
     */
    public static void log(Level level, Logger logger, String what, Object arg1, Object arg2)
    {
        // Same dispatch as above with two arguments. Any extra values must be packed by the
        // caller, since no wider overload exists here.
        switch (level) {
            case TRACE:
                logger.trace(what, arg1, arg2);
                break;
            case DEBUG:
                logger.debug(what, arg1, arg2);
                break;
            case INFO:
                logger.info(what, arg1, arg2);
                break;
            case WARN:
                logger.warn(what, arg1, arg2);
                break;
            case ERROR:
                logger.error(what, arg1, arg2);
                break;
        }
    }
}
