// Stand-in for the maker's toast helper: shows an android Toast on the main thread.
package com.mm.mmutil.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mm.mmutil.app.AppContext;

public final class Toaster {

    public static void show(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showInvalidate(CharSequence text) {
        show(text);
    }
}
