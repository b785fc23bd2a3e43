/*
 * Defines the resource-load event key and a static reporting hook that skips a null or empty key
 * and logs any exception under the SDKResource tag.
 */
package com.mm.mediasdk.dynamicresources.events;

import android.text.TextUtils;

import com.mm.mdlog.MDLog;

public final class ResourceEvents {
    //资源加载事件
    public static final String EVENT_LOAD = "Event_Resource_Load";
    private static final String TAG = "SDKResource";

    public static void reportEvent(String key) {
        try {
            if (!TextUtils.isEmpty(key)) {
                //事件上报暂未实现
            }
        } catch (Exception e) {
            MDLog.printErrStackTrace(TAG, e);
        }
    }
}
