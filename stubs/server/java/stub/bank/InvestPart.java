/*
 * Stand-in for the bank's server (the real one can't be had): the government insurance schemes
 * (PMJJBY life cover, PMSBY accident cover) a savings account enrols in. Keeps the enrolments per
 * savings account and scheme. Serves:
 *   pmjjbyInquiry      ACNT_NUMBER, SERVICE_CODE <scheme>INQ | <scheme>REQ | <scheme>WD ->
 *                      successMessage (the account's standing in the scheme); enrollReq Y when the
 *                      account may enrol, withdrawReq Y when it may withdraw.
 *   validateService    SERVICE_CODE JANSURAKSHA, REQUEST_TYPE <scheme>REQ: ACNT_NUMBER, nominee
 *                      (NOMINEE_NAME, NOMINEE_RELATION, NOMINEE_ADDRESS, MINOR_FLAG, GUARDIAN_*),
 *                      AADHAAR_NUM, EMAIL_ID, DISABILITY: the year's premium is debited to the
 *                      insurer and the enrolment kept; RefNo "<reference> ~ <message>@@@<id>".
 *   pmjjbyWithdrawal   ACNT_NUMBER, SERVICE_CODE <scheme>WD: the enrolment ends -> successMessage.
 *   getApyDtl          ACCOUNT_NUMBER (resident savings) -> the subscriber's details the Atal Pension
 *                      Yojana form sends back (AADHAAR, PANNO, CUSTNAME, GENDER, DOB, address, IFSC ...).
 *   CheckApyAmt        AGE, PENAMT (1000..5000 a month from 60), FREQUENCY (C monthly, Q quarterly,
 *                      H half-yearly) -> CONTAMT: the contribution building the pension's corpus
 *                      (170 times the pension) by 60 at 8% a year.
 *   validateService    SERVICE_CODE APYPAY: DEBIT_ACCOUNT_NUMBER, PENAMT, CONFREQ, TRAN_AMOUNT, nominee:
 *                      the first contribution is debited and the subscriber registered (PRAN in RefNo
 *                      "<reference> ~ <message>@@@<id>@@@<PRAN>").
 *   getKsfeAcntDtls    ACNT_NUMBER (an NRE savings account) -> the details KSFE's Pravasi chit
 *                      registration asks for: COUNTRY_CODE, MOBILE_NUMBER, USER_NAME, NRI_COUNTRY,
 *                      IFSC, PASSPORT_NUM, PASSPORT_EXPIRY (none on record: typed by the customer).
 *   getKsfeReg         the registration form -> OTPs sent to MOBILE_NUMBER and EMAILID (echoed).
 *   getKsfeOTPval      MOBILEOTP, EMAILOTP -> the customer is registered: KSFECUSTID, responseCode S.
 *   getPISEligibleAcnt an NRI customer (one holding an NRE savings account) without a PIS account ->
 *                      passportAvailable, panAvailable, visaAvailable, rftinAvailable (Y when on
 *                      record: the PAN, and the passport, visa and overseas TIN kept here),
 *                      passportURL, visaURL, tcURL, NOMINEELIST / GUARDLIST ("id@@@name~..."),
 *                      brokerDtls (brokerCode, brokerName), eligibleAccounts (the NRE savings
 *                      accounts: acnt_no, acct_name, sol_id, sol_email).
 *   createPISSBAccount ACCT_NO (an eligible account), BROKER_CODE, nominee (NOM_*, GUARD_*),
 *                      CONFIRM_REQ 1..3 (stepped as validateService under PISSB, TRAN_PIN and OTP
 *                      at 3): the PIS savings account is opened for the customer, its broker,
 *                      linked account and nominee kept -> PISAccNum, responseCode S.
 */
