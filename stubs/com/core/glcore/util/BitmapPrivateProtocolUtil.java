// Stand-in for the maker's private image format: a file starting with MAGIC followed by an encoded image; anything else gives null.
package com.core.glcore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class BitmapPrivateProtocolUtil {
    public static final byte[] MAGIC = "MMBPP1".getBytes(StandardCharsets.US_ASCII);

    public static Bitmap getBitmap(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            if (data.length <= MAGIC.length
                    || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
                return null;
            }
            return BitmapFactory.decodeByteArray(data, MAGIC.length, data.length - MAGIC.length);
        } catch (Exception e) {
            return null;
        }
    }
}
