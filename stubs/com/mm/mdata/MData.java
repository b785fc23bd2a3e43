// Stand-in for the maker's device-id library: a stable random id kept in the app's preferences.
package com.mm.mdata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class MData {

    public static synchronized String getMmuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mdata", Context.MODE_PRIVATE);
        String id = preferences.getString("mmuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("mmuid", id).commit();
        }
        return id;
    }
}
