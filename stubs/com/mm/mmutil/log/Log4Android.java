// Stand-in for the maker's utility logger: writes through android.util.Log.
package com.mm.mmutil.log;

import android.util.Log;

public final class Log4Android {
    private static final Log4Android instance = new Log4Android();

    public static Log4Android getInstance() {
        return instance;
    }

    public void e(Throwable e) {
        Log.e("Log4Android", "", e);
    }
}
