/*
 * Stand-in for the bank's server (the real one can't be had): the customer's KYC and tax forms.
 *   getAsmtYearList    asmtYear: the assessment years of the current and two earlier financial
 *                      years, newest first, "|"-separated; hint.
 *   getTDSCertificate  PAN (the customer's), MODE TDS|TCS, QUARTER Q1..Q4, YEAR (assessment year):
 *                      the certificate of a quarter already begun is mailed to the customer's
 *                      e-mail address (the bank's outbox) -> successMessage; a later quarter has
 *                      no records.
 *   checkKYCUpdateStatus  KYC_TYPE A|P|V|D -> statusAvlflag Y with checkStatus, workItemNo,
 *                      initiatedFrom while an update of that document is pending, else N.
 *   varifyPANNumber    PAN_NUMBER: a well-formed PAN, not the customer's own nor another's.
 *   custKYCUpdateReq   the stepped request of validateService under SERVICE_CODE KYCUPDATE
 *                      (CONFIRM_REQ 1..3, TRAN_PIN at 3): KYC_TYPE, ID_NUMBER, PHOTO, PDF_BASE64F
 *                      (the document's image); step 3 keeps the update pending verification
 *                      (REQDATE, REQTIME).
 *   getAadharOTP       AADHAR_NUMBER (12 digits, no other customer's): an OTP to the customer's mobile
 *                      -> uidaitxn, MAX_REGEN_ATTEMPT, OTP_REGEN_INTERVAL.
 *   validateAadharOTP  UIDAITXN, AADHAR_NUMBER, OTP -> the address the Aadhaar holds (the customer's
 *                      on record: houseno, locality, street, vtcname, landmark, district, state,
 *                      pinCode), refNumber (the uidaitxn), aadharRefNum, maskedAadhar; an Aadhaar
 *                      update (KYC_TYPE A) needs its number verified so (REF_NUMBER).
 *   getRMDetails       CUS: one JSON text, the contacts of the customer's relationship manager
 *                      (the one of the branch of the customer's first account) and of that branch,
 *                      each a list of {Type N name | P phone | E e-mail | Z title, Value}.
 *   submitForm60       FATHER_NAME, PAN (applied for, may be empty), PAN_APPL_DATE, AGRI_INCOME,
 *                      NON_AGRI_INCOME (their sum above 0 and at most 2,50,000): the Form 60 of a
 *                      customer without a PAN, kept for the financial year; once a year.
 *   getFatcaCountryCode  CoutryList: the countries of tax residence (COUNTRY_CODE, COUNTRY_NAME,
 *                      REGEX of their TIN, "null" where none).
 *   validateFatcaTin   TIN_NUM, COUNTRY_CODE: the TIN matches the country's pattern.
 *   validateService FATCAREQ  the FATCA/CRS declaration of an NRI customer: COUNTRY_CODE, TIN_NUM
 *                      (empty without one); step 3 keeps it; the same declaration twice is refused.
 *   getDeclaration     SERVICE_CODE NRIPEIREQ -> declarationText: the permanent establishment
 *                      declaration of an NRI customer (one holding an NRE account), with the last
 *                      answer kept; refused for others.
 *   submitPEIdeclaration  DECLARED Y|N: the answer kept, dated.
 *   getKYCDetails      KYCDTLS: the KYC on record, a Home entry (CATEGORY, PAN, DOB, ADDRESS1/2, CITY,
 *                      STATE, COUNTRY, ZIPCODE) and a Mailing entry (the same address).
 *   validateService SETKYC  periodic re-KYC, the customer declaring the KYC on record unchanged: PAN,
 *                      DOB, CAT1_ADDR1, CAT1_ZIP as on record; refused while the KYC is not due;
 *                      step 3 (PIN) marks it updated (Customer.kycDue false), the declaration kept.
 *   getFinYearForm15   YearList: the current financial year (FIN_YEAR, ASSESSMNT_YEAR, PREVIOUR_YEAR).
 *   viewForm15GH       FIN_YEAR -> the customer's details for the form (CUST_NAME, PAN, CUSTOMER_DOB,
 *                      AGE, CUSTOMER_TYPE 15G below 60 years, else 15H, address, EMAIL_ID,
 *                      MOBILE_NUMBER, REF_NUM), Form15List: the interest of a year on each savings
 *                      account (AcntNumber, AcntType, InterestAmount, TaxDeduct), ESTIMATE_INCOME
 *                      their sum, EMP_STATUS_ARY. Refused without a PAN, or once a form of that
 *                      year is submitted.
 *   submitForm15GH     the stepped request of validateService under SERVICE_CODE FORM15GH
 *                      (CONFIRM_REQ 1..3, TRAN_PIN at 3): ACNT_NUMBER, FIN_YEAR, PAN, REF_NUM,
 *                      EMP_STATUS, ESTIMATE_INCOME, OTH_DTS_FILLED, AGGREGATE_AMOUNT ...; step 3
 *                      keeps the form for the year.
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class KycPart implements Part {

    static final BigDecimal SAVINGS_RATE = new BigDecimal("0.03");

    /** A Form 15G/H submitted. */
    static class Form15 {
        String userId;
        String finYear;
        String refNo;
        String type;
        String account;
        String empStatus;
        String aggregate;
    }

    final List<Form15> forms = new ArrayList<>();

    /** User id -> the last permanent establishment answer (Y|N) and its date. */
    final java.util.Map<String, String[]> peiDeclarations = new java.util.HashMap<>();

    /** A KYC document update asked for, pending the branch's verification. */
    static class KycUpdate {
        String userId;
        String type;
        String idNumber;
        String workItem;
        String date;
    }

    final List<KycUpdate> kycUpdates = new ArrayList<>();

    /** uidaitxn -> user id, Aadhaar number, OTP, "Y" once verified. */
    final java.util.Map<String, String[]> aadhaarOtps = new java.util.HashMap<>();

    /** Branch code -> its name, phone, and its relationship manager's name, phone, e-mail. */
    static final java.util.Map<String, String[]> MANAGERS = java.util.Map.of(
            "0001", new String[]{"MG Road, Bengaluru", "080 2558 0001", "Priya Menon", "9845000101", "priya.menon@acmesavings.example"},
            "0002", new String[]{"Marine Drive, Kochi", "0484 236 0002", "Joseph Varghese", "9847000202", "joseph.varghese@acmesavings.example"},
            "0003", new String[]{"T Nagar, Chennai", "044 2434 0003", "Lakshmi Iyer", "9840000303", "lakshmi.iyer@acmesavings.example"});

    /** Form 60s kept: user id, financial year, father's name, total income. */
    static final List<String[]> form60s = new ArrayList<>();

    /** Country code -> name and TIN pattern ("null": none). */
    static final java.util.Map<String, String[]> TAX_COUNTRIES = new java.util.LinkedHashMap<>();
    static {
        TAX_COUNTRIES.put("US", new String[]{"United States", "^[0-9]{3}-[0-9]{2}-[0-9]{4}$|^[0-9]{2}-[0-9]{7}$"});
        TAX_COUNTRIES.put("GB", new String[]{"United Kingdom", "^[A-Za-z]{2}[0-9]{6}[A-Za-z]$|^[0-9]{10}$"});
        TAX_COUNTRIES.put("CA", new String[]{"Canada", "^[0-9]{9}$"});
        TAX_COUNTRIES.put("SG", new String[]{"Singapore", "^[A-Za-z][0-9]{7}[A-Za-z]$"});
        TAX_COUNTRIES.put("AE", new String[]{"United Arab Emirates", "null"});
    }

    /** FATCA declarations kept: user id, country code, TIN, reference. */
    final List<String[]> fatcas = new ArrayList<>();

    /** Re-KYC declarations made: user id and reference. */
    final List<String[]> reKycs = new ArrayList<>();
    private Registry registry;

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("getFinYearForm15", this::finYears);
        registry.method("viewForm15GH", this::viewForm15);
        registry.method("submitForm15GH", this::submitForm15);
        registry.serviceCode("FORM15GH", new Form15Submit());
        registry.method("getKYCDetails", this::kycDetails);
        registry.serviceCode("SETKYC", new ReKyc());
        registry.method("getDeclaration", this::peiDeclaration);
        registry.method("checkKYCUpdateStatus", this::kycUpdateStatus);
        registry.method("varifyPANNumber", this::verifyPan);
        registry.method("custKYCUpdateReq", this::kycUpdateRequest);
        registry.method("getAadharOTP", this::aadhaarOtp);
        registry.method("getRMDetails", this::managerDetails);
        registry.method("submitForm60", this::submitForm60);
        registry.method("getFatcaCountryCode", this::fatcaCountries);
        registry.method("validateFatcaTin", this::validateTin);
        registry.serviceCode("FATCAREQ", new FatcaDeclaration());
        registry.method("validateAadharOTP", this::validateAadhaarOtp);
        registry.serviceCode("KYCUPDATE", new KycUpdateRequest());
        registry.method("getAsmtYearList", this::assessmentYears);
        registry.method("getTDSCertificate", this::taxCertificate);
        registry.method("submitPEIdeclaration", this::submitPei);
    }

    /** The financial year (April to March) of the day, e.g. "2026-2027". */
    static String finYear(LocalDate day) {
        int start = day.getMonthValue() >= 4 ? day.getYear() : day.getYear() - 1;
        return start + "-" + (start + 1);
    }

    JSONObject finYears(Request r) throws BankException {
        r.customer();
        String fy = finYear(LocalDate.now());
        int start = Integer.parseInt(fy.substring(0, 4));
        JSONObject e = new JSONObject();
        e.put("FIN_YEAR", fy);
        e.put("ASSESSMNT_YEAR", (start + 1) + "-" + (start + 2));
        e.put("PREVIOUR_YEAR", fy);
        JSONArray list = new JSONArray();
        list.add(e);
        JSONObject reply = new JSONObject();
        reply.put("YearList", list);
        return reply;
    }

    static int age(Bank.Customer c) {
        return Period.between(LocalDate.parse(c.dob, DateTimeFormatter.ofPattern("dd-MM-yyyy")), LocalDate.now()).getYears();
    }

    Form15 submitted(String userId, String finYear) {
        for (Form15 f : forms) {
            if (f.userId.equals(userId) && f.finYear.equals(finYear)) {
                return f;
            }
        }
        return null;
    }

    /** The year the request names, open for a form of the customer. */
    String openYear(Request r, Bank.Customer c) throws BankException {
        String fy = r.require("FIN_YEAR", "Financial Year");
        if (!fy.equals(finYear(LocalDate.now()))) {
            throw new BankException("Form 15G/H can be submitted only for the current financial year");
        }
        if (c.pan.isEmpty()) {
            throw new BankException("Please update your PAN to submit Form 15G/H");
        }
        Form15 f = submitted(c.userId, fy);
        if (f != null) {
            throw new BankException("Form " + f.type + " for " + fy + " is already submitted (Reference No " + f.refNo + ")");
        }
        return fy;
    }

    JSONObject viewForm15(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String fy = openYear(r, c);
        int age = age(c);
        JSONArray list = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if ("SBA".equals(a.schemeType) && !a.nre) {
                BigDecimal interest = Bank.money(a.balance.multiply(SAVINGS_RATE));
                JSONObject e = new JSONObject();
                e.put("AcntNumber", a.number);
                e.put("AcntType", a.schemeType);
                e.put("InterestAmount", Bank.format(interest));
                e.put("TaxDeduct", "0.00");
                list.add(e);
                total = total.add(interest);
            }
        }
        JSONArray empStatus = new JSONArray();
        empStatus.addAll(List.of("Salaried", "Self Employed", "Retired", "Homemaker", "Student"));
        JSONObject reply = new JSONObject();
        reply.put("CUST_NAME", c.name);
        reply.put("PAN", c.pan);
        reply.put("CUST_STATUS", "Individual");
        reply.put("CUSTOMER_DOB", c.dob);
        reply.put("AGE", String.valueOf(age));
        reply.put("CUSTOMER_TYPE", age < 60 ? "15G" : "15H");
        reply.put("ESTIMATE_INCOME", Bank.format(total));
        reply.put("ADDRESS_LINE1", c.addr1);
        reply.put("ADDRESS_LINE2", c.addr2);
        reply.put("ADDRESS_LINE3", c.city);
        reply.put("COUNTRY", c.country);
        reply.put("STATE_NAME", c.state);
        reply.put("PIN_CODE", c.pin);
        reply.put("EMAIL_ID", c.email);
        reply.put("MOBILE_NUMBER", c.mobile);
        reply.put("REF_NUM", c.userId + fy.substring(2, 4) + fy.substring(7));
        reply.put("Form15List", list);
        reply.put("EMP_STATUS_ARY", empStatus);
        return reply;
    }

    JSONObject submitForm15(Request r) throws BankException {
        r.fields.put("SERVICE_CODE", "FORM15GH");
        return registry.method("validateService").handle(r);
    }

    /** A declaration: needs the PIN, moves no money. */
    class Form15Submit implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "FIN_YEAR", "EMP_STATUS", "AGGREGATE_AMOUNT", "OTH_DTS_FILLED"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            Bank.Account a = r.ownAccount("ACNT_NUMBER");
            openYear(r, c);
            if (!c.pan.equalsIgnoreCase(r.str("PAN"))) {
                throw new BankException("PAN does not match the bank's records");
            }
            r.require("EMP_STATUS", "Employment Status");
            if (r.amount("AGGREGATE_AMOUNT").signum() <= 0) {
                throw new BankException("Aggregate amount of income cannot be zero");
            }
            JSONObject reply = new JSONObject();
            reply.put("ACNT_NUMBER", a.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Customer c = r.customer();
            Form15 f = new Form15();
            f.userId = c.userId;
            f.finYear = r.str("FIN_YEAR");
            f.refNo = r.bank.nextRef();
            f.type = age(c) < 60 ? "15G" : "15H";
            f.account = r.ownAccount("ACNT_NUMBER").number;
            f.empStatus = r.str("EMP_STATUS");
            f.aggregate = Bank.format(r.amount("AGGREGATE_AMOUNT"));
            forms.add(f);
            String text = "Form " + f.type + " for " + f.finYear + " is submitted, Reference No " + f.refNo;
            JSONObject reply = new JSONObject();
            reply.put("RefNo", f.refNo + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }

    JSONObject kycDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (String category : List.of("Home", "Mailing")) {
            JSONObject e = new JSONObject();
            e.put("CATEGORY", category);
            if (category.equals("Home")) {
                e.put("PAN", c.pan);
                e.put("DOB", c.dob);
            }
            e.put("ADDRESS1", c.addr1);
            e.put("ADDRESS2", c.addr2);
            e.put("ADDRESS3", c.addr3);
            e.put("CITY", c.city);
            e.put("STATE", c.state);
            e.put("COUNTRY", c.country);
            e.put("ZIPCODE", c.pin);
            list.add(e);
        }
        JSONObject reply = new JSONObject();
        reply.put("KYCDTLS", list);
        return reply;
    }

    /** A field the app sends as "null" when the record had it empty. */
    static String given(Request r, String key) {
        return "null".equals(r.str(key)) ? "" : r.str(key);
    }

    /** The declaration that the KYC on record is unchanged: needs the PIN, moves no money. */
    class ReKyc implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"PAN", "DOB", "CAT1_ADDR1", "CAT1_ZIP"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            if (!c.kycDue) {
                throw new BankException("Your KYC is up to date; no update is due");
            }
            if (!c.pan.equals(given(r, "PAN")) || !c.dob.equals(given(r, "DOB")) || !c.addr1.equals(given(r, "CAT1_ADDR1")) || !c.pin.equals(given(r, "CAT1_ZIP"))) {
                throw new BankException("The details differ from the bank's records; please visit your branch to update your KYC");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Customer c = r.customer();
            String ref = r.bank.nextRef();
            c.kycDue = false;
            reKycs.add(new String[]{c.userId, ref});
            String text = "Your KYC is updated";
            JSONObject reply = new JSONObject();
            reply.put("RefNo", ref + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }

    /** The customer, who must hold an NRE account to declare. */
    static Bank.Customer nri(Request r) throws BankException {
        Bank.Customer c = r.customer();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if (a.nre) {
                return c;
            }
        }
        throw new BankException("The permanent establishment declaration is for NRI customers only");
    }

    JSONObject peiDeclaration(Request r) throws BankException {
        Bank.Customer c = nri(r);
        String text = "I, " + c.name + ", declare whether I have a permanent establishment (a fixed place of business) in India"
                + " for the financial year " + finYear(LocalDate.now()) + ".";
        String[] last = peiDeclarations.get(c.userId);
        if (last != null) {
            text += " Last declared on " + last[1] + ": " + ("Y".equals(last[0]) ? "Yes" : "No") + ".";
        }
        JSONObject reply = new JSONObject();
        reply.put("declarationText", text);
        return reply;
    }

    JSONObject submitPei(Request r) throws BankException {
        Bank.Customer c = nri(r);
        String declared = r.str("DECLARED");
        if (!"Y".equals(declared) && !"N".equals(declared)) {
            throw new BankException("Please select Yes or No");
        }
        peiDeclarations.put(c.userId, new String[]{declared, LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))});
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your declaration (" + ("Y".equals(declared) ? "Yes" : "No") + ") is recorded");
        return reply;
    }

    JSONObject assessmentYears(Request r) throws BankException {
        r.customer();
        int start = Integer.parseInt(finYear(LocalDate.now()).substring(0, 4));
        StringBuilder years = new StringBuilder();
        for (int y = start; y > start - 3; y--) {
            years.append(years.length() == 0 ? "" : "|").append(y + 1).append("-").append(y + 2);
        }
        JSONObject reply = new JSONObject();
        reply.put("asmtYear", years.toString());
        reply.put("hint", "The certificate is sent to your registered e-mail ID");
        return reply;
    }

    JSONObject taxCertificate(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (c.pan.isEmpty() || !c.pan.equalsIgnoreCase(r.str("PAN"))) {
            throw new BankException("PAN does not match the bank's records");
        }
        String mode = r.str("MODE").toUpperCase();
        String quarter = r.str("QUARTER");
        String year = r.require("YEAR", "Assessment Year");
        int q = List.of("Q1", "Q2", "Q3", "Q4").indexOf(quarter);
        if (!List.of("TDS", "TCS").contains(mode) || q < 0 || !year.matches("\\d{4}-\\d{4}")) {
            throw new BankException("Please select the assessment year and quarter");
        }
        LocalDate quarterStart = LocalDate.of(Integer.parseInt(year.substring(0, 4)) - 1, 4, 1).plusMonths(3L * q);
        if (quarterStart.isAfter(LocalDate.now())) {
            throw new BankException("Sorry, No records found");
        }
        String text = mode + " certificate (Form " + ("TDS".equals(mode) ? "16A" : "27D") + ") for " + quarter
                + " of assessment year " + year + ", PAN " + c.pan;
        r.bank.sendSms(c.email, text, null);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your " + mode + " certificate for " + quarter + " " + year + " is sent to " + c.email);
        return reply;
    }

    KycUpdate pendingUpdate(String userId, String type) {
        for (KycUpdate u : kycUpdates) {
            if (u.userId.equals(userId) && u.type.equals(type)) {
                return u;
            }
        }
        return null;
    }

    JSONObject kycUpdateStatus(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String type = r.str("KYC_TYPE");
        if (!List.of("A", "P", "V", "D").contains(type)) {
            throw new BankException("Invalid KYC type");
        }
        KycUpdate u = pendingUpdate(c.userId, type);
        JSONObject reply = new JSONObject();
        reply.put("statusAvlflag", u == null ? "N" : "Y");
        if (u != null) {
            reply.put("checkStatus", "Pending verification since " + u.date);
            reply.put("workItemNo", u.workItem);
            reply.put("initiatedFrom", "Mobile Banking");
        }
        return reply;
    }

    /** A well-formed PAN of no other customer, new for this one. */
    static String newPan(Request r, Bank.Customer c, String key) throws BankException {
        String pan = r.str(key).toUpperCase();
        if (!pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
            throw new BankException("Please enter valid PAN");
        }
        if (pan.equals(c.pan)) {
            throw new BankException("This PAN is already updated in your account");
        }
        for (Bank.Customer other : r.bank.customers.values()) {
            if (other != c && pan.equals(other.pan)) {
                throw new BankException("This PAN is linked to another customer; please visit your branch");
            }
        }
        return pan;
    }

    JSONObject verifyPan(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (pendingUpdate(c.userId, "P") != null) {
            throw new BankException("Your PAN update is already pending verification");
        }
        newPan(r, c, "PAN_NUMBER");
        return new JSONObject();
    }

    JSONObject kycUpdateRequest(Request r) throws BankException {
        r.fields.put("SERVICE_CODE", "KYCUPDATE");
        return registry.method("validateService").handle(r);
    }

    /** A document update with its images: needs the PIN, moves no money. */
    class KycUpdateRequest implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"KYC_TYPE", "ID_NUMBER"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            String type = r.str("KYC_TYPE");
            if (!List.of("A", "P", "V", "D").contains(type)) {
                throw new BankException("Invalid KYC type");
            }
            if (pendingUpdate(c.userId, type) != null) {
                throw new BankException("An update of this document is already pending verification");
            }
            if ("P".equals(type)) {
                newPan(r, c, "ID_NUMBER");
            } else if ("A".equals(type)) {
                String[] txn = aadhaarOtps.get(r.str("REF_NUMBER"));
                if (txn == null || !txn[0].equals(c.userId) || !txn[1].equals(r.str("ID_NUMBER")) || !"Y".equals(txn[3])) {
                    throw new BankException("Please verify your Aadhaar with its OTP first");
                }
            } else {
                r.require("ID_NUMBER", "Document number");
            }
            if (r.str("PHOTO").isEmpty() || (!"A".equals(type) && r.str("PDF_BASE64F").isEmpty())) {
                throw new BankException("Please upload the document and your photograph");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            java.time.LocalDateTime now = java.time.LocalDateTime.now();
            KycUpdate u = new KycUpdate();
            u.userId = r.customer().userId;
            u.type = r.str("KYC_TYPE");
            u.idNumber = r.str("ID_NUMBER").toUpperCase();
            u.workItem = r.bank.nextRef();
            u.date = now.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            kycUpdates.add(u);
            String text = "Your KYC update request is submitted, work item " + u.workItem;
            JSONObject reply = new JSONObject();
            reply.put("RefNo", u.workItem + " ~ " + text);
            reply.put("successMessage", text);
            reply.put("REQDATE", u.date);
            reply.put("REQTIME", now.format(DateTimeFormatter.ofPattern("hh:mm a")));
            return reply;
        }
    }

    JSONObject aadhaarOtp(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String aadhaar = r.str("AADHAR_NUMBER");
        if (!aadhaar.matches("[2-9][0-9]{11}")) {
            throw new BankException("Invalid Aadhaar Number");
        }
        for (Bank.Customer other : r.bank.customers.values()) {
            if (other != c && aadhaar.equals(other.aadhaar)) {
                throw new BankException("This Aadhaar is linked to another customer; please visit your branch");
            }
        }
        String txn = r.bank.nextRef();
        String otp = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        aadhaarOtps.put(txn, new String[]{c.userId, aadhaar, otp, "N"});
        r.bank.sendSms(c.mobile, otp + " is the OTP for your Aadhaar XXXXXXXX" + aadhaar.substring(8) + " verification", otp);
        JSONObject reply = new JSONObject();
        reply.put("uidaitxn", txn);
        reply.put("MAX_REGEN_ATTEMPT", "3");
        reply.put("OTP_REGEN_INTERVAL", "60");
        return reply;
    }

    JSONObject validateAadhaarOtp(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String[] txn = aadhaarOtps.get(r.str("UIDAITXN"));
        if (txn == null || !txn[0].equals(c.userId) || !txn[1].equals(r.str("AADHAR_NUMBER"))) {
            throw new BankException("Aadhaar verification has expired; please start again");
        }
        if (!txn[2].equals(r.str("OTP"))) {
            throw new BankException("Invalid OTP");
        }
        txn[3] = "Y";
        JSONObject reply = new JSONObject();
        reply.put("houseno", c.addr1);
        reply.put("locality", c.addr2);
        reply.put("street", c.addr3);
        reply.put("vtcname", c.city);
        reply.put("landmark", "");
        reply.put("district", c.city);
        reply.put("state", c.state);
        reply.put("pinCode", c.pin);
        reply.put("refNumber", r.str("UIDAITXN"));
        reply.put("aadharRefNum", r.bank.nextRef());
        reply.put("maskedAadhar", "XXXXXXXX" + txn[1].substring(8));
        return reply;
    }

    static JSONObject contact(String type, String value) {
        JSONObject e = new JSONObject();
        e.put("Type", type);
        e.put("Value", value);
        return e;
    }

    JSONObject managerDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        List<Bank.Account> accounts = r.bank.accountsOf(c.userId);
        String[] branch = accounts.isEmpty() ? null : MANAGERS.get(accounts.get(0).solId);
        if (branch == null) {
            throw new BankException("No relationship manager is assigned to you yet");
        }
        JSONArray manager = new JSONArray();
        manager.add(contact("N", branch[2]));
        manager.add(contact("P", branch[3]));
        manager.add(contact("E", branch[4]));
        JSONArray home = new JSONArray();
        home.add(contact("Z", branch[0]));
        home.add(contact("P", branch[1]));
        JSONObject groups = new JSONObject();
        groups.put("Relationship Manager", manager);
        groups.put("Home Branch", home);
        JSONArray cus = new JSONArray();
        cus.add(groups.toJSONString());
        JSONObject reply = new JSONObject();
        reply.put("CUS", cus);
        return reply;
    }

    JSONObject submitForm60(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (!c.pan.isEmpty()) {
            throw new BankException("Your PAN is on record; Form 60 is not needed");
        }
        String fy = finYear(LocalDate.now());
        for (String[] f : form60s) {
            if (f[0].equals(c.userId) && f[1].equals(fy)) {
                throw new BankException("Your Form 60 for " + fy + " is already submitted");
            }
        }
        String father = r.require("FATHER_NAME", "Father's name");
        BigDecimal total = r.amount("AGRI_INCOME").add(r.amount("NON_AGRI_INCOME"));
        if (total.signum() <= 0 || total.compareTo(new BigDecimal("250000")) > 0) {
            throw new BankException("Sum of estimated incomes should be above Rs.0/- and not exceed Rs.2,50,000/-");
        }
        form60s.add(new String[]{c.userId, fy, father, Bank.format(total)});
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Form 60 for " + fy + " is submitted");
        return reply;
    }

    JSONObject fatcaCountries(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (java.util.Map.Entry<String, String[]> e : TAX_COUNTRIES.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("COUNTRY_CODE", e.getKey());
            item.put("COUNTRY_NAME", e.getValue()[0]);
            item.put("REGEX", e.getValue()[1]);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("CoutryList", list);
        return reply;
    }

    /** The country the request names, its TIN (when given) checked against the country's pattern. */
    static String[] taxCountry(Request r) throws BankException {
        String[] country = TAX_COUNTRIES.get(r.str("COUNTRY_CODE"));
        if (country == null) {
            throw new BankException("Please Select a Country");
        }
        String tin = r.str("TIN_NUM");
        if (!tin.isEmpty() && !"null".equals(country[1]) && !tin.matches(country[1])) {
            throw new BankException("Invalid TIN for " + country[0]);
        }
        return country;
    }

    JSONObject validateTin(Request r) throws BankException {
        r.customer();
        taxCountry(r);
        r.require("TIN_NUM", "TIN Number");
        return new JSONObject();
    }

    /** A declaration: needs the PIN, moves no money. */
    class FatcaDeclaration implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"COUNTRY_CODE", "TIN_NUM"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = nri(r);
            String[] country = taxCountry(r);
            for (String[] f : fatcas) {
                if (f[0].equals(c.userId) && f[1].equals(r.str("COUNTRY_CODE")) && f[2].equals(r.str("TIN_NUM"))) {
                    throw new BankException("Your FATCA declaration for " + country[0] + " is already on record, reference " + f[3]);
                }
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            String[] country = taxCountry(r);
            check(r);
            String ref = r.bank.nextRef();
            fatcas.add(new String[]{r.customer().userId, r.str("COUNTRY_CODE"), r.str("TIN_NUM"), ref});
            String text = "Your FATCA/CRS declaration for " + country[0] + " is recorded";
            JSONObject reply = new JSONObject();
            reply.put("RefNo", ref + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }
}
