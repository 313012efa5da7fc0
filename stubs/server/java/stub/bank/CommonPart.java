/*
 * Stand-in for the bank's server (the real one can't be had): the methods every part of the app
 * uses once logged in:
 *   getAccountBalance  ACC_NUM of the customer -> AvailBal, LedgerBal ...
 *   getCustBasicdtls   the customer's name, address, e-mail, mobile (CUST_*).
 *   getCKYCID          the customer's central KYC number (CKYC_ID), where she has one.
 *   validateService    the stepped request behind every money movement and service request,
 *                      dispatched on SERVICE_CODE to the codes the parts register (ServiceCode):
 *       CONFIRM_REQ 1  check; reply MPIN_REQ / OTP_REQ (Y|N) and the code's keys.
 *       CONFIRM_REQ 2  confirm: risk check -> NEXT_METHOD ALLOW, or CHALLENGE with FRM_TOKEN,
 *                      TRANSACTION_ID, SESSION_ID, CHALLENGE_TYPE (answered through the FRM part);
 *                      the OTP is sent now when one is needed.
 *       CONFIRM_REQ 3  TRAN_PIN (RSA under the server key) and OTP checked, then executed once;
 *                      reply TranDate and RefNo "<reference> ~ <message>@@@<transaction id>".
 *     A wrong PIN or OTP with tries left is a step error (errorMessage only); the last wrong PIN
 *     blocks it ("Your MPIN has been blocked ...", responseCode F).
 *   generateFinTxnOtp  sends a new OTP for the request under way.
 * It also serves the own-account transfers (OWNACTRF, TRF2LOAN) as the in-bank base of transfers.
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.simple.JSONObject;

public class CommonPart implements Part {

    public static final String DONE = "Your request has been processed successfully.";
    private Registry registry;

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("getAccountBalance", this::getAccountBalance);
        registry.method("getCustBasicdtls", this::getCustBasicdtls);
        registry.method("getCKYCID", this::getCKYCID);
        registry.method("validateService", this::validateService);
        registry.method("generateFinTxnOtp", this::generateFinTxnOtp);
        registry.serviceCode("OWNACTRF", new OwnTransfer(false));
        registry.serviceCode("TRF2LOAN", new OwnTransfer(true));
    }

    JSONObject getAccountBalance(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACC_NUM");
        JSONObject reply = new JSONObject();
        reply.put("ACC_NUM", a.number);
        reply.put("AvailBal", Bank.format(a.available()));
        reply.put("LedgerBal", Bank.format(a.balance));
        reply.put("CURRENCY", a.currency);
        reply.put("SCHEME_CODE", a.schemeCode);
        reply.put("SCHEME_DESC", a.schemeDesc);
        reply.put("SCHEME_TYPE", a.schemeType);
        reply.put("ACNAME", a.name);
        return reply;
    }

    JSONObject getCustBasicdtls(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONObject reply = new JSONObject();
        reply.put("CUST_NAME", c.name);
        reply.put("CUST_ADDR1", c.addr1);
        reply.put("CUST_ADDR2", c.addr2);
        reply.put("CUST_ADDR3", c.addr3);
        reply.put("CUST_CITY", c.city);
        reply.put("CUST_STATE", c.state);
        reply.put("CUST_CNTRY", c.country);
        reply.put("CUST_PIN", c.pin);
        reply.put("CUST_EMAIL_ID", c.email);
        reply.put("CUST_MOBILE_NUM", c.mobile);
        reply.put("CUST_STATUS", c.status);
        return reply;
    }

    JSONObject getCKYCID(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONObject reply = new JSONObject();
        if (!c.ckycId.isEmpty()) {
            reply.put("CKYC_ID", c.ckycId);
        }
        return reply;
    }

    // ---------------------------------------------------------------- validateService

    JSONObject validateService(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String code = r.str("SERVICE_CODE");
        ServiceCode service = registry.serviceCode(code);
        if (service == null) {
            throw new BankException("Service not available");
        }
        String step = r.has("CONFIRM_REQ") ? r.str("CONFIRM_REQ") : "1";
        Session session = r.session;
        if (step.equals("1")) {
            JSONObject reply = orEmpty(service.check(r));
            Session.Pending p = new Session.Pending();
            p.serviceCode = code.toUpperCase();
            p.signature = signature(r, service);
            p.amount = service.amount(r);
            p.needsPin = service.needsPin(r);
            p.needsOtp = service.needsOtp(r);
            session.pending = p;
            return flags(reply, p, code);
        }
        Session.Pending p = session.pending;
        if (p == null || !p.serviceCode.equalsIgnoreCase(code) || !p.signature.equals(signature(r, service))) {
            throw new BankException("The request has changed or expired. Please start again.");
        }
        if (step.equals("2")) {
            JSONObject reply = orEmpty(service.check(r));
            p.confirmed = true;
            if (needsChallenge(r.bank, c, p)) {
                if (p.challenge == null) {
                    Session.Challenge ch = new Session.Challenge();
                    ch.frmToken = Crypto.randomToken();
                    ch.transactionId = "FRM" + r.bank.nextId();
                    ch.sessionId = Crypto.randomToken();
                    p.challenge = ch;
                }
                reply.put("NEXT_METHOD", "CHALLENGE");
                reply.put("FRM_TOKEN", p.challenge.frmToken);
                reply.put("TRANSACTION_ID", p.challenge.transactionId);
                reply.put("SESSION_ID", p.challenge.sessionId);
                reply.put("CHALLENGE_TYPE", p.challenge.type);
            } else {
                reply.put("NEXT_METHOD", "ALLOW");
            }
            if (p.needsOtp && p.otp == null) {
                sendOtp(r.bank, c, p);
            }
            return flags(reply, p, code);
        }
        if (!step.equals("3")) {
            throw new BankException("Invalid request");
        }
        if (!p.confirmed) {
            throw new BankException("Please confirm the request first.");
        }
        if (needsChallenge(r.bank, c, p)) {
            session.pending = null;
            throw new BankException("Additional verification was not completed. Please start again.");
        }
        if (p.needsPin) {
            checkPin(r, c);
        }
        if (p.needsOtp) {
            checkOtp(r, c, p);
        }
        // Executed once: a repeated step 3 finds nothing pending.
        session.pending = null;
        JSONObject reply = orEmpty(service.execute(r));
        if (!reply.containsKey("RefNo")) {
            String ref = r.bank.nextRef();
            reply.put("RefNo", ref + " ~ " + message(reply) + "@@@" + ref);
        }
        if (!reply.containsKey("TranDate")) {
            reply.put("TranDate", LocalDateTime.now().format(Bank.TRAN_DATE));
        }
        if (!reply.containsKey("successMessage")) {
            reply.put("successMessage", DONE);
        }
        reply.put("SERVICE_CODE", code);
        return reply;
    }

    /** The challenge is asked from the bank's limit up, of customers who set security answers. */
    static boolean needsChallenge(Bank bank, Bank.Customer c, Session.Pending p) {
        return p.amount.compareTo(bank.challengeLimit) >= 0 && !c.securityAnswers.isEmpty()
                && (p.challenge == null || !p.challenge.passed);
    }

    static void checkPin(Request r, Bank.Customer c) throws BankException {
        if (c.mpinBlocked) {
            r.session.pending = null;
            throw new BankException("Your MPIN is locked. Please reset your MPIN to continue.");
        }
        if (r.pinMatches("TRAN_PIN", c.mpin, c)) {
            c.mpinTries = 0;
            return;
        }
        c.mpinTries++;
        if (c.mpinTries >= r.bank.maxTries) {
            c.mpinBlocked = true;
            r.session.pending = null;
            throw new BankException("Your MPIN has been blocked due to " + r.bank.maxTries
                    + " wrong attempts. Please reset your MPIN.");
        }
        int left = r.bank.maxTries - c.mpinTries;
        throw BankException.step("Invalid MPIN. " + left + " attempt" + (left == 1 ? "" : "s") + " left.");
    }

    static void checkOtp(Request r, Bank.Customer c, Session.Pending p) throws BankException {
        if (p.otp == null || p.otpSent.plusMinutes(r.bank.otpMinutes).isBefore(LocalDateTime.now())) {
            throw BankException.step("OTP has expired. Please resend OTP.");
        }
        if (p.otp.equals(r.str("OTP"))) {
            return;
        }
        p.otpTries++;
        if (p.otpTries >= r.bank.maxTries) {
            r.session.pending = null;
            throw new BankException("Maximum OTP attempts exceeded. Please start again.");
        }
        throw BankException.step("Invalid OTP. Please enter the OTP sent to your registered mobile number.");
    }

    /** A fresh OTP for the request under way, put in the customer's SMS outbox. */
    public static String sendOtp(Bank bank, Bank.Customer c, Session.Pending p) {
        p.otp = Crypto.randomDigits(6);
        p.otpSent = LocalDateTime.now();
        p.otpTries = 0;
        bank.sendSms(c.mobile, p.otp + " is the OTP for your " + p.serviceCode + " request"
                + (p.amount.signum() > 0 ? " of INR " + Bank.format(p.amount) : "")
                + ". Do not share it with anyone.", p.otp);
        return p.otp;
    }

    JSONObject generateFinTxnOtp(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Session.Pending p = r.session.pending;
        if (p == null || !p.needsOtp) {
            throw new BankException("No request is waiting for an OTP.");
        }
        sendOtp(r.bank, c, p);
        JSONObject reply = new JSONObject();
        reply.put("OTP_REQ", "Y");
        reply.put("successMessage", "OTP has been sent to your registered mobile number " + masked(c.mobile) + ".");
        return reply;
    }

    private static JSONObject flags(JSONObject reply, Session.Pending p, String code) {
        reply.put("MPIN_REQ", p.needsPin ? "Y" : "N");
        reply.put("OTP_REQ", p.needsOtp ? "Y" : "N");
        reply.put("TRAN_AMOUNT", Bank.format(p.amount));
        reply.put("SERVICE_CODE", code);
        return reply;
    }

    private static String signature(Request r, ServiceCode service) {
        StringBuilder sb = new StringBuilder(r.str("SERVICE_CODE").toUpperCase());
        for (String field : service.keyFields()) {
            String value = r.str(field).replace(" ", "").replace(",", "");
            if (field.contains("AMOUNT") || field.contains("AMT")) {
                value = Bank.format(r.amountOrZero(field));
            }
            sb.append('|').append(value);
        }
        return sb.toString();
    }

    private static JSONObject orEmpty(JSONObject o) {
        return o == null ? new JSONObject() : o;
    }

    private static String message(JSONObject reply) {
        Object m = reply.get("successMessage");
        return m == null || String.valueOf(m).isEmpty() ? DONE : String.valueOf(m);
    }

    public static String masked(String mobile) {
        return mobile.length() <= 4 ? mobile : "XXXXXX" + mobile.substring(mobile.length() - 4);
    }

    /** Reply keys of a posted transfer: TranDate, RefNo "<reference> ~ <message>@@@<id>". */
    public static JSONObject receipt(Bank.Transfer t, String message) {
        JSONObject reply = new JSONObject();
        reply.put("TranDate", t.date.format(Bank.TRAN_DATE));
        reply.put("RefNo", t.refNo + " ~ " + message + "@@@" + t.txnId);
        reply.put("successMessage", message);
        return reply;
    }

    /**
     * Transfer between two accounts of the same customer: OWNACTRF to a savings/current account,
     * TRF2LOAN to a loan account (no more than its outstanding). ACNT_NUMBER -> DEST_ACNT_NUMBER,
     * TRAN_AMOUNT, NARRATION; a SCHEDULE_DATE after today keeps it as a standing instruction.
     */
    static class OwnTransfer implements ServiceCode {
        private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        private final boolean toLoan;

        OwnTransfer(boolean toLoan) {
            this.toLoan = toLoan;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "DEST_ACNT_NUMBER", "TRAN_AMOUNT", "SCHEDULE_DATE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Bank.Account to = r.ownAccount("DEST_ACNT_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            if (from == to) {
                throw new BankException("Debit & Credit Account cannot be same");
            }
            if ("LAA".equals(from.schemeType)) {
                throw new BankException("Transfers can't be made from a loan account");
            }
            if (toLoan != "LAA".equals(to.schemeType)) {
                throw new BankException(toLoan ? "Please select a loan account" : "Please select a savings or current account");
            }
            if (toLoan && amount.compareTo(to.balance.negate()) > 0) {
                throw new BankException("Amount exceeds the loan outstanding of INR " + Bank.format(to.balance.negate()));
            }
            if (scheduledDay(r) == null && from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("DEBIT_ACC", from.number);
            reply.put("CREDIT_ACC", to.number);
            reply.put("BENEF_NAME", to.name);
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            LocalDate day = scheduledDay(r);
            if (day != null) {
                Bank.Standing s = new Bank.Standing();
                s.id = r.bank.nextId();
                s.userId = from.userId;
                s.serviceCode = r.str("SERVICE_CODE");
                s.fromAccount = from.number;
                s.toAccount = r.str("DEST_ACNT_NUMBER");
                s.amount = Bank.money(amount);
                s.startDate = day.format(DAY);
                s.frequency = r.str("FREQUENCY");
                s.payments = r.str("NO_OF_PAYMENTS");
                s.narration = r.str("NARRATION");
                r.bank.standing.add(s);
                JSONObject reply = new JSONObject();
                String ref = r.bank.nextRef();
                String text = "Transfer scheduled for " + s.startDate;
                reply.put("RefNo", ref + " ~ " + text + "@@@" + s.id);
                reply.put("successMessage", text);
                return reply;
            }
            Bank.Transfer t = r.bank.transfer(from, r.str("DEST_ACNT_NUMBER"), amount, r.str("NARRATION"), r.str("SERVICE_CODE"));
            JSONObject reply = receipt(t, "Transfer successful");
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        /** A SCHEDULE_DATE (dd-MM-yyyy) after today, else null (transfer now). */
        private static LocalDate scheduledDay(Request r) throws BankException {
            String text = r.str("SCHEDULE_DATE");
            if (text.isEmpty()) {
                return null;
            }
            try {
                LocalDate day = LocalDate.parse(text.replace('/', '-'), DAY);
                return day.isAfter(LocalDate.now()) ? day : null;
            } catch (Exception e) {
                throw new BankException("Please enter a valid schedule date");
            }
        }
    }
}
