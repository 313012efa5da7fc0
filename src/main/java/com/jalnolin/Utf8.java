/*
 * Validates UTF-8 byte ranges, either all at once or in pieces. partialIsValidUtf8 skips leading
 * ASCII and hands the rest to partialIsValidUtf8NonAscii. The result is 0 when the range ends on a
 * sequence boundary, -1 on any malformed byte, and otherwise a negative state packing the lead
 * byte and up to two continuation bytes of an unfinished sequence. Passing that state with the
 * next chunk to the four-argument partialIsValidUtf8 completes the pending sequence first and then
 * resumes normal scanning, so a stream can be checked chunk by chunk while carrying a single int
 * between calls.
 */
package com.jalnolin;

public final class Utf8 {
    /**
     * The incompleteStateFor overloads pack an unfinished trailing sequence into a state int. They
     * return -1 if the lead or a continuation byte is out of range.
     */
    public static int incompleteStateFor(int byte1) {
        // Signed comparison: -12 is 0xF4, the largest lead byte for a four-byte sequence, so
        // anything above it is rejected; a valid lead is negative and is itself the state.
        if (byte1 > -12) {
            return -1;
        }
        return byte1;
    }

    public static int incompleteStateFor(int byte1, int byte2) {
        // -65 is 0xBF; continuation bytes run from 0x80 to 0xBF, which is -128 to -65 as signed
        // bytes.
        if (byte1 > -12 || byte2 > -65) {
            return -1;
        }
        // byte1 is negative, so its sign bits invert byte2 in the upper bits. partialIsValidUtf8
        // recovers byte2 as ~(state >> 8), which is 0 when only byte1 was stored.
        return byte1 ^ (byte2 << 8);
    }

    public static int incompleteStateFor(int byte1, int byte2, int byte3) {
        if (byte1 > -12 || byte2 > -65 || byte3 > -65) {
            return -1;
        }
        // The second XOR cancels the sign bits left from byte2, so bits 16 to 23 hold byte3
        // unchanged and (byte)(state >> 16) recovers it; when only two bytes were stored, those
        // bits are 0.
        return (byte1 ^ (byte2 << 8)) ^ (byte3 << 16);
    }

    public static int incompleteStateFor(byte[] bytes, int index, int limit) {
        // index points one past the lead byte, so the lead sits at index - 1 and remaining counts
        // the bytes after it that fit before limit.
        byte byte1 = bytes[index - 1];
        int remaining = limit - index;
        if (remaining == 0) {
            return incompleteStateFor(byte1);
        }
        if (remaining == 1) {
            return incompleteStateFor(byte1, bytes[index]);
        }
        if (remaining == 2) {
            return incompleteStateFor(byte1, bytes[index], bytes[index + 1]);
        }
        // The callers in partialIsValidUtf8NonAscii pass at most two bytes after the lead, so any
        // other count is a logic error.
        throw new AssertionError();
    }

    public static boolean isValidUtf8(byte[] bytes) {
        return isValidUtf8(bytes, 0, bytes.length);
    }

    public static boolean isValidUtf8(byte[] bytes, int index, int limit) {
        // An unfinished trailing sequence yields a nonzero state, so it counts as invalid here
        // just like a malformed byte.
        return partialIsValidUtf8(bytes, index, limit) == 0;
    }

