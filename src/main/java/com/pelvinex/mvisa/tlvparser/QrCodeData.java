package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.ReflectionHelper;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;

import static com.jalnolin.ThrowableUtilsKt.rethrowUnchecked;

/**
 * Holds the values parsed from a QR code's TLV payload: the class constant and static
 * counters and buffers, followed by the instance fields that store the parsed tag values.
 */
public class QrCodeData implements Serializable {

    /**
     * With no declared serialVersionUID, the runtime computes one from the class shape. Adding,
     * removing or retyping a field or method here changes that id, and older serialized instances
     * then fail to read back.
     */
    public static final String MANDATORY_IDENTIFIER = "***";

     /**
      * These static fields are shared by every instance and are skipped by Java serialization, so
      * a serialized QrCodeData never carries their values.
      */
     private static char[] charBuffer;
    /*
     * Values in 0..127 since every sum is reduced % 128, so they never overflow, and since 128 is even
     * the remainder keeps the sum's parity. Rule kept by every accessor: callIndex stays odd and
     * callCounter stays even, starting from 1 and 0. Each one adds an odd constant to one counter
     * and stores the result in the other, so both parities hold again on exit. One that reads
     * callIndex throws only when it is even, and one that reads callCounter throws only when it is
     * odd, so while the rule holds no throw branch runs.
     */
    private static int callCounter = 0;
    private static int callIndex = 1;
    private static long key;

    //Field declarations

    private String payloadFormatIndicator;
    private String tagSixtyTwo15;
    private String tagSixtyTwo16;
    private String tagSixtyTwo17;
    private String tagSixtyTwo18;
    private String tagSixtyTwo19;
    private String tagSixtyTwo20;
    private String tagSixtyTwo21;
    private String tagSixtyTwo22;
    private String crc;
    private String merchantCategoryCode;
    private String countryCode;
    private String merchantName;
    private String cityName;
    private String transactionAmount;
    private String tipAndFeeIndicator;
    private String postalCode;
    private String additionalConsumerDataRequest;

    private String convenienceFeeAmount;
    private String convenienceFeePercentage;
    private String merchantChannel;

    private String mobileNumber;
    private String aliasId;
    private String loyaltyNumber;
    private String terminalId;
    private String merchantTaxId;
    private String mVisaMerchantId;
    private String mVisaMerchantPan;
    private String consumerId;
    private String purpose;
    private String currencyCode;
    private String storeId;

    /**
     * Each map field stays null until it is assigned. HashMap is Serializable, so an assigned map
     * is written out with the instance, entries included.
     */
    private HashMap<String, String> tag80;

    /**
     * This starts false, so an instance counts as well formed until the flag is set.
     */
    private boolean isMalformedTlv;
    private String rawTlv;

    private String addDataMasterCard1;
    private String addDataMasterCard2;
    private String addDataNpci1;
    private String addDataNpci2;
    private String masterCardPan1;
    private String masterCardPan2;
    private HashMap<String, String> merchantInformationLanguageTemplate;
    // The above are discrete member fields, whereas the following hash maps each hold
    // several values keyed by their sub-tag.
    private HashMap<String, String> tag26;
    private HashMap<String, String> tag27;
   	private HashMap<String, String> tag28;
   	private HashMap<String, String> tag29;
   	private HashMap<String, String> tag30;
   	private HashMap<String, String> tag31;
   	private HashMap<String, String> tag32;
   	private HashMap<String, String> tag33;
   	private HashMap<String, String> tag34;
   	private HashMap<String, String> tag35;
   	private HashMap<String, String> tag36;
   	private HashMap<String, String> tag37;
   	private HashMap<String, String> tag38;
   	private HashMap<String, String> tag39;
   	private HashMap<String, String> tag40;
   	private HashMap<String, String> tag41;
   	private HashMap<String, String> tag42;
   	private HashMap<String, String> tag43;
   	private HashMap<String, String> tag44;
   	private HashMap<String, String> tag45;
   	private HashMap<String, String> tag46;
   	private HashMap<String, String> tag47;
   	private HashMap<String, String> tag48;
   	private HashMap<String, String> tag49;
   	private HashMap<String, String> tag50;
   	private HashMap<String, String> tag51;


    private HashMap<String, String> tag81;
    private HashMap<String, String> tag82;
    private HashMap<String, String> tag83;
    private HashMap<String, String> tag84;
    private HashMap<String, String> tag85;
    private HashMap<String, String> tag86;
    private HashMap<String, String> tag87;
    private HashMap<String, String> tag88;
    private HashMap<String, String> tag89;
    private HashMap<String, String> tag90;
    private HashMap<String, String> tag91;
    private HashMap<String, String> tag92;
    private HashMap<String, String> tag93;
    private HashMap<String, String> tag94;
    private HashMap<String, String> tag95;
    private HashMap<String, String> tag96;
    private HashMap<String, String> tag97;
    private HashMap<String, String> tag98;
    private HashMap<String, String> tag99;
 
    private String primaryIdLength;
    private String secondaryId;
    private String secondaryLength;
    private String amex1;
    private String amex2;
    private String discover1;
    private String discover2;
    private String jcb1;
    private String jcb2;
    private String npciid1;
    private String npciid2;
    private String primaryId;
    private String referenceId;
    private String pointOfInitiation;
    private String unionPay1;
    private String unionPay2;
    private String billId;
    private HashMap<String, String> additionalDataFieldTemplate;
    private String tag08;
    private String tag17;
    private String tag18;
    private String tag19;
    private String tag20;
    private String tag21;
    private String tag22;
    private String tag23;
    private String tag24;
    private String tag25;
    private String tag65;
    private String tag66;
    private String tag67;
    private String tag68;
    private String tag69;
    private String tag70;
    private String tag71;
    private String tag72;
    private String tag73;

    private String tag74;
    private String tag75;
    private String tag76;
    private String tag77;
    private String tag78;
    private String tag79;

    /**
     * Both flags start false, so neither id counts as mandatory unless one is set.
     */
    private boolean isSecondaryIdMandatory;
    private boolean isPrimaryIdMandatory;


    static {
        try {
            char[] table = new char[1389];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 1389);
            charBuffer = table;
            key = 5878064502288566724L;
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    private static String decodeString(int length, char salt, int offset){
        int step = callIndex + 121;
        callCounter = step % 128;
        int unused = step % 2;
        char[] decoded = new char[length];
        int index=0;
        while (index < length){
            int loopStep = callIndex + 91;
            callCounter = loopStep % 128;
            if (loopStep % 2 == 0) {
                decoded[index] = (char) (int) (charBuffer[offset + index] ^ index * key ^ salt);
                index++;
                continue;
            }
            decoded[index] = (char) (int) (charBuffer[offset + index] / (index | key) / salt);
            index += 83;
        }
        return new String(decoded);
    }


    /**
     * This returns the field only when callIndex is odd. With callIndex 1, 1 + 57 = 58 is
     * even, so callCounter ends at 90 and the field is returned. An even counter makes throw null
     * raise NullPointerException.
     */
    @Deprecated
    public String getAddDataMasterCard1() {
        int i = callIndex;
        int i1 = i + 57;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.addDataMasterCard1;
            i += 89;
            callCounter = i % 128;
            if (i % 2 != 0) {
                // This never runs: getting here needs an odd callIndex, which makes i + 89 even.
                int i2 = 44 / 0;
            }
            return str;
        }
        throw null;
    }

    @Deprecated
    public String getAddDataMasterCard2() {
        // There is no parity check, so this always returns the field and only steps both counters.
        callIndex = (callCounter + 27) % 128;
        String str = this.addDataMasterCard2;
        callCounter = (callIndex + 33) % 128;
        return str;
    }

    @Deprecated
    public String getAddDataNpci1() {
        int i = callIndex + 75;
        callCounter = i % 128;
        if (i % 2 == 0) {
            String str = this.addDataNpci1;
            callIndex = (callCounter + 61) % 128;
            return str;
        }
        throw null;
    }

