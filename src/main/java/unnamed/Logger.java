/*
 * Wraps android.util.Log with a tag fixed for each instance. Each call to tag or forTag makes a
 * new Logger. debug and info pass their message through String.format before logging it.
 */
package unnamed;

import android.util.Log;

/**
 * Writes to the Android log under a tag; messages are String.format patterns.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    public void debug(String format, Object... args) {
        // A message with a stray % sign throws an IllegalFormatException here even when no args
        // are given, so text containing % must be passed as an argument.
        Log.d(tag, String.format(format, args));
    }

    public void debug(Throwable throwable) {
        Log.d(tag, "", throwable);
    }

    public void info(String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public void error(Throwable throwable) {
        Log.e(tag, "", throwable);
    }

    public void error(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }

    /**
     * The format version logs at info level, and the Throwable version at warn level.
     */
    public void log(String format, Object... args) {
        info(format, args);
    }

    public void log(Throwable throwable) {
        Log.w(tag, throwable);
    }
}
