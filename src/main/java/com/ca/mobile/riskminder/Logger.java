/*
 * Sends collector messages to Android's log under the RiskMinder tag, at debug, info, warning or
 * error level.
 */
package com.ca.mobile.riskminder;

import android.util.Log;

/**
 * Log output of the collector, under one tag.
 */
public class Logger {
    public static final String TAG = "RiskMinder";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg, Throwable t) {
        Log.i(TAG, msg, t);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Alias of warn. logError and exception below likewise forward to error, so either name logs
     * at the same level.
     */
    public static void logWarning(String msg) {
        warn(msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void logError(String msg, Throwable t) {
        error(msg, t);
    }

    public static void exception(String msg, Throwable t) {
        error(msg, t);
    }
}
