package com.mibevo.neomobile.util;

import android.util.Log;

/** The app's log, one tag a class. */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

    public static void trace(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
