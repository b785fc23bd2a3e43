/*
 * Wraps one ResourceDownloader: download delegates to it and reports a resource event, and
 * setDownloadListener sets the listener on that same downloader.
 */
package com.mm.mediasdk.dynamicresources;

import com.mm.mediasdk.dynamicresources.events.ResourceEvents;

public final class DownloadHelper {

    private ResourceDownloader downloader = new ResourceDownloader();

    public final ResourceDownloader.DownloadResult download(final String url, final String path) {
        final ResourceDownloader.DownloadResult ret = downloader.download(url, path);
        // The event is reported once the download returns, whatever its result, and the result is
        // handed back unchanged.
        ResourceEvents.reportEvent("Event_Resource_Down");
        return ret;
    }

    public final void setDownloadListener(final ResourceDownloader.DownloadListener listener) {
        downloader.listener = listener;
    }
}
