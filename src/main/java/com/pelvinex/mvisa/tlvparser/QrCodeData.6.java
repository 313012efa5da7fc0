package com.pelvinex.mvisa.tlvparser;

import java.io.Serializable;
import java.util.HashMap;

/**
 * <p>
 * Fetch QR Code details
 * </p>
 */

public class QrCodeData implements Serializable {
    /* Counters that drive the obfuscated control flow */
    private static int primaryFlowCounter;
    private static int secondaryFlowCounter = 1;

    /* Common */
    private String crc;

    private String payloadFormatIndicator;
    private String pointOfInitiation;

    private String merchantName;
    private String merchantChannel;

    private String countryCode;
    private String cityName;
    private String postalCode;

    private String additionalConsumerDataRequest;

    /* Merchant Info */
    private String consumerId;

    private String primaryId;
    private String primaryIdLength;

    private String referenceId;

    private String amex1;
    private String amex2;

    private String addDataNpci1;
    private String addDataNpci2;

    private String addDataMasterCard1;
    private String addDataMasterCard2;

    /* Transaction Info */
    private String merchantCategoryCode;
    private String billId;
    private String loyaltyNumber;
    private String mobileNumber;
    private String storeId;
    private String purpose;
    private String convenienceFeePercentage;
    private String convenienceFeeAmount;
    private String merchantTaxId;
    private String currencyCode;
    private String secondaryLength;

    /* Cards */
    private String masterCardPan1;
    private String masterCardPan2;

    private String npciid1;
    private String npciid2;

    private String jcb1;
    private String jcb2;

    private String discover1;
    private String discover2;

    private String aliasId;
    private String terminalId;

    private boolean isPrimaryIdMandatory;


    private boolean isSecondaryIdMandatory;

    /*malformed*/
    private boolean isMalformedTlv;

    /* Additional data Field Template's */
    private HashMap<String, String> additionalDataFieldTemplate;
    private HashMap<String, String> merchantInformationLanguageTemplate;

    public String isPrimaryIdLength() {
        int base = primaryFlowCounter;
        int step = base + 87;
        secondaryFlowCounter = step % 128;
        String primaryIdLength = this.primaryIdLength;
        if (step % 2 == 0) {
            int trap = 25 / 0;
        }
        base += 17;
        secondaryFlowCounter = base % 128;
        if (base % 2 != 0) {
            return primaryIdLength;
        }
        throw null;
    }

