package com.pelvinex.mvisa.tlvparser;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Values in 0..127 since every sum is reduced % 128, so they never overflow, and since 128 is even
 * the remainder keeps the sum's parity. Rule kept by every setter: opaqueSeed stays odd and
 * opaqueCounter stays even, starting from 1 and 0. Each setter adds an odd constant to one counter
 * and stores the result in the other, so both parities hold again on exit. A setter that reads
 * opaqueSeed throws only when it is even, and one that reads opaqueCounter throws only when it is
 * odd, so while the rule holds no throw branch runs. Changing any constant to an even one breaks
 * this. The counters are static, so calls on any instance move the state for all. Being static,
 * they are not serialized with an instance.
 */
public class QrCodeData implements Serializable {

    // Rolling counters shared by all accessors; their parity selects the branches below.
    private static int opaqueCounter, opaqueSeed = 1;
    private String rawTlv, referenceId, secondaryId;
    private boolean isSecondaryIdMandatory;
    private String secondaryLength, storeId;
    private String tag08;
    private String tag17, tag18, tag19, tag20, tag21, tag22, tag23, tag24, tag25,
            tag65, tag66, tag67, tag68, tag69, tag70, tag71, tag72, tag73, tag74, tag75;
    private HashMap<String, String> tag26, tag27, tag28, tag29, tag30, tag31, tag32, tag33,
            tag34, tag35, tag36, tag37, tag38, tag39, tag40, tag41, tag42, tag43, tag44, tag45,
            tag46, tag47, tag48, tag49, tag50, tag51;

    /**
     * From the initial state, seed 1 gives counter (1 + 25) % 128 = 26, then next = 116, which is
     * even, so counter ends at 116 and no exception is thrown.
     */
    public void setRawTlv(String rawTlv) {
        int start = opaqueSeed;
        opaqueCounter = (start + 25) % 128;
        this.rawTlv = rawTlv;
        int next = start + 115;
        opaqueCounter = next % 128;
        if (next % 2 != 0) {
            // throw null raises NullPointerException, after the field has already been stored.
            throw null;
        }
    }

    public void setReferenceId(String referenceId) {
        int step = opaqueCounter + 61;
        opaqueSeed = step % 128;
        this.referenceId = referenceId;
        int next = opaqueSeed + 67;
        opaqueCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Stores the value as given, with any leading '?' kept, and always rewrites
     * isSecondaryIdMandatory, so null or empty input gives false. Call setSecondaryIdMandatory
     * after this, not before, to override the derived flag.
     */
    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
        boolean z = false;
        // The isEmpty test below must stay ahead of charAt(0), which would throw
        // StringIndexOutOfBoundsException on an empty string.
        if (secondaryId != null) {
            opaqueCounter = (opaqueSeed + 109) % 128;
            // A leading '?' marks the secondary id as mandatory
            if (!secondaryId.isEmpty() && secondaryId.charAt(0) == '?') {
                opaqueCounter = (opaqueSeed + 95) % 128;
                z = true;
            }
        }
        this.isSecondaryIdMandatory = z;
    }

