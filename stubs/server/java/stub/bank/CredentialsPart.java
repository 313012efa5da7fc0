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
 *   validateBranchPin        (open) BRN_PIN (RSA) the branch token the branch gave the customer, instead
 *                            of the card: CALL_FROM REG for the registration under way (USER_ID,
 *                            USER_NAME, ACNT_NUMBER), else forgot MPIN on the device's customer as
 *                            validateDebitCardForgot; the OTP goes to the customer's mobile.
 *   validateForgotAccount,   set / forgot MPIN after login (ForgotMpinFragment, EmailOtpFragment):
 *   regenerateForgotOTP      ACNT_NUMBER of the customer (regenerate: when sent) -> OTP to the mobile;
 *   validateForgotMPinOTP    OTP checked;
 *   getUserDetails           USER_ID -> dob, checkReq Y when PAN or date of birth is on record;
 *   validateUserDtls         SERVICE_CODE VALUSERPAN (PAN) / VALUSERDOB (DOB) as on record;
 *   validateDebitCardForgot  (logged in, after the OTP) DEBITCARD_NUM, EXPIRY (YYMM), ATM_PIN (RSA)
 *                            of the customer's card, instead of the branch token;
 *   validateBranchPinForgot  BRN_PIN (RSA) the branch token, after the OTP (and the details when asked);
 *   setMpinForgot            NMPIN (RSA) becomes the MPIN and its lock is lifted.
 *   A branch token taken by a flow is replaced by a new one sent to the customer (Bank.issueBranchToken).
 *   frmAnalyzeSoapRequest    the risk check of a credential change: NEXT_METHOD ALLOW, FRM_TOKEN; QUERY
 *                            while the customer has no security questions (then frmQuerySoapRequest
 *                            says CREATEUSER and frmCreateUserSoapRequest sets them, QUESTION1..3 the
 *                            ids, as frmUpdateUserSoapRequest does for UPDATEUSER).
 *   mpinChange               CMPIN (the MPIN, wrapped digest) must be the MPIN; NMPIN (digest) the new one.
 *   frmChallengeSoapRequest  the questions of the challenge under way (validateService's CHALLENGE):
 *                            NEXT_METHOD AUTHENTICATE, QUESTIONS [{QuestionID, Questions}].
 *   frmAuthSoapRequest       QUESTION_ID, ANSWER: right -> NEXT_METHOD ALLOW and the challenge is
 *                            passed (CommonPart's step 3 goes on); wrong -> CHALLENGE again with the
 *                            tries left, the last one ends the request (FRM_STATUS LOCKED).
 *   getAllFinLimitServices   the services whose transfer limits a customer may set, with the bank's
 *                            ranges (FINLIMITSERVICES_LIST: SERVICE_CODE, SERVICE_NAME, MIN_AMOUNT,
 *                            MAX_AMOUNT, MAX_AMT_FOR_DAY ..., INSTA_LIMITS_ALLOWED, *_INSTA).
 *   getUserAllSrvcLimits     SERVICE_CODE -> the customer's own limits of that service, or the
 *                            error NO_RECORD while none are set.
 *   setUserSrvcLimits        TRAN_PIN (the MPIN) checked, the limits within the bank's ranges kept
 *                            as the customer's for the service.
 *   generateFRMOtp,          (SERVICE_CODE CHANGE_QUESTION) an OTP to the customer's mobile for a change of
 *   regenerateFRMOtp         the security questions.
 *   frmCHKChangeQuestions    TRAN_PIN (the MPIN) and that OTP checked -> NEXT_METHOD QUERY, FRM_TOKEN.
 *   frmQuerySoapRequest      that FRM_TOKEN -> NEXT_METHOD CREATEUSER / UPDATEUSER (answers on record or
 *                            not), a new FRM_TOKEN and QUESTIONS, a JSON text of the
 *                            stages ("1".."3") each with its questions [{QuestionID, Questions}].
 *   frmChangeQuestions       FRM_TOKEN, QUESTION1..3 (the texts) and ANSWER1..3, one per stage:
 *                            the customer's security answers become these.
 * PIN digests are the app's (PinCodec.digest); without the server key configured the app digests
 * the MPIN under its own key setting (jkbmpay.pinKey, APP_PIN_KEY here) and wraps it under its app
 * secret (jkbmpay.appSecret, APP_SECRET), settings the bank shares.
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
        QUESTIONS.put("4", "What is the name of your first pet?");
        QUESTIONS.put("5", "What is your mother's maiden name?");
        QUESTIONS.put("6", "What was your first vehicle?");
    }

    /** The bank's limit ranges per service: code, name, min, per transaction, per day, week, month, instant ones ("" none). */
    static final String[][] LIMIT_SERVICES = {
            {"IMPS", "IMPS Fund Transfer", "1", "200000", "500000", "1000000", "2000000", "50000", "100000"},
            {"NEFT", "NEFT Fund Transfer", "1", "1000000", "1000000", "2500000", "5000000", "", ""},
            {"TPFT", "Transfer within Bank", "1", "500000", "1000000", "2500000", "5000000", "", ""},
            {"UPI", "UPI Payments", "1", "100000", "100000", "500000", "1000000", "", ""},
    };

    /** Limits the customers set: user id -> service code -> the limit keys as sent. */
    private final Map<String, Map<String, JSONObject>> userLimits = new java.util.HashMap<>();

    @Override
    public void register(Registry registry) {
        registry.method("getAllFinLimitServices", this::getLimitServices);
        registry.method("getUserAllSrvcLimits", this::getUserLimits);
        registry.method("setUserSrvcLimits", this::setUserLimits);
        registry.openMethod("validateDebitCardForgot", this::validateDebitCardForgot);
        registry.openMethod("setPassword", this::setPassword);
        registry.method("frmAnalyzeSoapRequest", this::frmAnalyze);
        registry.method("mpinChange", this::mpinChange);
        registry.method("frmChallengeSoapRequest", this::frmChallenge);
        registry.method("frmAuthSoapRequest", this::frmAuth);
        registry.openMethod("validateBranchPin", this::validateBranchPin);
        registry.method("validateForgotAccount", this::validateForgotAccount);
        registry.method("regenerateForgotOTP", this::regenerateForgotOtp);
        registry.method("validateForgotMPinOTP", this::validateForgotOtp);
        registry.method("getUserDetails", this::getUserDetails);
        registry.method("validateUserDtls", this::validateUserDetails);
        registry.method("validateBranchPinForgot", this::validateBranchPinForgot);
        registry.method("setMpinForgot", this::setMpinForgot);
        registry.method("generateFRMOtp", this::frmOtp);
        registry.method("regenerateFRMOtp", this::frmOtp);
        registry.method("frmCHKChangeQuestions", this::frmCheckChangeQuestions);
        registry.method("frmQuerySoapRequest", this::frmQuery);
        registry.method("frmChangeQuestions", this::frmChangeQuestions);
        registry.method("frmCreateUserSoapRequest", this::frmSetUser);
        registry.method("frmUpdateUserSoapRequest", this::frmSetUser);
    }

    JSONObject validateDebitCardForgot(Request r) throws BankException {
        if (r.session.loggedIn() && r.session.data.get("FORGOT_MPIN") instanceof ForgotMpin) {
            return cardAfterLogin(r);
        }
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
        checkTpin(r, c, tpinOk);
        String mpin = RegistrationPart.pinOf(r.str("NPASSWORD"), c.userId, c.mobile);
        if (mpin == null) {
            throw new BankException("Unable to set your MPIN. Please try again.");
        }
        c.mpin = mpin;
        c.mpinTries = 0;
        c.mpinBlocked = false;
        r.session.data.remove("REG");
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your MPIN has been reset successfully. Please login with your new MPIN.");
        return reply;
    }

    /** The TPIN given (tpinOk), with its own count of wrong tries: the last one blocks it. */
    static void checkTpin(Request r, Bank.Customer c, boolean tpinOk) throws BankException {
        if (c.tpinBlocked || !tpinOk) {
            c.tpinTries++;
            if (c.tpinBlocked || c.tpinTries >= r.bank.maxTries) {
                c.tpinBlocked = true;
                r.session.data.remove("REG");
                throw new BankException("Your TPIN has been blocked. Please contact your branch.");
            }
            throw BankException.step("Invalid TPIN");
        }
        c.tpinTries = 0;
    }

    /** The TPIN a card panel sends as TRAN_PIN, checked as above. */
    static void checkTpin(Request r, Bank.Customer c) throws BankException {
        checkTpin(r, c, r.pinMatches("TRAN_PIN", c.tpin, c));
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
        Bank.Customer c = r.customer();
        JSONObject reply = new JSONObject();
        reply.put("FRM_TOKEN", Crypto.randomToken());
        if (c.securityAnswers.isEmpty()) {
            // No security questions yet: they are set first (FRMQuery, frmCreateUserSoapRequest).
            QuestionChange q = new QuestionChange();
            q.frmToken = (String) reply.get("FRM_TOKEN");
            r.session.data.put("FRM_QUESTIONS", q);
            reply.put("NEXT_METHOD", "QUERY");
            reply.put("TRANSACTION_ID", r.bank.nextRef());
            return reply;
        }
        reply.put("NEXT_METHOD", "ALLOW");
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

    private static JSONObject limitService(String[] row) {
        JSONObject o = new JSONObject();
        o.put("SERVICE_CODE", row[0]);
        o.put("SERVICE_NAME", row[1]);
        o.put("MIN_AMOUNT", row[2]);
        o.put("MAX_AMOUNT", row[3]);
        o.put("MAX_AMT_FOR_DAY", row[4]);
        o.put("MAX_AMT_FOR_WEEK", row[5]);
        o.put("MAX_AMT_FOR_MON", row[6]);
        o.put("INSTA_LIMITS_ALLOWED", row[7].isEmpty() ? "N" : "Y");
        o.put("MAX_AMOUNT_INSTA", row[7].isEmpty() ? "0" : row[7]);
        o.put("MAX_AMT_FOR_DAY_INSTA", row[8].isEmpty() ? "0" : row[8]);
        o.put("MAX_AMT_FOR_WEEK_INSTA", row[8].isEmpty() ? "0" : row[8]);
        o.put("MAX_AMT_FOR_MON_INSTA", row[8].isEmpty() ? "0" : row[8]);
        o.put("LIMIT_ALERT_DESCN", "Limits apply to " + row[1] + " from this app.");
        return o;
    }

    private static String[] limitService(Request r) throws BankException {
        for (String[] row : LIMIT_SERVICES) {
            if (row[0].equalsIgnoreCase(r.str("SERVICE_CODE"))) {
                return row;
            }
        }
        throw new BankException("Please Select Service");
    }

    JSONObject getLimitServices(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (String[] row : LIMIT_SERVICES) {
            list.add(limitService(row));
        }
        JSONObject reply = new JSONObject();
        reply.put("FINLIMITSERVICES_LIST", list);
        return reply;
    }

    JSONObject getUserLimits(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String[] service = limitService(r);
        JSONObject mine = userLimits.getOrDefault(c.userId, new java.util.HashMap<>()).get(service[0]);
        if (mine == null) {
            throw new BankException("NO_RECORD");
        }
        JSONArray list = new JSONArray();
        list.add(mine);
        JSONObject reply = new JSONObject();
        reply.put("FINLIMITSERVICES_LIST", list);
        return reply;
    }

    JSONObject setUserLimits(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String[] service = limitService(r);
        CommonPart.checkPin(r, c);
        java.math.BigDecimal min = new java.math.BigDecimal(service[2]);
        String[][] fields = {{"MAX_AMOUNT", service[3], "Maximum amount per Transaction"}, {"MAX_AMT_FOR_DAY", service[4], "Maximum amount per day"},
                {"MAX_AMOUNT_INSTA", service[7], "Maximum instant amount per Transaction"}, {"MAX_AMT_FOR_DAY_INSTA", service[8], "Maximum instant amount per day"}};
        JSONObject mine = new JSONObject();
        for (String[] f : fields) {
            if (f[1].isEmpty()) {
                continue;
            }
            java.math.BigDecimal value = r.amountOrZero(f[0]);
            if (value.compareTo(min) < 0 || value.compareTo(new java.math.BigDecimal(f[1])) > 0) {
                throw new BankException(f[2] + " should be between " + service[2] + " and " + f[1]);
            }
            mine.put(f[0], value.stripTrailingZeros().toPlainString());
        }
        if (r.amountOrZero("MAX_AMOUNT").compareTo(r.amountOrZero("MAX_AMT_FOR_DAY")) > 0) {
            throw new BankException("Maximum amount per Transaction cannot exceed the maximum amount per day");
        }
        userLimits.computeIfAbsent(c.userId, k -> new java.util.HashMap<>()).put(service[0], mine);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your " + service[1] + " limits have been updated successfully.");
        return reply;
    }

    /** A change of the security questions under way: its OTP, then the token of its query. */
    static class QuestionChange {
        String otp;
        java.time.LocalDateTime sent;
        int tries;
        String frmToken;
    }

    private static QuestionChange questionChange(Request r, boolean byToken) throws BankException {
        r.customer();
        Object q = r.session.data.get("FRM_QUESTIONS");
        if (!(q instanceof QuestionChange) || byToken && !r.str("FRM_TOKEN").equals(((QuestionChange) q).frmToken)) {
            throw new BankException("Your request has expired. Please start again.");
        }
        return (QuestionChange) q;
    }

    JSONObject frmOtp(Request r) throws BankException {
        Bank.Customer c = r.customer();
        QuestionChange q = new QuestionChange();
        q.otp = Crypto.randomDigits(6);
        q.sent = java.time.LocalDateTime.now();
        r.session.data.put("FRM_QUESTIONS", q);
        r.bank.sendSms(c.mobile, q.otp + " is the OTP to change your security questions. Do not share it with anyone.", q.otp);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "OTP has been sent to your registered mobile number " + CommonPart.masked(c.mobile) + ".");
        return reply;
    }

    JSONObject frmCheckChangeQuestions(Request r) throws BankException {
        Bank.Customer c = r.customer();
        QuestionChange q = questionChange(r, false);
        CommonPart.checkPin(r, c);
        if (q.sent.plusMinutes(r.bank.otpMinutes).isBefore(java.time.LocalDateTime.now())) {
            throw BankException.step("OTP has expired. Please resend OTP.");
        }
        JSONObject reply = new JSONObject();
        if (!q.otp.equals(r.str("OTP"))) {
            if (++q.tries < r.bank.maxTries) {
                throw BankException.step("Invalid OTP. Please enter the OTP sent to your registered mobile number.");
            }
            r.session.data.remove("FRM_QUESTIONS");
            reply.put("responseCode", "F");
            reply.put("errorMessage", "Maximum OTP attempts exceeded. Please try again later.");
            reply.put("NEXT_METHOD", "DENY");
            return reply;
        }
        q.otp = "";
        q.frmToken = Crypto.randomToken();
        reply.put("NEXT_METHOD", "QUERY");
        reply.put("FRM_TOKEN", q.frmToken);
        reply.put("TRANSACTION_ID", r.bank.nextRef());
        return reply;
    }

    JSONObject frmQuery(Request r) throws BankException {
        QuestionChange q = questionChange(r, true);
        JSONObject stages = new JSONObject();
        for (int stage = 1; stage <= 3; stage++) {
            JSONArray list = new JSONArray();
            for (String id : new String[]{String.valueOf(stage), String.valueOf(stage + 3)}) {
                JSONObject item = new JSONObject();
                item.put("QuestionID", id);
                item.put("Questions", QUESTIONS.get(id));
                list.add(item);
            }
            stages.put(String.valueOf(stage), list);
        }
        q.frmToken = Crypto.randomToken();
        JSONObject reply = new JSONObject();
        reply.put("NEXT_METHOD", r.customer().securityAnswers.isEmpty() ? "CREATEUSER" : "UPDATEUSER");
        reply.put("FRM_TOKEN", q.frmToken);
        reply.put("QUESTIONS", stages.toJSONString());
        return reply;
    }

    JSONObject frmChangeQuestions(Request r) throws BankException {
        saveAnswers(r);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your security questions have been updated successfully.");
        return reply;
    }

    JSONObject frmSetUser(Request r) throws BankException {
        saveAnswers(r);
        JSONObject reply = new JSONObject();
        reply.put("NEXT_METHOD", "ALLOW");
        reply.put("FRM_TOKEN", Crypto.randomToken());
        reply.put("STATUS_DESC", "SUCCESS");
        return reply;
    }

    /** QUESTION1..3 (a question's id or text) and ANSWER1..3, one per set, become the customer's answers. */
    private static void saveAnswers(Request r) throws BankException {
        Bank.Customer c = r.customer();
        questionChange(r, true);
        Map<String, String> answers = new LinkedHashMap<>();
        for (int stage = 1; stage <= 3; stage++) {
            String id = null;
            for (Map.Entry<String, String> e : QUESTIONS.entrySet()) {
                String sent = r.str("QUESTION" + stage);
                if (e.getKey().equals(sent) || e.getValue().equals(sent)) {
                    id = e.getKey();
                }
            }
            String answer = r.str("ANSWER" + stage).trim();
            if (id == null || answer.isEmpty() || answers.containsKey(id)) {
                throw new BankException("Please answer one question of each set.");
            }
            answers.put(id, answer);
        }
        c.securityAnswers.clear();
        c.securityAnswers.putAll(answers);
        r.session.data.remove("FRM_QUESTIONS");
    }

    /** The branch token sent (BRN_PIN, RSA) is the one the branch gave c; a wrong one counts a try of reg. */
    private static boolean branchTokenOk(Request r, Bank.Customer c) {
        String token = r.decryptPin("BRN_PIN");
        return !c.branchToken.isEmpty() && c.branchToken.equals(token);
    }

    JSONObject validateBranchPin(Request r) throws BankException {
        RegistrationPart.Registration reg;
        if ("REG".equals(r.str("CALL_FROM"))) {
            reg = RegistrationPart.verified(r);
            if (!reg.purpose.isEmpty()) {
                throw new BankException("Your registration request has expired. Please start again.");
            }
        } else {
            Bank.Customer owner = r.bank.deviceOwner(r.session.deviceId);
            if (owner == null || !"ACTIVE".equals(owner.status)) {
                throw new BankException("This device is not registered. Please register to continue.");
            }
            reg = new RegistrationPart.Registration();
            reg.purpose = r.has("CALL_FROM") ? r.str("CALL_FROM") : "FORGOT_PASS";
            reg.mobile = owner.mobile;
            reg.userId = owner.userId;
            r.session.data.put("REG", reg);
        }
        Bank.Customer c = r.bank.customer(reg.userId);
        if (!branchTokenOk(r, c)) {
            if (++reg.pinTries >= r.bank.maxTries) {
                r.session.data.remove("REG");
                throw new BankException("Maximum attempts exceeded. Please start again.");
            }
            throw BankException.step("Invalid Branch Token");
        }
        r.bank.issueBranchToken(c);
        reg.cardChecked = true;
        java.util.List<Bank.Account> accounts = r.bank.accountsOf(c.userId);
        reg.account = accounts.isEmpty() ? "" : accounts.get(0).number;
        RegistrationPart.sendOtp(r.bank, reg);
        JSONObject reply = new JSONObject();
        reply.put("USER_ID", c.userId);
        reply.put("USER_NAME", c.name);
        reply.put("ACNT_NUMBER", reg.account);
        reply.put("successMessage", "OTP has been sent to your registered mobile number " + CommonPart.masked(c.mobile) + ".");
        return reply;
    }

    /** A set / forgot MPIN after login under way: its OTP, then what the customer has proved. */
    static class ForgotMpin {
        String otp;
        java.time.LocalDateTime sent;
        int tries;
        boolean otpOk;
        boolean detailsAsked;
        boolean detailsOk;
        boolean verified;
    }

    private static ForgotMpin forgot(Request r) throws BankException {
        r.customer();
        Object f = r.session.data.get("FORGOT_MPIN");
        if (!(f instanceof ForgotMpin)) {
            throw new BankException("Your request has expired. Please start again.");
        }
        return (ForgotMpin) f;
    }

    private static JSONObject sendForgotOtp(Request r, Bank.Customer c, ForgotMpin f) {
        f.otp = Crypto.randomDigits(6);
        f.sent = java.time.LocalDateTime.now();
        f.tries = 0;
        r.session.data.put("FORGOT_MPIN", f);
        r.bank.sendSms(c.mobile, f.otp + " is the OTP to set your MPIN. Do not share it with anyone.", f.otp);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "OTP has been sent to your registered mobile number " + CommonPart.masked(c.mobile) + ".");
        return reply;
    }

    JSONObject validateForgotAccount(Request r) throws BankException {
        Bank.Customer c = r.customer();
        r.ownAccount("ACNT_NUMBER");
        return sendForgotOtp(r, c, new ForgotMpin());
    }

    JSONObject regenerateForgotOtp(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (r.has("ACNT_NUMBER")) {
            r.ownAccount("ACNT_NUMBER");
        }
        Object f = r.session.data.get("FORGOT_MPIN");
        return sendForgotOtp(r, c, f instanceof ForgotMpin && !((ForgotMpin) f).otpOk ? (ForgotMpin) f : new ForgotMpin());
    }

    JSONObject validateForgotOtp(Request r) throws BankException {
        ForgotMpin f = forgot(r);
        if (f.otp == null || f.sent.plusMinutes(r.bank.otpMinutes).isBefore(java.time.LocalDateTime.now())) {
            throw BankException.step("OTP has expired. Please resend OTP.");
        }
        if (!f.otp.equals(r.str("OTP"))) {
            if (++f.tries >= r.bank.maxTries) {
                r.session.data.remove("FORGOT_MPIN");
                throw new BankException("Maximum OTP attempts exceeded. Please start again.");
            }
            throw BankException.step("Invalid OTP. Please enter the OTP sent to your registered mobile number.");
        }
        f.otp = null;
        f.otpOk = true;
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "OTP verified.");
        return reply;
    }

    JSONObject getUserDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (!c.userId.equalsIgnoreCase(r.str("USER_ID"))) {
            throw new BankException("Invalid request");
        }
        ForgotMpin f = forgot(r);
        f.detailsAsked = !c.pan.isEmpty() || !c.dob.isEmpty();
        JSONObject reply = new JSONObject();
        reply.put("dob", c.dob);
        reply.put("checkReq", f.detailsAsked ? "Y" : "N");
        return reply;
    }

    JSONObject validateUserDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        ForgotMpin f = forgot(r);
        boolean byPan = "VALUSERPAN".equals(r.str("SERVICE_CODE"));
        String onRecord = byPan ? c.pan : c.dob;
        if (!c.userId.equalsIgnoreCase(r.str("USER_ID")) || onRecord.isEmpty()
                || !onRecord.equalsIgnoreCase(r.str(byPan ? "PAN" : "DOB").trim())) {
            throw new BankException(byPan ? "The PAN does not match our records." : "The Date of Birth does not match our records.");
        }
        f.detailsOk = true;
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Details verified.");
        return reply;
    }

    JSONObject validateBranchPinForgot(Request r) throws BankException {
        Bank.Customer c = r.customer();
        ForgotMpin f = forgot(r);
        if (!f.otpOk || f.detailsAsked && !f.detailsOk) {
            throw new BankException("Your request has expired. Please start again.");
        }
        if (!branchTokenOk(r, c)) {
            throw wrongTry(r, f, "Invalid Branch Token");
        }
        r.bank.issueBranchToken(c);
        f.verified = true;
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Branch Token verified.");
        return reply;
    }

    /** A wrong branch token or card PIN counts a try of f; the last one ends the request. */
    private static BankException wrongTry(Request r, ForgotMpin f, String message) {
        if (++f.tries >= r.bank.maxTries) {
            r.session.data.remove("FORGOT_MPIN");
            return new BankException("Maximum attempts exceeded. Please start again.");
        }
        return BankException.step(message);
    }

    /** Set MPIN after login (ForgotMpinFragment), after the OTP: its card as that screen sends it, EXPIRY YYMM, ATM_PIN (RSA). */
    private JSONObject cardAfterLogin(Request r) throws BankException {
        Bank.Customer c = r.customer();
        ForgotMpin f = forgot(r);
        if (!f.otpOk) {
            throw new BankException("Your request has expired. Please start again.");
        }
        Bank.Card card = RegistrationPart.card(r, c, "yyMM");
        if (!card.atmPin.equals(r.decryptPin("ATM_PIN"))) {
            throw wrongTry(r, f, "Invalid ATM PIN");
        }
        f.verified = true;
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Debit Card verified.");
        return reply;
    }

    JSONObject setMpinForgot(Request r) throws BankException {
        Bank.Customer c = r.customer();
        ForgotMpin f = forgot(r);
        String mpin = r.decryptPin("NMPIN");
        if (!f.verified) {
            throw new BankException("Your request has expired. Please start again.");
        }
        if (mpin == null || !mpin.matches("\\d{4,6}")) {
            throw new BankException("Unable to set your MPIN. Please try again.");
        }
        c.mpin = mpin;
        c.mpinTries = 0;
        c.mpinBlocked = false;
        c.mpinToSet = false;
        r.session.data.remove("FORGOT_MPIN");
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your MPIN has been set successfully.");
        return reply;
    }
}