    @Deprecated
    public String getAddDataNpci2() {
        int i = callIndex;
        int i1 = i + 91;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.addDataNpci2;
            i += 39;
            callCounter = i % 128;
            if (i % 2 != 0) {
                int i2 = 35 / 0;
            }
            return str;
        }
        throw null;
    }

    /**
     * Both writes start from the same callCounter, so only the second one survives. For example,
     * callCounter 0 leaves callIndex at 91.
     */
    public String getAdditionalConsumerDataRequest() {
        int i = callCounter;
        callIndex = (i + 21) % 128;
        String str = this.additionalConsumerDataRequest;
        callIndex = (i + 91) % 128;
        return str;
    }

    public HashMap<String, String> getAdditionalDataFieldTemplate() {
        int i = callIndex + 79;
        callCounter = i % 128;
        if (i % 2 == 0) {
            HashMap<String, String> hashMap = this.additionalDataFieldTemplate;
            callIndex = (callCounter + 45) % 128;
            return hashMap;
        }
        throw null;
    }

    public String getAliasId() {
        callIndex = (callCounter + 27) % 128;
        String str = this.aliasId;
        callCounter = (callIndex + 17) % 128;
        return str;
    }

    /**
     * This returns the field only when callCounter is even; an odd callCounter throws
     * NullPointerException.
     */
    public String getAmex1() {
        int i = callCounter + 53;
        callIndex = i % 128;
        if (i % 2 != 0) {
            return this.amex1;
        }
        throw null;
    }

    public String getAmex2() {
        callCounter = (callIndex + 15) % 128;
        String str = this.amex2;
        callIndex = (callCounter + 53) % 128;
        return str;
    }

    public String getBillId() {
        callCounter = (callIndex + 73) % 128;
        String str = this.billId;
        int i = callCounter + 123;
        callIndex = i % 128;
        if (i % 2 != 0) {
            return str;
        }
        throw null;
    }

    /**
     * For an odd callIndex both sums, + 85 and + 89, are even, so the field is returned; an even
     * counter throws at the outer throw null.
     */
    public String getCityName() {
        int i = callIndex;
        int i1 = i + 85;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.cityName;
            i += 89;
            callCounter = i % 128;
            if (i % 2 == 0) {
                return str;
            }
            throw null;
        }
        throw null;
    }

    public String getConsumerId() {
        int i = callIndex;
        callCounter = (i + 121) % 128;
        String str = this.consumerId;
        callCounter = (i + 67) % 128;
        return str;
    }

    public String getConvenienceFeeAmount() {
        callCounter = (callIndex + 45) % 128;
        String str = this.convenienceFeeAmount;
        callIndex = (callCounter + 87) % 128;
        return str;
    }

    public String getConvenienceFeePercentage() {
        int i = callCounter;
        int i1 = i + 75;
        callIndex = i1 % 128;
        if (i1 % 2 != 0) {
            String str = this.convenienceFeePercentage;
            i += 121;
            callIndex = i % 128;
            if (i % 2 != 0) {
                return str;
            }
            int i2 = 8 / 0;
            return str;
        }
        throw null;
    }

    public String getCountryCode() {
        int i = callCounter;
        callIndex = (i + 53) % 128;
        String str = this.countryCode;
        int i1 = i + 115;
        callIndex = i1 % 128;
        if (i1 % 2 != 0) {
            return str;
        }
        throw null;
    }

    public String getCrc() {
        callIndex = (callCounter + 43) % 128;
        String str = this.crc;
        int i = callIndex + 61;
        callCounter = i % 128;
        if (i % 2 == 0) {
            return str;
        }
        throw null;
    }

    public String getCurrencyCode() {
        int i = callIndex;
        int i1 = i + 37;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.currencyCode;
            callCounter = (i + 23) % 128;
            return str;
        }
        throw null;
    }

    public String getDiscover1() {
        int i = callIndex + 45;
        callCounter = i % 128;
        if (i % 2 == 0) {
            return this.discover1;
        }
        throw null;
    }

    public String getDiscover2() {
        int i = callIndex;
        callCounter = (i + 59) % 128;
        String str = this.discover2;
        int i1 = i + 113;
        callCounter = i1 % 128;
        if (i1 % 2 != 0) {
            int i2 = 51 / 0;
        }
        return str;
    }

    public String getJcb1() {
        int i = callCounter + 121;
        callIndex = i % 128;
        String str = this.jcb1;
        // The field is read before the check, but an odd callCounter makes 121 + callCounter even, and
        // the division throws ArithmeticException.
        if (i % 2 == 0) {
            int i1 = 37 / 0;
        }
        return str;
    }

    /**
     * Both checks test the same sum, callIndex + 89, so an odd callIndex passes both and an
     * even one fails at the first.
     */
    public String getJcb2() {
        int i = callIndex;
        int i1 = i + 89;
        callCounter = i1 % 128;
        String str = this.jcb2;
        if (i1 % 2 != 0) {
            int i2 = 63 / 0;
        }
        i += 89;
        callCounter = i % 128;
        if (i % 2 != 0) {
            int i2 = 58 / 0;
        }
        return str;
    }

    public String getLoyaltyNumber() {
        int i = callIndex + 107;
        callCounter = i % 128;
        String str = this.loyaltyNumber;
        if (i % 2 != 0) {
            int i1 = 69 / 0;
        }
        return str;
    }

    public String getMasterCardPan1() {
        int i = callIndex + 79;
        callCounter = i % 128;
        if (i % 2 == 0) {
            return this.masterCardPan1;
        }
        throw null;
    }

    public String getMasterCardPan2() {
        int i = callIndex;
        callCounter = (i + 43) % 128;
        String str = this.masterCardPan2;
        callCounter = (i + 109) % 128;
        return str;
    }

    public String getMerchantCategoryCode() {
        int i = callCounter;
        callIndex = (i + 79) % 128;
        String str = this.merchantCategoryCode;
        int i1 = i + 1;
        callIndex = i1 % 128;
        if (i1 % 2 == 0) {
            int i2 = 97 / 0;
        }
        return str;
    }

    /**
     * This needs an even callCounter. The odd sum then keeps i1 odd, and i1 + 11 is even, so the
     * field is always returned.
     */
    public String getMerchantChannel() {
        int i = callCounter + 67;
        int i1 = i % 128;
        callIndex = i1;
        String str = this.merchantChannel;
        if (i % 2 == 0) {
            int i2 = 39 / 0;
        }
        i1 += 11;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            return str;
        }
        throw null;
    }

    /**
     * This returns the stored map itself and makes no copy, so changes made by callers show in
     * this object. An odd callCounter throws ArithmeticException.
     */
    public HashMap<String, String> getMerchantInformationLanguageTemplate() {
        int i = callCounter + 51;
        callIndex = i % 128;
        HashMap<String, String> hashMap = this.merchantInformationLanguageTemplate;
        if (i % 2 == 0) {
            int i1 = 51 / 0;
        }
        return hashMap;
    }

    public String getMerchantName() {
        int i = callIndex;
        int i1 = i + 123;
        callCounter = i1 % 128;
        String str = this.merchantName;
        if (i1 % 2 != 0) {
            int i2 = 9 / 0;
        }
        callCounter = (i + 7) % 128;
        return str;
    }

    public String getMerchantTaxId() {
        callCounter = (callIndex + 69) % 128;
        String str = this.merchantTaxId;
        callIndex = (callCounter + 67) % 128;
        return str;
    }

    public String getMobileNumber() {
        int i = callCounter + 83;
        int i1 = i % 128;
        callIndex = i1;
        String str = this.mobileNumber;
        if (i % 2 == 0) {
            int i2 = 40 / 0;
        }
        callCounter = (i1 + 101) % 128;
        return str;
    }

    public String getNpciid1() {
        callCounter = (callIndex + 63) % 128;
        String str = this.npciid1;
        callIndex = (callCounter + 103) % 128;
        return str;
    }

    public String getNpciid2() {
        callCounter = (callIndex + 31) % 128;
        String str = this.npciid2;
        callIndex = (callCounter + 101) % 128;
        return str;
    }

    /**
     * This needs an even callCounter. For example, 0 + 35 = 35 sets callIndex 35, then 35 + 89 =
     * 124 is even, so the field is returned.
     */
    public String getPayloadFormatIndicator() {
        int i = callCounter + 35;
        int i1 = i % 128;
        callIndex = i1;
        if (i % 2 != 0) {
            String str = this.payloadFormatIndicator;
            i1 += 89;
            callCounter = i1 % 128;
            if (i1 % 2 == 0) {
                return str;
            }
            throw null;
        }
        throw null;
    }

    public String getPointOfInitiation() {
        int i = callIndex + 5;
        callCounter = i % 128;
        if (i % 2 == 0) {
            return this.pointOfInitiation;
        }
        throw null;
    }

    public String getPostalCode() {
        callIndex = (callCounter + 41) % 128;
        String str = this.postalCode;
        callCounter = (callIndex + 93) % 128;
        return str;
    }

    public String getPrimaryId() {
        int i = callIndex;
        int i1 = i + 59;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.primaryId;
            i += 61;
            callCounter = i % 128;
            if (i % 2 == 0) {
                return str;
            }
            throw null;
        }
        throw null;
    }

    /**
     * This returns the field only when callCounter is even.
     */
    public String getPrimaryIdLength() {
        int i = callCounter + 49;
        callIndex = i % 128;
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
                callIndex = (callCounter + 67) % 128;
                if (this.primaryId.matches(pattern)) {
                    callCounter = (callIndex + 21) % 128;
                    // A two-character id that matches the pattern but does not start with '?' also
                    // gives -1.
                    if (this.primaryId.charAt(0) == '?') {
                        callCounter = (callIndex + 39) % 128;
                        int intValue;
                        char charAt = this.primaryId.charAt(1);
                        try {
                            Object[] args = {charAt};
                            // The second character goes to a method found by reflection, and its
                            // Integer result is unboxed, so a null result would raise
                            // NullPointerException here.
                            intValue = (Integer) ((Class<?>) ReflectionHelper.loadClass('\u7ff8', 48, 16))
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
                        int i = callCounter + 39;
                        callIndex = i % 128;
                        // The decoded length is returned only when callCounter + 39 is odd;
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
            // Every Throwable from above, including a rethrown cause, passes through rethrowUnchecked, and
            // its result is thrown; the method declares no checked exceptions.
            throw rethrowUnchecked(undeclared$);
        }
    }

    public String getPurpose() {
        callIndex = (callCounter + 53) % 128;
        String str = this.purpose;
        int i = callIndex + 117;
        callCounter = i % 128;
        if (i % 2 == 0) {
            return str;
        }
        throw null;
    }

    public String getRawTlv() {
        int i = callIndex;
        int i1 = i + 109;
        callCounter = i1 % 128;
        if (i1 % 2 == 0) {
            String str = this.rawTlv;
            i += 21;
            callCounter = i % 128;
            if (i % 2 != 0) {
                int i2 = 87 / 0;
            }
            return str;
        }
        throw null;
    }

    public String getReferenceId() {
        int i = callCounter;
        callIndex = (i + 97) % 128;
        String str = this.referenceId;
        callIndex = (i + 113) % 128;
        return str;
    }

    public String getSecondaryId() {
        int i = callCounter + 51;
        callIndex = i % 128;
        if (i % 2 != 0) {
            return this.secondaryId;
        }
        throw null;
    }







    /**
     * Returns the value derived from the second character of the secondary id
     * when it is two characters long, matches the expected pattern and starts
     * with '?'; otherwise -1.
     */

    public int getSecondaryIdMandatoryLength() {
        try {
            // Example: with the initial callIndex of 1, step is 106 and callCounter becomes 106.
            int step = callIndex + 105;
            callCounter = step % 128;
            int parity = step % 2;
            // The decoded string serves as the regular expression for String.matches on the
            // secondary id.
            String pattern = decodeString(13, '\ua9db', 3).intern();
            String secondaryId = this.secondaryId;
            if (secondaryId != null && secondaryId.length() == 2) {
                int checkStep = callCounter + 11;
                callIndex = checkStep % 128;
                int checkParity = checkStep % 2;
                // A value comes back only when the id matches the pattern and its first character
                // is '?'. Null ids, ids of other lengths and non-matching two-character ids all
                // yield -1.
                if (this.secondaryId.matches(pattern) && this.secondaryId.charAt(0) == '?') {
                    int lengthStep = callCounter + 83;
                    callIndex = lengthStep % 128;
                    int secondaryLen;
                    // Both branches pass charAt(1) to the same reflective method, so the parity of
                    // lengthStep never changes the result.
                    if (lengthStep % 2 != 0) {
                        char c = this.secondaryId.charAt(1);
                        try {
                            Object[] args = {c};
                            secondaryLen = (Integer) ((Class) ReflectionHelper.loadClass('\u7ff8', 48, 16))
                                    .getMethod("\u02ce", char.class).invoke(null, args);
                        } catch (Throwable e) {
                            // Reflection wraps exceptions thrown by the target method, so the
                            // cause is rethrown to give callers the original exception. e itself
                            // is rethrown when it has no cause.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } else {
                        char c = this.secondaryId.charAt(1);
                        try {
                            Object[] args = {c};
                            secondaryLen = (Integer) ((Class) ReflectionHelper.loadClass('\u7ff8', 48, 16))
                                    .getMethod("\u02ce", char.class).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    int returnStep = callIndex + 27;
                    callCounter = returnStep % 128;
                    int returnParity = returnStep % 2;
                    return secondaryLen;
                }
            }
            return -1;
        } catch (Throwable undeclared) {
            // Everything thrown in the body is passed to rethrowUnchecked and what it returns is
            // thrown, which is why the method declares no throws clause.
            throw rethrowUnchecked(undeclared);
        }
    }







    /**
     * Returns Secondary Length
     */
    public String getSecondaryLength()
    {
        int base = callIndex;
        int step = base + 53;
        callCounter = step % 128;
        // Returns only when callIndex is odd; otherwise throws NullPointerException. Example: with
        // callIndex 1, step is 54, the field is returned and callCounter becomes 30.
        if (step % 2 == 0) {
            String secondaryLength = this.secondaryLength;
            base += 29;
            callCounter = base % 128;
            int parity = base % 2;
            return secondaryLength;
        }
        throw new NullPointerException();
    }

    /**
     * Gets Store Id
     */
    public String getStoreId()
    {
        // Always returns storeId. The second write to callIndex replaces the first.
        int base = callCounter;
        int step = base + 55;
        callIndex = step % 128;
        int parity = step % 2;
        String storeId = this.storeId;
        int nextStep = base + 15;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return storeId;
    }
    /**
     * Gets Tags
     *  08,17,18,19,20,21,22,23,24,25,65,66,67,68,69,70,71,72,73,74,75,76,77
     */

    public String getTag08()
    {
        int base = callCounter;
        int step = base + 125;
        callIndex = step % 128;
        int parity = step % 2;
        String tag08 = this.tag08;
        int nextStep = base + 97;
        callIndex = nextStep % 128;
        // Returns only when callCounter is even, because 97 is odd; otherwise throws
        // ArithmeticException. Example: callCounter 0 gives 97, so the value is returned and
        // callIndex becomes 97.
        if (!(nextStep % 2 == 0))
            return tag08;
        else
            throw new ArithmeticException("/ by zero");
    }

    public String getTag17()
    {
        int step = callCounter + 85;
        int next = step % 128;
        callIndex = next;
        // Returns only when callCounter is even; otherwise throws NullPointerException.
        if (!(step % 2 == 0)) {
            String tag17 = this.tag17;
            next += 87;
            callCounter = next % 128;
            int parity = next % 2;
            return tag17;
        }
        else
            throw new NullPointerException();
    }

    public String getTag18()
    {
        int step = callIndex + 25;
        int next = callCounter = step % 128;
        int parity = step % 2;
        String tag18 = this.tag18;
        int nextStep = next + 119;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag18;
    }
    public String getTag19()
    {
        int base = callCounter;
        int step = base + 31;
        callIndex = step % 128;
        // 31 and 41 are both odd, so the two sums always share parity. The value is returned when
        // callCounter is even, and the ArithmeticException branch is never reached.
        if (!(step % 2 == 0)) {
            String tag19 = this.tag19;
            base += 41;
            callIndex = base % 128;
            if (!(base % 2 == 0))
                return tag19;
            else
                throw new ArithmeticException("/ by zero");
        }
        else
            throw new NullPointerException();
    }

    public String getTag20()
    {
        int step = callCounter + 91;
        callIndex = step % 128;
        // Returns only when callCounter is even. Example: callCounter 0 gives 91, so tag20 is
        // returned and callIndex becomes 91.
        if (!(step % 2 == 0))
            return tag20;
        else
            throw new NullPointerException();
    }
    public String getTag21()
    {
        int step = callCounter + 23;
        callIndex = step % 128;
        // Returns only when callCounter is even.
        if (!(step % 2 == 0))
            return tag21;
        else
            throw new NullPointerException();
    }


    public String getTag22()
    {
        int base = callCounter;
        int step = base + 103;
        callIndex = step % 128;
        // 103 and 13 are both odd, so, as in getTag19, the value is returned exactly when
        // callCounter is even.
        if (!(step % 2 == 0)) {
            String tag22 = this.tag22;
            base += 13;
            callIndex = base % 128;
            if (!(base % 2 == 0))
                return tag22;
            else
                throw new ArithmeticException("/ by zero");
        }
        else
            throw new NullPointerException();
    }

    public String getTag23()
    {
        int step = callCounter + 83;
        int next = callIndex = step % 128;
        int parity = step % 2;
        String tag23 = this.tag23;
        int nextStep = next + 71;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag23;
    }
    public String getTag24()
    {
        int step = callIndex + 3;
        callCounter = step % 128;
        // Returns only when callIndex is odd; an even callIndex throws NullPointerException.
        if (step % 2 == 0){} else {
            throw new NullPointerException();
        }
        return tag24;
    }



    public String getTag25()
    {
        int base = callCounter;
        int step = base + 71;
        callIndex = step % 128;
        int parity = step % 2;
        String tag25 = this.tag25;
        int nextStep = base + 125;
        callIndex = nextStep % 128;
        // Returns only when callCounter is even; otherwise throws ArithmeticException.
        if (!(nextStep % 2 == 0))
            return tag25;
        else
            throw new ArithmeticException("/ by zero");
    }
    public HashMap<String,String> getTag26()
    {
        int step = callCounter + 23;
        int next = step % 128;
        callIndex = next;
        // Returns only when callCounter is even.
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        HashMap<String,String> tag26 = this.tag26;
        next += 99;
        callCounter = next % 128;
        int parity = next % 2;
        return tag26;
    }

    public HashMap<String,String> getTag27()
    {
        int step = callCounter + 117;
        int next = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag27 = this.tag27;
        int nextStep = next + 11;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag27;
    }
    public HashMap<String,String> getTag28()
    {
        int base = callCounter;
        int step = base + 53;
        callIndex = step % 128;
        // Returns only when callCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else {
            HashMap<String,String> tag28 = this.tag28;
            base += 35;
            callIndex = base % 128;
            int parity = base % 2;
            return tag28;
        }

    }

    public HashMap<String,String> getTag29()
    {
        // Always returns the map. The second write to callCounter replaces the first.
        int base = callIndex;
        int step = base + 107;
        callCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag29 = this.tag29;
        int nextStep = base + 1;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag29;
    }
    public HashMap<String,String> getTag30()
    {
        int step = callIndex + 35;
        int next = callCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag30 = this.tag30;
        int nextStep = next + 77;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag30;
    }
    public HashMap<String,String> getTag31()
    {
        int step = callIndex + 57;
        int next = callCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag31 = this.tag31;
        int nextStep = next + 81;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag31;
    }
    public HashMap<String,String> getTag32()
    {
        int base = callIndex;
        int step = base + 3;
        callCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag32 = this.tag32;
        int nextStep = base + 117;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag32;
    }
    public HashMap<String,String> getTag33()
    {
        int step = callIndex + 117;
        callCounter = step % 128;
        // Returns only when callIndex is odd. Example: after getTag20 leaves callIndex at 91, the
        // sum is 208, tag33 is returned and callCounter becomes 80.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else return tag33;
    }

    public HashMap<String,String> getTag34()
    {
        int base = callIndex;
        int step = base + 25;
        callCounter = step % 128;
        // Returns only when callIndex is odd.
        if (step % 2 == 0) {
            HashMap<String,String> tag34 = this.tag34;
            base += 7;
            callCounter = base % 128;
            int parity = base % 2;
            return tag34;
        }
        else
            throw new NullPointerException();
    }

    public HashMap<String,String> getTag35()
    {
        int step = callCounter + 57;
        int next = step % 128;
        callIndex = next;
        HashMap<String,String> tag35;
        // An even callCounter throws ArithmeticException. Otherwise next is odd, next + 61 is even
        // and the map is returned, so the NullPointerException branch is never reached.
        if (step % 2 == 0)
        {
            tag35 = this.tag35;
            throw new ArithmeticException("/ by zero");
        }
        else
            tag35 = this.tag35;
        next += 61;
        callCounter = next % 128;
        if (!(next % 2 == 0))
            throw new NullPointerException();
        else
            return tag35;
    }
    public HashMap<String,String> getTag36()
    {
        int base = callCounter;
        int step = base + 79;
        callIndex = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag36 = this.tag36;
        int nextStep = base + 5;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag36;
    }

    public HashMap<String,String> getTag37()
    {
        int base = callCounter;
        int step = base + 19;
        callIndex = step % 128;
        HashMap<String,String> tag37;
        // Returns only when callCounter is even; otherwise throws ArithmeticException.
        if (!(step % 2 == 0)) {
            tag37 = this.tag37;
        }
        else {
            tag37 = this.tag37;
            throw new ArithmeticException("/ by zero");
        }
        base += 29;
        callIndex = base % 128;
        int parity = base % 2;
        return tag37;
    }
    public HashMap<String,String> getTag38()
    {
        int base = callIndex;
        int step = base + 9;
        callCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag38 = this.tag38;
        int nextStep = base + 15;
        callCounter = nextStep % 128;
        // callIndex + 15 is odd exactly when callIndex is even, and that case throws.
        if (!(nextStep % 2 == 0))
            throw new NullPointerException();
        return tag38;
    }

    public HashMap<String,String> getTag39()
    {
        int step = callCounter + 109;
        callIndex = step % 128;
        // Returns only when callCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else
            return tag39;
    }
    public HashMap<String,String> getTag40()
    {
        int step = callIndex + 55;
        int next = step % 128;
        callCounter = next;
        // Returns only when callIndex is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else { HashMap<String,String> tag40 = this.tag40;
            next += 13;
            callIndex = next % 128;
            int parity = next % 2; return tag40;
        }

    }
    public HashMap<String,String> getTag41()
    {
        int step = callIndex + 125;
        int next = step % 128;
        callCounter = next;
        // Returns only when callIndex is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else { HashMap<String,String> tag41 = this.tag41;
            next += 43;
            callIndex = next % 128;
            int parity = next % 2; return tag41; }

    }

    public HashMap<String,String> getTag42()
    {
        int step = callIndex + 1;
        int next = step % 128;
        callCounter = next;
        // Returns only when callIndex is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else { HashMap<String,String> tag42 = this.tag42;
            next += 113;
            callIndex = next % 128;
            int parity = next % 2; return tag42; }

    }
    public HashMap<String,String> getTag43()
    {
        int step = callIndex + 71;
        int next = callCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag43 = this.tag43;
        int nextStep = next + 15;
        callIndex = nextStep % 128;
        // next + 15 equals callIndex + 86 before the modulo, so this returns only when callIndex is
        // odd.
        if (!(nextStep % 2 == 0) )
            return tag43;
        else
            throw new NullPointerException();
    }

    public HashMap<String,String> getTag44()
    {
        int step = callCounter + 41;
        callIndex = step % 128;
        // Returns only when callCounter is even.
        if (!(step % 2 == 0) )
            return tag44;
        else
            throw new NullPointerException();

    }
    public HashMap<String,String> getTag45()
    {
        int step = callIndex + 21;
        callCounter = step % 128;
        // Returns only when callIndex is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else
            return tag45;

    }
    public HashMap<String,String> getTag46()
    {
        int step = callCounter + 21;
        int next = step % 128;
        callIndex = next;
        // Returns only when callCounter is even.
        if (!(step % 2 == 0)){
            HashMap<String,String> tag46 = this.tag46;
            next += 119;
            callCounter = next % 128;

            int parity = next % 2; return tag46;
        }
        else
            throw new NullPointerException();
    }
    public HashMap<String,String> getTag47()
    {
        int base = callCounter;
        int step = base + 79;
        callIndex = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag47 = this.tag47;
        int nextStep = base + 71;
        callIndex = nextStep % 128;
        // Returns only when callCounter is even; otherwise throws ArithmeticException.
        if (!(nextStep % 2 == 0) )
        return tag47;
        else
        throw new ArithmeticException("/ by zero");
    }

    public HashMap<String,String> getTag48()
    {
        int step = callIndex + 105;
        callCounter = step % 128;
        // Returns only when callIndex is odd.
        if (!(step % 2 == 0))
            throw new NullPointerException();
        else {
            return tag48;
        }

    }
    public HashMap<String,String> getTag49()
    {
        int step = callCounter + 13;
        int next = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag49 = this.tag49;
        int nextStep = next + 101;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag49;
    }
    public HashMap<String,String> getTag50()
    {
        int step = callCounter + 123;
        int next = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag50 = this.tag50;
        int nextStep = next + 51;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag50;
    }
    public HashMap<String,String> getTag51()
    {
        int step = callIndex + 91;
        int next = callCounter = step % 128;
        int parity = step % 2;
        HashMap<String,String> tag51 = this.tag51;
        int nextStep = next + 51;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag51;
    }
    public String getTag65()
    {
        int step = callCounter + 53;
        int next = callIndex = step % 128;
        int parity = step % 2;
        String tag65 = this.tag65;
        int nextStep = next + 7;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag65;
    }

    public String getTag66()
    {
        int step = callCounter + 121;
        int next = callIndex = step % 128;
        int parity = step % 2;
        String tag66 = this.tag66;
        int nextStep = next + 121;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag66;
    }
    public String getTag67()
    {
        int base = callCounter;
        int step = base + 89;
        callIndex = step % 128;
        int parity = step % 2;
        String tag67 = this.tag67;
        int nextStep = base + 83;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag67;
    }

    public String getTag68()
    {
        int step = callCounter + 83;
        callIndex = step % 128;
        // Returns only when callCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else {
            return tag68;
        }

    }
    public String getTag69()
    {
        int step = callCounter + 41;
        int next = callIndex = step % 128;
        int parity = step % 2;
        String tag69 = this.tag69;
        int nextStep = next + 97;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag69;
    }
    public String getTag70()
    {
        int base = callIndex;
        int step = base + 75;
        callCounter = step % 128;
        int parity = step % 2;
        String tag70 = this.tag70;
        int nextStep = base + 87;
        callCounter = nextStep % 128;
        // Returns only when callIndex is odd.
        if (nextStep % 2 == 0){
            return tag70;
        }
        else {
            throw new NullPointerException();
        }

    }

    public String getTag71()
    {
        int base = callIndex;
        int step = base + 43;
        callCounter = step % 128;
        int parity = step % 2;
        // 43 and 113 are both odd, so an even parity here makes base even too. The value is
        // returned exactly when callIndex is odd, and only the outer NullPointerException can be
        // reached.
        if (parity == 0) {
            String tag71 = this.tag71;
            base += 113;
            callCounter = base % 128;
            if (base % 2 == 0)
                return tag71;
            throw new NullPointerException();
        }
        else
            throw new NullPointerException();

    }
    public String getTag72()
    {
        int step = callCounter + 45;
        int next = callIndex = step % 128;
        int parity = step % 2;
        String tag72 = this.tag72;
        int nextStep = next + 77;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag72;
    }

    public String getTag73()
    {
        int step = callCounter + 115;
        callIndex = step % 128;
        // Returns only when callCounter is even.
        if (step % 2 == 0)
            throw new NullPointerException();
        else {
            return tag73;
        }

    }

    public String getTag74()
    {
        int base = callCounter;
        int step = base + 111;
        callIndex = step % 128;
        int parity = step % 2;
        String tag74 = this.tag74;
        int nextStep = base + 103;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag74;
    }
    public String getTag75()
    {
        int step = callIndex + 13;
        callCounter = step % 128;
        // Returns only when callIndex is odd.
        if (step % 2 == 0)
            return tag75;
        else
            throw new NullPointerException();

    }
    public String getTag76()
    {
        int base = callIndex;
        int step = base + 99;
        callCounter = step % 128;
        int parity = step % 2;
        String tag76 = this.tag76;
        int nextStep = base + 47;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag76;
    }

    public String getTag77()
    {
        int base = callIndex;
        int step = base + 105;
        callCounter = step % 128;
        int parity = step % 2;
        String tag77 = this.tag77;
        int nextStep = base + 25;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag77;
    }


    public String getTag78() {
        int step = callCounter + 21;
        callIndex = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            return tag78;
        }
        try {
            // throw null raises NullPointerException, so tag78 comes back only when callCounter is
            // even. Example: callCounter 0 gives step 21 and callIndex 21, and the field is
            // returned. callCounter itself is left unchanged.
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getTag79() {
        int step = callCounter + 41;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        String tag79 = this.tag79;
        int nextStep = counter + 55;
        callCounter = nextStep % 128;
        // nextStep is even exactly when callCounter is even, because 41 + 55 is even. Example from
        // callCounter 0: callIndex becomes 41, callCounter becomes 96, and tag79 is returned.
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
        int step = callCounter + 53;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag80 = this.tag80;
        int nextStep = counter + 51;
        callCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 62 : 14) != 62) {
            return tag80;
        }
        try {
            // Integer division by zero raises ArithmeticException before the return runs, so tag80
            // comes back only when callCounter is even (53 + 51 is even).
            int trap = 53 / 0;
            return tag80;
        } catch (Throwable e) {
            throw e;
        }
    }

    public HashMap<String, String> getTag81() {
        int step = callIndex + 119;
        int counter = step % 128;
        callCounter = counter;
        // This reads callIndex, not callCounter, and returns only when callIndex is odd.
        // From the start values, callIndex 1 gives step 120 and callCounter 120, then
        // callIndex (120 + 115) % 128 = 107.
        if ((step % 2 != 0 ? 28 : 87) == 87) {
            HashMap<String, String> tag81 = this.tag81;
            counter += 115;
            callIndex = counter % 128;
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
        int step = callCounter + 1;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag82 = this.tag82;
        int nextStep = counter + 121;
        callCounter = nextStep % 128;
        // nextStep is even exactly when callCounter is even (1 + 121 is even), and that is the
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
        int step = callIndex + 85;
        callCounter = step % 128;
        HashMap<String, String> tag83;
        // An odd step reaches the division by zero, so tag83 is returned only when callIndex is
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
        int step = callCounter + 107;
        int counter = step % 128;
        callIndex = counter;
        // Both tests pass together. An even callCounter makes step odd, and an odd step plus 121
        // makes counter even.
        if ((step % 2 == 0 ? 73 : 63) == 63) {
            HashMap<String, String> tag84 = this.tag84;
            counter += 121;
            callCounter = counter % 128;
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
        int base = callCounter;
        int step = base + 91;
        callIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag85 = this.tag85;
        // There is no parity test here, so tag85 is always returned. callIndex ends at
        // (callCounter + 93) % 128, because the second assignment replaces the first.
        int nextStep = base + 93;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag85;
    }

    public HashMap<String, String> getTag86() {
        int step = callCounter + 3;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag86 = this.tag86;
        int nextStep = counter + 93;
        callCounter = nextStep % 128;
        // An odd callCounter makes nextStep odd and reaches the division by zero.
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
        int step = callCounter + 113;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag87 = this.tag87;
        int nextStep = counter + 117;
        callCounter = nextStep % 128;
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
        int step = callIndex + 21;
        int counter = callCounter = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag88 = this.tag88;
        // There is no parity test, so tag88 is always returned. callCounter ends at (callIndex
        // + 21) % 128, and callIndex ends 71 above that, mod 128.
        int nextStep = counter + 71;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag88;
    }

    public HashMap<String, String> getTag89() {
        int base = callCounter;
        int step = base + 13;
        callIndex = step % 128;
        // Both tests pass exactly when callCounter is even: step is then odd, and base + 31 is
        // odd.
        if ((step % 2 == 0 ? 55 : 72) == 72) {
            HashMap<String, String> tag89 = this.tag89;
            base += 31;
            callIndex = base % 128;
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
        int step = callIndex + 113;
        int counter = step % 128;
        callCounter = counter;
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
        callIndex = counter % 128;
        // This test agrees with the first one, because an even step plus 85 is odd. tag90 is
        // returned only when callIndex is odd.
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
        int step = callIndex + 5;
        callCounter = step % 128;
        // tag91 is returned only when callIndex is odd. An even one throws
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
        int step = callCounter + 19;
        int counter = step % 128;
        callIndex = counter;
        if ((step % 2 == 0 ? 55 : 22) == 22) {
            HashMap<String, String> tag92 = this.tag92;
            counter += 117;
            callCounter = counter % 128;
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
        int base = callCounter;
        int step = base + 113;
        callIndex = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            HashMap<String, String> tag93 = this.tag93;
            base += 55;
            callIndex = base % 128;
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
        int base = callIndex;
        int step = base + 45;
        callCounter = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag94 = this.tag94;
        int nextStep = base + 63;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag94;
    }

    public HashMap<String, String> getTag95() {
        int base = callCounter;
        int step = base + 113;
        callIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag95 = this.tag95;
        int nextStep = base + 125;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag95;
    }

    public HashMap<String, String> getTag96() {
        int base = callIndex;
        int step = base + 91;
        callCounter = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag96 = this.tag96;
        int nextStep = base + 83;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag96;
    }

    public HashMap<String, String> getTag97() {
        int step = callCounter + 103;
        callIndex = step % 128;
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
        int step = callCounter + 123;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        HashMap<String, String> tag98 = this.tag98;
        int nextStep = counter + 51;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag98;
    }

    public HashMap<String, String> getTag99() {
        int step = callIndex + 27;
        callCounter = step % 128;
        HashMap<String, String> tag99;
        // An even callIndex makes step odd and reaches the division by zero.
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
        int base = callCounter;
        int step = base + 85;
        callIndex = step % 128;
        int parity = step % 2;
        String tagSixtyTwo15 = this.tagSixtyTwo15;
        int nextStep = base + 3;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return tagSixtyTwo15;
    }

    public String getTagSixtyTwo16() {
        int step = callCounter + 81;
        callIndex = step % 128;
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
        int step = callCounter + 99;
        callIndex = step % 128;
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
        int step = callIndex + 97;
        callCounter = step % 128;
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
        int step = callCounter + 3;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        String tagSixtyTwo19 = this.tagSixtyTwo19;
        int nextStep = counter + 85;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tagSixtyTwo19;
    }

    public String getTagSixtyTwo20() {
        int base = callCounter;
        int step = base + 27;
        callIndex = step % 128;
        int parity = step % 2;
        String tagSixtyTwo20 = this.tagSixtyTwo20;
        int nextStep = base + 65;
        callIndex = nextStep % 128;
        // An odd callCounter makes nextStep even and reaches the division by zero.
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
        int base = callIndex;
        int step = base + 109;
        callCounter = step % 128;
        int parity = step % 2;
        String tagSixtyTwo21 = this.tagSixtyTwo21;
        int nextStep = base + 17;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return tagSixtyTwo21;
    }

    public String getTagSixtyTwo22() {
        int base = callCounter;
        int step = base + 35;
        callIndex = step % 128;
        int parity = step % 2;
        String tagSixtyTwo22 = this.tagSixtyTwo22;
        int nextStep = base + 101;
        callIndex = nextStep % 128;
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
        int step = callCounter + 15;
        callIndex = step % 128;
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
        int step = callCounter + 37;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        String mVisaMerchantId = this.mVisaMerchantId;
        int nextStep = counter + 7;
        callCounter = nextStep % 128;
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
        int step = callCounter + 35;
        callIndex = step % 128;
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
        int step = callCounter + 9;
        int counter = step % 128;
        callIndex = counter;
        String unionPay2;
        // An odd callCounter makes step even and throws. Once past that test, counter + 31 is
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
        callCounter = counter % 128;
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
        int base = callCounter;
        int step = base + 53;
        callIndex = step % 128;
        int parity = step % 2;
        String transactionAmount = this.transactionAmount;
        int nextStep = base + 87;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return transactionAmount;
    }

    /**
     * @return string Tip Fee Indicator
     */
    public String getTipAndFeeIndicator() {
        int step = callIndex + 87;
        int counter = step % 128;
        callCounter = counter;
        int parity = step % 2;
        int zero = 0;
        // The value is returned only when callIndex is odd. Adding 77 then makes counter odd,
        // so the inner test also passes.
        if ((parity != 0 ? 0 : 1) != 0) {
            String tipAndFeeIndicator = this.tipAndFeeIndicator;
            counter += 77;
            callIndex = counter % 128;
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
        int step = callIndex + 113;
        callCounter = step % 128;
        // terminalId is returned only when callIndex is odd.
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
        int step = callCounter + 51;
        int counter = callIndex = step % 128;
        int parity = step % 2;
        boolean isMalformedTlv = this.isMalformedTlv;
        int nextStep = counter + 1;
        callCounter = nextStep % 128;
        // nextStep is even exactly when callCounter is even (51 + 1 is even). Otherwise the method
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
        int step = callIndex + 103;
        callCounter = step % 128;
        // An even callIndex makes step odd and selects decodeString(4, '\0', 1); otherwise
        // decodeString(3, '\0', 0) is used. A null merchantChannel yields false, since
        // String.equals(null) is false.
        boolean equals = ((step % 2 != 0 ? 55 : 42) != 42 ? decodeString(4, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(merchantChannel);
        // callCounter here is the value assigned just above. Example: callIndex 1 gives
        // callCounter 104, then callIndex (104 + 109) % 128 = 85.
        int nextStep = callCounter + 109;
        callIndex = nextStep % 128;
        int nextParity = nextStep % 2;
        return equals;
    }

    public boolean isMerchantTaxIdMandatory() {
        int step = callCounter + 53;
        callIndex = step % 128;
        // The method returns only when callCounter is even, which makes step odd. A returned
        // result therefore always compares against decodeString(3, '\0', 0); the other argument
        // set only occurs on the throwing path.
        boolean equals = ((step % 2 == 0 ? 0 : 1) != 1 ? decodeString(2, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(merchantTaxId);
        int nextStep = callCounter + 3;
        callIndex = nextStep % 128;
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
        int step = callIndex + 69;
        callCounter = step % 128;
        // An even callIndex selects decodeString(4, '\0', 0) and an odd one decodeString(3,
        // '\0', 0). This method has no exception path.
        return decodeString((step % 2 != 0 ? 0 : 1) != 1 ? 4 : 3, '\0', 0).intern().equals(consumerId);
    }

    public boolean isBillIdMandatory() {
        int step = callCounter + 73;
        callIndex = step % 128;
        // An odd callCounter selects the variant with 5, an even one the variant with 3.
        return decodeString((step % 2 == 0 ? 1 : 0) != 0 ? 5 : 3, '\0', 0).intern().equals(billId);
    }

    public boolean isLoyaltyNumberMandatory() {
        int step = callIndex + 65;
        callCounter = step % 128;
        int parity = step % 2;
        boolean equals = decodeString(3, '\0', 0).intern().equals(loyaltyNumber);
        // callIndex is not changed by this method, so the result is returned only when
        // callIndex is odd.
        int nextStep = callIndex + 89;
        callCounter = nextStep % 128;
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
        int step = callIndex + 83;
        callCounter = step % 128;
        // An even callIndex selects decodeString(2, '\0', 0). The method always returns.
        boolean equals = ((step % 2 != 0 ? 1 : 0) != 0 ? decodeString(2, '\0', 0) : decodeString(3, '\0', 0)).intern()
                .equals(mobileNumber);
        int nextStep = callIndex + 45;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return equals;
    }

    @Deprecated
    public boolean isAddDataMasterCard1Mandatory() {
        int step = callIndex + 35;
        callCounter = step % 128;
        int parity = step % 2;
        boolean equals = decodeString(3, '\0', 0).intern().equals(addDataMasterCard1);
        int nextStep = callIndex + 81;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return equals;
    }

    @Deprecated
    public boolean isAddDataMasterCard2Mandatory() {
        int step = callCounter + 113;
        callIndex = step % 128;
        int parity = step % 2;
        boolean equals = decodeString(3, '\0', 0).intern().equals(addDataMasterCard2);
        int nextStep = callCounter + 85;
        callIndex = nextStep % 128;
        // The result is returned only when callCounter is even. Otherwise the division by zero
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
        int step = callIndex + 53;
        callCounter = step % 128;
        boolean equals = ((step % 2 != 0 ? 1 : 0) != 0 ? decodeString(2, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(addDataNpci1);
        int nextStep = callIndex + 99;
        callCounter = nextStep % 128;
        // The method throws when callIndex is even, so a returned value always comes from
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
        int step = callCounter + 87;
        callIndex = step % 128;
        // An odd callCounter makes step even and selects decodeString(5, '\0', 1). The method
        // always returns.
        return ((step % 2 == 0 ? 48 : 9) != 9 ? decodeString(5, '\0', 1) : decodeString(3, '\0', 0)).intern()
                .equals(addDataNpci2);
    }


    public String isPrimaryIdLength() {
        int base = callCounter;
        int step = base + 87;
        callIndex = step % 128;
        String primaryIdLength = this.primaryIdLength;
        if (step % 2 == 0) {
            int trap = 25 / 0;
        }
        base += 17;
        callIndex = base % 128;
        if (base % 2 != 0) {
            return primaryIdLength;
        }
        throw null;
    }

    public boolean isPrimaryIdMandatory() {
        int step = callCounter + 85;
        int state = callIndex = step % 128;
        boolean isPrimaryIdMandatory = this.isPrimaryIdMandatory;
        int next = state + 71;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return isPrimaryIdMandatory;
        }
        throw null;
    }



    public boolean isPurposeMandatory() {
        int step = callCounter + 63;
        callIndex = step % 128;
        String decodeString;
        if (step % 2 != 0) {
            decodeString = decodeString(3, '\u0000', 0);
        } else {
            decodeString = decodeString(2, '\u0000', 1);
        }
        return decodeString.intern().equals(this.purpose);
    }

    public boolean isReferenceIdMandatory() {
        int step = callCounter + 13;
        callIndex = step % 128;
        boolean equals = decodeString(3, '\u0000', 0).intern().equals(this.referenceId);
        int next = callCounter + 123;
        callIndex = next % 128;
        if (next % 2 == 0) {
            int trap = 35 / 0;
        }
        return equals;
    }

    public boolean isSecondaryIdMandatory() {
        int step = callCounter + 37;
        int state = callIndex = step % 128;
        boolean isSecondaryIdMandatory = this.isSecondaryIdMandatory;
        int next = state + 17;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return isSecondaryIdMandatory;
        }
        throw null;
    }

    public String isSecondaryLength() {
        int base = callCounter;
        int step = base + 27;
        callIndex = step % 128;
        String secondaryLength = this.secondaryLength;
        int next = base + 31;
        callIndex = next % 128;
        return secondaryLength;
    }

    public boolean isStoreIdMandatory() {
        int step = callIndex + 103;
        callCounter = step % 128;
        boolean equals = decodeString(3, '\u0000', 0).intern().equals(this.storeId);
        int next = callIndex + 51;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return equals;
        }
        throw null;
    }

    public boolean isTerminalIdMandatory() {
        int step = callCounter + 67;
        callIndex = step % 128;
        boolean equals = decodeString(3, '\u0000', 0).intern().equals(this.terminalId);
        int next = callCounter + 69;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return equals;
        }
        throw null;
    }

    @Deprecated
    public void setAddDataMasterCard1(String addDataMasterCard1) {
        int base = callCounter;
        int step = base + 75;
        callIndex = step % 128;
        this.addDataMasterCard1 = addDataMasterCard1;
        int next = base + 99;
        callIndex = next % 128;
        if (next % 2 == 0) {
            int trap = 86 / 0;
        }
    }

    @Deprecated
    public void setAddDataMasterCard2(String addDataMasterCard2) {
        int step = callCounter + 79;
        int state = step % 128;
        callIndex = state;
        this.addDataMasterCard2 = addDataMasterCard2;
        if (step % 2 == 0) {
            int trap = 7 / 0;
        }
        state += 17;
        callCounter = state % 128;
        if (state % 2 != 0) {
            int trap = 45 / 0;
        }
    }

    @Deprecated
    public void setAddDataNpci1(String addDataNpci1) {
        int step = callCounter + 103;
        int state = callIndex = step % 128;
        this.addDataNpci1 = addDataNpci1;
        int next = state + 71;
        callCounter = next % 128;
    }

    @Deprecated
    public void setAddDataNpci2(String addDataNpci2) {
        int step = callIndex + 65;
        callCounter = step % 128;
        this.addDataNpci2 = addDataNpci2;
        if (step % 2 != 0) {
            int trap = 28 / 0;
        }
    }

    public void setAdditionalConsumerDataRequest(String additionalConsumerDataRequest) {
        int step = callIndex + 91;
        int state = callCounter = step % 128;
        this.additionalConsumerDataRequest = additionalConsumerDataRequest;
        int next = state + 49;
        callIndex = next % 128;
    }

    public void setAdditionalDataFieldTemplate(HashMap<String, String> additionalDataFieldTemplate) {
        int base = callCounter;
        int step = base + 65;
        callIndex = step % 128;
        this.additionalDataFieldTemplate = additionalDataFieldTemplate;
        if (step % 2 != 0) {
            base += 35;
            callIndex = base % 128;
            return;
        }
        throw null;
    }

    public void setAliasId(String aliasId) {
        int step = callIndex + 45;
        int state = callCounter = step % 128;
        this.aliasId = aliasId;
        int next = state + 19;
        callIndex = next % 128;
    }

    public void setAmex1(String amex1) {
        int base = callCounter;
        int step = base + 1;
        callIndex = step % 128;
        this.amex1 = amex1;
        int next = base + 69;
        callIndex = next % 128;
        if (next % 2 == 0) {
            int trap = 60 / 0;
        }
    }

    public void setAmex2(String amex2) {
        int base = callCounter;
        int step = base + 79;
        callIndex = step % 128;
        this.amex2 = amex2;
        if (step % 2 != 0) {
            int next = base + 1;
            callIndex = next % 128;
            return;
        }
        throw null;
    }

    public void setBillId(String billId) {
        int base = callCounter;
        int step = base + 25;
        callIndex = step % 128;
        this.billId = billId;
        int next = base + 67;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int trap = 98 / 0;
    }

    public void setCityName(String cityName) {
        int step = callCounter + 75;
        int state = callIndex = step % 128;
        this.cityName = cityName;
        int next = state + 41;
        callCounter = next % 128;
    }

    public void setConsumerId(String consumerId) {
        int step = callCounter + 55;
        int state = step % 128;
        callIndex = state;
        this.consumerId = consumerId;
        if (step % 2 == 0) {
            int trap = 81 / 0;
        }
        state += 89;
        callCounter = state % 128;
    }

    public void setConvenienceFeeAmount(String convenienceFeeAmount) {
        int base = callCounter;
        int step = base + 115;
        callIndex = step % 128;
        this.convenienceFeeAmount = convenienceFeeAmount;
        int next = base + 67;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setConvenienceFeePercentage(String convenienceFeePercentage) {
        int step = callCounter + 101;
        int state = callIndex = step % 128;
        this.convenienceFeePercentage = convenienceFeePercentage;
        int next = state + 85;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setCountryCode(String countryCode) {
        int step = callIndex + 119;
        int state = callCounter = step % 128;
        this.countryCode = countryCode;
        int next = state + 53;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setCrc(String crc) {
        int step = callIndex + 125;
        int state = callCounter = step % 128;
        this.crc = crc;
        int next = state + 95;
        callIndex = next % 128;
    }

    public void setCurrencyCode(String currencyCode) {
        int step = callIndex + 19;
        callCounter = step % 128;
        this.currencyCode = currencyCode;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setDiscover1(String discover1) {
        int step = callCounter + 57;
        callIndex = step % 128;
        this.discover1 = discover1;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setDiscover2(String discover2) {
        int base = callCounter;
        int step = base + 17;
        callIndex = step % 128;
        this.discover2 = discover2;
        int next = base + 53;
        callIndex = next % 128;
    }

    public void setJcb1(String jcb1) {
        int base = callIndex;
        int step = base + 65;
        callCounter = step % 128;
        this.jcb1 = jcb1;
        if (step % 2 == 0) {
            base += 113;
            callCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setJcb2(String jcb2) {
        int base = callIndex;
        int step = base + 7;
        callCounter = step % 128;
        this.jcb2 = jcb2;
        int next = base + 125;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        int trap = 33 / 0;
    }

    public void setLoyaltyNumber(String loyaltyNumber) {
        int step = callIndex + 101;
        int state = callCounter = step % 128;
        this.loyaltyNumber = loyaltyNumber;
        int next = state + 97;
        callIndex = next % 128;
    }

    public void setMalformedTlv(boolean isMalformedTlv) {
        int step = callIndex + 89;
        callCounter = step % 128;
        this.isMalformedTlv = isMalformedTlv;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMasterCardPan1(String masterCardPan1) {
        int step = callCounter + 69;
        int state = callIndex = step % 128;
        this.masterCardPan1 = masterCardPan1;
        int next = state + 91;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMasterCardPan2(String masterCardPan2) {
        int step = callIndex + 121;
        callCounter = step % 128;
        this.masterCardPan2 = masterCardPan2;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        int step = callIndex + 117;
        int state = callCounter = step % 128;
        this.merchantCategoryCode = merchantCategoryCode;
        int next = state + 41;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setMerchantChannel(String merchantChannel) {
        int step = callIndex + 1;
        int state = step % 128;
        callCounter = state;
        this.merchantChannel = merchantChannel;
        if (step % 2 == 0) {
            state += 73;
            callIndex = state % 128;
            return;
        }
        throw null;
    }

    public void setMerchantInformationLanguageTemplate(HashMap<String, String> merchantInformationLanguageTemplate) {
        int step = callCounter + 41;
        int state = callIndex = step % 128;
        this.merchantInformationLanguageTemplate = merchantInformationLanguageTemplate;
        int next = state + 25;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMerchantName(String merchantName) {
        int base = callCounter;
        int step = base + 29;
        callIndex = step % 128;
        this.merchantName = merchantName;
        if (step % 2 != 0) {
            base += 97;
            callIndex = base % 128;
            if (base % 2 == 0) {
                int trap = 23 / 0;
            }
            return;
        }
        throw null;
    }

    public void setMerchantTaxId(String merchantTaxId) {
        int base = callCounter;
        int step = base + 97;
        callIndex = step % 128;
        this.merchantTaxId = merchantTaxId;
        int next = base + 41;
        callIndex = next % 128;
    }

    public void setMobileNumber(String mobileNumber) {
        int base = callIndex;
        int step = base + 111;
        callCounter = step % 128;
        this.mobileNumber = mobileNumber;
        if (step % 2 == 0) {
            base += 59;
            callCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setNpciid1(String npciid1) {
        int base = callCounter;
        int step = base + 119;
        callIndex = step % 128;
        this.npciid1 = npciid1;
        if (step % 2 != 0) {
            base += 17;
            callIndex = base % 128;
            return;
        }
        throw null;
    }

    public void setNpciid2(String npciid2) {
        int step = callCounter + 113;
        callIndex = step % 128;
        this.npciid2 = npciid2;
        if (step % 2 == 0) {
            int trap = 69 / 0;
        }
    }

    public void setPayloadFormatIndicator(String payloadFormatIndicator) {
        int step = callIndex + 51;
        callCounter = step % 128;
        this.payloadFormatIndicator = payloadFormatIndicator;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setPointOfInitiation(String pointOfInitiation) {
        int base = callCounter;
        int step = base + 61;
        callIndex = step % 128;
        this.pointOfInitiation = pointOfInitiation;
        int next = base + 91;
        callIndex = next % 128;
    }

    public void setPostalCode(String postalCode) {
        int step = callCounter + 69;
        int state = callIndex = step % 128;
        this.postalCode = postalCode;
        int next = state + 121;
        callCounter = next % 128;
    }

    public void setPrimaryId(String primaryId) {
        int step = callCounter + 123;
        callIndex = step % 128;
        if (step % 2 != 0) {
            this.primaryId = primaryId;
            boolean mandatory = false;
            // A primary id starting with '?' marks it as mandatory input
            if (primaryId != null && !primaryId.isEmpty() && primaryId.charAt(0) == '?') {
                int next = callCounter + 123;
                callIndex = next % 128;
                mandatory = true;
            } else {
                int next = callCounter + 123;
                callIndex = next % 128;
            }
            this.isPrimaryIdMandatory = mandatory;
            return;
        }
        this.primaryId = primaryId;
        throw null;
    }

    public void setPrimaryIdLength(String primaryIdLength) {
        int step = callCounter + 51;
        callIndex = step % 128;
        this.primaryIdLength = primaryIdLength;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setPrimaryIdMandatory(boolean isPrimaryIdMandatory) {
        int base = callIndex;
        int step = base + 65;
        callCounter = step % 128;
        this.isPrimaryIdMandatory = isPrimaryIdMandatory;
        if (step % 2 == 0) {
            base += 95;
            callCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setPurpose(String purpose) {
        int base = callIndex;
        int step = base + 29;
        callCounter = step % 128;
        this.purpose = purpose;
        int next = base + 29;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }


    /**
     * From the initial state, seed 1 gives counter (1 + 25) % 128 = 26, then next = 116, which is
     * even, so counter ends at 116 and no exception is thrown.
     */
    public void setRawTlv(String rawTlv) {
        int start = callIndex;
        callCounter = (start + 25) % 128;
        this.rawTlv = rawTlv;
        int next = start + 115;
        callCounter = next % 128;
        if (next % 2 != 0) {
            // throw null raises NullPointerException, after the field has already been stored.
            throw null;
        }
    }

    public void setReferenceId(String referenceId) {
        int step = callCounter + 61;
        callIndex = step % 128;
        this.referenceId = referenceId;
        int next = callIndex + 67;
        callCounter = next % 128;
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
            callCounter = (callIndex + 109) % 128;
            // A leading '?' marks the secondary id as mandatory
            if (!secondaryId.isEmpty() && secondaryId.charAt(0) == '?') {
                callCounter = (callIndex + 95) % 128;
                z = true;
            }
        }
        this.isSecondaryIdMandatory = z;
    }

    /**
     * Replaces the flag derived by setSecondaryId. Throws NullPointerException only if callIndex
     * is even on entry.
     */
    public void setSecondaryIdMandatory(boolean secondaryIdMandatory) {
        int step = callIndex + 89;
        callCounter = step % 128;
        this.isSecondaryIdMandatory = secondaryIdMandatory;
        int next = callCounter + 117;
        callIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void setSecondaryLength(String secondaryLength) {
        int step = callCounter + 61;
        int reduced = step % 128;
        callIndex = reduced;
        this.secondaryLength = secondaryLength;
        // Integer division by zero raises ArithmeticException here. This needs callCounter odd
        // on entry, and the field is already set by then.
        if (step % 2 == 0) {
            int trap = 80 / 0;
        }
        reduced += 53;
        callCounter = reduced % 128;
    }

    public void setStoreId(String storeId) {
        int start = callCounter;
        callIndex = (start + 123) % 128;
        this.storeId = storeId;
        int next = start + 39;
        callIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public void setTag08(String tag08) {
        int start = callCounter;
        int step = start + 15;
        callIndex = step % 128;
        this.tag08 = tag08;
        if (step % 2 == 0) {
            int trap = 78 / 0;
        }
        // Recomputed from the entry value, not from step. With counter 0, seed becomes 15 and then
        // 1, odd both times.
        callIndex = (start + 1) % 128;
    }

    public void setTag17(String tag17) {
        int step = callIndex + 109;
        callCounter = step % 128;
        this.tag17 = tag17;
        // With seed 127 the counter becomes 236 % 128 = 108, still even, and the seed 217 % 128 =
        // 89, still odd.
        callIndex = (callCounter + 109) % 128;
    }

    public void setTag18(String tag18) {
        int start = callIndex;
        int step = start + 105;
        callCounter = step % 128;
        this.tag18 = tag18;
        if (step % 2 == 0) {
            callCounter = (start + 9) % 128;
            return;
        }
        throw null;
    }

    public void setTag19(String tag19) {
        int step = callCounter + 29;
        callIndex = step % 128;
        this.tag19 = tag19;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag20(String tag20) {
        int start = callCounter;
        callIndex = (start + 21) % 128;
        this.tag20 = tag20;
        callIndex = (start + 65) % 128;
    }

    public void setTag21(String tag21) {
        int step = callCounter + 23;
        int reduced = step % 128;
        callIndex = reduced;
        this.tag21 = tag21;
        if (step % 2 != 0) {
            callCounter = (reduced + 41) % 128;
            return;
        }
        throw null;
    }

    public void setTag22(String tag22) {
        int start = callCounter;
        int step = start + 89;
        callIndex = step % 128;
        this.tag22 = tag22;
        // An even counter plus 89 and plus 57 are both odd, so both tests pass together.
        if (step % 2 != 0) {
            int next = start + 57;
            callIndex = next % 128;
            if (next % 2 != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    public void setTag23(String tag23) {
        int step = callCounter + 27;
        callIndex = step % 128;
        this.tag23 = tag23;
        callCounter = (callIndex + 31) % 128;
    }

    public void setTag24(String tag24) {
        int step = callIndex + 125;
        callCounter = step % 128;
        this.tag24 = tag24;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag25(String tag25) {
        int start = callIndex;
        int step = start + 61;
        callCounter = step % 128;
        this.tag25 = tag25;
        // With seed 1, step is 62, so no trap. next is 54, which is even, so the method returns
        // with counter 54.
        if (step % 2 != 0) {
            int trap = 74 / 0;
        }
        int next = start + 53;
        callCounter = next % 128;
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
        int start = callCounter;
        callIndex = (start + 55) % 128;
        this.tag26 = tag26;
        callIndex = (start + 103) % 128;
    }

    public void setTag27(HashMap<String, String> tag27) {
        int step = callIndex + 99;
        callCounter = step % 128;
        this.tag27 = tag27;
        callIndex = (callCounter + 15) % 128;
    }

    public void setTag28(HashMap<String, String> tag28) {
        int start = callIndex;
        int step = start + 31;
        callCounter = step % 128;
        this.tag28 = tag28;
        if (step % 2 != 0) {
            int trap = 54 / 0;
        }
        callCounter = (start + 99) % 128;
    }

    public void setTag29(HashMap<String, String> tag29) {
        int step = callCounter + 85;
        callIndex = step % 128;
        this.tag29 = tag29;
        callCounter = (callIndex + 115) % 128;
    }

    public void setTag30(HashMap<String, String> tag30) {
        int step = callIndex + 53;
        callCounter = step % 128;
        this.tag30 = tag30;
        int next = callCounter + 91;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag31(HashMap<String, String> tag31) {
        int step = callIndex + 13;
        callCounter = step % 128;
        this.tag31 = tag31;
        if (step % 2 != 0) {
            int trap = 73 / 0;
        }
    }

    public void setTag32(HashMap<String, String> tag32) {
        int step = callCounter + 87;
        callIndex = step % 128;
        this.tag32 = tag32;
        int next = callIndex + 99;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag33(HashMap<String, String> tag33) {
        int start = callIndex;
        int step = start + 69;
        callCounter = step % 128;
        this.tag33 = tag33;
        if (step % 2 == 0) {
            callCounter = (start + 3) % 128;
            return;
        }
        throw null;
    }

    public void setTag34(HashMap<String, String> tag34) {
        int step = callCounter + 125;
        callIndex = step % 128;
        this.tag34 = tag34;
        callCounter = (callIndex + 83) % 128;
    }

    public void setTag35(HashMap<String, String> tag35) {
        int start = callIndex;
        callCounter = (start + 83) % 128;
        this.tag35 = tag35;
        callCounter = (start + 5) % 128;
    }

    public void setTag36(HashMap<String, String> tag36) {
        int start = callIndex;
        callCounter = (start + 111) % 128;
        this.tag36 = tag36;
        callCounter = (start + 105) % 128;
    }

    public void setTag37(HashMap<String, String> tag37) {
        int step = callCounter + 29;
        callIndex = step % 128;
        this.tag37 = tag37;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag38(HashMap<String, String> tag38) {
        int start = callCounter;
        callIndex = (start + 61) % 128;
        this.tag38 = tag38;
        callIndex = (start + 83) % 128;
    }

    public void setTag39(HashMap<String, String> tag39) {
        int step = callCounter + 87;
        int reduced = step % 128;
        callIndex = reduced;
        this.tag39 = tag39;
        // With counter 0, step is 87, so seed is 87. reduced is 108, which is even, so counter is
        // 108 and the method returns.
        if (step % 2 == 0) {
            int trap = 88 / 0;
        }
        reduced += 21;
        callCounter = reduced % 128;
        if (reduced % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag40(HashMap<String, String> tag40) {
        int start = callCounter;
        callIndex = (start + 51) % 128;
        this.tag40 = tag40;
        int next = start + 15;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag41(HashMap<String, String> tag41) {
        int start = callIndex;
        callCounter = (start + 71) % 128;
        this.tag41 = tag41;
        callCounter = (start + 113) % 128;
    }

    public void setTag42(HashMap<String, String> tag42) {
        int start = callIndex;
        callCounter = (start + 115) % 128;
        this.tag42 = tag42;
        callCounter = (start + 1) % 128;
    }

    public void setTag43(HashMap<String, String> tag43) {
        int step = callCounter + 101;
        callIndex = step % 128;
        this.tag43 = tag43;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag44(HashMap<String, String> tag44) {
        int step = callCounter + 1;
        callIndex = step % 128;
        this.tag44 = tag44;
        callCounter = (callIndex + 77) % 128;
    }

    public void setTag45(HashMap<String, String> tag45) {
        int step = callCounter + 5;
        callIndex = step % 128;
        this.tag45 = tag45;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag46(HashMap<String, String> tag46) {
        int step = callCounter + 89;
        callIndex = step % 128;
        this.tag46 = tag46;
        if (step % 2 == 0) {
            int trap = 89 / 0;
        }
    }

    public void setTag47(HashMap<String, String> tag47) {
        int start = callCounter;
        callIndex = (start + 75) % 128;
        this.tag47 = tag47;
        int next = start + 121;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag48(HashMap<String, String> tag48) {
        int step = callCounter + 67;
        callIndex = step % 128;
        this.tag48 = tag48;
        callCounter = (callIndex + 49) % 128;
    }

    public void setTag49(HashMap<String, String> tag49) {
        int start = callIndex;
        callCounter = (start + 31) % 128;
        this.tag49 = tag49;
        int next = start + 123;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag50(HashMap<String, String> tag50) {
        int step = callIndex + 67;
        int reduced = step % 128;
        callCounter = reduced;
        this.tag50 = tag50;
        if (step % 2 == 0) {
            callIndex = (reduced + 83) % 128;
            return;
        }
        throw null;
    }

    public void setTag51(HashMap<String, String> tag51) {
        int step = callIndex + 55;
        callCounter = step % 128;
        this.tag51 = tag51;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag65(String tag65) {
        int step = callIndex + 119;
        callCounter = step % 128;
        this.tag65 = tag65;
        callIndex = (callCounter + 13) % 128;
    }

    public void setTag66(String tag66) {
        int step = callIndex + 81;
        callCounter = step % 128;
        this.tag66 = tag66;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag67(String tag67) {
        int start = callCounter;
        callIndex = (start + 109) % 128;
        this.tag67 = tag67;
        int next = start + 83;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag68(String tag68) {
        int start = callCounter;
        callIndex = (start + 45) % 128;
        this.tag68 = tag68;
        callIndex = (start + 67) % 128;
    }

    public void setTag69(String tag69) {
        int step = callIndex + 97;
        callCounter = step % 128;
        this.tag69 = tag69;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag70(String tag70) {
        int step = callCounter + 55;
        callIndex = step % 128;
        this.tag70 = tag70;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setTag71(String tag71) {
        int start = callCounter;
        callIndex = (start + 97) % 128;
        this.tag71 = tag71;
        int next = start + 19;
        callIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int trap = 66 / 0;
    }

    public void setTag72(String tag72) {
        int step = callIndex + 111;
        callCounter = step % 128;
        this.tag72 = tag72;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag73(String tag73) {
        int step = callCounter + 89;
        callIndex = step % 128;
        this.tag73 = tag73;
        int next = callIndex + 111;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setTag74(String tag74) {
        int step = callIndex + 25;
        int reduced = step % 128;
        callCounter = reduced;
        this.tag74 = tag74;
        // With seed 1, counter becomes 26 and reduced is 83. That is odd, so seed is 83 and the
        // division is skipped.
        if (step % 2 == 0) {
            reduced += 57;
            callIndex = reduced % 128;
            if (reduced % 2 == 0) {
                int trap = 4 / 0;
            }
            return;
        }
        throw null;
    }

    public void setTag75(String tag75) {
        int start = callIndex;
        callCounter = (start + 47) % 128;
        this.tag75 = tag75;
        int next = start + 21;
        callCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }


    /**
     * Returns only when callIndex is odd. With the starting callIndex of 1, step is 126, so the
     * call returns and leaves callCounter at 70.
     */
    public void                  setTag76(String            hmPassed){
    try {
      int step = (callIndex + 125);
      callCounter = step % 128;
      boolean even = (step % 2 == 0);
      // The field is assigned before the parity check, so it keeps the new value even when this
      // call then throws.
      this.tag76 = hmPassed;
      if (even) {
        callCounter = (callIndex + 69) % 128;
      }
      else {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      // Rethrows the same object unchanged. The try block can only raise unchecked exceptions,
      // which lets a method without a throws clause rethrow a Throwable.
      throw e;
    }
  }
    /**
     * Throws NullPointerException when callCounter is odd. After that first setTag76 call
     * callCounter is 70, so step is 115, the call returns and callIndex becomes 115.
     */
    public void                 setTag77(String          amountRequested){
    try {
      int step = (callCounter + 45);
      callIndex = step % 128;
      boolean even = (step % 2 == 0);
      this.tag77 = amountRequested;
      if (even) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Throws when callIndex is even.
     */
    public void                  setTag78(String           strAmountInfo){
    try {
      int step = (callIndex + 5);
      callCounter = step % 128;
      boolean odd = (step % 2 != 0);
      this.tag78 = strAmountInfo;
      if (odd) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * This callIndex value is overwritten below before anything reads it. The call throws when
     * callCounter is odd.
     */
    public void                 setTag79(String         merchantName){
    try {
      callIndex = (callCounter + 17) % 128;
      this.tag79 = merchantName;
      int step = (callCounter + 25);
      callIndex = step % 128;
      if (step % 2 == 0) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * Setters without a try block never throw. They only advance the counters, which changes how
     * later setters behave.
     */
    public void setTag80(HashMap<String, String> mapPassed) {
        callIndex = (callCounter + 1) % 128;
        this.tag80 = mapPassed;
        callIndex = (callCounter + 9) % 128;
    }

    /**
     * Throws when callCounter is odd.
     */
    public void setTag81(HashMap<String, String> hmPassed) {
    try {
      int step = (callCounter + 87);
      callIndex = step % 128;
      boolean even = (step % 2 == 0);
      this.tag81 = hmPassed;
      if (even) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * Returns only when callCounter is even: 57 is odd, so step is odd, and next = callCounter +
     * 67 is odd as well. Every other path reaches the dereference below.
     */
    public void                 setTag82(HashMap<String, String> provideGenInfo){
    try {
      int step = (callCounter + 57);
      callIndex = (step % 128);
      boolean even = (step % 2 == 0);
      this.tag82 = provideGenInfo;
      if (!even) {
        int next = (callCounter + 67);
        callIndex = next % 128;
        if (next % 2 != 0) {
          return;
        }
      }
      Object nothing = null;
      nothing.hashCode();
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * An even callIndex makes step odd, and the division by zero throws ArithmeticException.
     */
    public void setTag83(HashMap<String, String> hmPassed) {
    try {
      int step = (callIndex + 15);
      callCounter = step % 128;
      boolean odd = (step % 2 != 0);
      this.tag83 = hmPassed;
      if (odd) {
        int failure = 36 / 0;
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Returns only when callIndex is odd, and then also moves callIndex.
     */
    public void                  setTag84(HashMap<String, String> hmPassed){
    try {
      int step = (callIndex + 125);
      callCounter = (step % 128);
      boolean even = (step % 2 == 0);
      this.tag84 = hmPassed;
      if (even) {
        callIndex = (callCounter + 41) % 128;
      } else {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * callCounter ends as its old value plus 66, modulo 128, so its parity is unchanged.
     */
    public void setTag85(HashMap<String, String> hmPassed) {
        callIndex = (callCounter + 3) % 128;
        this.tag85 = hmPassed;
        callCounter = (callIndex + 63) % 128;
    }

    /**
     * Throws when callCounter is odd.
     */
    public void                  setTag86(HashMap<String, String> tag86){
    try {
      int step = (callCounter + 5);
      callIndex = step % 128;
      boolean even = (step % 2 == 0);
      this.tag86 = tag86;
      if (even) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * callCounter ends as its old value plus 198, modulo 128, so its parity is unchanged.
     */
    public void setTag87(HashMap<String, String> hmPassed) {
        callIndex = (callCounter + 73) % 128;
        this.tag87 = hmPassed;
        callCounter = (callIndex + 125) % 128;
    }

    public void                  setTag88(HashMap<String, String> typePassed){
      callIndex = (callCounter + 69) % 128;
      this.tag88 = typePassed;
      callIndex = (callCounter + 45) % 128;
	}

    public void                  setTag89(HashMap<String, String> hmPassed){
                    callCounter = (callIndex + 11) % 128;
                    this.tag89 = hmPassed;
                    callCounter = (callIndex + 81) % 128;
	}
    public void                  setTag90(HashMap<String, String> pyAddId){
                        callCounter = (callIndex + 87) % 128;
                        this.tag90 = pyAddId;
                        callCounter = (callIndex + 103) % 128;
	}

    /**
     * Throws ArithmeticException when callIndex is even. Otherwise callIndex is advanced
     * afterwards.
     */
    public void setTag91(HashMap<String, String> transactionMetadata) {
    try {
      int step = (callIndex + 107);
      callCounter = step % 128;
      boolean odd = (step % 2 != 0);
      this.tag91 = transactionMetadata;
      if (odd) {
        int failure = 7 / 0;
      }
      callIndex = (callCounter + 21) % 128;
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * callIndex is callCounter + 115 reduced, so next has the same parity as callCounter. The call
     * throws when callCounter is odd.
     */
    public void                  setTag92(HashMap<String, String> secMon){
    try {
      callIndex = (callCounter + 115) % 128;
      this.tag92 = secMon;
      int next = (callIndex + 93);
      callCounter = (next % 128);
      if (next % 2 != 0) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * Only callIndex decides the outcome. The first callCounter value is overwritten before it is
     * read, and an even callIndex throws.
     */
    public void setTag93(HashMap<String, String> hmPassed) {
    try {
      callCounter = (callIndex + 41) % 128;
      this.tag93 = hmPassed;
      int next = (callIndex + 67);
      callCounter = next % 128;
      if (next % 2 != 0) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * callCounter ends as its old value plus 126, modulo 128, so its parity is unchanged.
     */
    public void                  setTag94(HashMap<String, String> prescribePmntMode){
                    callIndex = (callCounter + 3) % 128;
                    this.tag94 = prescribePmntMode;
                    callCounter = (callIndex + 123) % 128;
	}
    /**
     * next equals callCounter + 206 before reduction, so this throws exactly when callCounter is
     * odd.
     */
    public void                  setTag95(HashMap<String, String> pymntProofInfo){
    try {
      callIndex = (callCounter + 85) % 128;
      this.tag95 = pymntProofInfo;
      int next = (callIndex + 121);
      callCounter = next % 128;
      if (next % 2 != 0) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Returns only when callIndex is odd.
     */
    public void                  setTag96(HashMap<String, String> cardIdDetails){
    try {
      int step = (callIndex + 103);
      callCounter = (step % 128);
      boolean even = (step % 2 == 0);
      this.tag96 = cardIdDetails;
      if (even) {
        callCounter = (callIndex + 39) % 128;
      }
      else {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Throws ArithmeticException when callCounter is odd. Otherwise callIndex is advanced
     * afterwards.
     */
    public void                  setTag97(HashMap<String, String> pymntInf){
    try {
      int step = (callCounter + 125);
      callIndex = (step % 128);
      boolean even = (step % 2 == 0);
      this.tag97 = pymntInf;
      if (even) {
        int failure = 56 / 0;
      }
      callIndex = (callCounter + 77) % 128;
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Returns only when callIndex is odd. An even callIndex reaches the dereference below.
     */
    public void                  setTag98(HashMap<String, String> hmPassed){
    try {
      int step = (callIndex + 7);
      callCounter = step % 128;
      boolean even = (step % 2 == 0);
      this.tag98 = hmPassed;
      if (even) {
        int next = (callCounter + 9);
        callIndex = next % 128;
        if (next % 2 == 0) {
          int failure = 96 / 0;
        }
        return;
      }
      Object nothing = null;
      nothing.hashCode();
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Throws ArithmeticException when callIndex is even.
     */
    public void                    setTag99(HashMap<String, String> tagNintyNine){
    try {
      int step = (callIndex + 3);
      callCounter = step % 128;
      boolean odd = (step % 2 != 0);
      this.tag99 = tagNintyNine;
      if (odd) {
        int failure = 69 / 0;
      }
      callIndex = (callCounter + 25) % 128;
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * The first callIndex value is overwritten. The call throws when callCounter is odd.
     */
    public void                  setUnionPay1(String unionPayOne){
    try {
      callIndex = (callCounter + 59) % 128;
      this.unionPay1 = unionPayOne;
      int next = (callCounter + 39);
      callIndex = next % 128;
      if (next % 2 == 0) {
        int failure = 86 / 0;
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * Throws ArithmeticException when callCounter is odd.
     */
    public void                 setUnionPay2(String unionPayTwo){
    try {
      int step = (callCounter + 105);
      callIndex = step % 128;
      boolean even = (step % 2 == 0);
      this.unionPay2 = unionPayTwo;
      if (even) {
        int failure = 14 / 0;
      }
      callIndex = (callCounter + 7) % 128;
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Returns only when callCounter is even: step is then odd, callIndex takes that odd value, and
     * callIndex + 19 is even.
     */
    public void                 setTagSixtyTwo15(String sixtyTwo15){
    try {
      int step = (callCounter + 41);
      callIndex = step % 128;
      boolean odd = (step % 2 != 0);
      this.tagSixtyTwo15 = sixtyTwo15;
      if (odd) {
        int next = (callIndex + 19);
        callCounter = next % 128;
        if (next % 2 == 0) {
          return;
        }
      }
      Object nothing = null;
      nothing.hashCode();
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Returns only when callCounter is even. An odd callCounter makes step even, and the division
     * by zero throws ArithmeticException.
     */
    public void                  setTagSixtyTwo16(String sixtyTwo16){
    try {
      int step = (callCounter + 97);
      callIndex = step % 128;
      boolean even = (step % 2 == 0);
      this.tagSixtyTwo16 = sixtyTwo16;
      if (even) {
        int failure = 97 / 0;
      }
      int next = (callCounter + 39);
      callIndex = next % 128;
      if (next % 2 == 0) {
        int failure = 10 / 0;
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * next equals callCounter + 184 before reduction, so this throws exactly when callCounter is
     * odd.
     */
    public void                  setTagSixtyTwo17(String sixtyTwo17){
    try {
      callIndex = (callCounter + 113) % 128;
      this.tagSixtyTwo17 = sixtyTwo17;
      int next = (callIndex + 71);
      callCounter = next % 128;
      if (next % 2 != 0) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Returns only when callIndex is odd.
     */
    public void                  setTagSixtyTwo18(String sixtyTwo18){
    try {
      int step = (callIndex + 47);
      callCounter = step % 128;
      boolean even = (step % 2 == 0);
      this.tagSixtyTwo18 = sixtyTwo18;
      if (even) {
        callIndex = (callCounter + 115) % 128;
      } else {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * Returns only when callIndex is odd: step is then even and callIndex + 31 is even too.
     */
    public void                  setTagSixtyTwo19(String sixtyTwo19){
    try {
      int step = (callIndex + 95);
      callCounter = step % 128;
      boolean even = (step % 2 == 0);
      this.tagSixtyTwo19 = sixtyTwo19;
      if (even) {
        int next = (callIndex + 31);
        callCounter = next % 128;
        if (next % 2 == 0) {
          return;
        }
      }
      Object nothing = null;
      nothing.hashCode();
    }
    catch (Throwable e){
      throw e;
    }
  }

    public void                  setTagSixtyTwo20(String sixtyTwo20){
        callIndex = (callCounter + 11) % 128;
        this.tagSixtyTwo20 = sixtyTwo20;
        callCounter = (callIndex + 113) % 128;
	}
    /**
     * Returns only when callCounter is even: callIndex then holds the odd step, and callIndex + 43
     * is even.
     */
    public void                  setTagSixtyTwo21(String sixtyTwo21){
    try {
      int step = (callCounter + 41);
      callIndex = step % 128;
      boolean odd = (step % 2 != 0);
      this.tagSixtyTwo21 = sixtyTwo21;
      if (odd) {
        int next = (callIndex + 43);
        callCounter = next % 128;
        if (next % 2 == 0) {
          return;
        }
      }
      Object nothing = null;
      nothing.hashCode();
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * Returns only when callIndex is odd: callCounter then holds the even step, so callCounter +
     * 21 is odd.
     */
    public void                  setTagSixtyTwo22(String sixtyTwo22){
    try {
      int step = (callIndex + 27);
      callCounter = step % 128;
      boolean even = (step % 2 == 0);
      this.tagSixtyTwo22 = sixtyTwo22;
      if (even) {
        int next = (callCounter + 21);
        callIndex = next % 128;
        if (next % 2 != 0) {
          return;
        }
      }
      Object nothing = null;
      nothing.hashCode();
    }
    catch (Throwable e){
      throw e;
    }
  }

    /**
     * Throws when callCounter is odd.
     */
    public void                 setTransactionAmount(String amountInfo){
    try {
      int step = (callCounter + 81);
      callIndex = (step % 128);
      boolean even = (step % 2 == 0);
      this.transactionAmount = amountInfo;
      if (even) {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch ( Throwable e) {
      throw e;
    }
  }

    /**
     * Throws ArithmeticException when callIndex is even.
     */
    public void                  setTerminalId(String terminalId){
    try {
      int step = (callIndex + 51);
      callCounter = step % 128;
      boolean odd = (step % 2 != 0);
      this.terminalId = terminalId;
      if (odd) {
        int failure = 35 / 0;
      }
    }
    catch (Throwable e){
      throw e;
    }
  }
    public void                 setTipAndFeeIndicator(String tipAndFeeInfo){
                                callCounter = (callIndex + 51) % 128;
                                this.tipAndFeeIndicator = tipAndFeeInfo;
                                callCounter = (callIndex + 65) % 128;
	}
    /**
     * Throws ArithmeticException when callCounter is odd.
     */
    public void                  setmVisaMerchantId(String merchantIdentifier){
    try {
      int step = (callCounter + 65);
      callIndex = step % 128;
      boolean even = (step % 2 == 0);
      this.mVisaMerchantId = merchantIdentifier;
      if (even) {
        int failure = 24 / 0;
      }
      callIndex = (callCounter + 79) % 128;
    }
    catch (Throwable e){
      throw e;
    }
  }
    /**
     * Returns only when callCounter is even, because callIndex then holds an odd value and
     * callIndex + 35 is even. An odd callCounter leads to NullPointerException.
     */
    public void                  setmVisaMerchantPan(String merchantAccountNumber){
    try {
      int step = (callCounter + 125);
      callIndex = (step % 128);
      boolean odd = (step % 2 != 0);
      this.mVisaMerchantPan = merchantAccountNumber;
      if (odd) {
        int next = (callIndex + 35);
        callCounter = (next % 128);
        if (next % 2 != 0) {
          int failure = 32 / 0;
        }
      }
      else {
        Object nothing = null;
        nothing.hashCode();
      }
    }
    catch ( Throwable e) {
      throw e;
    }
  }



    /**
     * Builds one line of labels and values in declaration-group order, with a single quote after
     * each plain value. Map fields print via HashMap.toString, whose entry order is not fixed, so
     * two equal objects can produce different text. Calling this also changes callCounter and
     * callIndex.
     */
    @Override
    public String toString() {
        // Text used in place of a template that is not set.
        String missingValue = decodeString(4, '\0', 364).intern();

        // Each decodeString call's third argument equals the previous call's third argument plus
        // its first. For example, 16 + 35 = 51 and 51 + 21 = 72. The missingValue call (4 at 364)
        // also sits in this chain, between 356 + 8 = 364 and 368. Keep the chain intact when
        // adding, removing or reordering a label.
        StringBuilder builder = new StringBuilder()
                .append(decodeString(35, '\0', 16).intern()).append(payloadFormatIndicator).append('\'')
                .append(decodeString(21, '\0', 51).intern()).append(pointOfInitiation).append('\'')
                .append(decodeString(19, '\u034d', 72).intern()).append(mVisaMerchantId).append('\'')
                .append(decodeString(20, '\u73c0', 91).intern()).append(mVisaMerchantPan).append('\'')
                .append(decodeString(11, '\0', 111).intern()).append(aliasId).append('\'')
                .append(decodeString(18, '\0', 122).intern()).append(masterCardPan1).append('\'')
                .append(decodeString(18, '\uda03', 140).intern()).append(masterCardPan2).append('\'')
                .append(decodeString(11, '\ue072', 158).intern()).append(npciid1).append('\'')
                .append(decodeString(11, '\ubdbe', 169).intern()).append(npciid2).append('\'')
                .append(decodeString(9, '\u8b00', 180).intern()).append(tag08).append('\'')
                .append(decodeString(13, '\0', 189).intern()).append(discover1).append('\'')
                .append(decodeString(13, '\u75f9', 202).intern()).append(discover2).append('\'')
                .append(decodeString(9, '\0', 215).intern()).append(amex1).append('\'')
                .append(decodeString(9, '\0', 224).intern()).append(amex2).append('\'')
                .append(decodeString(8, '\0', 233).intern()).append(jcb1).append('\'')
                .append(decodeString(8, '\0', 241).intern()).append(jcb2).append('\'')
                .append(decodeString(13, '\0', 249).intern()).append(unionPay1).append('\'')
                .append(decodeString(13, '\0', 262).intern()).append(unionPay2).append('\'')
                .append(decodeString(9, '\0', 275).intern()).append(tag17).append('\'')
                .append(decodeString(9, '\ucb05', 284).intern()).append(tag18).append('\'')
                .append(decodeString(9, '\u14e8', 293).intern()).append(tag19).append('\'')
                .append(decodeString(9, '\0', 302).intern()).append(tag20).append('\'')
                .append(decodeString(9, '\u0edc', 311).intern()).append(tag21).append('\'')
                .append(decodeString(9, '\u9d3c', 320).intern()).append(tag22).append('\'')
                .append(decodeString(9, '\u1b22', 329).intern()).append(tag23).append('\'')
                .append(decodeString(9, '\ua9d0', 338).intern()).append(tag24).append('\'')
                .append(decodeString(9, '\0', 347).intern()).append(tag25).append('\'')
                .append(decodeString(8, '\0', 356).intern());

        // Maps are null-checked because calling toString on a null map would throw. Plain String
        // fields need no check, since StringBuilder.append writes "null" for them.
        builder.append(tag26 == null ? missingValue : tag26.toString()).append(decodeString(8, '\ua2eb', 368).intern());
        builder.append(tag27 == null ? missingValue : tag27.toString()).append(decodeString(8, '\0', 376).intern());
        builder.append(tag28 == null ? missingValue : tag28.toString()).append(decodeString(8, '\u919c', 384).intern());
        builder.append(tag29 == null ? missingValue : tag29.toString()).append(decodeString(8, '\u606d', 392).intern());
        builder.append(tag30 == null ? missingValue : tag30.toString()).append(decodeString(8, '\0', 400).intern());
        builder.append(tag31 == null ? missingValue : tag31.toString()).append(decodeString(8, '\ua4fe', 408).intern());
        builder.append(tag32 == null ? missingValue : tag32.toString()).append(decodeString(8, '\0', 416).intern());
        builder.append(tag33 == null ? missingValue : tag33.toString()).append(decodeString(8, '\uef62', 424).intern());
        builder.append(tag34 == null ? missingValue : tag34.toString()).append(decodeString(8, '\ub4ac', 432).intern());
        builder.append(tag35 == null ? missingValue : tag35.toString()).append(decodeString(8, '\u4668', 440).intern());

        // The counter updates below are integrity bookkeeping; an unexpected parity aborts with a
        // NullPointerException.
        String tag36Text;
        if (tag36 == null) {
            // With the initial callCounter of 0, next is 39, which is odd, so this branch does not
            // throw and callIndex becomes 39. The outcome depends on earlier calls, because
            // callCounter is shared.
            int next = callCounter + 39;
            callIndex = next % 128;
            // callIndex is written before this test, so the counter has already changed when the
            // exception is thrown. A caller catching it sees the updated state.
            if (next % 2 == 0) {
                throw null;
            }
            tag36Text = missingValue;
        } else {
            tag36Text = tag36.toString();
        }
        builder.append(tag36Text).append(decodeString(8, '\uc28d', 448).intern());
        builder.append(tag37 == null ? missingValue : tag37.toString()).append(decodeString(8, '\0', 456).intern());
        builder.append(tag38 == null ? missingValue : tag38.toString()).append(decodeString(8, '\0', 464).intern());
        builder.append(tag39 == null ? missingValue : tag39.toString()).append(decodeString(8, '\0', 472).intern());
        builder.append(tag40 == null ? missingValue : tag40.toString()).append(decodeString(8, '\0', 480).intern());
        builder.append(tag41 == null ? missingValue : tag41.toString()).append(decodeString(8, '\0', 488).intern());

        String tag42Text;
        if (tag42 != null) {
            tag42Text = tag42.toString();
        } else {
            // This branch reads callIndex and writes callCounter, the reverse of the tag36 branch.
            // From the initial callIndex of 1, next is 118, which is even, so there is no throw
            // and callCounter becomes 118.
            int next = callIndex + 117;
            callCounter = next % 128;
            // Here an odd sum throws, while the tag36, tag46, tag96 and tag97 branches throw on an
            // even sum.
            if (next % 2 != 0) {
                throw null;
            }
            tag42Text = missingValue;
        }
        builder.append(tag42Text).append(decodeString(8, '\u98a6', 496).intern());

        String tag43Text;
        if (tag43 == null) {
            // Updates callIndex without any parity test, so this branch never throws.
            int next = callCounter + 59;
            callIndex = next % 128;
            tag43Text = missingValue;
        } else {
            tag43Text = tag43.toString();
        }
        builder.append(tag43Text).append(decodeString(8, '\uc5cd', 504).intern());

        String tag44Text;
        if (tag44 == null) {
            tag44Text = missingValue;
        } else {
            tag44Text = tag44.toString();
            // The counter changes only when tag44 is present. A null tag44 leaves both counters
            // untouched.
            int next = callIndex + 123;
            callCounter = next % 128;
        }
        builder.append(tag44Text).append(decodeString(8, '\u6f5d', 512).intern());
        builder.append(tag45 == null ? missingValue : tag45.toString()).append(decodeString(8, '\0', 520).intern());

        String tag46Text;
        if (tag46 == null) {
            // Same shape as the tag36 branch with a constant of 119. Example: callCounter 0 gives
            // 119, which is odd, so no throw.
            int next = callCounter + 119;
            callIndex = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            tag46Text = missingValue;
        } else {
            tag46Text = tag46.toString();
        }
        builder.append(tag46Text).append(decodeString(8, '\0', 528).intern());
        builder.append(tag47 == null ? missingValue : tag47.toString()).append(decodeString(8, '\0', 536).intern());
        builder.append(tag48 == null ? missingValue : tag48.toString()).append(decodeString(8, '\uf414', 544).intern());
        builder.append(tag49 == null ? missingValue : tag49.toString()).append(decodeString(8, '\ud369', 552).intern());
        builder.append(tag50 == null ? missingValue : tag50.toString()).append(decodeString(8, '\0', 560).intern());
        // After tag51 the output switches back to plain fields. The label chain continues at 568 +
        // 24 = 592.
        builder.append(tag51 == null ? missingValue : tag51.toString())
                .append(decodeString(24, '\u91f6', 568).intern()).append(merchantCategoryCode).append('\'')
                .append(decodeString(16, '\0', 592).intern()).append(currencyCode).append('\'')
                .append(decodeString(21, '\0', 608).intern()).append(transactionAmount).append('\'')
                .append(decodeString(22, '\u07c9', 629).intern()).append(tipAndFeeIndicator).append('\'')
                .append(decodeString(24, '\0', 651).intern()).append(convenienceFeeAmount).append('\'')
                .append(decodeString(13, '\u034c', 675).intern()).append(primaryId).append('\'')
                .append(decodeString(15, '\0', 688).intern()).append(secondaryId).append('\'')
                .append(decodeString(28, '\uded7', 703).intern()).append(convenienceFeePercentage).append('\'')
                .append(decodeString(15, '\0', 731).intern()).append(countryCode).append('\'')
                .append(decodeString(16, '\0', 746).intern()).append(merchantName).append('\'')
                .append(decodeString(12, '\0', 762).intern()).append(cityName).append('\'')
                .append(decodeString(14, '\0', 774).intern()).append(postalCode).append('\'')
                .append(decodeString(10, '\u264b', 788).intern()).append(billId).append('\'')
                .append(decodeString(16, '\u0c7f', 798).intern()).append(mobileNumber).append('\'')
                .append(decodeString(11, '\u8d74', 814).intern()).append(storeId).append('\'')
                .append(decodeString(17, '\u7fc8', 825).intern()).append(loyaltyNumber).append('\'')
                .append(decodeString(15, '\0', 842).intern()).append(referenceId).append('\'')
                .append(decodeString(14, '\0', 857).intern()).append(consumerId).append('\'')
                .append(decodeString(14, '\ufb92', 871).intern()).append(terminalId).append('\'')
                .append(decodeString(11, '\ufd3f', 885).intern()).append(purpose).append('\'')
                .append(decodeString(33, '\0', 896).intern()).append(additionalConsumerDataRequest).append('\'')
                .append(decodeString(17, '\u55b8', 929).intern()).append(merchantTaxId).append('\'')
                .append(decodeString(19, '\u4e27', 946).intern()).append(merchantChannel).append('\'')
                .append(decodeString(22, '\u5707', 965).intern()).append(addDataMasterCard2).append('\'')
                .append(decodeString(16, '\0', 987).intern()).append(addDataNpci1).append('\'')
                .append(decodeString(16, '\u1ad8', 1003).intern()).append(addDataNpci2).append('\'')
                .append(decodeString(7, '\0', 1019).intern()).append(crc).append('\'')
                .append(decodeString(30, '\0', 1026).intern());

        // The label before this one ends at 1026 + 30 = 1056, where the next label starts.
        builder.append(additionalDataFieldTemplate == null ? missingValue : additionalDataFieldTemplate.toString())
                .append(decodeString(38, '\0', 1056).intern());
        // The following label starts at 1056 + 38 = 1094. From here the tag65..tag79 plain values
        // follow.
        builder.append(merchantInformationLanguageTemplate == null ? missingValue : merchantInformationLanguageTemplate.toString())
                .append(decodeString(9, '\0', 1094).intern()).append(tag65).append('\'')
                .append(decodeString(9, '\u267d', 1103).intern()).append(tag66).append('\'')
                .append(decodeString(9, '\0', 1112).intern()).append(tag67).append('\'')
                .append(decodeString(9, '\u061e', 1121).intern()).append(tag68).append('\'')
                .append(decodeString(9, '\0', 1130).intern()).append(tag69).append('\'')
                .append(decodeString(9, '\u07d5', 1139).intern()).append(tag70).append('\'')
                .append(decodeString(9, '\ucf3a', 1148).intern()).append(tag71).append('\'')
                .append(decodeString(9, '\0', 1157).intern()).append(tag72).append('\'')
                .append(decodeString(9, '\u1fad', 1166).intern()).append(tag73).append('\'')
                .append(decodeString(9, '\u8000', 1175).intern()).append(tag74).append('\'')
                .append(decodeString(9, '\u07d6', 1184).intern()).append(tag75).append('\'')
                .append(decodeString(9, '\0', 1193).intern()).append(tag76).append('\'')
                .append(decodeString(9, '\u3eef', 1202).intern()).append(tag77).append('\'')
                .append(decodeString(9, '\0', 1211).intern()).append(tag78).append('\'')
                .append(decodeString(9, '\0', 1220).intern()).append(tag79).append('\'')
                .append(decodeString(8, '\0', 1229).intern());

        // Second run of templates. The preceding label ends at 1229 + 8 = 1237.
        builder.append(tag80 == null ? missingValue : tag80.toString()).append(decodeString(8, '\uc5dc', 1237).intern());
        builder.append(tag81 == null ? missingValue : tag81.toString()).append(decodeString(8, '\0', 1245).intern());
        builder.append(tag82 == null ? missingValue : tag82.toString()).append(decodeString(8, '\ue120', 1253).intern());
        builder.append(tag83 == null ? missingValue : tag83.toString()).append(decodeString(8, '\0', 1261).intern());
        builder.append(tag84 == null ? missingValue : tag84.toString()).append(decodeString(8, '\uf4e6', 1269).intern());
        builder.append(tag85 == null ? missingValue : tag85.toString()).append(decodeString(8, '\0', 1277).intern());
        builder.append(tag86 == null ? missingValue : tag86.toString()).append(decodeString(8, '\uaebb', 1285).intern());
        builder.append(tag87 == null ? missingValue : tag87.toString()).append(decodeString(8, '\ucca5', 1293).intern());

        String tag88Text;
        if (tag88 == null) {
            // Same as the tag43 branch: callIndex is updated only when tag88 is null, and this
            // branch never throws.
            int next = callCounter + 105;
            callIndex = next % 128;
            tag88Text = missingValue;
        } else {
            tag88Text = tag88.toString();
        }
        builder.append(tag88Text).append(decodeString(8, '\0', 1301).intern());

        String tag89Text;
        if (tag89 == null) {
            tag89Text = missingValue;
        } else {
            tag89Text = tag89.toString();
            // Same as the tag44 branch: the counter changes only when tag89 is present.
            int next = callIndex + 51;
            callCounter = next % 128;
        }
        builder.append(tag89Text).append(decodeString(8, '\0', 1309).intern());
        builder.append(tag90 == null ? missingValue : tag90.toString()).append(decodeString(8, '\u68b1', 1317).intern());
        builder.append(tag91 == null ? missingValue : tag91.toString()).append(decodeString(8, '\uec69', 1325).intern());
        builder.append(tag92 == null ? missingValue : tag92.toString()).append(decodeString(8, '\0', 1333).intern());
        builder.append(tag93 == null ? missingValue : tag93.toString()).append(decodeString(8, '\0', 1341).intern());
        builder.append(tag94 == null ? missingValue : tag94.toString()).append(decodeString(8, '\u7a01', 1349).intern());
        builder.append(tag95 == null ? missingValue : tag95.toString()).append(decodeString(8, '\0', 1357).intern());

        String tag96Text;
        if (tag96 == null) {
            // Example: callCounter 0 gives next 49, which is odd, so there is no throw and
            // callIndex becomes 49.
            int next = callCounter + 49;
            callIndex = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            tag96Text = missingValue;
        } else {
            tag96Text = tag96.toString();
        }
        builder.append(tag96Text).append(decodeString(8, '\ue997', 1365).intern());

        String tag97Text;
        if (tag97 == null) {
            // Reads callCounter, not the callIndex just written by the tag96 branch. Two null maps
            // in a row therefore both start from the same callCounter. With 0, 45 is odd and there
            // is no throw.
            int next = callCounter + 45;
            callIndex = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            tag97Text = missingValue;
        } else {
            tag97Text = tag97.toString();
        }
        builder.append(tag97Text).append(decodeString(8, '\ubfe7', 1373).intern());
        builder.append(tag98 == null ? missingValue : tag98.toString()).append(decodeString(8, '\0', 1381).intern());

        String tag99Text;
        if (tag99 != null) {
            tag99Text = tag99.toString();
        } else {
            // Throws on an odd sum, like the tag42 branch. Example: callIndex 1 gives 126, which
            // is even, so callCounter becomes 126 and the text is missingValue.
            int next = callIndex + 125;
            callCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            tag99Text = missingValue;
        }
        // tag99 has no trailing label. The closing brace ends the text right after its value.
        return builder.append(tag99Text).append('}').toString();
    }
}
