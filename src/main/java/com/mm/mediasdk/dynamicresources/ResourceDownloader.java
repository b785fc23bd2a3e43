/*
 * Fetches one url with a shared OkHttpClient (15 s connect and 30 s read timeout) and copies the
 * body to a file in 8 KB chunks. Progress goes to an optional listener. Every outcome comes back
 * as a DownloadResult rather than as an exception.
 */
package com.mm.mediasdk.dynamicresources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one url to a file; a failed download leaves no file and gives a reason.
 */
public final class ResourceDownloader {

    private static final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();

    public DownloadListener listener;

    public DownloadResult download(String url, String path) {
        DownloadResult result = new DownloadResult();
        File file = new File(path);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status returns before the file is opened, so nothing is written for
                // it.
                result.reason = "HTTP " + response.code() + " for " + url;
                return result;
            }
            // contentLength is -1 when the server sends no length, and the check below then skips
            // progress.
            long total = response.body().contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null && total > 0) {
                        // For example, 4096 of 16384 bytes reports 0.25.
                        listener.onProgress(done / (float) total);
                    }
                }
            }
            result.success = true;
        } catch (Exception e) {
            result.reason = e.toString();
            // Any exception, whether from the call or partway through the copy, removes the partly
            // written file.
            file.delete();
        }
        return result;
    }

    public static final class DownloadResult {

        public boolean success;
        public String reason;
    }

    public interface DownloadListener {

        /**
         * Share downloaded so far, 0 to 1.
         */
        void onProgress(float progress);
    }
}
