// Stand-in for the maker's logging library: writes through android.util.Log.
package com.mm.mdlog;

import android.util.Log;

public final class MDLog {

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void printErrStackTrace(String tag, Throwable e, String... msg) {
        Log.e(tag, msg.length > 0 ? msg[0] : "", e);
    }

    private static String format(String msg, Object... args) {
        return args.length == 0 ? msg : String.format(msg, args);
    }
}
