/*
 * Stand-in for the bank's server (the real one can't be had): the registration of a device to a
 * customer (SilentSMSActivity, then RegisterActivity's steps), all open (before login):
 *   getRandomString        a fresh reference (SMS_ENCRYPT_STR) the phone sends by SMS as
 *                          "VMN_STR SMS_ENCRYPT_STR" to the bank's number VMN_NUMBER.
 *   checkMobileNo          REFNUM: waits a few seconds for that SMS in the bank's inbox; its sender
 *                          is the mobile number, and the customer with that number is the one to
 *                          register (MOBILE_NUM, USER_ID, USER_NAME, ACNT_NUMBER, NEXT_METHOD
 *                          DEBITCARD when the customer holds an active card, else VALBRNPIN). No
 *                          SMS yet: an error with a fresh reference, which the app retries with.
 *   validateRegisterCustID MOBILE_NUMBER as verified -> USER_ID, USER_NAME.
 *   validateDebitCard      DEBITCARD_NUM, EXPIRY (MMYY), ATM_PIN (RSA under the server key) of a card
 *                          of that customer; sends the OTP to the verified mobile (the SMS outbox)
 *                          -> USER_ID, USER_NAME, ACNT_NUMBER (the card's account).
 *   validateRegOTP         OTP -> RANDOM_SALT, the salt of the new MPIN's digest.
 *   regRegenerateOTP       a new OTP for the registration under way.
 *   VALIDATE_MPIN          HASHED_MPINPWD (CryptoHelper.hashPin: digest of the MPIN under the user
 *                          id and RANDOM_SALT), HASHED_TPINPWD (RSA, or the same digest): the
 *                          customer's new MPIN and TPIN; the device (the session's device id, the
 *                          app's saved one) is registered to the customer, so checkIMEI finds it.
 * Wrong card PIN or OTP entries with tries left are step errors; the last one ends the
 * registration. The registration under way is kept in the session (data "REG").
 */
package stub.bank;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONObject;

public class RegistrationPart implements Part {

    public static final String VMN_STR = "ACMEREG";
    /** How long checkMobileNo waits for the phone's SMS to arrive. */
    public static long smsWaitMillis = 6000;

    /** A registration under way on one device. */
    static class Registration {
        String ref;
        String mobile;
        String userId;
        String account = "";
        boolean cardChecked;
        int pinTries;
        String otp;
        LocalDateTime otpSent;
        int otpTries;
        String salt;
        /** "" for a registration, else the forgot flow's CALL_FROM (CredentialsPart). */
        String purpose = "";
    }

    @Override
    public void register(Registry registry) {
        registry.openMethod("getRandomString", this::getRandomString);
        registry.openMethod("checkMobileNo", this::checkMobileNo);
        registry.openMethod("validateRegisterCustID", this::validateRegisterCustId);
        registry.openMethod("validateDebitCard", this::validateDebitCard);
        registry.openMethod("validateRegOTP", this::validateRegOtp);
        registry.openMethod("regRegenerateOTP", this::regenerateOtp);
        registry.openMethod("VALIDATE_MPIN", this::setPins);
    }

    JSONObject getRandomString(Request r) {
        Registration reg = new Registration();
        reg.ref = Crypto.randomToken();
        r.session.data.put("REG", reg);
        return smsRequest(r, reg, new JSONObject());
    }

    private static JSONObject smsRequest(Request r, Registration reg, JSONObject reply) {
        reply.put("SMS_ENCRYPT_STR", reg.ref);
        reply.put("VMN_NUMBER", r.bank.registrationNumber);
        reply.put("VMN_STR", VMN_STR);
        return reply;
    }

