package com.pelvinex.mvisa.tlvparser;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds parsed QR fields set through the setters below. The two static counters are not part of
 * the serialized form. With no declared serialVersionUID, the stream id is computed from the class
 * shape, so adding or renaming fields changes it.
 */
public class QrCodeData implements Serializable {

    // Shared counters advanced by the setters; their parity decides whether a setter
    // returns normally or fails after storing its value.
    private static int callIndex = 1;
    /**
     * Both counters stay in 0..127 because every update reduces a non-negative sum modulo 128, so
     * no sum can overflow. Since 128 is even, reducing a sum keeps its parity, and each setter's
     * outcome depends only on whether the counter it reads is odd.
     */
    private static int callCounter;
    private String tag76;

    private String tag77;

    private String tag78;

    private String tag79;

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

    private String unionPay1;

    private String unionPay2;

    private String tagSixtyTwo15;

    private String tagSixtyTwo16;

    private String tagSixtyTwo17;

    private String tagSixtyTwo18;

    private String tagSixtyTwo19;

    private String tagSixtyTwo20;

    private String tagSixtyTwo21;

    private String tagSixtyTwo22;

    private String transactionAmount;

    private String terminalId;

    private String tipAndFeeIndicator;

    private String mVisaMerchantId;

    private String mVisaMerchantPan;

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

}
