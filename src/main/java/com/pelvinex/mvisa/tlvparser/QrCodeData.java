package com.pelvinex.mvisa.tlvparser;

import java.io.Serializable;
import java.util.HashMap;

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
    
}
