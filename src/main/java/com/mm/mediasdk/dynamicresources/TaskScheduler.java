/*
 * Queues LoadTasks by priority and drains them one at a time on a ThreadUtils background thread;
 * the running flag keeps schedule from starting a second drain. Each item of a task goes through
 * load, which runs the download, unzip and config handlers with retries, enables the item and
 * loads it into ModelResourceManager. The task's callback then gets the first failure reason, if
 * any.
 */
package com.mm.mediasdk.dynamicresources;

import com.mm.mdlog.MDLog;
import com.mm.mediasdk.dynamicresources.handlers.DownloadPatchHandler;
import com.mm.mediasdk.dynamicresources.handlers.HandlerResult;
import com.mm.mediasdk.dynamicresources.handlers.ResourceHandler;
import com.mm.mediasdk.dynamicresources.handlers.UnzipHandler;
import com.mm.mediasdk.dynamicresources.handlers.UpdateConfigHandler;
import com.mm.mmutil.task.ThreadUtils;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs load tasks one at a time on a background thread, the highest priority (latest request)
 * first.
 */
public final class TaskScheduler {

    public static final class SingletonHolder {

        public static final TaskScheduler instance = new TaskScheduler();
    }

    private static final int THREAD_TYPE = 2;

    /**
     * Comparing b before a makes higher priority poll first, so a task of 5 runs before one of 3.
     */
    private final PriorityBlockingQueue<LoadTask> queue =
        new PriorityBlockingQueue<>(8, (a, b) -> Long.compare(b.priority, a.priority));
    private boolean running;

    public void schedule(LoadTask task) {
        // Adding before the locked check matters because poll and the reset of running share this
        // lock: either the current drain still finds the task, or this call sees running false and
        // starts a new drain.
        queue.add(task);
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        ThreadUtils.execute(THREAD_TYPE, this::drain);
    }

    private void drain() {
        while (true) {
            LoadTask task;
            synchronized (this) {
                task = queue.poll();
                if (task == null) {
                    running = false;
                    return;
                }
            }
            run(task);
        }
    }

    private void run(LoadTask task) {
        String reason = null;
        for (DynamicResourceItem item : task.items) {
            Result result = load(item, false);
            if (result.failed && reason == null) {
                reason = result.reason;
            }
        }
        if (task.callback == null) {
            return;
        }
        try {
            if (reason == null) {
                task.callback.onSuccess();
            } else {
                task.callback.onFailed(reason);
            }
        } catch (Throwable e) {
            MDLog.printErrStackTrace("SDKResource", e, "load callback");
        }
    }

    /**
     * Downloads, unzips and saves the config of one item on the calling thread, unless it is
     * enabled already and force is false.
     */
    public Result load(DynamicResourceItem item, boolean force) {
        Result result = new Result();
        if (item == null) {
            return result.fail("unknown resource");
        }
        // Locking the item keeps a direct load and a queued one from running the handlers at the
        // same time; the second caller then sees enabled and returns.
        synchronized (item) {
            if (item.enabled && !force) {
                return result;
            }
            if (item.info == null) {
                return result.fail(item.name + ": no download info in the config");
            }
            // Handlers run in this order, and the first that fails after its retries ends the
            // load, reporting its message or else its error.
            ResourceHandler[] handlers = {
                new DownloadPatchHandler(), new UnzipHandler(), new UpdateConfigHandler()};
            for (ResourceHandler handler : handlers) {
                if (!handle(handler, item)) {
                    HandlerResult state = handler.state;
                    MDLog.e("SDKResource", "%s %s failed: %s", item.name, handler.name, state.message);
                    return result.fail(item.name + " " + handler.name + ": "
                        + (state.message != null ? state.message : state.error));
                }
            }
            // The zip is removed only once every handler has succeeded.
            ResourceFiles.deleteFile(ResourceFiles.getDownloadFile(item));
            synchronized (ModelResourceManager.mLock) {
                item.enabled = true;
            }
            // loaded stays set, so loadDynamicResource runs once per item until it returns true; a
            // false result is tried again on the next load.
            if (!item.loaded) {
                item.loaded = ModelResourceManager.getInstance().loadDynamicResource(item.name);
            }
        }
        return result;
    }

    private static boolean handle(ResourceHandler handler, DynamicResourceItem item) {
        // Each attempt starts a fresh HandlerResult, so the state read after a failure is the last
        // attempt's; an exception counts as a failed attempt once reportError has it.
        for (int i = 0; i < handler.retries; i++) {
            handler.state = new HandlerResult();
            try {
                if (handler.handle(item)) {
                    handler.state.success = true;
                    return true;
                }
            } catch (Exception e) {
                handler.reportError(e);
            }
        }
        return false;
    }

    public static final class Result {

        public boolean failed;
        public String reason;

        Result fail(String reason) {
            failed = true;
            this.reason = reason;
            return this;
        }
    }
}
