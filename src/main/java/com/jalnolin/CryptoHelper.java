package com.jalnolin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN encoding for the requests that don't use the server's public key. A PIN never travels as
 * typed: it is first bound to two values of the user (digest: HMAC-SHA256 under the first, over the
 * second followed by the PIN), and that digest is then, where the request asks for it, wrapped with
 * AES under a key derived from a third value the server also knows. Screens call these two steps by
 * several names; each name below leads to digest or wrap. A null value counts as "".
 */
public final class CryptoHelper {

    private CryptoHelper() {
    }

    /** Base64 of HMAC-SHA256(key, salt + value). */
    public static String digest(String value, String key, String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = text(key).getBytes(StandardCharsets.UTF_8);
            // HMAC accepts no empty key; an absent key is one zero byte.
            mac.init(new SecretKeySpec(keyBytes.length == 0 ? new byte[1] : keyBytes, "HmacSHA256"));
            return CryptoUtils.encodeBase64(mac.doFinal((text(salt) + text(value)).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 of a random 16-byte IV followed by AES/CBC/PKCS5 of value under SHA-256(key)[0..16). */
    public static String wrap(String value, String key) {
        try {
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(text(key).getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text(value).getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return CryptoUtils.encodeBase64(out);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 of SHA-256(hash + salt): a stored PIN digest answered to the server's one-time salt. */
    public static String saltHash(String hash, String salt) {
        try {
            return CryptoUtils.encodeBase64(MessageDigest.getInstance("SHA-256").digest((text(hash) + text(salt)).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String value, String key, String salt) {
        return digest(value, key, salt);
    }

    public static String encryptPin(String pin, String key, String salt) {
        return digest(pin, key, salt);
    }

    public static String encodePin(String pin, String key, String salt) {
        return digest(pin, key, salt);
    }

    public static String hashPin(String pin, String key, String salt) {
        return digest(pin, key, salt);
    }

    public static String deriveSecret(String pin, String key, String salt) {
        return digest(pin, key, salt);
    }

    public static String encrypt(String value, String key) {
        return wrap(value, key);
    }

    public static String encode(String value, String key) {
        return wrap(value, key);
    }

    public static String wrapWithEmail(String value, String email) {
        return wrap(value, email);
    }

    public static String encryptSecret(String value, String key) {
        return wrap(value, key);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
