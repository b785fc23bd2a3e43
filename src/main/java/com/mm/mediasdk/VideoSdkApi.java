/*
 * Fetches SDK configuration from a remote endpoint. getConfig collects device, app and signing
 * identifiers, and postAction sends them as an encrypted form: a random per-request key is
 * RSA-encrypted into msc, and the Base64 JSON of the parameters is encrypted with that key into
 * mzip. For reg and config replies with ec 0, the encrypted data payload is decrypted with the
 * same key and put back as a JSON object before the text is returned.
 */
package com.mm.mediasdk;

import com.mm.mdata.MData;
import com.mm.mdlog.MDLog;
import com.mm.mediasdk.utils.ENCUtils;
import com.mm.mediasdk.utils.SDKUtils;
import com.mm.mmutil.Base64;
import com.mm.mmutil.app.AppContext;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

final class VideoSdkApi {

    /**
     * One client is shared by all calls, with a 15-second write timeout and a 5-second read
     * timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    /**
     * Blocks on the network and returns the "1001" entry of data.config, or an empty string if
     * that entry is absent. When ec is not 0 the data object is not decrypted, and getJSONObject
     * throws if data or config is missing.
     */
    static String getConfig(String curResource) throws Exception {
        Map<String, String> requestParams = new HashMap<>(3);
        requestParams.put("deviceId", MData.getMmuid(AppContext.getContext()));
        requestParams.put("appId", MoMediaManager.mAppId);
        requestParams.put("keystoreSha1", SDKUtils.getAppSHA1());
        requestParams.put("curResource", curResource);
        requestParams.put("mark", "1001");

        String result = postAction("config", requestParams);
        MDLog.i("SDK_VIDEO_SDK-API", "getConfig result: %s", result);
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getJSONObject("data").getJSONObject("config").optString("1001");
    }

    private static String postAction(String action, Map<String, String> requestParams) throws Exception {
        MDLog.i("SDK_VIDEO_SDK-API", "action: %s request：%s", action, requestParams);

        // Parameters are flattened into one JSON object, whose string form is Base64-encoded
        // before encryption.
        JSONObject jsonObject = new JSONObject();
        for (String k : requestParams.keySet()) {
            jsonObject.put(k, requestParams.get(k));
        }

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // The 12-character key is random for each request and must be kept until the reply is
        // read, because it also decrypts the response.
        String key = ENCUtils.random(12);
        bodyBuilder.add("msc", Base64.encode(ENCUtils.RSAEncode(key.getBytes())));
        String mzip = ENCUtils.getInstance().encrypt(
                Base64.encode(jsonObject.toString().getBytes()),
                key);
        bodyBuilder.add("mzip", mzip);

        // The mediasdk.api.base system property can override the base address, and the action name
        // is appended to it.
        Request request = new Request.Builder()
                .url(System.getProperty("mediasdk.api.base", "https://api.example/video/index/") + action)
                .post(bodyBuilder.build())
                .addHeader("User-Agent", SDKUtils.getUserAgent())
                .build();

        // execute blocks the calling thread until the response arrives or a timeout throws; the
        // body is decoded as UTF-8.
        byte[] bytes = client.newCall(request).execute().body().bytes();
        String result = new String(bytes, StandardCharsets.UTF_8);
        MDLog.i("SDK_VIDEO_SDK-API", "action: %s response：%s", action, result);

        // Only reg and config replies are decrypted. On ec 0, data.mzip replaces data; otherwise,
        // including a missing ec read as -1, the raw reply is returned.
        if ("reg".equals(action) || "config".equals(action)) {
            jsonObject = new JSONObject(result);
            int ec = jsonObject.optInt("ec", -1);
            if (ec == 0) {
                String data = jsonObject.getJSONObject("data").optString("mzip");
                String s = ENCUtils.getInstance().decrypt(data, key);
                jsonObject.put("data", new JSONObject(s));
                result = jsonObject.toString();
            }
        }

        return result;
    }
}
