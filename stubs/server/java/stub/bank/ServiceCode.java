/*
 * Stand-in for the bank's server (the real one can't be had): one SERVICE_CODE of validateService,
 * the stepped request every money movement and service request goes through (CommonPart runs the
 * steps: CONFIRM_REQ 1 check, 2 confirm and risk check, 3 credentials and execution).
 */
package stub.bank;

import java.math.BigDecimal;

import org.json.simple.JSONObject;

public interface ServiceCode {

    /**
     * Step 1: checks the request against the bank (accounts, balance ...) and returns the keys the
     * confirm sheet may show; throws BankException to refuse.
     */
    JSONObject check(Request request) throws BankException;

    /**
     * Step 3, after PIN/OTP/challenge passed: carries the request out and returns the reply keys.
     * A reference is added by the engine as RefNo ("ref ~ id") with TranDate unless set here.
     */
    JSONObject execute(Request request) throws BankException;

    /** Whether step 3 must carry the transaction PIN (TRAN_PIN). */
    default boolean needsPin(Request request) {
        return true;
    }

    /** Whether step 3 must carry an OTP: by default above the bank's OTP limit. */
    default boolean needsOtp(Request request) {
        return amount(request).compareTo(request.bank.otpLimit) > 0;
    }

    /** The money the request moves (zero when none); the risk check and OTP rule use it. */
    default BigDecimal amount(Request request) {
        return request.amountOrZero("TRAN_AMOUNT");
    }

    /**
     * Fields that must stay the same from step 1 to step 3 (besides SERVICE_CODE), so a confirmed
     * request can't be swapped for another.
     */
    default String[] keyFields() {
        return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT"};
    }
}