    public static int partialIsValidUtf8(int state, byte[] bytes, int index, int limit) {
        // State 0 means the previous chunk ended on a sequence boundary, so scanning starts
        // directly.
        if (state != 0) {
            // An empty chunk leaves the pending sequence unchanged.
            if (index >= limit) {
                return state;
            }
            byte byte1 = (byte) state;
            // A lead below -32 (0xE0) starts a two-byte sequence, and a lead below -62 (0xC2)
            // would be an overlong C0 or C1 form.
            if (byte1 < -32) {
                if (byte1 < -62 || bytes[index] > -65) {
                    return -1;
                }
            } else if (byte1 < -16) {
                // The state holds the complement of a pending second byte.
                byte byte2 = (byte) ~(state >> 8);
                // Zero means only the lead byte was stored, so the second byte comes from this
                // chunk; if it is the chunk's last byte, the state is repacked with both bytes.
                if (byte2 == 0) {
                    int next = index + 1;
                    byte read = bytes[index];
                    if (next >= limit) {
                        return incompleteStateFor(byte1, read);
                    }
                    byte2 = read;
                    index = next;
                }
                // Rejects a bad second byte, an overlong E0 followed by less than 0xA0, a
                // surrogate ED followed by 0xA0 or more, and a bad third byte.
                if (byte2 > -65 || ((byte1 == -32 && byte2 < -96) || ((byte1 == -19 && byte2 >= -96) || bytes[index] > -65))) {
                    return -1;
                }
            } else {
                // Four-byte lead: byte2 and byte3 are recovered from the state, and whichever of
                // them is missing is read from the chunk before the final byte is checked.
                byte byte2 = (byte) ~(state >> 8);
                int byte3 = 0;
                if (byte2 == 0) {
                    int next = index + 1;
                    byte read = bytes[index];
                    if (next >= limit) {
                        return incompleteStateFor(byte1, read);
                    }
                    index = next;
                    byte2 = read;
                } else {
                    // byte3 can only be in the state when byte2 is, so it is decoded only in this
                    // branch.
                    byte3 = (byte) (state >> 16);
                }
                if (byte3 == 0) {
                    int next = index + 1;
                    byte3 = bytes[index];
                    if (next >= limit) {
                        return incompleteStateFor(byte1, byte2, byte3);
                    }
                    index = next;
                }
                // The shifted sum is nonzero for F0 with a second byte below 0x90 (overlong) and
                // for F4 with 0x90 or above (beyond U+10FFFF); e.g. F4 90 gives 0x40000000 + 0,
                // which shifts to 1 and is rejected.
                if (byte2 > -65 || (((byte1 << 28) + (byte2 + 112)) >> 30) != 0 || byte3 > -65 || bytes[index] > -65) {
                    return -1;
                }
            }
            // Steps past the last byte of the completed sequence before the ordinary scan resumes.
            index++;
        }
        return partialIsValidUtf8(bytes, index, limit);
    }

    public static int partialIsValidUtf8(byte[] bytes, int index, int limit) {
        // Fast path over leading ASCII, which is non-negative as a signed byte.
        while (index < limit && bytes[index] >= 0) {
            index++;
        }
        if (index >= limit) {
            return 0;
        }
        return partialIsValidUtf8NonAscii(bytes, index, limit);
    }

    public static int partialIsValidUtf8NonAscii(byte[] bytes, int index, int limit) {
        while (index < limit) {
            int next = index + 1;
            byte byte1 = bytes[index];
            if (byte1 < 0) {
                if (byte1 < -32) {
                    // A two-byte lead as the range's last byte: the lead itself becomes the
                    // returned state.
                    if (next >= limit) {
                        return byte1;
                    }
                    // Leads C0 and C1 would be overlong, and the byte at next must be a
                    // continuation byte, at most -65 (0xBF).
                    if (byte1 >= -62) {
                        index = next + 1;
                        if (bytes[next] <= -65) {
                            continue;
                        }
                    }
                    return -1;
                }
                if (byte1 < -16) {
                    // A three-byte lead needs two more bytes; with fewer, the tail is packed into
                    // a state instead.
                    if (next >= limit - 1) {
                        return incompleteStateFor(bytes, next, limit);
                    }
                    int thirdIndex = next + 1;
                    byte byte2 = bytes[next];
                    if (byte2 <= -65 && (byte1 != -32 || byte2 >= -96) && (byte1 != -19 || byte2 < -96)) {
                        index = thirdIndex + 1;
                        if (bytes[thirdIndex] <= -65) {
                            continue;
                        }
                    }
                    return -1;
                }
                // A four-byte lead needs three more bytes; e.g. with limit 10 and the lead at 7,
                // next is 8 and 8 >= 8, so bytes 8 and 9 go into the state.
                if (next >= limit - 2) {
                    return incompleteStateFor(bytes, next, limit);
                }
                int thirdIndex = next + 1;
                int byte2 = bytes[next];
                if (byte2 > -65) {
                    return -1;
                }
                // Adding 112 turns 0x90 into 0, so the shift below can bound the lead and the
                // second byte together, as in the resumed case.
                byte2 += 112;
                if ((byte1 << 28) + byte2 >> 30 != 0) {
                    return -1;
                }
                int fourthIndex = thirdIndex + 1;
                if (bytes[thirdIndex] > -65) {
                    return -1;
                }
                next = fourthIndex + 1;
                if (bytes[fourthIndex] > -65) {
                    return -1;
                }
            }
            // Reached only by ASCII bytes and by completed four-byte sequences, whose next already
            // points past the fourth byte.
            index = next;
        }
        return 0;
    }
}
