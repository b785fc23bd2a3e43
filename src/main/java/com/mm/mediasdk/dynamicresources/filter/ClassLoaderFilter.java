/*
 * Loads a saved resource directory into the app's class loader through DexInjector and reports the
 * load event whether injection succeeds or fails. A failure is logged and rethrown as an IOError.
 */
package com.mm.mediasdk.dynamicresources.filter;

import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.events.ResourceEvents;
import com.mm.mediasdk.dynamicresources.reflect.DexInjector;
import com.mm.mmutil.app.AppContext;

import java.io.File;
import java.io.IOError;

public final class ClassLoaderFilter implements ResourceFilter {
    //通过反射将资源目录注入ClassLoader
    @Override
    public final boolean accept(File resourceSavePath) {
        // listFiles returns null when the path is not a readable directory, so such a path is
        // refused without injecting. An empty directory gives an empty array and still goes on to
        // injection.
        if (resourceSavePath.listFiles() == null)
            return false;

        try {
            DexInjector.inject(AppContext.getContext().getClassLoader(), resourceSavePath.getAbsoluteFile());
            ResourceEvents.reportEvent(ResourceEvents.EVENT_LOAD);
            return true;
        } catch (Throwable e) {
            MDLog.printErrStackTrace("SDKResource", e);
            ResourceEvents.reportEvent(ResourceEvents.EVENT_LOAD);
            // IOError is an Error, not an Exception, so callers that catch only Exception will not
            // stop it.
            throw new IOError(e);
        }
    }
}
