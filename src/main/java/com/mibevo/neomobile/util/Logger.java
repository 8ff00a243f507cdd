/*
 * Every level method writes to Android's log and appends a formatted line to a bounded in-memory
 * buffer, which ErrorReporter reads through recentLines. Buffer access is synchronized, so any
 * thread may log. Several methods only forward to others: trace to log, logInfo to info and d to
 * debug.
 */
package com.mibevo.neomobile.util;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** The app's log, one tag a class; the latest lines are also kept for the support logs. */
public final class Logger {

    /**
     * Once 500 lines are held, each new line drops the oldest, so the buffer never grows past 500.
     */
    private static final int KEPT_LINES = 500;
    private static final Deque<String> lines = new ArrayDeque<>();

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.v(tag, message);
        keep("V", tag, message);
    }

    public static void trace(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        keep("D", tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        keep("I", tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        // getMessage may be null, so String.valueOf gives "null" for the Android log, while the
        // buffer keeps the throwable's toString.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        keep("E", tag, String.valueOf(throwable));
    }

    private static synchronized void keep(String level, String tag, String message) {
        if (lines.size() == KEPT_LINES) {
            lines.removeFirst();
        }
        // A kept line reads like "I CallManager: onIncomingCall from 42".
        lines.addLast(level + " " + tag + ": " + message);
    }

    /** The latest lines, oldest first. */
    public static synchronized List<String> recentLines() {
        // Returns a copy, so callers can iterate it while other threads keep logging.
        return new ArrayList<>(lines);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        keep("E", tag, message);
    }

    /** Logs a fault that the app recovers from. */
    public static void report(String tag, Throwable throwable) {
        Log.w(tag, String.valueOf(throwable.getMessage()), throwable);
        keep("W", tag, String.valueOf(throwable));
    }
}
