package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.ReflectionHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class responsible for holding payload details from String qr code.
 */
public class QrCodeData implements Serializable {
    // Counters stepped by every accessor; their parity drives the opaque branches below.
    private static int flowState;
    /**
     * Both counters are static, so every instance and thread shares them, and each getter's
     * outcome depends on the calls made before it. Serialization does not write them. Every write
     * is (value + constant) % 128 from non-negative values, so they stay in 0..127, and % 128
     * keeps parity.
     */
    private static int flowCounter = 1;
    private String payloadFormatIndicator;
    private String pointOfInitiation;
    private String primaryId;
    private String merchantCategoryCode;
    private String currencyCode;
    private String convenienceFeeAmount;
    private String convenienceFeePercentage;
    private String countryCode;
    private String merchantName;
    private String cityName;
    private String postalCode;
    private String merchantChannel;
    private String primaryIdLength;
    private String npciid1;
    private String discover1;
    private String amex1;
    private String consumerId;
    private String npciid2;
    private String discover2;
    private String amex2;
    private String merchantTaxId;
    private String referenceId;
    private String purpose;
    private String aliasId;
    private String addDataNpci1;
    private String mobileNumber;
    private String addDataNpci2;
    private String addDataMasterCard1;
    private String addDataMasterCard2;
    private String billId;
    private String additionalConsumerDataRequest;
    private String loyaltyNumber;
    private String masterCardPan1;
    private HashMap<String, String> merchantInformationLanguageTemplate;
    private HashMap<String, String> additionalDataFieldTemplate;
    private String masterCardPan2;
    private String crc;
    private String rawTlv;
    private String jcb1;
    private String jcb2;
    private String secondaryId;

