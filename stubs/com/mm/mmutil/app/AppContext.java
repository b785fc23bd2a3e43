// Stand-in for the maker's application-context holder.
package com.mm.mmutil.app;

import android.content.Context;

public final class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