    public boolean isPrimaryIdMandatory() {
        int step = primaryFlowCounter + 85;
        int state = secondaryFlowCounter = step % 128;
        boolean isPrimaryIdMandatory = this.isPrimaryIdMandatory;
        int next = state + 71;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return isPrimaryIdMandatory;
        }
        throw null;
    }



    public boolean isPurposeMandatory() {
        int step = primaryFlowCounter + 63;
        secondaryFlowCounter = step % 128;
        String decodeString;
        if (step % 2 != 0) {
            decodeString = decodeString(3, '\u0000', 0);
        } else {
            decodeString = decodeString(2, '\u0000', 1);
        }
        return decodeString.intern().equals(this.purpose);
    }

    public boolean isReferenceIdMandatory() {
        int step = primaryFlowCounter + 13;
        secondaryFlowCounter = step % 128;
        boolean equals = decodeString(3, '\u0000', 0).intern().equals(this.referenceId);
        int next = primaryFlowCounter + 123;
        secondaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 35 / 0;
        }
        return equals;
    }

    public boolean isSecondaryIdMandatory() {
        int step = primaryFlowCounter + 37;
        int state = secondaryFlowCounter = step % 128;
        boolean isSecondaryIdMandatory = this.isSecondaryIdMandatory;
        int next = state + 17;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return isSecondaryIdMandatory;
        }
        throw null;
    }

    public String isSecondaryLength() {
        int base = primaryFlowCounter;
        int step = base + 27;
        secondaryFlowCounter = step % 128;
        String secondaryLength = this.secondaryLength;
        int next = base + 31;
        secondaryFlowCounter = next % 128;
        return secondaryLength;
    }

    public boolean isStoreIdMandatory() {
        int step = secondaryFlowCounter + 103;
        primaryFlowCounter = step % 128;
        boolean equals = decodeString(3, '\u0000', 0).intern().equals(this.storeId);
        int next = secondaryFlowCounter + 51;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return equals;
        }
        throw null;
    }

    public boolean isTerminalIdMandatory() {
        int step = primaryFlowCounter + 67;
        secondaryFlowCounter = step % 128;
        boolean equals = decodeString(3, '\u0000', 0).intern().equals(this.terminalId);
        int next = primaryFlowCounter + 69;
        secondaryFlowCounter = next % 128;
        if (next % 2 != 0) {
            return equals;
        }
        throw null;
    }

    @Deprecated
    public void setAddDataMasterCard1(String addDataMasterCard1) {
        int base = primaryFlowCounter;
        int step = base + 75;
        secondaryFlowCounter = step % 128;
        this.addDataMasterCard1 = addDataMasterCard1;
        int next = base + 99;
        secondaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 86 / 0;
        }
    }

    @Deprecated
    public void setAddDataMasterCard2(String addDataMasterCard2) {
        int step = primaryFlowCounter + 79;
        int state = step % 128;
        secondaryFlowCounter = state;
        this.addDataMasterCard2 = addDataMasterCard2;
        if (step % 2 == 0) {
            int trap = 7 / 0;
        }
        state += 17;
        primaryFlowCounter = state % 128;
        if (state % 2 != 0) {
            int trap = 45 / 0;
        }
    }

    @Deprecated
    public void setAddDataNpci1(String addDataNpci1) {
        int step = primaryFlowCounter + 103;
        int state = secondaryFlowCounter = step % 128;
        this.addDataNpci1 = addDataNpci1;
        int next = state + 71;
        primaryFlowCounter = next % 128;
    }

    @Deprecated
    public void setAddDataNpci2(String addDataNpci2) {
        int step = secondaryFlowCounter + 65;
        primaryFlowCounter = step % 128;
        this.addDataNpci2 = addDataNpci2;
        if (step % 2 != 0) {
            int trap = 28 / 0;
        }
    }

    public void setAdditionalConsumerDataRequest(String additionalConsumerDataRequest) {
        int step = secondaryFlowCounter + 91;
        int state = primaryFlowCounter = step % 128;
        this.additionalConsumerDataRequest = additionalConsumerDataRequest;
        int next = state + 49;
        secondaryFlowCounter = next % 128;
    }

    public void setAdditionalDataFieldTemplate(HashMap<String, String> additionalDataFieldTemplate) {
        int base = primaryFlowCounter;
        int step = base + 65;
        secondaryFlowCounter = step % 128;
        this.additionalDataFieldTemplate = additionalDataFieldTemplate;
        if (step % 2 != 0) {
            base += 35;
            secondaryFlowCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setAliasId(String aliasId) {
        int step = secondaryFlowCounter + 45;
        int state = primaryFlowCounter = step % 128;
        this.aliasId = aliasId;
        int next = state + 19;
        secondaryFlowCounter = next % 128;
    }

    public void setAmex1(String amex1) {
        int base = primaryFlowCounter;
        int step = base + 1;
        secondaryFlowCounter = step % 128;
        this.amex1 = amex1;
        int next = base + 69;
        secondaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 60 / 0;
        }
    }

    public void setAmex2(String amex2) {
        int base = primaryFlowCounter;
        int step = base + 79;
        secondaryFlowCounter = step % 128;
        this.amex2 = amex2;
        if (step % 2 != 0) {
            int next = base + 1;
            secondaryFlowCounter = next % 128;
            return;
        }
        throw null;
    }

    public void setBillId(String billId) {
        int base = primaryFlowCounter;
        int step = base + 25;
        secondaryFlowCounter = step % 128;
        this.billId = billId;
        int next = base + 67;
        secondaryFlowCounter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        int trap = 98 / 0;
    }

    public void setCityName(String cityName) {
        int step = primaryFlowCounter + 75;
        int state = secondaryFlowCounter = step % 128;
        this.cityName = cityName;
        int next = state + 41;
        primaryFlowCounter = next % 128;
    }

    public void setConsumerId(String consumerId) {
        int step = primaryFlowCounter + 55;
        int state = step % 128;
        secondaryFlowCounter = state;
        this.consumerId = consumerId;
        if (step % 2 == 0) {
            int trap = 81 / 0;
        }
        state += 89;
        primaryFlowCounter = state % 128;
    }

    public void setConvenienceFeeAmount(String convenienceFeeAmount) {
        int base = primaryFlowCounter;
        int step = base + 115;
        secondaryFlowCounter = step % 128;
        this.convenienceFeeAmount = convenienceFeeAmount;
        int next = base + 67;
        secondaryFlowCounter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setConvenienceFeePercentage(String convenienceFeePercentage) {
        int step = primaryFlowCounter + 101;
        int state = secondaryFlowCounter = step % 128;
        this.convenienceFeePercentage = convenienceFeePercentage;
        int next = state + 85;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setCountryCode(String countryCode) {
        int step = secondaryFlowCounter + 119;
        int state = primaryFlowCounter = step % 128;
        this.countryCode = countryCode;
        int next = state + 53;
        secondaryFlowCounter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setCrc(String crc) {
        int step = secondaryFlowCounter + 125;
        int state = primaryFlowCounter = step % 128;
        this.crc = crc;
        int next = state + 95;
        secondaryFlowCounter = next % 128;
    }

    public void setCurrencyCode(String currencyCode) {
        int step = secondaryFlowCounter + 19;
        primaryFlowCounter = step % 128;
        this.currencyCode = currencyCode;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setDiscover1(String discover1) {
        int step = primaryFlowCounter + 57;
        secondaryFlowCounter = step % 128;
        this.discover1 = discover1;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setDiscover2(String discover2) {
        int base = primaryFlowCounter;
        int step = base + 17;
        secondaryFlowCounter = step % 128;
        this.discover2 = discover2;
        int next = base + 53;
        secondaryFlowCounter = next % 128;
    }

    public void setJcb1(String jcb1) {
        int base = secondaryFlowCounter;
        int step = base + 65;
        primaryFlowCounter = step % 128;
        this.jcb1 = jcb1;
        if (step % 2 == 0) {
            base += 113;
            primaryFlowCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setJcb2(String jcb2) {
        int base = secondaryFlowCounter;
        int step = base + 7;
        primaryFlowCounter = step % 128;
        this.jcb2 = jcb2;
        int next = base + 125;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        int trap = 33 / 0;
    }

    public void setLoyaltyNumber(String loyaltyNumber) {
        int step = secondaryFlowCounter + 101;
        int state = primaryFlowCounter = step % 128;
        this.loyaltyNumber = loyaltyNumber;
        int next = state + 97;
        secondaryFlowCounter = next % 128;
    }

    public void setMalformedTlv(boolean isMalformedTlv) {
        int step = secondaryFlowCounter + 89;
        primaryFlowCounter = step % 128;
        this.isMalformedTlv = isMalformedTlv;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMasterCardPan1(String masterCardPan1) {
        int step = primaryFlowCounter + 69;
        int state = secondaryFlowCounter = step % 128;
        this.masterCardPan1 = masterCardPan1;
        int next = state + 91;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMasterCardPan2(String masterCardPan2) {
        int step = secondaryFlowCounter + 121;
        primaryFlowCounter = step % 128;
        this.masterCardPan2 = masterCardPan2;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMerchantCategoryCode(String merchantCategoryCode) {
        int step = secondaryFlowCounter + 117;
        int state = primaryFlowCounter = step % 128;
        this.merchantCategoryCode = merchantCategoryCode;
        int next = state + 41;
        secondaryFlowCounter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setMerchantChannel(String merchantChannel) {
        int step = secondaryFlowCounter + 1;
        int state = step % 128;
        primaryFlowCounter = state;
        this.merchantChannel = merchantChannel;
        if (step % 2 == 0) {
            state += 73;
            secondaryFlowCounter = state % 128;
            return;
        }
        throw null;
    }

    public void setMerchantInformationLanguageTemplate(HashMap<String, String> merchantInformationLanguageTemplate) {
        int step = primaryFlowCounter + 41;
        int state = secondaryFlowCounter = step % 128;
        this.merchantInformationLanguageTemplate = merchantInformationLanguageTemplate;
        int next = state + 25;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setMerchantName(String merchantName) {
        int base = primaryFlowCounter;
        int step = base + 29;
        secondaryFlowCounter = step % 128;
        this.merchantName = merchantName;
        if (step % 2 != 0) {
            base += 97;
            secondaryFlowCounter = base % 128;
            if (base % 2 == 0) {
                int trap = 23 / 0;
            }
            return;
        }
        throw null;
    }

    public void setMerchantTaxId(String merchantTaxId) {
        int base = primaryFlowCounter;
        int step = base + 97;
        secondaryFlowCounter = step % 128;
        this.merchantTaxId = merchantTaxId;
        int next = base + 41;
        secondaryFlowCounter = next % 128;
    }

    public void setMobileNumber(String mobileNumber) {
        int base = secondaryFlowCounter;
        int step = base + 111;
        primaryFlowCounter = step % 128;
        this.mobileNumber = mobileNumber;
        if (step % 2 == 0) {
            base += 59;
            primaryFlowCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setNpciid1(String npciid1) {
        int base = primaryFlowCounter;
        int step = base + 119;
        secondaryFlowCounter = step % 128;
        this.npciid1 = npciid1;
        if (step % 2 != 0) {
            base += 17;
            secondaryFlowCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setNpciid2(String npciid2) {
        int step = primaryFlowCounter + 113;
        secondaryFlowCounter = step % 128;
        this.npciid2 = npciid2;
        if (step % 2 == 0) {
            int trap = 69 / 0;
        }
    }

    public void setPayloadFormatIndicator(String payloadFormatIndicator) {
        int step = secondaryFlowCounter + 51;
        primaryFlowCounter = step % 128;
        this.payloadFormatIndicator = payloadFormatIndicator;
        if (step % 2 == 0) {
            return;
        }
        throw null;
    }

    public void setPointOfInitiation(String pointOfInitiation) {
        int base = primaryFlowCounter;
        int step = base + 61;
        secondaryFlowCounter = step % 128;
        this.pointOfInitiation = pointOfInitiation;
        int next = base + 91;
        secondaryFlowCounter = next % 128;
    }

    public void setPostalCode(String postalCode) {
        int step = primaryFlowCounter + 69;
        int state = secondaryFlowCounter = step % 128;
        this.postalCode = postalCode;
        int next = state + 121;
        primaryFlowCounter = next % 128;
    }

    public void setPrimaryId(String primaryId) {
        int step = primaryFlowCounter + 123;
        secondaryFlowCounter = step % 128;
        if (step % 2 != 0) {
            this.primaryId = primaryId;
            boolean mandatory = false;
            // A primary id starting with '?' marks it as mandatory input
            if (primaryId != null && !primaryId.isEmpty() && primaryId.charAt(0) == '?') {
                int next = primaryFlowCounter + 123;
                secondaryFlowCounter = next % 128;
                mandatory = true;
            } else {
                int next = primaryFlowCounter + 123;
                secondaryFlowCounter = next % 128;
            }
            this.isPrimaryIdMandatory = mandatory;
            return;
        }
        this.primaryId = primaryId;
        throw null;
    }

    public void setPrimaryIdLength(String primaryIdLength) {
        int step = primaryFlowCounter + 51;
        secondaryFlowCounter = step % 128;
        this.primaryIdLength = primaryIdLength;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    public void setPrimaryIdMandatory(boolean isPrimaryIdMandatory) {
        int base = secondaryFlowCounter;
        int step = base + 65;
        primaryFlowCounter = step % 128;
        this.isPrimaryIdMandatory = isPrimaryIdMandatory;
        if (step % 2 == 0) {
            base += 95;
            primaryFlowCounter = base % 128;
            return;
        }
        throw null;
    }

    public void setPurpose(String purpose) {
        int base = secondaryFlowCounter;
        int step = base + 29;
        primaryFlowCounter = step % 128;
        this.purpose = purpose;
        int next = base + 29;
        primaryFlowCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }
}
