package com.jalnolin;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Helpers that encrypt data under a freshly generated AES key and return that key Base64-encoded
 * together with the output.
 */
public class CryptoUtils {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Uses the provider's default AES key size. Returns null if AES is unavailable.
     */
    public static SecretKey generateKey2() {
        final KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance("AES");
            return keyGen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * NO_WRAP keeps the Base64 text on one line with no line breaks.
     */
    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The algorithm must be a GCM transformation for GCMParameterSpec to be accepted. A 128-bit
     * tag makes the output 16 bytes longer than the input.
     */
    public static byte[] encrypt(String algorithm, byte[] aad, SecretKey key, byte[] nonce)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(algorithm);

        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, nonce);

        cipher.init(Cipher.ENCRYPT_MODE, key, gcmParameterSpec);

        return cipher.doFinal(aad);
    }

    public static EncryptedPayload encryptWithRandomKey(String algorithm,
                                                        byte[] data,
                                                        byte[] nonce)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // Each call makes a new key, so a nonce is never reused under the same key.
        SecretKey secretKey = generateKey2();

        byte[] encrypted = encrypt(algorithm, data, secretKey, nonce);

        // Prepend the nonce (IV) to the ciphertext
        byte[] outputKey = ByteBuffer.allocate(nonce.length + encrypted.length).put(nonce).put(encrypted).array();

        // The payload is the nonce followed by ciphertext and tag; e.g. a 12-byte nonce and 20
        // bytes of data give 12 + 20 + 16 = 48 bytes.
        return new EncryptedPayload(encodeBase64(secretKey.getEncoded()),
                outputKey, nonce.toString());
    }

    /**
     * Result holder: Base64 key, nonce-prefixed ciphertext and the iv string, as given.
     */
    public static class EncryptedPayload {
        public String key;
        public byte[] payload;
        public String iv;

        public EncryptedPayload(String key,
                                byte[] payload,
                                String iv) {
            this.key = key;
            this.payload = payload;
            this.iv = iv;
        }

        public String getKey() {
            return key;
        }

        public byte[] getPayload() {
            return payload;
        }

        public String getIv() {
            return iv;
        }
    }
}
