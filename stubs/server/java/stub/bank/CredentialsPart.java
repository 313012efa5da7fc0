/*
 * Stand-in for the bank's server (the real one can't be had): the customer's credentials and the
 * risk check's challenge:
 *   validateDebitCardForgot  forgot MPIN on a registered device (open): DEBITCARD_NUM, EXPIRY,
 *                            ATM_PIN of a card of the device's customer; the OTP goes to the
 *                            customer's mobile; validateRegOTP (RegistrationPart) then gives the
 *                            RANDOM_SALT.
 *   setPassword              (open, after that OTP) HASHED_TPINPWD proves the TPIN (RSA, or
 *                            SHA-256 of its digest + RANDOM_SALT, CryptoHelper.saltHash); NPASSWORD
 *                            (digest of the new MPIN under the user id and mobile number) becomes
 *                            the MPIN and its lock is lifted.
 *   frmAnalyzeSoapRequest    the risk check of a credential change: NEXT_METHOD ALLOW, FRM_TOKEN.
 *   mpinChange               CMPIN (the MPIN, wrapped digest) must be the MPIN; NMPIN (digest) the new one.
 *   frmChallengeSoapRequest  the questions of the challenge under way (validateService's CHALLENGE):
 *                            NEXT_METHOD AUTHENTICATE, QUESTIONS [{QuestionID, Questions}].
 *   frmAuthSoapRequest       QUESTION_ID, ANSWER: right -> NEXT_METHOD ALLOW and the challenge is
 *                            passed (CommonPart's step 3 goes on); wrong -> CHALLENGE again with the
 *                            tries left, the last one ends the request (FRM_STATUS LOCKED).
 * PIN digests are the app's (PinCodec.digest); without the server key configured the app digests
 * the MPIN under its own key setting (AppState's "REPLACE_KEY_16CH") and wraps it under its app
 * secret, settings the bank shares.
 */
