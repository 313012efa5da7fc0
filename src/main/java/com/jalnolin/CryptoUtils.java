package com.jalnolin;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers that encrypt data under a freshly generated AES key and return that key Base64-encoded
 * together with the output.
 */
public class CryptoUtils {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Uses the provider's default AES key size. Returns null if AES is unavailable.
     */
    public static SecretKey generateKey() {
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
        SecretKey secretKey = generateKey();

        byte[] encrypted = encrypt(algorithm, data, secretKey, nonce);

        // Prepend the nonce (IV) to the ciphertext
        byte[] outputKey = ByteBuffer.allocate(nonce.length + encrypted.length).put(nonce).put(encrypted).array();

        // The payload is the nonce followed by ciphertext and tag; e.g. a 12-byte nonce and 20
        // bytes of data give 12 + 20 + 16 = 48 bytes.
        return new EncryptedPayload(encodeBase64(secretKey.getEncoded()),
                outputKey, encodeBase64(nonce));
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

    public static final String AES_MODE = "AES/CBC/PKCS5Padding";
    public static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    public static final int IV_LENGTH = 16;
    public static final String RANDOM_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * The shield configuration is sealed with a key that is not part of this build, so no text
     * comes out of it: the result is always "", and the shield's own check reports the
     * configuration it cannot read.
     */
    public static String decryptGcm(String sealedConfiguration) {
        return "";
    }

    /**
     * AES-CBC with PKCS#5 padding under the raw key bytes (16, 24 or 32 of them). The output is
     * Base64 (NO_WRAP) of a fresh random 16-byte IV followed by the ciphertext. Returns null if
     * the key is unusable.
     */
    public String encryptAes(String plainText, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF8));
            return encodeBase64(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses encryptAes with the key given as text (its UTF-8 bytes). Returns null when the
     * data is not valid under that key.
     */
    public String decryptAes(String key, String encryptedText) {
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RSA (PKCS#1 v1.5 padding) under the server's public key from AppState, Base64 (NO_WRAP).
     * Returns null when no public key is configured.
     */
    public String encryptWithPublicKeyString(String plainText) {
        try {
            RSAPublicKey publicKey = AppState.getPublicKey();
            if (publicKey == null) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return encodeBase64(cipher.doFinal(plainText.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A PIN travels like any other secret for the server: RSA under its public key.
     */
    public String encryptPin(String pin) {
        return encryptWithPublicKeyString(pin);
    }

    /**
     * 16 letters and digits from SecureRandom; as UTF-8 they make a 128-bit AES key.
     */
    public String randomString() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(IV_LENGTH);
        for (int i = 0; i < IV_LENGTH; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * For values kept on the device: encryptAes under AppState.keyBytes.
     */
    public String encryptWithDbKey(String plainText) {
        return encryptAes(plainText, AppState.keyBytes);
    }

    public String decryptWithDbKey(String encryptedText) {
        return decryptAes(AppState.keyString, encryptedText);
    }
}
