package com.pelvinex.mvisa.tlvparser;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds the parsed QR tag values. Only the instance fields are serialized. The two static counters
 * belong to the class, so every instance and every thread moves the same pair, and whether an
 * accessor returns or throws depends on the accessor calls made before it.
 */
public class QrCodeData implements Serializable {
    // Rolling counters stepped on every accessor call; their parity selects the branch taken
    private static int toggleIndex;
    /**
     * Both counters start at 0 and 1. They are only ever given a counter plus a constant below
     * 128, taken % 128, so they stay in 0..127 and never go negative. Every parity test below
     * relies on that range.
     */
    private static int toggleOffset = 1;

    /*------------------- QR TAGS ----------------------------*/

    private String mVisaMerchantPan;//Merchant PAN
    private String mVisaMerchantId;//Merchant ID
    private String merchantChannel;//Merchant Channel
    private String merchantTaxId;//Merchant Tax ID
    private String unionPay1;//UnionPay Reserved-1
    private String unionPay2;//UnionPay Reserved-2
    private String addDataMasterCard1, addDataMasterCard2, addDataNpci1, addDataNpci2;//Additional Data

    /*------------------- Normal Tag --------------------------*/
    private String transactionAmount, tipAndFeeIndicator;
    private String consumerId;
    private String terminalId;
    private String billId;
    private String loyaltyNumber;
    private String mobileNumber;
    private String tag78, tag79;
    private HashMap<String, String> tag80, tag81,
            tag82, tag83, tag84, tag85,
            tag86, tag87, tag88, tag89,
            tag90, tag91, tag92, tag93,
            tag94, tag95, tag96, tag97,
            tag98, tag99;
    private String tagSixtyTwo15, tagSixtyTwo16, tagSixtyTwo17, tagSixtyTwo18,
            tagSixtyTwo19, tagSixtyTwo20, tagSixtyTwo21, tagSixtyTwo22;
    private boolean isMalformedTlv;

