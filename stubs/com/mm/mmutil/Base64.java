// Stand-in for the maker's Base64 helper: standard Base64 without line breaks.
package com.mm.mmutil;

public final class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
