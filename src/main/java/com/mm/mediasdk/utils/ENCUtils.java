/*
 * Holds the random text and the RSA and AES-GCM steps of the server protocol, behind static
 * helpers and a shared instance. encrypt and decrypt share one framing: the first 12 bytes are the
 * IV, and the rest is ciphertext followed by its 16-byte tag.
 */
package com.mm.mediasdk.utils;

import com.mm.mediasdk.dynamicresources.DynamicResourceConstants;
import com.mm.mmutil.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the SDK server protocol: the per-request key goes RSA-encrypted with the server's
 * public key (X.509, Base64; system property mediasdk.api.key, else the built-in key), the payload
 * AES-GCM with a 128-bit key taken from SHA-256 of that request key, as Base64(iv + ciphertext).
 */
public final class ENCUtils {

    private static final String CHARS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ENCUtils INSTANCE = new ENCUtils();

    public static ENCUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Each character is drawn with SecureRandom from the 62 letters and digits in CHARS.
     */
    public static String random(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return text.toString();
    }

    public static byte[] RSAEncode(byte[] data) throws GeneralSecurityException {
        // The key is read and parsed on every call, so a property set later takes effect.
        String key = System.getProperty("mediasdk.api.key", DynamicResourceConstants.PUBLIC_KEY);
        PublicKey publicKey = KeyFactory.getInstance("RSA")
            .generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
        // PKCS#1 padding limits the data to the key size less 11 bytes, which is 245 bytes for a
        // 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public String encrypt(String text, String key) throws GeneralSecurityException {
        // Each call uses a new random IV, since GCM must not repeat an IV with the same key; as a
        // result, the same text encrypts differently each time.
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv)
            .doFinal(text.getBytes(StandardCharsets.UTF_8));
        // For 5 bytes of text, sealed is 5 bytes plus a 16-byte tag, and the buffer holds 12 + 21
        // = 33 bytes.
        return Base64.encode(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
    }

    public String decrypt(String text, String key) throws GeneralSecurityException {
        byte[] data = Base64.decode(text);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Only the first 16 bytes of the SHA-256 digest are used, giving AES-128 from a key string
        // of any length.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
