/*
 * Returns a new array of the given length filled by SecureRandom; a negative length throws.
 */
package com.jalnolin;

import java.security.SecureRandom;

public class RandomBytes {
    public static byte[] randomBytes(int length) {
        byte[] randomBytes = new byte[length];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(randomBytes);
        return randomBytes;
    }
}
