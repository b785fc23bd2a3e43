/*
 * Reports app and device identity strings for the SDK's server requests: a hex SHA-1 of the
 * signing certificate, read through the package manager, and a user-agent string built from the OS
 * release and the device model. The certificate lookup reads AppContext, so a context must be set
 * there first.
 */
package com.mm.mediasdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.mm.mmutil.app.AppContext;

import java.security.MessageDigest;

/**
 * What the SDK tells its server about the app and the device.
 */
public final class SDKUtils {

    private static final String SDK_NAME = "MMMediaSDK";

    /**
     * SHA-1 of the app's signing certificate in hex, or "" when there is none.
     */
    public static String getAppSHA1() {
        try {
            Context context = AppContext.getContext();
            PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            // Only the first signature is hashed. Each digest byte becomes two uppercase hex
            // digits, so 0x0A gives "0A" and the 20-byte SHA-1 yields 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent() {
        return SDK_NAME + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