    public String getTag78() {
        int step = toggleIndex + 21;
        toggleOffset = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            return tag78;
        }
        try {
            // throw null raises NullPointerException, so tag78 comes back only when toggleIndex is
            // even. Example: toggleIndex 0 gives step 21 and toggleOffset 21, and the field is
            // returned. toggleIndex itself is left unchanged.
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getTag79() {
        int step = toggleIndex + 41;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        String tag79 = this.tag79;
        int nextStep = counter + 55;
        toggleIndex = nextStep % 128;
        // nextStep is even exactly when toggleIndex is even, because 41 + 55 is even. Example from
        // toggleIndex 0: toggleOffset becomes 41, toggleIndex becomes 96, and tag79 is returned.
        if ((nextStep % 2 != 0 ? 61 : 99) == 99) {
            return tag79;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag80() {
        int step = toggleIndex + 53;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag80 = this.tag80;
        int nextStep = counter + 51;
        toggleIndex = nextStep % 128;
        if ((nextStep % 2 != 0 ? 62 : 14) != 62) {
            return tag80;
        }
        try {
            // Integer division by zero raises ArithmeticException before the return runs, so tag80
            // comes back only when toggleIndex is even (53 + 51 is even).
            int trap = 53 / 0;
            return tag80;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag81() {
        int step = toggleOffset + 119;
        int counter = step % 128;
        toggleIndex = counter;
        // This reads toggleOffset, not toggleIndex, and returns only when toggleOffset is odd.
        // From the start values, toggleOffset 1 gives step 120 and toggleIndex 120, then
        // toggleOffset (120 + 115) % 128 = 107.
        if ((step % 2 != 0 ? 28 : 87) == 87) {
            HashMap<String, String> tag81 = this.tag81;
            counter += 115;
            toggleOffset = counter % 128;
            int parity = counter % 2;
            return tag81;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag82() {
        int step = toggleIndex + 1;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag82 = this.tag82;
        int nextStep = counter + 121;
        toggleIndex = nextStep % 128;
        // nextStep is even exactly when toggleIndex is even (1 + 121 is even), and that is the
        // only case that returns tag82.
        if ((nextStep % 2 != 0 ? 63 : 60) != 63) {
            return tag82;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag83() {
        int step = toggleOffset + 85;
        toggleIndex = step % 128;
        HashMap<String, String> tag83;
        // An odd step reaches the division by zero, so tag83 is returned only when toggleOffset is
        // odd.
        if ((step % 2 != 0 ? 75 : 41) != 41) {
            tag83 = this.tag83;
            try {
                int trap = 65 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            tag83 = this.tag83;
        }
        return tag83;
    }

    public HashMap<String, String> getTag84() {
        int step = toggleIndex + 107;
        int counter = step % 128;
        toggleOffset = counter;
        // Both tests pass together. An even toggleIndex makes step odd, and an odd step plus 121
        // makes counter even.
        if ((step % 2 == 0 ? 73 : 63) == 63) {
            HashMap<String, String> tag84 = this.tag84;
            counter += 121;
            toggleIndex = counter % 128;
            if ((counter % 2 != 0 ? 53 : 3) == 3) {
                return tag84;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag85() {
        int base = toggleIndex;
        int step = base + 91;
        toggleOffset = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag85 = this.tag85;
        // There is no parity test here, so tag85 is always returned. toggleOffset ends at
        // (toggleIndex + 93) % 128, because the second assignment replaces the first.
        int nextStep = base + 93;
        toggleOffset = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag85;
    }

    public HashMap<String, String> getTag86() {
        int step = toggleIndex + 3;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag86 = this.tag86;
        int nextStep = counter + 93;
        toggleIndex = nextStep % 128;
        // An odd toggleIndex makes nextStep odd and reaches the division by zero.
        if ((nextStep % 2 != 0 ? 1 : 0) != 0) {
            try {
                int trap = 9 / 0;
                return tag86;
            } catch (Throwable e) {
                throw e;
            }
        }
        return tag86;
    }

    public HashMap<String, String> getTag87() {
        int step = toggleIndex + 113;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag87 = this.tag87;
        int nextStep = counter + 117;
        toggleIndex = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : 0) == 0) {
            return tag87;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag88() {
        int step = toggleOffset + 21;
        int counter = toggleIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag88 = this.tag88;
        // There is no parity test, so tag88 is always returned. toggleIndex ends at (toggleOffset
        // + 21) % 128, and toggleOffset ends 71 above that, mod 128.
        int nextStep = counter + 71;
        toggleOffset = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag88;
    }

    public HashMap<String, String> getTag89() {
        int base = toggleIndex;
        int step = base + 13;
        toggleOffset = step % 128;
        // Both tests pass exactly when toggleIndex is even: step is then odd, and base + 31 is
        // odd.
        if ((step % 2 == 0 ? 55 : 72) == 72) {
            HashMap<String, String> tag89 = this.tag89;
            base += 31;
            toggleOffset = base % 128;
            if ((base % 2 == 0 ? 1 : 0) != 1) {
                return tag89;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag90() {
        int step = toggleOffset + 113;
        int counter = step % 128;
        toggleIndex = counter;
        HashMap<String, String> tag90;
        if ((step % 2 != 0 ? 41 : 56) != 41) {
            tag90 = this.tag90;
        } else {
            tag90 = this.tag90;
            try {
                int trap = 89 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        counter += 85;
        toggleOffset = counter % 128;
        // This test agrees with the first one, because an even step plus 85 is odd. tag90 is
        // returned only when toggleOffset is odd.
        if ((counter % 2 == 0 ? 1 : 0) != 1) {
            return tag90;
        }
        try {
            int trap = 97 / 0;
            return tag90;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag91() {
        int step = toggleOffset + 5;
        toggleIndex = step % 128;
        // tag91 is returned only when toggleOffset is odd. An even one throws
        // NullPointerException.
        if ((step % 2 != 0 ? 54 : 87) != 54) {
            return tag91;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag92() {
        int step = toggleIndex + 19;
        int counter = step % 128;
        toggleOffset = counter;
        if ((step % 2 == 0 ? 55 : 22) == 22) {
            HashMap<String, String> tag92 = this.tag92;
            counter += 117;
            toggleIndex = counter % 128;
            int parity = counter % 2;
            return tag92;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag93() {
        int base = toggleIndex;
        int step = base + 113;
        toggleOffset = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            HashMap<String, String> tag93 = this.tag93;
            base += 55;
            toggleOffset = base % 128;
            int parity = base % 2;
            return tag93;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag94() {
        int base = toggleOffset;
        int step = base + 45;
        toggleIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag94 = this.tag94;
        int nextStep = base + 63;
        toggleIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag94;
    }

    public HashMap<String, String> getTag95() {
        int base = toggleIndex;
        int step = base + 113;
        toggleOffset = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag95 = this.tag95;
        int nextStep = base + 125;
        toggleOffset = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag95;
    }

    public HashMap<String, String> getTag96() {
        int base = toggleOffset;
        int step = base + 91;
        toggleIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag96 = this.tag96;
        int nextStep = base + 83;
        toggleIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag96;
    }

    public HashMap<String, String> getTag97() {
        int step = toggleIndex + 103;
        toggleOffset = step % 128;
        HashMap<String, String> tag97;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            tag97 = this.tag97;
        } else {
            tag97 = this.tag97;
            try {
                int trap = 20 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return tag97;
    }

    public HashMap<String, String> getTag98() {
        int step = toggleIndex + 123;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag98 = this.tag98;
        int nextStep = counter + 51;
        toggleIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag98;
    }

    public HashMap<String, String> getTag99() {
        int step = toggleOffset + 27;
        toggleIndex = step % 128;
        HashMap<String, String> tag99;
        // An even toggleOffset makes step odd and reaches the division by zero.
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            tag99 = this.tag99;
            try {
                int trap = 67 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            tag99 = this.tag99;
        }
        return tag99;
    }

    public String getTagSixtyTwo15() {
        int base = toggleIndex;
        int step = base + 85;
        toggleOffset = step % 128;
        int parity = step % 2;
        String tagSixtyTwo15 = this.tagSixtyTwo15;
        int nextStep = base + 3;
        toggleOffset = nextStep % 128;
        int nextParity = nextStep % 2;
        return tagSixtyTwo15;
    }

    public String getTagSixtyTwo16() {
        int step = toggleIndex + 81;
        toggleOffset = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            return tagSixtyTwo16;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getTagSixtyTwo17() {
        int step = toggleIndex + 99;
        toggleOffset = step % 128;
        if ((step % 2 == 0 ? 53 : 68) == 68) {
            return tagSixtyTwo17;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getTagSixtyTwo18() {
        int step = toggleOffset + 97;
        toggleIndex = step % 128;
        String tagSixtyTwo18;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            tagSixtyTwo18 = this.tagSixtyTwo18;
            try {
                int trap = 64 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            tagSixtyTwo18 = this.tagSixtyTwo18;
        }
        return tagSixtyTwo18;
    }

    public String getTagSixtyTwo19() {
        int step = toggleIndex + 3;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        String tagSixtyTwo19 = this.tagSixtyTwo19;
        int nextStep = counter + 85;
        toggleIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tagSixtyTwo19;
    }

    public String getTagSixtyTwo20() {
        int base = toggleIndex;
        int step = base + 27;
        toggleOffset = step % 128;
        int parity = step % 2;
        String tagSixtyTwo20 = this.tagSixtyTwo20;
        int nextStep = base + 65;
        toggleOffset = nextStep % 128;
        // An odd toggleIndex makes nextStep even and reaches the division by zero.
        if ((nextStep % 2 == 0 ? 97 : 31) != 31) {
            try {
                int trap = 74 / 0;
                return tagSixtyTwo20;
            } catch (Throwable e) {
                throw e;
            }
        }
        return tagSixtyTwo20;
    }

    public String getTagSixtyTwo21() {
        int base = toggleOffset;
        int step = base + 109;
        toggleIndex = step % 128;
        int parity = step % 2;
        String tagSixtyTwo21 = this.tagSixtyTwo21;
        int nextStep = base + 17;
        toggleIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tagSixtyTwo21;
    }

    public String getTagSixtyTwo22() {
        int base = toggleIndex;
        int step = base + 35;
        toggleOffset = step % 128;
        int parity = step % 2;
        String tagSixtyTwo22 = this.tagSixtyTwo22;
        int nextStep = base + 101;
        toggleOffset = nextStep % 128;
        if ((nextStep % 2 == 0 ? 17 : 71) != 17) {
            return tagSixtyTwo22;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * @return string MVISA MERCHANT PAN
     */
    public String getmVisaMerchantPan() {
        int step = toggleIndex + 15;
        toggleOffset = step % 128;
        String mVisaMerchantPan;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            mVisaMerchantPan = this.mVisaMerchantPan;
        } else {
            mVisaMerchantPan = this.mVisaMerchantPan;
            try {
                int trap = 86 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return mVisaMerchantPan;
    }

    /**
     * @return string MVISA MERCHANT ID
     */
    public String getmVisaMerchantId() {
        int step = toggleIndex + 37;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        String mVisaMerchantId = this.mVisaMerchantId;
        int nextStep = counter + 7;
        toggleIndex = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : 0) != 0) {
            try {
                int trap = 33 / 0;
                return mVisaMerchantId;
            } catch (Throwable e) {
                throw e;
            }
        }
        return mVisaMerchantId;
    }

    /**
     * @return string UnionPay Reserved 1
     */
    public String getUnionPay1() {
        int step = toggleIndex + 35;
        toggleOffset = step % 128;
        if ((step % 2 == 0 ? 79 : 24) != 79) {
            return unionPay1;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * @return string UnionPay Reserved 2
     */
    public String getUnionPay2() {
        int step = toggleIndex + 9;
        int counter = step % 128;
        toggleOffset = counter;
        String unionPay2;
        // An odd toggleIndex makes step even and throws. Once past that test, counter + 31 is
        // always even, so the second test passes.
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            unionPay2 = this.unionPay2;
            try {
                int trap = 35 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            unionPay2 = this.unionPay2;
        }
        counter += 31;
        toggleIndex = counter % 128;
        if ((counter % 2 != 0 ? 66 : 45) != 66) {
            return unionPay2;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * @return string Transaction Amount
     */
    public String getTransactionAmount() {
        int base = toggleIndex;
        int step = base + 53;
        toggleOffset = step % 128;
        int parity = step % 2;
        String transactionAmount = this.transactionAmount;
        int nextStep = base + 87;
        toggleOffset = nextStep % 128;
        int nextParity = nextStep % 2;
        return transactionAmount;
    }

    /**
     * @return string Tip Fee Indicator
     */
    public String getTipAndFeeIndicator() {
        int step = toggleOffset + 87;
        int counter = step % 128;
        toggleIndex = counter;
        int parity = step % 2;
        int zero = 0;
        // The value is returned only when toggleOffset is odd. Adding 77 then makes counter odd,
        // so the inner test also passes.
        if ((parity != 0 ? 0 : 1) != 0) {
            String tipAndFeeIndicator = this.tipAndFeeIndicator;
            counter += 77;
            toggleOffset = counter % 128;
            if ((counter % 2 == 0 ? 1 : zero) == 0) {
                return tipAndFeeIndicator;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * @return string terminal Id
     */
    public String getTerminalId() {
        int step = toggleOffset + 113;
        toggleIndex = step % 128;
        // terminalId is returned only when toggleOffset is odd.
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            return terminalId;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * @return boolean isMalformedTlv
     */
    public boolean isMalformedTlv() {
        int step = toggleIndex + 51;
        int counter = toggleOffset = step % 128;
        int parity = step % 2;
        boolean isMalformedTlv = this.isMalformedTlv;
        int nextStep = counter + 1;
        toggleIndex = nextStep % 128;
        // nextStep is even exactly when toggleIndex is even (51 + 1 is even). Otherwise the method
        // throws NullPointerException.
        if ((nextStep % 2 != 0 ? 0 : 1) != 0) {
            return isMalformedTlv;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /*-------------------------- Validator----------------------------- */
    public boolean isMerchantChannelMandatory() {
        int step = toggleOffset + 103;
        toggleIndex = step % 128;
        // An even toggleOffset makes step odd and selects decodeString(4, '\0', 1); otherwise
        // decodeString(3, '\0', 0) is used. A null merchantChannel yields false, since
        // String.equals(null) is false.
        boolean equals = ((step % 2 != 0 ? 55 : 42) != 42 ? decodeString(4, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(merchantChannel);
        // toggleIndex here is the value assigned just above. Example: toggleOffset 1 gives
        // toggleIndex 104, then toggleOffset (104 + 109) % 128 = 85.
        int nextStep = toggleIndex + 109;
        toggleOffset = nextStep % 128;
        int nextParity = nextStep % 2;
        return equals;
    }

    public boolean isMerchantTaxIdMandatory() {
        int step = toggleIndex + 53;
        toggleOffset = step % 128;
        // The method returns only when toggleIndex is even, which makes step odd. A returned
        // result therefore always compares against decodeString(3, '\0', 0); the other argument
        // set only occurs on the throwing path.
        boolean equals = ((step % 2 == 0 ? 0 : 1) != 1 ? decodeString(2, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(merchantTaxId);
        int nextStep = toggleIndex + 3;
        toggleOffset = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
            return equals;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public boolean isConsumerIdMandatory() {
        int step = toggleOffset + 69;
        toggleIndex = step % 128;
        // An even toggleOffset selects decodeString(4, '\0', 0) and an odd one decodeString(3,
        // '\0', 0). This method has no exception path.
        return decodeString((step % 2 != 0 ? 0 : 1) != 1 ? 4 : 3, '\0', 0).intern().equals(consumerId);
    }

    public boolean isBillIdMandatory() {
        int step = toggleIndex + 73;
        toggleOffset = step % 128;
        // An odd toggleIndex selects the variant with 5, an even one the variant with 3.
        return decodeString((step % 2 == 0 ? 1 : 0) != 0 ? 5 : 3, '\0', 0).intern().equals(billId);
    }

    public boolean isLoyaltyNumberMandatory() {
        int step = toggleOffset + 65;
        toggleIndex = step % 128;
        int parity = step % 2;
        boolean equals = decodeString(3, '\0', 0).intern().equals(loyaltyNumber);
        // toggleOffset is not changed by this method, so the result is returned only when
        // toggleOffset is odd.
        int nextStep = toggleOffset + 89;
        toggleIndex = nextStep % 128;
        if ((nextStep % 2 != 0 ? 8 : 58) == 58) {
            return equals;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public boolean isMobileNumberMandatory() {
        int step = toggleOffset + 83;
        toggleIndex = step % 128;
        // An even toggleOffset selects decodeString(2, '\0', 0). The method always returns.
        boolean equals = ((step % 2 != 0 ? 1 : 0) != 0 ? decodeString(2, '\0', 0) : decodeString(3, '\0', 0)).intern()
                .equals(mobileNumber);
        int nextStep = toggleOffset + 45;
        toggleIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return equals;
    }

    @Deprecated
    public boolean isAddDataMasterCard1Mandatory() {
        int step = toggleOffset + 35;
        toggleIndex = step % 128;
        int parity = step % 2;
        boolean equals = decodeString(3, '\0', 0).intern().equals(addDataMasterCard1);
        int nextStep = toggleOffset + 81;
        toggleIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return equals;
    }

    @Deprecated
    public boolean isAddDataMasterCard2Mandatory() {
        int step = toggleIndex + 113;
        toggleOffset = step % 128;
        int parity = step % 2;
        boolean equals = decodeString(3, '\0', 0).intern().equals(addDataMasterCard2);
        int nextStep = toggleIndex + 85;
        toggleOffset = nextStep % 128;
        // The result is returned only when toggleIndex is even. Otherwise the division by zero
        // raises ArithmeticException.
        if ((nextStep % 2 == 0 ? 5 : 18) != 5) {
            return equals;
        }
        try {
            int trap = 76 / 0;
            return equals;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Deprecated
    public boolean isAddDataNpci1Mandatory() {
        int step = toggleOffset + 53;
        toggleIndex = step % 128;
        boolean equals = ((step % 2 != 0 ? 1 : 0) != 0 ? decodeString(2, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(addDataNpci1);
        int nextStep = toggleOffset + 99;
        toggleIndex = nextStep % 128;
        // The method throws when toggleOffset is even, so a returned value always comes from
        // decodeString(3, '\0', 0).
        if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
            try {
                int trap = 84 / 0;
                return equals;
            } catch (Throwable e) {
                throw e;
            }
        }
        return equals;
    }

    @Deprecated
    public boolean isAddDataNpci2Mandatory() {
        int step = toggleIndex + 87;
        toggleOffset = step % 128;
        // An odd toggleIndex makes step even and selects decodeString(5, '\0', 1). The method
        // always returns.
        return ((step % 2 == 0 ? 48 : 9) != 9 ? decodeString(5, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(addDataNpci2);
    }
}
