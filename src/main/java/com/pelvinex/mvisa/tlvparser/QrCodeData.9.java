package com.pelvinex.mvisa.tlvparser;

import java.io.Serializable;
import java.util.HashMap;

/**
 Holds the values of a parsed QR code, both the plain tag values and the templates whose nested
 tag values are kept in maps.
*/
public class QrCodeData implements Serializable {
    /**
     * Static, so one pair is shared by every instance and every toString call. Both start in
     * 0..127 and are only ever assigned (nonnegative value + positive constant) % 128, so they
     * stay in 0..127 and the additions cannot overflow.
     */
    private static int callCounter;
    private static int callIndex = 1;

    private String payloadFormatIndicator;
    private String pointOfInitiation;

    private String mVisaMerchantId;
    private String mVisaMerchantPan;

    private String aliasId;
    private String masterCardPan1;
    private String masterCardPan2;
    private String npciid1;
    private String npciid2;

    private String merchantCategoryCode;
    private String currencyCode;
    private String transactionAmount;
    private String tipAndFeeIndicator;
    private String convenienceFeeAmount;
    private String primaryId;
    private String secondaryId;
    private String convenienceFeePercentage;
    private String countryCode;
    private String merchantName;
    private String cityName;
    private String postalCode;

    private String billId;
    private String mobileNumber;
    private String storeId;
    private String loyaltyNumber;
    private String referenceId;
    private String consumerId;
    private String terminalId;
    private String purpose;
    private String additionalConsumerDataRequest;
    private String merchantTaxId;
    private String merchantChannel;

    private String addDataMasterCard2;
    private String addDataNpci1;
    private String addDataNpci2;

    private String crc;

    private String unionPay1;
    private String unionPay2;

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

    private String discover1;
    private String discover2;

    private String amex1;
    private String amex2;

    private String jcb1;
    private String jcb2;

    // Template tags: each one holds nested tag values.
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

    private HashMap<String, String> additionalDataFieldTemplate;
    private HashMap<String, String> merchantInformationLanguageTemplate;

    /**
     * Plain values, appended directly in toString. A null one prints as "null", unlike the map
     * fields.
     */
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
     * Templates like tag26..tag51. toString prints missingValue for any that is null.
     */
    private HashMap<String, String> tag80;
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
