// Stand-in for the maker's thread pools: one cached pool per type.
package com.mm.mmutil.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final Map<Integer, ExecutorService> pools = new ConcurrentHashMap<>();

    public static void execute(int type, Runnable task) {
        pools.computeIfAbsent(type, t -> Executors.newCachedThreadPool()).execute(task);
    }
}