    JSONObject checkMobileNo(Request r) throws BankException {
        Registration reg = (Registration) r.session.data.get("REG");
        if (reg == null || !reg.ref.equals(r.str("REFNUM"))) {
            throw new BankException("Your registration request has expired. Please try again.");
        }
        String sender = awaitSms(r.bank, VMN_STR + " " + reg.ref);
        if (sender == null) {
            reg.ref = Crypto.randomToken();
            JSONObject reply = smsRequest(r, reg, new JSONObject());
            reply.put("responseCode", "F");
            reply.put("errorMessage", "We could not receive the SMS from your mobile number. Please try again.");
            return reply;
        }
        Bank.Customer c = r.bank.customerByMobile(sender);
        if (c == null || !"ACTIVE".equals(c.status)) {
            r.session.data.remove("REG");
            throw new BankException("Your mobile number " + CommonPart.masked(sender)
                    + " is not registered with the bank. Please contact your branch.");
        }
        reg.mobile = c.mobile;
        reg.userId = c.userId;
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if ("ACTIVE".equals(a.status) && !"LAA".equals(a.schemeType) && reg.account.isEmpty()) {
                reg.account = a.number;
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("MOBILE_NUM", c.mobile);
        reply.put("USER_ID", c.userId);
        reply.put("USER_NAME", c.name);
        reply.put("ACNT_NUMBER", reg.account);
        reply.put("NEXT_METHOD", activeCard(r.bank, c) != null ? "DEBITCARD" : "VALBRNPIN");
        return reply;
    }

    /** The sender of the SMS with this text, waiting for it a while; null when none came. */
    private static String awaitSms(Bank bank, String text) {
        long end = System.currentTimeMillis() + smsWaitMillis;
        do {
            synchronized (bank.inbox) {
                for (Bank.Sms sms : bank.inbox) {
                    if (sms.text != null && sms.text.trim().equalsIgnoreCase(text)) {
                        return sms.mobile;
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static Bank.Card activeCard(Bank bank, Bank.Customer c) {
        for (Bank.Card card : bank.cards) {
            if (card.userId.equals(c.userId) && "ACTIVE".equals(card.status) && !card.expiry.isBefore(YearMonth.now())) {
                return card;
            }
        }
        return null;
    }

    /** The registration whose mobile number has been verified by SMS, else refused. */
    static Registration verified(Request r) throws BankException {
        Registration reg = (Registration) r.session.data.get("REG");
        if (reg == null || reg.userId == null) {
            throw new BankException("Your registration request has expired. Please start again.");
        }
        return reg;
    }

    /** A registration (not a forgot flow) whose mobile number has been verified by SMS. */
    private static Registration registering(Request r) throws BankException {
        Registration reg = verified(r);
        if (!reg.purpose.isEmpty()) {
            throw new BankException("Your registration request has expired. Please start again.");
        }
        return reg;
    }

    JSONObject validateRegisterCustId(Request r) throws BankException {
        Registration reg = registering(r);
        if (!reg.mobile.equals(r.str("MOBILE_NUMBER"))) {
            throw new BankException("The mobile number does not match the verified number.");
        }
        Bank.Customer c = r.bank.customer(reg.userId);
        JSONObject reply = new JSONObject();
        reply.put("USER_ID", c.userId);
        reply.put("USER_NAME", c.name);
        return reply;
    }

    JSONObject validateDebitCard(Request r) throws BankException {
        Registration reg = registering(r);
        Bank.Customer c = r.bank.customer(reg.userId);
        Bank.Card card = checkCard(r, reg, c);
        JSONObject reply = new JSONObject();
        reply.put("USER_ID", c.userId);
        reply.put("USER_NAME", c.name);
        reply.put("ACNT_NUMBER", card.account);
        return reply;
    }

    /**
     * DEBITCARD_NUM, EXPIRY (MMYY) and ATM_PIN (RSA) of an active card of c, else refused (a wrong
     * PIN with tries left is a step error); then the OTP goes to the registration's mobile.
     */
    static Bank.Card checkCard(Request r, Registration reg, Bank.Customer c) throws BankException {
        Bank.Card card = card(r, c, "MMyy");
        String pin = r.decryptPin("ATM_PIN");
        if (pin == null || !pin.equals(card.atmPin)) {
            reg.pinTries++;
            if (reg.pinTries >= r.bank.maxTries) {
                r.session.data.remove("REG");
                throw new BankException("Maximum attempts exceeded. Please start again.");
            }
            throw BankException.step("Invalid ATM PIN");
        }
        reg.cardChecked = true;
        reg.account = card.account;
        sendOtp(r.bank, reg);
        return card;
    }

    /** The active card of c that DEBITCARD_NUM names, its EXPIRY as the screen writes it (pattern), else refused. */
    static Bank.Card card(Request r, Bank.Customer c, String pattern) throws BankException {
        String number = r.require("DEBITCARD_NUM", "Debit Card Number").replace(" ", "");
        Bank.Card card = null;
        for (Bank.Card k : r.bank.cards) {
            if (k.number.equals(number) && k.userId.equals(c.userId)) {
                card = k;
            }
        }
        if (card == null || !"ACTIVE".equals(card.status) || card.expiry.isBefore(YearMonth.now())
                || !r.str("EXPIRY").equals(card.expiry.format(java.time.format.DateTimeFormatter.ofPattern(pattern)))) {
            throw new BankException("Invalid Debit Card details");
        }
        return card;
    }

    static void sendOtp(Bank bank, Registration reg) {
        reg.otp = Crypto.randomDigits(6);
        reg.otpSent = LocalDateTime.now();
        reg.otpTries = 0;
        bank.sendSms(reg.mobile, reg.otp + " is the OTP to " + (reg.purpose.isEmpty() ? "register your device for mobile banking"
                : "reset your MPIN") + ". Do not share it with anyone.", reg.otp);
    }

    JSONObject validateRegOtp(Request r) throws BankException {
        Registration reg = verified(r);
        if (!reg.cardChecked || reg.otp == null) {
            throw new BankException("Please verify your debit card first.");
        }
        if (reg.otpSent.plusMinutes(r.bank.otpMinutes).isBefore(LocalDateTime.now())) {
            throw BankException.step("OTP has expired. Please resend OTP.");
        }
        if (!reg.otp.equals(r.str("OTP"))) {
            reg.otpTries++;
            if (reg.otpTries >= r.bank.maxTries) {
                r.session.data.remove("REG");
                throw new BankException("Maximum OTP attempts exceeded. Please start the registration again.");
            }
            throw BankException.step("Invalid OTP");
        }
        reg.otp = null;
        reg.salt = Crypto.randomToken();
        JSONObject reply = new JSONObject();
        reply.put("RANDOM_SALT", reg.salt);
        return reply;
    }

    JSONObject regenerateOtp(Request r) throws BankException {
        Registration reg = verified(r);
        if (!reg.cardChecked) {
            throw new BankException("Please verify your debit card first.");
        }
        sendOtp(r.bank, reg);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "OTP has been sent to your registered mobile number " + CommonPart.masked(reg.mobile) + ".");
        return reply;
    }

    JSONObject setPins(Request r) throws BankException {
        Registration reg = registering(r);
        if (reg.salt == null) {
            throw new BankException("Please verify the OTP first.");
        }
        Bank.Customer c = r.bank.customer(reg.userId);
        String key = r.str("USER_ID");
        String mpin = pinOf(r.str("HASHED_MPINPWD"), key, reg.salt);
        String tpin = r.decryptPin("HASHED_TPINPWD");
        if (tpin == null) {
            tpin = pinOf(r.str("HASHED_TPINPWD"), key, reg.salt);
        }
        if (!c.userId.equalsIgnoreCase(key) || mpin == null || tpin == null) {
            throw new BankException("Unable to set your MPIN. Please try again.");
        }
        if (mpin.equals(tpin)) {
            throw new BankException("MPIN and TPIN should not be the same.");
        }
        c.mpin = mpin;
        c.tpin = tpin;
        c.mpinTries = 0;
        c.tpinTries = 0;
        c.mpinBlocked = false;
        c.tpinBlocked = false;
        r.bank.registerDevice(r.session.deviceId, c.userId);
        r.session.data.remove("REG");
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Registration Completed Successfully!");
        return reply;
    }

    /**
     * The 6-digit PIN whose digest (PinCodec.digest: HMAC-SHA256 under key of salt + PIN, the app's
     * CryptoHelper.hashPin) was sent, or null. The bank keeps PINs to check the login's PIN, which
     * comes under the server key, so it finds the PIN the digest stands for.
     */
    static String pinOf(String digest, String key, String salt) {
        if (digest.isEmpty()) {
            return null;
        }
        try {
            byte[] sent = Base64.getMimeDecoder().decode(digest);
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(keyBytes.length == 0 ? new byte[1] : keyBytes, "HmacSHA256"));
            byte[] prefix = salt.getBytes(StandardCharsets.UTF_8);
            byte[] input = java.util.Arrays.copyOf(prefix, prefix.length + 6);
            for (int n = 0; n < 1_000_000; n++) {
                for (int i = 5, v = n; i >= 0; i--, v /= 10) {
                    input[prefix.length + i] = (byte) ('0' + v % 10);
                }
                if (java.security.MessageDigest.isEqual(mac.doFinal(input), sent)) {
                    return new String(input, prefix.length, 6, StandardCharsets.US_ASCII);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
