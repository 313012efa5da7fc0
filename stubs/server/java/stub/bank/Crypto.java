/*
 * Stand-in for the bank's server (the real one can't be had): the crypto of the app's protocol,
 * seen from the server side. It mirrors com.jalnolin.CryptoUtils: AES/CBC/PKCS5Padding under the
 * raw UTF-8 bytes of a 16-character key, sent as Base64 (no line breaks) of a random 16-byte IV
 * followed by the ciphertext; RSA/ECB/PKCS1Padding under the project's key pair, whose private
 * half (PKCS#8 PEM) lies beside this folder in stubs/server/server-private-key.pem.
 */
package stub.bank;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

    public static final String AES_MODE = "AES/CBC/PKCS5Padding";
    public static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    public static final int IV_LENGTH = 16;
    static final String KEY_FILE = "server-private-key.pem";
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** Base64(IV + AES-CBC(text)) under the UTF-8 bytes of key, as the app's encryptAes. */
    public static String encryptAes(String text, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("AES key unusable", e);
        }
    }

    /** Reverses encryptAes; null when the text isn't valid under key (wrong key or garbled). */
    public static String decryptAes(String data, String key) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(data);
            if (raw.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(raw, 0, IV_LENGTH));
            return new String(cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** RSA-decrypts Base64 text the app sealed with the public half; null when it can't. */
    public static String decryptRsa(String data, PrivateKey key) {
        try {
            Cipher cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** 16 letters and digits: a fresh device token (its UTF-8 bytes make an AES-128 key). */
    public static String randomToken() {
        StringBuilder sb = new StringBuilder(IV_LENGTH);
        for (int i = 0; i < IV_LENGTH; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** n random decimal digits (OTPs, reference numbers). */
    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * The server's private key: from the file named by -Dstub.bank.privateKey, else
     * stubs/server/server-private-key.pem found from the working directory upwards.
     */
    public static PrivateKey loadPrivateKey() {
        try {
            return parsePrivateKey(new String(Files.readAllBytes(findKeyFile()), StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the server's private key (" + KEY_FILE + ")", e);
        }
    }

    static Path findKeyFile() {
        String given = System.getProperty("stub.bank.privateKey");
        if (given != null && !given.trim().isEmpty()) {
            return Paths.get(given.trim());
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            for (Path candidate : new Path[]{dir.resolve(KEY_FILE), dir.resolve("stubs/server").resolve(KEY_FILE),
                    dir.resolve("main/stubs/server").resolve(KEY_FILE)}) {
                if (Files.isRegularFile(candidate)) {
                    return candidate;
                }
            }
        }
        throw new IllegalStateException(KEY_FILE + " not found; give its path with -Dstub.bank.privateKey=");
    }

    public static PrivateKey parsePrivateKey(String pem) throws Exception {
        int begin = pem.indexOf("-----BEGIN PRIVATE KEY-----");
        int end = pem.indexOf("-----END PRIVATE KEY-----");
        String base64 = pem.substring(begin + "-----BEGIN PRIVATE KEY-----".length(), end).replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }
}
