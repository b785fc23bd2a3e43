/*
 * Loads the .dex, .jar and .apk files found directly in a folder through a DexClassLoader whose
 * parent is the given loader. It then uses reflection to put that loader's dexElements ahead of
 * the given loader's own, so classes in the folder are found first. A folder with none of these
 * files, or one that cannot be listed, leaves the loader unchanged.
 */
package com.mm.mediasdk.dynamicresources.reflect;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * Puts the dex, jar and apk files of a resource folder in front of a class loader's own, the way
 * Android's BaseDexClassLoader keeps them (pathList.dexElements).
 */
public final class DexInjector {

    public static void inject(ClassLoader loader, File dir) throws Exception {
        File[] files = dir.listFiles((d, name) ->
            name.endsWith(".dex") || name.endsWith(".jar") || name.endsWith(".apk"));
        if (files == null || files.length == 0) {
            return;
        }
        StringBuilder dexPath = new StringBuilder();
        for (File file : files) {
            if (dexPath.length() > 0) {
                dexPath.append(File.pathSeparator);
            }
            dexPath.append(file.getAbsolutePath());
        }
        // Paths are joined with File.pathSeparator, as in a.dex:b.jar, and the folder itself
        // serves as the optimized dex directory.
        DexClassLoader dexLoader = new DexClassLoader(dexPath.toString(), dir.getAbsolutePath(), null,
            loader);
        Object target = pathList(loader);
        Object source = pathList(dexLoader);
        Field elements = ReflectionUtils.getField(target, "dexElements");
        Object added = ReflectionUtils.getField(source, "dexElements").get(source);
        Object own = elements.get(target);
        int addedLength = Array.getLength(added);
        int ownLength = Array.getLength(own);
        // The array is made with the field's real element type, because setting a plain Object[]
        // into it would throw.
        Object merged = Array.newInstance(own.getClass().getComponentType(), addedLength + ownLength);
        System.arraycopy(added, 0, merged, 0, addedLength);
        System.arraycopy(own, 0, merged, addedLength, ownLength);
        elements.set(target, merged);
    }

    private static Object pathList(ClassLoader loader) throws Exception {
        return ReflectionUtils.getField(loader, "pathList").get(loader);
    }
}
