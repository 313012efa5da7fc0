package com.pelvinex.mvisa.tlvparser;

import java.io.Serializable;
import java.nio.ByteBuffer;

// This file is an excerpt of a larger class. It holds the static state and the
// static initializer that loads a character table, plus a helper that decodes
// a string from that table. Members declared in other parts and used here:
//   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
public class QrCodeData implements Serializable {
    private static int branchCounter;
    private static int branchSeed = 1;
    private static char[] text;
    private static long time;

    static {
        try {
            char[] table = new char[1389];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1389);
            text = table;
            time = 5878064502288566724L;
        } catch (Throwable error) {
            throw rethrow$(error);
        }
    }

    private static String decodeString(int length, char salt, int offset){
        int step = branchSeed + 121;
        branchCounter = step % 128;
        int unused = step % 2;
        char[] decoded = new char[length];
        int index=0;
        while (index < length){
            int loopStep = branchSeed + 91;
            branchCounter = loopStep % 128;
            if (loopStep % 2 == 0) {
                decoded[index] = (char) (int) (text[offset + index] ^ index * time ^ salt);
                index++;
                continue;
            }
            decoded[index] = (char) (int) (text[offset + index] / (index | time) / salt);
            index += 83;
        }
        return new String(decoded);
    }

}
