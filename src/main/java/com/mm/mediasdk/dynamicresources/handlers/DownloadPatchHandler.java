/*
 * Downloads a resource item's patch file into the item's download file. It builds the patch URL
 * from the item's info url and deletes any existing download file. It then downloads through
 * DownloadHelper and forwards progress to this handler's listener. On success it sets the shared
 * state's step to 2. Each failure records a code and reason, or the exception, in state and
 * returns false.
 */
package com.mm.mediasdk.dynamicresources.handlers;

import android.text.TextUtils;

import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.DownloadHelper;
import com.mm.mediasdk.dynamicresources.DynamicResourceConstants;
import com.mm.mediasdk.dynamicresources.DynamicResourceItem;
import com.mm.mediasdk.dynamicresources.ResourceFiles;
import com.mm.mediasdk.dynamicresources.ResourceInfo;
import com.mm.mediasdk.dynamicresources.ResourceParams;
import com.mm.mediasdk.dynamicresources.ResourceDownloader.DownloadListener;
import com.mm.mediasdk.dynamicresources.ResourceDownloader.DownloadResult;

import java.io.File;

public final class DownloadPatchHandler extends ResourceHandler {
    public DownloadPatchHandler() {
        this("DownloadPatchHandler");
    }

    private DownloadPatchHandler(String name) {
        super(name);
        // Raises retries from the base default of 1 to 3.
        retries = 3;
    }

    @Override
    public final boolean handle(DynamicResourceItem item) {
        final ResourceInfo info = item.info;
        final File downloadFile = ResourceFiles.getDownloadFile(item);

        // An empty info url turns into null, so buildUrl is never called with it; the check below
        // also catches an empty built URL.
        String url = TextUtils.isEmpty(info.url) ? null
                : ResourceParams.buildUrl(info.url, "patch");
        if (TextUtils.isEmpty(url)) {
            reportFailure(DynamicResourceConstants.ERROR_TYPE_DOWN_PATCH, "down url is empty");
            return false;
        }

        // Clears any leftover download first; if it cannot be removed, the handler fails instead
        // of writing over it.
        if (!ResourceFiles.deleteFile(downloadFile)) {
            //local file cannot delete, so return false
            reportFailure(DynamicResourceConstants.ERROR_TYPE_DOWN_PATCH, "删除downloadFile失败");
            return false;
        }

        try {
            DownloadHelper helper = new DownloadHelper();
            helper.setDownloadListener(new DownloadListener() {
                @Override
                public void onProgress(float progress) {
                    if (DownloadPatchHandler.this.listener != null) {
                        DownloadPatchHandler.this.listener.onProgress(progress, DownloadPatchHandler.this);
                    }
                }
            });
            DownloadResult result = helper.download(url, downloadFile.getAbsolutePath());
            if (result.success) {
                MDLog.i("SDKResource", "%s 下载增量文件完成，大小：%d kb  ", item.name, downloadFile.length() / 1024);
                state.step = 2;
                return true;
            } else {
                reportFailure(DynamicResourceConstants.ERROR_TYPE_DOWN_PATCH, "download patch file error, reason: " +
                            result.reason);
                return false;
            }
        } catch (Exception e) {
            MDLog.printErrStackTrace("SDKResource", e);
            // Exceptions are stored only in state.error, with no code or message set.
            reportError(e);
            return false;
        }
    }

}
