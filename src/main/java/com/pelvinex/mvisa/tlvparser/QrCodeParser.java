package com.pelvinex.mvisa.tlvparser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a merchant-presented QR payload: a run of TLV objects, each a two-digit tag, a two-digit
 * length and that many characters of value, ending with tag 63, the CRC-16/CCITT-FALSE of
 * everything before its value. Templates (26 to 51, 62, 64, 80 to 99) hold TLV objects of their
 * own, kept as maps by sub-tag; the additional data template (62) is keyed by field name.
 */
public class QrCodeParser {

    private static final String[] ADDITIONAL_DATA_NAMES = {null, "billId", "mobileNumber", "storeId",
            "loyaltyNumber", "referenceId", "consumerId", "terminalId", "purpose",
            "additionalConsumerDataRequest", "merchantTaxId", "merchantChannel"};

    public QrCodeParserResponse parseQrData(String qrData) {
        if (qrData == null || qrData.isEmpty()) {
            return new QrCodeParserResponse(null, "Empty QR data");
        }
        Map<String, String> tags = parseTlv(qrData);
        if (tags == null) {
            return new QrCodeParserResponse(null, "Malformed QR data");
        }
        String crc = tags.get("63");
        if (crc == null || !qrData.endsWith("6304" + crc)
                || !crc.equalsIgnoreCase(crc16(qrData.substring(0, qrData.length() - 4)))) {
            return new QrCodeParserResponse(null, "QR data fails its CRC check");
        }
        QrCodeData data = new QrCodeData();
        data.setRawTlv(qrData);
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            if (!store(data, Integer.parseInt(tag.getKey()), tag.getValue())) {
                data.setMalformedTlv(true);
                return new QrCodeParserResponse(null, "Malformed template in tag " + tag.getKey());
            }
        }
        return new QrCodeParserResponse(data, null);
    }

    /** Returns the tags in order, or null when the text is not a clean run of TLV objects. */
    private static Map<String, String> parseTlv(String text) {
        Map<String, String> tags = new LinkedHashMap<>();
        int pos = 0;
        while (pos < text.length()) {
            if (pos + 4 > text.length()) {
                return null;
            }
            String tag = text.substring(pos, pos + 2);
            String lengthText = text.substring(pos + 2, pos + 4);
            if (!tag.matches("\\d\\d") || !lengthText.matches("\\d\\d")) {
                return null;
            }
            int end = pos + 4 + Integer.parseInt(lengthText);
            if (end > text.length()) {
                return null;
            }
            tags.put(tag, text.substring(pos + 4, end));
            pos = end;
        }
        return tags;
    }

    private static boolean store(QrCodeData data, int tag, String value) {
        switch (tag) {
            case 0: data.setPayloadFormatIndicator(value); return true;
            case 1: data.setPointOfInitiation(value); return true;
            case 2: data.setmVisaMerchantId(value); return true;
            case 3: data.setmVisaMerchantPan(value); return true;
            case 4: data.setMasterCardPan1(value); return true;
            case 5: data.setMasterCardPan2(value); return true;
            case 6: data.setNpciid1(value); return true;
            case 7: data.setNpciid2(value); return true;
            case 8: data.setTag08(value); return true;
            case 9: data.setDiscover1(value); return true;
            case 10: data.setDiscover2(value); return true;
            case 11: data.setAmex1(value); return true;
            case 12: data.setAmex2(value); return true;
            case 13: data.setJcb1(value); return true;
            case 14: data.setJcb2(value); return true;
            case 15: data.setUnionPay1(value); return true;
            case 16: data.setUnionPay2(value); return true;
            case 17: data.setTag17(value); return true;
            case 18: data.setTag18(value); return true;
            case 19: data.setTag19(value); return true;
            case 20: data.setTag20(value); return true;
            case 21: data.setTag21(value); return true;
            case 22: data.setTag22(value); return true;
            case 23: data.setTag23(value); return true;
            case 24: data.setTag24(value); return true;
            case 25: data.setTag25(value); return true;
            case 52: data.setMerchantCategoryCode(value); return true;
            case 53: data.setCurrencyCode(value); return true;
            case 54: data.setTransactionAmount(value); return true;
            case 55: data.setTipAndFeeIndicator(value); return true;
            case 56: data.setConvenienceFeeAmount(value); return true;
            case 57: data.setConvenienceFeePercentage(value); return true;
            case 58: data.setCountryCode(value); return true;
            case 59: data.setMerchantName(value); return true;
            case 60: data.setCityName(value); return true;
            case 61: data.setPostalCode(value); return true;
            case 62: return storeAdditionalData(data, value);
            case 63: data.setCrc(value); return true;
            case 65: data.setTag65(value); return true;
            case 66: data.setTag66(value); return true;
            case 67: data.setTag67(value); return true;
            case 68: data.setTag68(value); return true;
            case 69: data.setTag69(value); return true;
            case 70: data.setTag70(value); return true;
            case 71: data.setTag71(value); return true;
            case 72: data.setTag72(value); return true;
            case 73: data.setTag73(value); return true;
            case 74: data.setTag74(value); return true;
            case 75: data.setTag75(value); return true;
            case 76: data.setTag76(value); return true;
            case 77: data.setTag77(value); return true;
            case 78: data.setTag78(value); return true;
            case 79: data.setTag79(value); return true;
            default:
                break;
        }
        Map<String, String> parsed = parseTlv(value);
        if (parsed == null) {
            return false;
        }
        HashMap<String, String> template = new HashMap<>(parsed);
        switch (tag) {
            case 26: data.setTag26(template); break;
            case 27: data.setTag27(template); break;
            case 28: data.setTag28(template); break;
            case 29: data.setTag29(template); break;
            case 30: data.setTag30(template); break;
            case 31: data.setTag31(template); break;
            case 32: data.setTag32(template); break;
            case 33: data.setTag33(template); break;
            case 34: data.setTag34(template); break;
            case 35: data.setTag35(template); break;
            case 36: data.setTag36(template); break;
            case 37: data.setTag37(template); break;
            case 38: data.setTag38(template); break;
            case 39: data.setTag39(template); break;
            case 40: data.setTag40(template); break;
            case 41: data.setTag41(template); break;
            case 42: data.setTag42(template); break;
            case 43: data.setTag43(template); break;
            case 44: data.setTag44(template); break;
            case 45: data.setTag45(template); break;
            case 46: data.setTag46(template); break;
            case 47: data.setTag47(template); break;
            case 48: data.setTag48(template); break;
            case 49: data.setTag49(template); break;
            case 50: data.setTag50(template); break;
            case 51: data.setTag51(template); break;
            case 64: data.setMerchantInformationLanguageTemplate(template); break;
            case 80: data.setTag80(template); break;
            case 81: data.setTag81(template); break;
            case 82: data.setTag82(template); break;
            case 83: data.setTag83(template); break;
            case 84: data.setTag84(template); break;
            case 85: data.setTag85(template); break;
            case 86: data.setTag86(template); break;
            case 87: data.setTag87(template); break;
            case 88: data.setTag88(template); break;
            case 89: data.setTag89(template); break;
            case 90: data.setTag90(template); break;
            case 91: data.setTag91(template); break;
            case 92: data.setTag92(template); break;
            case 93: data.setTag93(template); break;
            case 94: data.setTag94(template); break;
            case 95: data.setTag95(template); break;
            case 96: data.setTag96(template); break;
            case 97: data.setTag97(template); break;
            case 98: data.setTag98(template); break;
            case 99: data.setTag99(template); break;
            default: break;
        }
        return true;
    }

    /** Tag 62: each sub-tag goes to its own field and, by name, into the template map. */
    private static boolean storeAdditionalData(QrCodeData data, String value) {
        Map<String, String> parsed = parseTlv(value);
        if (parsed == null) {
            return false;
        }
        HashMap<String, String> template = new HashMap<>();
        for (Map.Entry<String, String> field : parsed.entrySet()) {
            int id = Integer.parseInt(field.getKey());
            String text = field.getValue();
            template.put(id < ADDITIONAL_DATA_NAMES.length && id > 0 ? ADDITIONAL_DATA_NAMES[id] : field.getKey(), text);
            switch (id) {
                case 1: data.setBillId(text); break;
                case 2: data.setMobileNumber(text); break;
                case 3: data.setStoreId(text); break;
                case 4: data.setLoyaltyNumber(text); break;
                case 5: data.setReferenceId(text); break;
                case 6: data.setConsumerId(text); break;
                case 7: data.setTerminalId(text); break;
                case 8: data.setPurpose(text); break;
                case 9: data.setAdditionalConsumerDataRequest(text); break;
                case 10: data.setMerchantTaxId(text); break;
                case 11: data.setMerchantChannel(text); break;
                case 15: data.setTagSixtyTwo15(text); break;
                case 16: data.setTagSixtyTwo16(text); break;
                case 17: data.setTagSixtyTwo17(text); break;
                case 18: data.setTagSixtyTwo18(text); break;
                case 19: data.setTagSixtyTwo19(text); break;
                case 20: data.setTagSixtyTwo20(text); break;
                case 21: data.setTagSixtyTwo21(text); break;
                case 22: data.setTagSixtyTwo22(text); break;
                default: break;
            }
        }
        data.setAdditionalDataFieldTemplate(template);
        return true;
    }

    /** CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) as four upper-case hex digits. */
    private static String crc16(String text) {
        int crc = 0xFFFF;
        for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return String.format("%04X", crc);
    }
}