    /**
     * This returns the field only when flowCounter is odd. With flowCounter 1, 1 + 57 = 58 is
     * even, so flowState ends at 90 and the field is returned. An even counter makes throw null
     * raise NullPointerException.
     */
    @Deprecated
    public String getAddDataMasterCard1() {
        int i = flowCounter;
        int i1 = i + 57;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.addDataMasterCard1;
            i += 89;
            flowState = i % 128;
            if (i % 2 != 0) {
                // This never runs: getting here needs an odd flowCounter, which makes i + 89 even.
                int i2 = 44 / 0;
            }
            return str;
        }
        throw null;
    }

    @Deprecated
    public String getAddDataMasterCard2() {
        // There is no parity check, so this always returns the field and only steps both counters.
        flowCounter = (flowState + 27) % 128;
        String str = this.addDataMasterCard2;
        flowState = (flowCounter + 33) % 128;
        return str;
    }

    @Deprecated
    public String getAddDataNpci1() {
        int i = flowCounter + 75;
        flowState = i % 128;
        if (i % 2 == 0) {
            String str = this.addDataNpci1;
            flowCounter = (flowState + 61) % 128;
            return str;
        }
        throw null;
    }

    @Deprecated
    public String getAddDataNpci2() {
        int i = flowCounter;
        int i1 = i + 91;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.addDataNpci2;
            i += 39;
            flowState = i % 128;
            if (i % 2 != 0) {
                int i2 = 35 / 0;
            }
            return str;
        }
        throw null;
    }

    /**
     * Both writes start from the same flowState, so only the second one survives. For example,
     * flowState 0 leaves flowCounter at 91.
     */
    public String getAdditionalConsumerDataRequest() {
        int i = flowState;
        flowCounter = (i + 21) % 128;
        String str = this.additionalConsumerDataRequest;
        flowCounter = (i + 91) % 128;
        return str;
    }

    public HashMap<String, String> getAdditionalDataFieldTemplate() {
        int i = flowCounter + 79;
        flowState = i % 128;
        if (i % 2 == 0) {
            HashMap<String, String> hashMap = this.additionalDataFieldTemplate;
            flowCounter = (flowState + 45) % 128;
            return hashMap;
        }
        throw null;
    }

    public String getAliasId() {
        flowCounter = (flowState + 27) % 128;
        String str = this.aliasId;
        flowState = (flowCounter + 17) % 128;
        return str;
    }

    /**
     * This returns the field only when flowState is even; an odd flowState throws
     * NullPointerException.
     */
    public String getAmex1() {
        int i = flowState + 53;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            return this.amex1;
        }
        throw null;
    }

    public String getAmex2() {
        flowState = (flowCounter + 15) % 128;
        String str = this.amex2;
        flowCounter = (flowState + 53) % 128;
        return str;
    }

    public String getBillId() {
        flowState = (flowCounter + 73) % 128;
        String str = this.billId;
        int i = flowState + 123;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            return str;
        }
        throw null;
    }

    /**
     * For an odd flowCounter both sums, + 85 and + 89, are even, so the field is returned; an even
     * counter throws at the outer throw null.
     */
    public String getCityName() {
        int i = flowCounter;
        int i1 = i + 85;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.cityName;
            i += 89;
            flowState = i % 128;
            if (i % 2 == 0) {
                return str;
            }
            throw null;
        }
        throw null;
    }

    public String getConsumerId() {
        int i = flowCounter;
        flowState = (i + 121) % 128;
        String str = this.consumerId;
        flowState = (i + 67) % 128;
        return str;
    }

    public String getConvenienceFeeAmount() {
        flowState = (flowCounter + 45) % 128;
        String str = this.convenienceFeeAmount;
        flowCounter = (flowState + 87) % 128;
        return str;
    }

    public String getConvenienceFeePercentage() {
        int i = flowState;
        int i1 = i + 75;
        flowCounter = i1 % 128;
        if (i1 % 2 != 0) {
            String str = this.convenienceFeePercentage;
            i += 121;
            flowCounter = i % 128;
            if (i % 2 != 0) {
                return str;
            }
            int i2 = 8 / 0;
            return str;
        }
        throw null;
    }

    public String getCountryCode() {
        int i = flowState;
        flowCounter = (i + 53) % 128;
        String str = this.countryCode;
        int i1 = i + 115;
        flowCounter = i1 % 128;
        if (i1 % 2 != 0) {
            return str;
        }
        throw null;
    }

    public String getCrc() {
        flowCounter = (flowState + 43) % 128;
        String str = this.crc;
        int i = flowCounter + 61;
        flowState = i % 128;
        if (i % 2 == 0) {
            return str;
        }
        throw null;
    }

    public String getCurrencyCode() {
        int i = flowCounter;
        int i1 = i + 37;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.currencyCode;
            flowState = (i + 23) % 128;
            return str;
        }
        throw null;
    }

    public String getDiscover1() {
        int i = flowCounter + 45;
        flowState = i % 128;
        if (i % 2 == 0) {
            return this.discover1;
        }
        throw null;
    }

    public String getDiscover2() {
        int i = flowCounter;
        flowState = (i + 59) % 128;
        String str = this.discover2;
        int i1 = i + 113;
        flowState = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 51 / 0;
        }
        return str;
    }

    public String getJcb1() {
        int i = flowState + 121;
        flowCounter = i % 128;
        String str = this.jcb1;
        // The field is read before the check, but an odd flowState makes 121 + flowState even, and
        // the division throws ArithmeticException.
        if (i % 2 == 0) {
            int i1 = 37 / 0;
        }
        return str;
    }

    /**
     * Both checks test the same sum, flowCounter + 89, so an odd flowCounter passes both and an
     * even one fails at the first.
     */
    public String getJcb2() {
        int i = flowCounter;
        int i1 = i + 89;
        flowState = i1 % 128;
        String str = this.jcb2;
        if (i1 % 2 != 0) {
            int i2 = 63 / 0;
        }
        i += 89;
        flowState = i % 128;
        if (i % 2 != 0) {
            int i2 = 58 / 0;
        }
        return str;
    }

    public String getLoyaltyNumber() {
        int i = flowCounter + 107;
        flowState = i % 128;
        String str = this.loyaltyNumber;
        if (i % 2 != 0) {
            int i1 = 69 / 0;
        }
        return str;
    }

    public String getMasterCardPan1() {
        int i = flowCounter + 79;
        flowState = i % 128;
        if (i % 2 == 0) {
            return this.masterCardPan1;
        }
        throw null;
    }

    public String getMasterCardPan2() {
        int i = flowCounter;
        flowState = (i + 43) % 128;
        String str = this.masterCardPan2;
        flowState = (i + 109) % 128;
        return str;
    }

    public String getMerchantCategoryCode() {
        int i = flowState;
        flowCounter = (i + 79) % 128;
        String str = this.merchantCategoryCode;
        int i1 = i + 1;
        flowCounter = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 97 / 0;
        }
        return str;
    }

    /**
     * This needs an even flowState. The odd sum then keeps i1 odd, and i1 + 11 is even, so the
     * field is always returned.
     */
    public String getMerchantChannel() {
        int i = flowState + 67;
        int i1 = i % 128;
        flowCounter = i1;
        String str = this.merchantChannel;
        if (i % 2 == 0) {
            int i2 = 39 / 0;
        }
        i1 += 11;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            return str;
        }
        throw null;
    }

    /**
     * This returns the stored map itself and makes no copy, so changes made by callers show in
     * this object. An odd flowState throws ArithmeticException.
     */
    public HashMap<String, String> getMerchantInformationLanguageTemplate() {
        int i = flowState + 51;
        flowCounter = i % 128;
        HashMap<String, String> hashMap = this.merchantInformationLanguageTemplate;
        if (i % 2 == 0) {
            int i1 = 51 / 0;
        }
        return hashMap;
    }

    public String getMerchantName() {
        int i = flowCounter;
        int i1 = i + 123;
        flowState = i1 % 128;
        String str = this.merchantName;
        if (i1 % 2 != 0) {
            int i2 = 9 / 0;
        }
        flowState = (i + 7) % 128;
        return str;
    }

    public String getMerchantTaxId() {
        flowState = (flowCounter + 69) % 128;
        String str = this.merchantTaxId;
        flowCounter = (flowState + 67) % 128;
        return str;
    }

    public String getMobileNumber() {
        int i = flowState + 83;
        int i1 = i % 128;
        flowCounter = i1;
        String str = this.mobileNumber;
        if (i % 2 == 0) {
            int i2 = 40 / 0;
        }
        flowState = (i1 + 101) % 128;
        return str;
    }

    public String getNpciid1() {
        flowState = (flowCounter + 63) % 128;
        String str = this.npciid1;
        flowCounter = (flowState + 103) % 128;
        return str;
    }

    public String getNpciid2() {
        flowState = (flowCounter + 31) % 128;
        String str = this.npciid2;
        flowCounter = (flowState + 101) % 128;
        return str;
    }

    /**
     * This needs an even flowState. For example, 0 + 35 = 35 sets flowCounter 35, then 35 + 89 =
     * 124 is even, so the field is returned.
     */
    public String getPayloadFormatIndicator() {
        int i = flowState + 35;
        int i1 = i % 128;
        flowCounter = i1;
        if (i % 2 != 0) {
            String str = this.payloadFormatIndicator;
            i1 += 89;
            flowState = i1 % 128;
            if (i1 % 2 == 0) {
                return str;
            }
            throw null;
        }
        throw null;
    }

    public String getPointOfInitiation() {
        int i = flowCounter + 5;
        flowState = i % 128;
        if (i % 2 == 0) {
            return this.pointOfInitiation;
        }
        throw null;
    }

    public String getPostalCode() {
        flowCounter = (flowState + 41) % 128;
        String str = this.postalCode;
        flowState = (flowCounter + 93) % 128;
        return str;
    }

    public String getPrimaryId() {
        int i = flowCounter;
        int i1 = i + 59;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.primaryId;
            i += 61;
            flowState = i % 128;
            if (i % 2 == 0) {
                return str;
            }
            throw null;
        }
        throw null;
    }

    /**
     * This returns the field only when flowState is even.
     */
    public String getPrimaryIdLength() {
        int i = flowState + 49;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            return this.primaryIdLength;
        }
        throw null;
    }

    /**
     * Returns the length encoded in a two-character primary id, or -1 if the primary id does not carry one.
     */
    public int getPrimaryIdMandatoryLength() {
        try {
            String pattern = decodeString(13, '\ua9db', 3).intern();
            String primaryId = this.primaryId;
            // A null primary id, or one that is not exactly two characters, gives -1 without
            // touching the counters.
            if (primaryId != null && primaryId.length() == 2) {
                flowCounter = (flowState + 67) % 128;
                if (this.primaryId.matches(pattern)) {
                    flowState = (flowCounter + 21) % 128;
                    // A two-character id that matches the pattern but does not start with '?' also
                    // gives -1.
                    if (this.primaryId.charAt(0) == '?') {
                        flowState = (flowCounter + 39) % 128;
                        int intValue;
                        char charAt = this.primaryId.charAt(1);
                        try {
                            Object[] args = {charAt};
                            // The second character goes to a method found by reflection, and its
                            // Integer result is unboxed, so a null result would raise
                            // NullPointerException here.
                            intValue = (Integer) ((Class<?>) ReflectionHelper.resolveClass('\u7ff8', 48, 16))
                                    .getMethod("\u02ce", char.class)
                                    .invoke(null, args);
                        } catch (Throwable e) {
                            // Reflective invoke wraps exceptions thrown by the target, so the
                            // cause is rethrown when present and callers see the target's own
                            // exception.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int i = flowState + 39;
                        flowCounter = i % 128;
                        // The decoded length is returned only when flowState + 39 is odd;
                        // otherwise 49 / 0 throws ArithmeticException.
                        if (i % 2 == 0) {
                            int i1 = 49 / 0;
                        }
                        return intValue;
                    }
                }
            }
            return -1;
        } catch (Throwable undeclared$) {
            // Every Throwable from above, including a rethrown cause, passes through rethrow$, and
            // its result is thrown; the method declares no checked exceptions.
            throw rethrow$(undeclared$);
        }
    }

    public String getPurpose() {
        flowCounter = (flowState + 53) % 128;
        String str = this.purpose;
        int i = flowCounter + 117;
        flowState = i % 128;
        if (i % 2 == 0) {
            return str;
        }
        throw null;
    }

    public String getRawTlv() {
        int i = flowCounter;
        int i1 = i + 109;
        flowState = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.rawTlv;
            i += 21;
            flowState = i % 128;
            if (i % 2 != 0) {
                int i2 = 87 / 0;
            }
            return str;
        }
        throw null;
    }

    public String getReferenceId() {
        int i = flowState;
        flowCounter = (i + 97) % 128;
        String str = this.referenceId;
        flowCounter = (i + 113) % 128;
        return str;
    }

    public String getSecondaryId() {
        int i = flowState + 51;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            return this.secondaryId;
        }
        throw null;
    }
}