    /**
     * Replaces the flag derived by setSecondaryId. Throws NullPointerException only if opaqueSeed
     * is even on entry.
     */
    public void setSecondaryIdMandatory(boolean secondaryIdMandatory) {
        int step = opaqueSeed + 89;
        opaqueCounter = step % 128;
        this.isSecondaryIdMandatory = secondaryIdMandatory;
        int next = opaqueCounter + 117;
        opaqueSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void setSecondaryLength(String secondaryLength) {
        int step = opaqueCounter + 61;
        int reduced = step % 128;
        opaqueSeed = reduced;
        this.secondaryLength = secondaryLength;
        // Integer division by zero raises ArithmeticException here. This needs opaqueCounter odd
        // on entry, and the field is already set by then.
        if (step % 2 == 0) {
            int trap = 80 / 0;
        }
        reduced += 53;
        opaqueCounter = reduced % 128;
    }

    public void setStoreId(String storeId) {
        int start = opaqueCounter;
        opaqueSeed = (start + 123) % 128;
        this.storeId = storeId;
        int next = start + 39;
        opaqueSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void setTag08(String tag08) {
        int start = opaqueCounter;
        int step = start + 15;
        opaqueSeed = step % 128;
        this.tag08 = tag08;
        if (step % 2 == 0) {
            int trap = 78 / 0;
        }
        // Recomputed from the entry value, not from step. With counter 0, seed becomes 15 and then
        // 1, odd both times.
        opaqueSeed = (start + 1) % 128;
    }

    public void setTag17(String tag17) {
        int step = opaqueSeed + 109;
        opaqueCounter = step % 128;
        this.tag17 = tag17;
        // With seed 127 the counter becomes 236 % 128 = 108, still even, and the seed 217 % 128 =
        // 89, still odd.
        opaqueSeed = (opaqueCounter + 109) % 128;
    }

    public void setTag18(String tag18) {
        int start = opaqueSeed;
        int step = start + 105;
        opaqueCounter = step % 128;
        this.tag18 = tag18;
        if (step % 2 == 0) {
            opaqueCounter = (start + 9) % 128;
            return;
        }
        throw null;
    }

    public void setTag19(String tag19) {
        int step = opaqueCounter + 29;
        opaqueSeed = step % 128;
        this.tag19 = tag19;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag20(String tag20) {
        int start = opaqueCounter;
        opaqueSeed = (start + 21) % 128;
        this.tag20 = tag20;
        opaqueSeed = (start + 65) % 128;
    }

    public void setTag21(String tag21) {
        int step = opaqueCounter + 23;
        int reduced = step % 128;
        opaqueSeed = reduced;
        this.tag21 = tag21;
        if (step % 2 != 0) {
            opaqueCounter = (reduced + 41) % 128;
            return;
        }
        throw null;
    }

    public void setTag22(String tag22) {
        int start = opaqueCounter;
        int step = start + 89;
        opaqueSeed = step % 128;
        this.tag22 = tag22;
        // An even counter plus 89 and plus 57 are both odd, so both tests pass together.
        if (step % 2 != 0) {
            int next = start + 57;
            opaqueSeed = next % 128;
            if (next % 2 != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    public void setTag23(String tag23) {
        int step = opaqueCounter + 27;
        opaqueSeed = step % 128;
        this.tag23 = tag23;
        opaqueCounter = (opaqueSeed + 31) % 128;
    }

    public void setTag24(String tag24) {
        int step = opaqueSeed + 125;
        opaqueCounter = step % 128;
        this.tag24 = tag24;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag25(String tag25) {
        int start = opaqueSeed;
        int step = start + 61;
        opaqueCounter = step % 128;
        this.tag25 = tag25;
        // With seed 1, step is 62, so no trap. next is 54, which is even, so the method returns
        // with counter 54.
        if (step % 2 != 0) {
            int trap = 74 / 0;
        }
        int next = start + 53;
        opaqueCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * The map is stored as passed, not copied, so later changes the caller makes to it show up
     * here; this holds for every map setter below.
     */
    public void setTag26(HashMap<String, String> tag26) {
        int start = opaqueCounter;
        opaqueSeed = (start + 55) % 128;
        this.tag26 = tag26;
        opaqueSeed = (start + 103) % 128;
    }

    public void setTag27(HashMap<String, String> tag27) {
        int step = opaqueSeed + 99;
        opaqueCounter = step % 128;
        this.tag27 = tag27;
        opaqueSeed = (opaqueCounter + 15) % 128;
    }

    public void setTag28(HashMap<String, String> tag28) {
        int start = opaqueSeed;
        int step = start + 31;
        opaqueCounter = step % 128;
        this.tag28 = tag28;
        if (step % 2 != 0) {
            int trap = 54 / 0;
        }
        opaqueCounter = (start + 99) % 128;
    }

    public void setTag29(HashMap<String, String> tag29) {
        int step = opaqueCounter + 85;
        opaqueSeed = step % 128;
        this.tag29 = tag29;
        opaqueCounter = (opaqueSeed + 115) % 128;
    }

    public void setTag30(HashMap<String, String> tag30) {
        int step = opaqueSeed + 53;
        opaqueCounter = step % 128;
        this.tag30 = tag30;
        int next = opaqueCounter + 91;
        opaqueSeed = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag31(HashMap<String, String> tag31) {
        int step = opaqueSeed + 13;
        opaqueCounter = step % 128;
        this.tag31 = tag31;
        if (step % 2 != 0) {
            int trap = 73 / 0;
        }
    }

    public void setTag32(HashMap<String, String> tag32) {
        int step = opaqueCounter + 87;
        opaqueSeed = step % 128;
        this.tag32 = tag32;
        int next = opaqueSeed + 99;
        opaqueCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag33(HashMap<String, String> tag33) {
        int start = opaqueSeed;
        int step = start + 69;
        opaqueCounter = step % 128;
        this.tag33 = tag33;
        if (step % 2 == 0) {
            opaqueCounter = (start + 3) % 128;
            return;
        }
        throw null;
    }

    public void setTag34(HashMap<String, String> tag34) {
        int step = opaqueCounter + 125;
        opaqueSeed = step % 128;
        this.tag34 = tag34;
        opaqueCounter = (opaqueSeed + 83) % 128;
    }

    public void setTag35(HashMap<String, String> tag35) {
        int start = opaqueSeed;
        opaqueCounter = (start + 83) % 128;
        this.tag35 = tag35;
        opaqueCounter = (start + 5) % 128;
    }

    public void setTag36(HashMap<String, String> tag36) {
        int start = opaqueSeed;
        opaqueCounter = (start + 111) % 128;
        this.tag36 = tag36;
        opaqueCounter = (start + 105) % 128;
    }

    public void setTag37(HashMap<String, String> tag37) {
        int step = opaqueCounter + 29;
        opaqueSeed = step % 128;
        this.tag37 = tag37;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag38(HashMap<String, String> tag38) {
        int start = opaqueCounter;
        opaqueSeed = (start + 61) % 128;
        this.tag38 = tag38;
        opaqueSeed = (start + 83) % 128;
    }

    public void setTag39(HashMap<String, String> tag39) {
        int step = opaqueCounter + 87;
        int reduced = step % 128;
        opaqueSeed = reduced;
        this.tag39 = tag39;
        // With counter 0, step is 87, so seed is 87. reduced is 108, which is even, so counter is
        // 108 and the method returns.
        if (step % 2 == 0) {
            int trap = 88 / 0;
        }
        reduced += 21;
        opaqueCounter = reduced % 128;
        if (reduced % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag40(HashMap<String, String> tag40) {
        int start = opaqueCounter;
        opaqueSeed = (start + 51) % 128;
        this.tag40 = tag40;
        int next = start + 15;
        opaqueSeed = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag41(HashMap<String, String> tag41) {
        int start = opaqueSeed;
        opaqueCounter = (start + 71) % 128;
        this.tag41 = tag41;
        opaqueCounter = (start + 113) % 128;
    }

    public void setTag42(HashMap<String, String> tag42) {
        int start = opaqueSeed;
        opaqueCounter = (start + 115) % 128;
        this.tag42 = tag42;
        opaqueCounter = (start + 1) % 128;
    }

    public void setTag43(HashMap<String, String> tag43) {
        int step = opaqueCounter + 101;
        opaqueSeed = step % 128;
        this.tag43 = tag43;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag44(HashMap<String, String> tag44) {
        int step = opaqueCounter + 1;
        opaqueSeed = step % 128;
        this.tag44 = tag44;
        opaqueCounter = (opaqueSeed + 77) % 128;
    }

    public void setTag45(HashMap<String, String> tag45) {
        int step = opaqueCounter + 5;
        opaqueSeed = step % 128;
        this.tag45 = tag45;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag46(HashMap<String, String> tag46) {
        int step = opaqueCounter + 89;
        opaqueSeed = step % 128;
        this.tag46 = tag46;
        if (step % 2 == 0) {
            int trap = 89 / 0;
        }
    }

    public void setTag47(HashMap<String, String> tag47) {
        int start = opaqueCounter;
        opaqueSeed = (start + 75) % 128;
        this.tag47 = tag47;
        int next = start + 121;
        opaqueSeed = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag48(HashMap<String, String> tag48) {
        int step = opaqueCounter + 67;
        opaqueSeed = step % 128;
        this.tag48 = tag48;
        opaqueCounter = (opaqueSeed + 49) % 128;
    }

    public void setTag49(HashMap<String, String> tag49) {
        int start = opaqueSeed;
        opaqueCounter = (start + 31) % 128;
        this.tag49 = tag49;
        int next = start + 123;
        opaqueCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag50(HashMap<String, String> tag50) {
        int step = opaqueSeed + 67;
        int reduced = step % 128;
        opaqueCounter = reduced;
        this.tag50 = tag50;
        if (step % 2 == 0) {
            opaqueSeed = (reduced + 83) % 128;
            return;
        }
        throw null;
    }

    public void setTag51(HashMap<String, String> tag51) {
        int step = opaqueSeed + 55;
        opaqueCounter = step % 128;
        this.tag51 = tag51;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag65(String tag65) {
        int step = opaqueSeed + 119;
        opaqueCounter = step % 128;
        this.tag65 = tag65;
        opaqueSeed = (opaqueCounter + 13) % 128;
    }

    public void setTag66(String tag66) {
        int step = opaqueSeed + 81;
        opaqueCounter = step % 128;
        this.tag66 = tag66;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag67(String tag67) {
        int start = opaqueCounter;
        opaqueSeed = (start + 109) % 128;
        this.tag67 = tag67;
        int next = start + 83;
        opaqueSeed = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag68(String tag68) {
        int start = opaqueCounter;
        opaqueSeed = (start + 45) % 128;
        this.tag68 = tag68;
        opaqueSeed = (start + 67) % 128;
    }

    public void setTag69(String tag69) {
        int step = opaqueSeed + 97;
        opaqueCounter = step % 128;
        this.tag69 = tag69;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag70(String tag70) {
        int step = opaqueCounter + 55;
        opaqueSeed = step % 128;
        this.tag70 = tag70;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag71(String tag71) {
        int start = opaqueCounter;
        opaqueSeed = (start + 97) % 128;
        this.tag71 = tag71;
        int next = start + 19;
        opaqueSeed = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int trap = 66 / 0;
    }

    public void setTag72(String tag72) {
        int step = opaqueSeed + 111;
        opaqueCounter = step % 128;
        this.tag72 = tag72;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag73(String tag73) {
        int step = opaqueCounter + 89;
        opaqueSeed = step % 128;
        this.tag73 = tag73;
        int next = opaqueSeed + 111;
        opaqueCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag74(String tag74) {
        int step = opaqueSeed + 25;
        int reduced = step % 128;
        opaqueCounter = reduced;
        this.tag74 = tag74;
        // With seed 1, counter becomes 26 and reduced is 83. That is odd, so seed is 83 and the
        // division is skipped.
        if (step % 2 == 0) {
            reduced += 57;
            opaqueSeed = reduced % 128;
            if (reduced % 2 == 0) {
                int trap = 4 / 0;
            }
            return;
        }
        throw null;
    }

    public void setTag75(String tag75) {
        int start = opaqueSeed;
        opaqueCounter = (start + 47) % 128;
        this.tag75 = tag75;
        int next = start + 21;
        opaqueCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }
}
