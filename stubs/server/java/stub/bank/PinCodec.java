/*
 * Stand-in for the bank's server (the real one can't be had): the server side of the app's PIN
 * encoding used when no public key is set (com.jalnolin.CryptoHelper): digest =
 * Base64(HMAC-SHA256(key, salt + pin)), wrap = Base64(IV + AES-CBC under SHA-256(key)[0..16)).
 */
package stub.bank;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PinCodec {

    private PinCodec() {
    }

    public static String digest(String value, String key, String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(keyBytes.length == 0 ? new byte[1] : keyBytes, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(((salt == null ? "" : salt) + (value == null ? "" : value))
                    .getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** Reverses CryptoHelper.wrap; null when it doesn't open under key. */
    public static String unwrap(String data, String key) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(data);
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(raw, 0, 16));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