package stub.bank;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CredentialsPart implements Part {

    /** The app's PIN key and app secret settings (AppState keyString, appSecret), shared with the bank. */
    static final String APP_PIN_KEY = "REPLACE_KEY_16CH";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    /** The security questions customers answer (Customer.securityAnswers keys). */
    static final Map<String, String> QUESTIONS = new LinkedHashMap<>();

    static {
        QUESTIONS.put("1", "What is your favourite colour?");
        QUESTIONS.put("2", "In which city were you born?");
        QUESTIONS.put("3", "What was the name of your first school?");
    }

    @Override
    public void register(Registry registry) {
        registry.openMethod("validateDebitCardForgot", this::validateDebitCardForgot);
        registry.openMethod("setPassword", this::setPassword);
        registry.method("frmAnalyzeSoapRequest", this::frmAnalyze);
        registry.method("mpinChange", this::mpinChange);
        registry.method("frmChallengeSoapRequest", this::frmChallenge);
        registry.method("frmAuthSoapRequest", this::frmAuth);
    }

    JSONObject validateDebitCardForgot(Request r) throws BankException {
        Bank.Customer c = r.bank.deviceOwner(r.session.deviceId);
        if (c == null || !"ACTIVE".equals(c.status)) {
            throw new BankException("This device is not registered. Please register to continue.");
        }
        RegistrationPart.Registration reg = new RegistrationPart.Registration();
        reg.purpose = r.has("CALL_FROM") ? r.str("CALL_FROM") : "FORGOT_PASS";
        reg.mobile = c.mobile;
        reg.userId = c.userId;
        r.session.data.put("REG", reg);
        RegistrationPart.checkCard(r, reg, c);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "OTP has been sent to your registered mobile number " + CommonPart.masked(c.mobile) + ".");
        return reply;
    }

    JSONObject setPassword(Request r) throws BankException {
        RegistrationPart.Registration reg = RegistrationPart.verified(r);
        if (reg.purpose.isEmpty() || reg.salt == null) {
            throw new BankException("Your request has expired. Please start again.");
        }
        Bank.Customer c = r.bank.customer(reg.userId);
        String tpin = r.decryptPin("HASHED_TPINPWD");
        boolean tpinOk = tpin != null ? tpin.equals(c.tpin)
                : r.str("HASHED_TPINPWD").equals(saltHash(PinCodec.digest(c.tpin, c.userId, c.mobile), reg.salt));
        if (c.tpinBlocked || !tpinOk) {
            c.tpinTries++;
            if (c.tpinBlocked || c.tpinTries >= r.bank.maxTries) {
                c.tpinBlocked = true;
                r.session.data.remove("REG");
                throw new BankException("Your TPIN has been blocked. Please contact your branch.");
            }
            throw BankException.step("Invalid TPIN");
        }
        String mpin = RegistrationPart.pinOf(r.str("NPASSWORD"), c.userId, c.mobile);
        if (mpin == null) {
            throw new BankException("Unable to set your MPIN. Please try again.");
        }
        c.tpinTries = 0;
        c.mpin = mpin;
        c.mpinTries = 0;
        c.mpinBlocked = false;
        r.session.data.remove("REG");
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your MPIN has been reset successfully. Please login with your new MPIN.");
        return reply;
    }

    /** CryptoHelper.saltHash: Base64(SHA-256(hash + salt)). */
    static String saltHash(String hash, String salt) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest((hash + salt).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    JSONObject frmAnalyze(Request r) throws BankException {
        r.customer();
        JSONObject reply = new JSONObject();
        reply.put("NEXT_METHOD", "ALLOW");
        reply.put("FRM_TOKEN", Crypto.randomToken());
        return reply;
    }

    JSONObject mpinChange(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String old = r.decryptPin("CMPIN");
        boolean oldOk = old != null ? old.equals(c.mpin)
                : PinCodec.digest(c.mpin, APP_PIN_KEY, c.userId).equals(PinCodec.unwrap(r.str("CMPIN"), APP_SECRET));
        if (c.mpinBlocked || !oldOk) {
            // One count of wrong MPIN tries, as at login and in transactions.
            c.mpinTries++;
            if (c.mpinBlocked || c.mpinTries >= r.bank.maxTries) {
                c.mpinBlocked = true;
                throw new BankException("Your MPIN has been blocked due to " + r.bank.maxTries
                        + " wrong attempts. Please reset your MPIN.");
            }
            throw new BankException("Invalid Old MPIN");
        }
        String mpin = r.decryptPin("NMPIN");
        if (mpin == null) {
            mpin = RegistrationPart.pinOf(r.str("NMPIN"), APP_PIN_KEY, c.userId);
        }
        if (mpin == null) {
            throw new BankException("Unable to change your MPIN. Please try again.");
        }
        if (mpin.equals(c.mpin)) {
            throw new BankException("Old MPIN & New MPIN cannot be same");
        }
        c.mpin = mpin;
        c.mpinTries = 0;
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your MPIN has been changed successfully.");
        return reply;
    }

    /** The challenge under way that the request names (FRM_TOKEN, TRANSACTION_ID), else refused. */
    private static Session.Challenge challenge(Request r) throws BankException {
        r.customer();
        Session.Pending p = r.session.pending;
        if (p == null || p.challenge == null || !p.challenge.frmToken.equals(r.str("FRM_TOKEN"))
                || !p.challenge.transactionId.equals(r.str("TRANSACTION_ID"))) {
            throw new BankException("Your request has expired. Please start again.");
        }
        return p.challenge;
    }

    JSONObject frmChallenge(Request r) throws BankException {
        Session.Challenge ch = challenge(r);
        Bank.Customer c = r.customer();
        JSONArray questions = new JSONArray();
        for (String id : c.securityAnswers.keySet()) {
            JSONObject q = new JSONObject();
            q.put("QuestionID", id);
            q.put("Questions", QUESTIONS.getOrDefault(id, "Security question " + id));
            questions.add(q);
        }
        JSONObject reply = new JSONObject();
        reply.put("NEXT_METHOD", "AUTHENTICATE");
        reply.put("FRM_TOKEN", ch.frmToken);
        reply.put("TRANSACTION_ID", ch.transactionId);
        reply.put("QUESTIONS", questions);
        return reply;
    }

    JSONObject frmAuth(Request r) throws BankException {
        Session.Challenge ch = challenge(r);
        Bank.Customer c = r.customer();
        String answer = c.securityAnswers.get(r.str("QUESTION_ID"));
        JSONObject reply = new JSONObject();
        if (answer != null && answer.equalsIgnoreCase(r.str("ANSWER"))) {
            ch.passed = true;
            reply.put("NEXT_METHOD", "ALLOW");
            reply.put("FRM_TOKEN", ch.frmToken);
            return reply;
        }
        ch.tries++;
        if (ch.tries >= r.bank.maxTries) {
            r.session.pending = null;
            reply.put("responseCode", "F");
            reply.put("errorMessage", "You have exceeded the maximum attempts. Please try again later.");
            reply.put("FRM_STATUS", "LOCKED");
            return reply;
        }
        int left = r.bank.maxTries - ch.tries;
        reply.put("NEXT_METHOD", "CHALLENGE");
        reply.put("FRM_TOKEN", ch.frmToken);
        reply.put("TRANSACTION_ID", ch.transactionId);
        reply.put("SESSION_ID", ch.sessionId);
        reply.put("CHALLENGE_TYPE", ch.type);
        reply.put("successMessage", "The answer is not correct. " + left + " attempt" + (left == 1 ? "" : "s") + " left.");
        return reply;
    }
}