package stub.bank;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InvestPart implements Part {

    private static final Map<Bank, Map<String, Enrolment>> ENROLMENTS = new WeakHashMap<>();
    private static final Map<Bank, Map<String, String>> KSFE = new WeakHashMap<>();
    private static final Map<Bank, Map<String, String[]>> APY = new WeakHashMap<>();
    private static final Map<Bank, Map<String, String[]>> PIS = new WeakHashMap<>();
    private static final Map<Bank, Map<String, String[]>> PIS_DOCUMENTS = new WeakHashMap<>();
    private static final String KSFE_PENDING = "KSFE_PENDING";
    /** The brokers a PIS account trades through: code to name. */
    static final Map<String, String> BROKERS = new LinkedHashMap<>();
    /** The year's premium of each scheme. */
    static final Map<String, BigDecimal> PREMIUM = new LinkedHashMap<>();

    static {
        PREMIUM.put("PMJJBY", new BigDecimal("436.00"));
        PREMIUM.put("PMSBY", new BigDecimal("20.00"));
        BROKERS.put("BRK001", "Coastal Securities Ltd");
        BROKERS.put("BRK002", "Harbour Stock Broking");
    }

    /** An account's enrolment in a scheme. */
    public static class Enrolment {
        public String scheme, account, userId, nominee, relation, address, minor, guardian, aadhaar, refNo;
        public boolean disability;
        public boolean active = true;
        public LocalDateTime date;
    }

    /** Enrolments of one bank, keyed by "<scheme>/<account>". */
    public static Map<String, Enrolment> enrolments(Bank bank) {
        synchronized (ENROLMENTS) {
            return ENROLMENTS.computeIfAbsent(bank, b -> new LinkedHashMap<>());
        }
    }

    /** KSFE chit registrations of one bank: user id to KSFE customer id. */
    public static Map<String, String> ksfeRegistrations(Bank bank) {
        synchronized (KSFE) {
            return KSFE.computeIfAbsent(bank, b -> new LinkedHashMap<>());
        }
    }

    /** APY subscribers of one bank: savings account to PRAN, pension, frequency, contribution. */
    public static Map<String, String[]> apySubscribers(Bank bank) {
        synchronized (APY) {
            return APY.computeIfAbsent(bank, b -> new LinkedHashMap<>());
        }
    }

    /** PIS accounts of one bank: PIS account number to linked account, broker code, nominee name, user id. */
    public static Map<String, String[]> pisAccounts(Bank bank) {
        synchronized (PIS) {
            return PIS.computeIfAbsent(bank, b -> new LinkedHashMap<>());
        }
    }

    /** Documents an NRI customer has on record for PIS: user id to passport, visa, overseas TIN. */
    public static Map<String, String[]> pisDocuments(Bank bank) {
        synchronized (PIS_DOCUMENTS) {
            return PIS_DOCUMENTS.computeIfAbsent(bank, b -> {
                Map<String, String[]> documents = new LinkedHashMap<>();
                documents.put("MEERA03", new String[]{"Z4455667", "UAE-RV-2031-778", "784196212345671"});
                return documents;
            });
        }
    }

    @Override
    public void register(Registry registry) {
        registry.method("pmjjbyInquiry", this::pmjjbyInquiry);
        registry.method("pmjjbyWithdrawal", this::pmjjbyWithdrawal);
        registry.serviceCode("JANSURAKSHA", new Enrol());
        registry.method("getApyDtl", this::getApyDtl);
        registry.method("CheckApyAmt", this::checkApyAmt);
        registry.serviceCode("APYPAY", new ApyEnrol());
        registry.method("getKsfeAcntDtls", this::getKsfeAcntDtls);
        registry.method("getKsfeReg", this::getKsfeReg);
        registry.method("getKsfeOTPval", this::getKsfeOtpVal);
        registry.method("getPISEligibleAcnt", this::getPisEligibleAcnt);
        registry.method("createPISSBAccount", r -> CreditCardPart.stepped(registry, r, "PISSB"));
        registry.serviceCode("PISSB", new PisOpen());
    }

    /** The scheme named by a code of the screen (PMJJBYINQ, PMSBYREQ ...), else refused. */
    static String scheme(String code) throws BankException {
        for (String s : PREMIUM.keySet()) {
            if (code.toUpperCase().startsWith(s)) {
                return s;
            }
        }
        throw new BankException("Invalid scheme");
    }

    static Enrolment active(Request r, String scheme, Bank.Account a) {
        Enrolment e = enrolments(r.bank).get(scheme + "/" + a.number);
        return e != null && e.active ? e : null;
    }

    static Bank.Account savings(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        if (!"SBA".equals(a.schemeType)) {
            throw new BankException("Please select a savings account");
        }
        return a;
    }

    JSONObject pmjjbyInquiry(Request r) throws BankException {
        String code = r.str("SERVICE_CODE");
        String scheme = scheme(code);
        Bank.Account a = savings(r);
        Enrolment e = active(r, scheme, a);
        JSONObject reply = new JSONObject();
        reply.put("enrollReq", e == null ? "Y" : "N");
        reply.put("withdrawReq", e == null ? "N" : "Y");
        reply.put("successMessage", e == null
                ? "Account " + a.number + " is not enrolled in " + scheme + ". Annual premium INR " + Bank.format(PREMIUM.get(scheme))
                : "Account " + a.number + " is enrolled in " + scheme + " since " + e.date.format(Bank.TRAN_DATE)
                + ", nominee " + e.nominee + " (ref " + e.refNo + ")");
        return reply;
    }

    JSONObject pmjjbyWithdrawal(Request r) throws BankException {
        String scheme = scheme(r.str("SERVICE_CODE"));
        Bank.Account a = savings(r);
        Enrolment e = active(r, scheme, a);
        if (e == null) {
            throw new BankException("Account is not enrolled in " + scheme);
        }
        e.active = false;
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your " + scheme + " enrolment has been withdrawn");
        return reply;
    }

    /** JANSURAKSHA: enrolment in the scheme of REQUEST_TYPE, paying the year's premium. */
    static class Enrol implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "REQUEST_TYPE", "NOMINEE_NAME"};
        }

        @Override
        public BigDecimal amount(Request r) {
            try {
                return PREMIUM.get(scheme(r.str("REQUEST_TYPE")));
            } catch (BankException e) {
                return BigDecimal.ZERO;
            }
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            String scheme = scheme(r.str("REQUEST_TYPE"));
            Bank.Account a = savings(r);
            r.require("NOMINEE_NAME", "Nominee Name");
            if (active(r, scheme, a) != null) {
                throw new BankException("Account is already enrolled in " + scheme);
            }
            if (a.available().compareTo(PREMIUM.get(scheme)) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("TRAN_AMOUNT", Bank.format(PREMIUM.get(scheme)));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            String scheme = scheme(r.str("REQUEST_TYPE"));
            Bank.Account a = savings(r);
            Bank.Transfer t = r.bank.transfer(a, scheme + "-INSURER", PREMIUM.get(scheme), scheme + " premium " + a.number, scheme);
            Enrolment e = new Enrolment();
            e.scheme = scheme;
            e.account = a.number;
            e.userId = a.userId;
            e.nominee = r.str("NOMINEE_NAME");
            e.relation = r.str("NOMINEE_RELATION");
            e.address = r.str("NOMINEE_ADDRESS");
            e.minor = r.str("MINOR_FLAG");
            e.guardian = r.str("GUARDIAN_NAME");
            e.aadhaar = r.str("AADHAAR_NUM");
            e.disability = "Y".equals(r.str("DISABILITY"));
            e.refNo = t.refNo;
            e.date = t.date;
            enrolments(r.bank).put(scheme + "/" + a.number, e);
            JSONObject reply = CommonPart.receipt(t, "Enrolled in " + scheme);
            return reply;
        }
    }

    // ---------------------------------------------------------------- KSFE Pravasi chit registration

    static Bank.Account nreAccount(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        if (!a.nre) {
            throw new BankException("KSFE Pravasi Chit registration is for non-resident customers. Please select an NRE account");
        }
        if (ksfeRegistrations(r.bank).containsKey(a.userId)) {
            throw new BankException("You are already registered for KSFE Pravasi Chit (customer id "
                    + ksfeRegistrations(r.bank).get(a.userId) + ")");
        }
        return a;
    }

    JSONObject getKsfeAcntDtls(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = nreAccount(r);
        JSONObject reply = new JSONObject();
        reply.put("COUNTRY_CODE", "91");
        reply.put("MOBILE_NUMBER", c.mobile);
        reply.put("USER_NAME", c.name);
        reply.put("NRI_COUNTRY", c.country);
        reply.put("IFSC", Bank.IFSC_PREFIX + "00" + a.solId);
        reply.put("PASSPORT_NUM", "");
        reply.put("PASSPORT_EXPIRY", "");
        return reply;
    }

    JSONObject getKsfeReg(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = nreAccount(r);
        String name = r.require("FIRST_NAME", "Name");
        String passport = r.require("PASSPORT_NUM", "Passport Number");
        r.require("PASSPORT_EXPIRY", "Passport Expiry Date");
        String mobile = r.require("MOBILE_NUMBER", "Mobile Number");
        String email = r.require("EMAILID", "E-mail ID");
        r.require("EXPATRIATE_ID", "Expatriate ID");
        String mobileOtp = Crypto.randomDigits(6);
        String emailOtp = Crypto.randomDigits(6);
        r.bank.sendSms(mobile, mobileOtp + " is the OTP for your KSFE Pravasi Chit registration", mobileOtp);
        r.bank.sendSms(email, emailOtp + " is the OTP to verify your e-mail for KSFE Pravasi Chit", emailOtp);
        r.session.data.put(KSFE_PENDING, new String[]{a.number, name, passport, r.str("COUNTRY_CODE"), mobile, email,
                mobileOtp, emailOtp});
        JSONObject reply = new JSONObject();
        reply.put("MOBILE_NUMBER", mobile);
        reply.put("EMAILID", email);
        return reply;
    }

    JSONObject getKsfeOtpVal(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String[] pending = (String[]) r.session.data.get(KSFE_PENDING);
        if (pending == null || !pending[4].equals(r.str("MOBILE_NUMBER")) || !pending[5].equals(r.str("EMAILID"))) {
            throw new BankException("Please register again to get the OTPs");
        }
        if (!pending[6].equals(r.str("MOBILEOTP")) || !pending[7].equals(r.str("EMAILOTP"))) {
            throw new BankException("Invalid OTP");
        }
        r.session.data.remove(KSFE_PENDING);
        String custId = "KSFE" + String.format("%08d", r.bank.nextId());
        ksfeRegistrations(r.bank).put(c.userId, custId);
        r.bank.sendSms(c.mobile, "You are registered for KSFE Pravasi Chit, customer id " + custId
                + ", instalments from account " + pending[0], null);
        JSONObject reply = new JSONObject();
        reply.put("KSFECUSTID", custId);
        reply.put("responseCode", "S");
        return reply;
    }

    // ---------------------------------------------------------------- Atal Pension Yojana

    static Bank.Account apyAccount(Request r, String key) throws BankException {
        Bank.Account a = r.ownAccount(key);
        if (!"SBA".equals(a.schemeType)) {
            throw new BankException("Please select a savings account");
        }
        if (a.nre) {
            throw new BankException("Atal Pension Yojana is available to resident savings account holders only.");
        }
        if (apySubscribers(r.bank).containsKey(a.number)) {
            throw new BankException("Account " + a.number + " is already registered for Atal Pension Yojana (PRAN "
                    + apySubscribers(r.bank).get(a.number)[0] + ")");
        }
        return a;
    }

    JSONObject getApyDtl(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = apyAccount(r, "ACCOUNT_NUMBER");
        JSONObject reply = new JSONObject();
        reply.put("AADHAAR", c.aadhaar);
        reply.put("PANNO", c.pan);
        reply.put("EMAIL", c.email);
        reply.put("SOLID", a.solId);
        reply.put("CUSTTITLE", "F".equals(c.gender) ? "MS" : "MR");
        reply.put("CUSTNAME", c.name);
        reply.put("GENDER", c.gender);
        reply.put("DOB", c.dob);
        reply.put("ADDRESS", (c.addr1 + " " + c.addr2).trim());
        reply.put("CITY", c.city);
        reply.put("STATE", c.state);
        reply.put("COUNTRY", c.country);
        reply.put("PINCODE", c.pin);
        reply.put("IFSC", Bank.IFSC_PREFIX + "00" + a.solId);
        reply.put("MICR", "560" + a.solId + "00");
        return reply;
    }

    /** The contribution for a pension at an age, paid at a frequency (C monthly, Q quarterly, H half-yearly). */
    static BigDecimal apyContribution(int age, String pension, String frequency) throws BankException {
        if (age < 18 || age > 40) {
            throw new BankException("Subscriber age must be between 18 and 40 years");
        }
        BigDecimal monthlyPension;
        try {
            monthlyPension = new BigDecimal(pension);
        } catch (NumberFormatException e) {
            throw new BankException("Please select the pension amount");
        }
        if (monthlyPension.compareTo(new BigDecimal("1000")) < 0 || monthlyPension.compareTo(new BigDecimal("5000")) > 0
                || monthlyPension.remainder(new BigDecimal("1000")).signum() != 0) {
            throw new BankException("Please select the pension amount");
        }
        int months = "Q".equals(frequency) ? 3 : "H".equals(frequency) ? 6 : "C".equals(frequency) ? 1 : 0;
        if (months == 0) {
            throw new BankException("Please select the contribution frequency");
        }
        double i = 0.08 / 12;
        double growth = (Math.pow(1 + i, (60 - age) * 12) - 1) / i;
        BigDecimal monthly = BigDecimal.valueOf(monthlyPension.doubleValue() * 170 / growth).setScale(0, RoundingMode.CEILING);
        return monthly.multiply(BigDecimal.valueOf(months)).setScale(2);
    }

    JSONObject checkApyAmt(Request r) throws BankException {
        r.customer();
        int age;
        try {
            age = Integer.parseInt(r.str("AGE").trim());
        } catch (NumberFormatException e) {
            throw new BankException("Subscriber age must be between 18 and 40 years");
        }
        JSONObject reply = new JSONObject();
        reply.put("CONTAMT", Bank.format(apyContribution(age, r.str("PENAMT"), r.str("FREQUENCY"))));
        reply.put("PENAMT", r.str("PENAMT"));
        return reply;
    }

    /** APYPAY: the first contribution debited, the subscriber registered with a new PRAN. */
    static class ApyEnrol implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"DEBIT_ACCOUNT_NUMBER", "TRAN_AMOUNT", "PENAMT", "CONFREQ"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            Bank.Account a = apyAccount(r, "DEBIT_ACCOUNT_NUMBER");
            r.require("NOMNAME", "Nominee Name");
            BigDecimal due = apyContribution(HomePart.age(c), r.str("PENAMT"), r.str("CONFREQ"));
            if (r.amount("TRAN_AMOUNT").compareTo(due) != 0) {
                throw new BankException("The contribution for a pension of INR " + r.str("PENAMT") + " is INR " + Bank.format(due));
            }
            if (a.available().compareTo(due) < 0) {
                throw new BankException("Insufficient Balance");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account a = apyAccount(r, "DEBIT_ACCOUNT_NUMBER");
            Bank.Transfer t = r.bank.transfer(a, "APY-PFRDA", r.amount("TRAN_AMOUNT"), "APY contribution " + a.number, "APYPAY");
            String pran = "1" + String.format("%011d", r.bank.nextId());
            apySubscribers(r.bank).put(a.number, new String[]{pran, r.str("PENAMT"), r.str("CONFREQ"), Bank.format(t.debit.amount),
                    r.str("NOMNAME")});
            String message = "You are registered for Atal Pension Yojana, PRAN " + pran;
            JSONObject reply = CommonPart.receipt(t, message);
            reply.put("RefNo", t.refNo + " ~ " + message + "@@@" + t.txnId + "@@@" + pran);
            return reply;
        }
    }

    // ---------------------------------------------------------------- PIS savings account

    /** The NRE savings accounts a PIS account may be linked to; refused for a resident or one holding a PIS account. */
    static java.util.List<Bank.Account> pisEligible(Request r) throws BankException {
        Bank.Customer c = r.customer();
        for (String[] pis : pisAccounts(r.bank).values()) {
            if (pis[3].equals(c.userId)) {
                throw new BankException("You already hold a PIS account");
            }
        }
        java.util.List<Bank.Account> list = new java.util.ArrayList<>();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if (a.nre && "SBA".equals(a.schemeType) && "ACTIVE".equals(a.status) && !pisAccounts(r.bank).containsKey(a.number)) {
                list.add(a);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("PIS account opening is available to NRI customers holding an NRE savings account");
        }
        return list;
    }

    JSONObject getPisEligibleAcnt(Request r) throws BankException {
        Bank.Customer c = r.customer();
        java.util.List<Bank.Account> eligible = pisEligible(r);
        String[] documents = pisDocuments(r.bank).getOrDefault(c.userId, new String[]{"", "", ""});
        JSONObject reply = new JSONObject();
        reply.put("passportAvailable", documents[0].isEmpty() ? "N" : "Y");
        reply.put("panAvailable", c.pan.isEmpty() ? "N" : "Y");
        reply.put("visaAvailable", documents[1].isEmpty() ? "N" : "Y");
        reply.put("rftinAvailable", documents[2].isEmpty() ? "N" : "Y");
        reply.put("passportURL", r.baseUrl + "img/pis_passport.png");
        reply.put("visaURL", r.baseUrl + "img/pis_visa.png");
        reply.put("tcURL", r.baseUrl + "img/pis_terms.png");
        reply.put("NOMINEELIST", "SP@@@SPOUSE~SO@@@SON~DA@@@DAUGHTER~FA@@@FATHER~MO@@@MOTHER");
        reply.put("GUARDLIST", "FA@@@FATHER~MO@@@MOTHER~LG@@@LEGAL GUARDIAN");
        JSONArray brokers = new JSONArray();
        for (Map.Entry<String, String> b : BROKERS.entrySet()) {
            JSONObject broker = new JSONObject();
            broker.put("brokerCode", b.getKey());
            broker.put("brokerName", b.getValue());
            brokers.add(broker);
        }
        reply.put("brokerDtls", brokers);
        JSONArray accounts = new JSONArray();
        for (Bank.Account a : eligible) {
            JSONObject account = new JSONObject();
            account.put("acnt_no", a.number);
            account.put("acct_name", a.name);
            account.put("sol_id", a.solId);
            account.put("sol_email", "branch" + a.solId + "@bank.example");
            accounts.add(account);
        }
        reply.put("eligibleAccounts", accounts);
        return reply;
    }

    /** PISSB: the PIS savings account opened, linked to the NRE account, with the chosen broker. */
    static class PisOpen implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACCT_NO", "BROKER_CODE", "NOM_NAME"};
        }

        @Override
        public boolean needsOtp(Request r) {
            return true;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            String number = r.require("ACCT_NO", "Account Number");
            if (pisEligible(r).stream().noneMatch(a -> a.number.equals(number))) {
                throw new BankException("Please select an NRE savings account");
            }
            if (!BROKERS.containsKey(r.str("BROKER_CODE"))) {
                throw new BankException("Please select broker");
            }
            if ("Y".equals(r.str("NOM_AVALIABLE_FLG"))) {
                r.require("NOM_NAME", "Nominee Name");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Customer c = r.customer();
            Bank.Account linked = r.bank.account(r.str("ACCT_NO"));
            Bank.Account pis = r.bank.addAccount(String.format("1%011d", r.bank.nextId()), c, "SBA", "SBPIS", "Savings NRE PIS", "0.00");
            pis.nre = true;
            pis.solId = linked.solId;
            pisAccounts(r.bank).put(pis.number, new String[]{linked.number, r.str("BROKER_CODE"), r.str("NOM_NAME"), c.userId});
            String message = "Your PIS savings account " + pis.number + " is opened, linked to " + linked.number
                    + ", broker " + BROKERS.get(r.str("BROKER_CODE"));
            r.bank.sendSms(c.mobile, message, null);
            JSONObject reply = new JSONObject();
            reply.put("PISAccNum", pis.number);
            reply.put("responseCode", "S");
            reply.put("successMessage", message);
            return reply;
        }
    }
}
