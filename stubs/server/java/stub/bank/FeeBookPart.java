/*
 * Stand-in for the bank's server (the real one can't be had): school and college fees paid to
 * institutions that bank here (their collection accounts are opened in Bank on first use). The
 * institutions, their fee types and their students (with each academic year's instalments) are
 * seeded here; a fee paid is debited from the customer's account, credited to the institution and
 * kept as paid on the student's instalments. Serves:
 *   getFeeStates          stateList (stateName, stateCode): the states with institutions.
 *   getFeeInstitutes      masterOrgList (masterOrgName, masterOrgCode) of STATE_CODE.
 *   feePaymentType        orgList (orgName, orgCode, accountNumber, uploadType, loginVal): the fee
 *                         types of the institution ORG_CODE; uploadType N = online fee (any amount,
 *                         validateService SCLFEEPAY), else the institution's fee book of students.
 *   getOrgLOGO            ORG_CD -> base64Data (none is kept: ""), logoRefNum.
 *   SCLFEEPAY             validateService code of an online fee: ACNT_NUMBER -> DEST_ACNT_NUM (the
 *                         fee type's account), TRAN_AMOUNT, ROLL_NUMBER, STUDENT_NAME; kept as paid.
 *   validateStudDTLS      the student STUD_ID of ORG_CD, checked by DOB / MOB_NUMBER as the fee
 *                         type's loginVal asks (D, M, B) -> acadYearDtls (acadYear, acadyrCode).
 *   getStudDTLS           STUDDTLS of STUD_ID in ACC_YEAR: STUDENT_NAME, CLASS, DIV, DUE and PAID
 *                         ({"INSTALLMENT": {term: ...}}), TRAN_ENQUIRY once a payment was begun.
 *   getFeeBookTranStatus  the orders of the student on TRAN_DATE (dd-MM-yyyy) for the instalment
 *                         TERM_LIST -> tranList "orderId@@@status@@@Y|N" (Y: paid, reload).
 *   getFeeBookTranID      an order for the due instalments TERM_LIST ("|"-joined) whose fee and
 *                         fine make TOTAL_AMT -> orderID, refNumber.
 *   getFeeBookDBInsert    the remitter (REMIT_NAME, EMAIL_ID, REMIT_MOB_NUM) of order REF_NUM.
 *   feebookPaymentREQ     pays order REF_NUM / ORDER_ID (TOTAL_AMOUNT) from DEB_ACNT_NUMBER in the
 *                         steps of validateService (FEEBOOKPAY) -> RefNo, TranDate, ccNumber.
 *   getPaymentReceipt     ORDER_ID of a paid order of the customer -> recieptPDF (Base64 PDF).
 */
package stub.bank;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FeeBookPart implements Part {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final String PAY_CODE = "FEEBOOKPAY";

    /** A fee type of an institution: where its fees are credited and how students are found. */
    static class Org {
        String code, name, masterCode, masterName, stateCode, stateName, account, uploadType, loginVal, phone;
    }

    /** One instalment of a student's academic year; paid once an order carrying it is paid. */
    static class Term {
        String name, priority;
        LocalDate start, end, endFine;
        final Map<String, String> feeType = new LinkedHashMap<>();
        BigDecimal fine;
        Order paidBy;

        BigDecimal fee() {
            return feeType.values().stream().map(BigDecimal::new).reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        /** The fine once the instalment's end date has passed (or as paid). */
        BigDecimal fineNow() {
            return paidBy != null ? paidBy.fines.get(name) : LocalDate.now().isAfter(end) ? fine : BigDecimal.ZERO;
        }
    }

    static class Student {
        Org org;
        String id, name, className, division, dob, mobile;
        /** Academic year (e.g. 2026-27) to its instalments. */
        final Map<String, Map<String, Term>> years = new LinkedHashMap<>();
    }

    /** A payment of instalments, begun by getFeeBookTranID. */
    static class Order {
        String orderId, refNumber, userId, year, status = "INITIATED", remitName, email, mobile, tranDate, txnRef;
        LocalDate day;
        Student student;
        final List<Term> terms = new ArrayList<>();
        final Map<String, BigDecimal> fines = new LinkedHashMap<>();
        BigDecimal fee = BigDecimal.ZERO, fine = BigDecimal.ZERO;

        BigDecimal total() {
            return fee.add(fine);
        }
    }

    /** An online fee (uploadType N) paid by a customer. */
    static class OnlineFee {
        String userId, orgCode, rollNumber, studentName, refNo;
        BigDecimal amount;
    }

    private final Map<String, Org> orgs = new LinkedHashMap<>();
    private final Map<String, Student> students = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    final List<OnlineFee> onlineFees = new ArrayList<>();
    private Registry registry;

    public FeeBookPart() {
        org("MPS01SF", "School Fees", "MPS01", "Mysuru Public School", "KA", "Karnataka", "200800000001", "Y", "D", "08212345678");
        org("MPS01AD", "Admission Fee", "MPS01", "Mysuru Public School", "KA", "Karnataka", "200800000001", "N", "NA", "08212345678");
        org("STC01CF", "College Fees", "STC01", "St Teresa's College", "KL", "Kerala", "200800000002", "Y", "N", "04842345678");
        int y = LocalDate.now().getMonthValue() >= 6 ? LocalDate.now().getYear() : LocalDate.now().getYear() - 1;
        Student arjun = student("MPS01SF", "MPS1021", "Arjun Rao", "VII", "B", "14-06-2013", "9800000001");
        year(arjun, y, new String[][]{
                {"Term 1", "1", y + "-06-01", y + "-06-30", y + "-07-31", "250", "Tuition Fee", "10000", "Library Fee", "2000"},
                {"Term 2", "2", y + "-10-01", y + "-10-31", y + "-11-30", "250", "Tuition Fee", "10000", "Lab Fee", "1500"},
                {"Bus Fee", "0", y + "-06-01", y + "-12-31", (y + 1) + "-01-31", "100", "Transport Fee", "6000"}});
        Student devika = student("STC01CF", "STC2207", "Devika Nair", "B.Com II", "A", "02-03-2006", "9800000003");
        year(devika, y, new String[][]{
                {"Semester 3", "1", y + "-07-01", y + "-07-31", y + "-08-31", "500", "Tuition Fee", "18000", "Exam Fee", "1200"}});
    }

    private void org(String code, String name, String master, String masterName, String state, String stateName,
                     String account, String uploadType, String loginVal, String phone) {
        Org o = new Org();
        o.code = code;
        o.name = name;
        o.masterCode = master;
        o.masterName = masterName;
        o.stateCode = state;
        o.stateName = stateName;
        o.account = account;
        o.uploadType = uploadType;
        o.loginVal = loginVal;
        o.phone = phone;
        orgs.put(code, o);
    }

    private Student student(String org, String id, String name, String className, String division, String dob, String mobile) {
        Student s = new Student();
        s.org = orgs.get(org);
        s.id = id;
        s.name = name;
        s.className = className;
        s.division = division;
        s.dob = dob;
        s.mobile = mobile;
        students.put(org + "|" + id, s);
        return s;
    }

    /** The year's instalments: name, priority, start, end, end with fine, fine, then fee heads and amounts. */
    private static void year(Student s, int y, String[][] terms) {
        Map<String, Term> year = new LinkedHashMap<>();
        for (String[] t : terms) {
            Term term = new Term();
            term.name = t[0];
            term.priority = t[1];
            term.start = LocalDate.parse(t[2]);
            term.end = LocalDate.parse(t[3]);
            term.endFine = LocalDate.parse(t[4]);
            term.fine = new BigDecimal(t[5]);
            for (int i = 6; i + 1 < t.length; i += 2) {
                term.feeType.put(t[i], t[i + 1]);
            }
            year.put(term.name, term);
        }
        s.years.put(y + "-" + String.format("%02d", (y + 1) % 100), year);
    }

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("getFeeStates", this::getFeeStates);
        registry.method("getFeeInstitutes", this::getFeeInstitutes);
        registry.method("feePaymentType", this::feePaymentType);
        registry.method("getOrgLOGO", this::getOrgLOGO);
        registry.serviceCode("SCLFEEPAY", new OnlineFeePayment());
        registry.method("validateStudDTLS", this::validateStudDTLS);
        registry.method("getStudDTLS", this::getStudDTLS);
        registry.method("getFeeBookTranStatus", this::getFeeBookTranStatus);
        registry.method("getFeeBookTranID", this::getFeeBookTranID);
        registry.method("getFeeBookDBInsert", this::getFeeBookDBInsert);
        registry.method("feebookPaymentREQ", r -> {
            r.fields.put("SERVICE_CODE", PAY_CODE);
            return this.registry.method("validateService").handle(r);
        });
        registry.serviceCode(PAY_CODE, new FeeBookPayment());
        registry.method("getPaymentReceipt", this::getPaymentReceipt);
    }

    /** The institution's collection account, opened in the bank on first use. */
    private static Bank.Account account(Bank bank, Org o) {
        Bank.Account a = bank.account(o.account);
        if (a == null) {
            a = new Bank.Account();
            a.number = o.account;
            a.userId = "INSTITUTION";
            a.name = o.masterName;
            a.schemeType = "CAA";
            a.schemeCode = "CAINS";
            a.schemeDesc = "Current Account Institution";
            a.balance = Bank.money(BigDecimal.ZERO);
            bank.accounts.put(a.number, a);
        }
        return a;
    }

    JSONObject getFeeStates(Request r) throws BankException {
        r.customer();
        Map<String, String> states = new LinkedHashMap<>();
        orgs.values().forEach(o -> states.put(o.stateCode, o.stateName));
        JSONArray list = new JSONArray();
        states.forEach((code, name) -> {
            JSONObject item = new JSONObject();
            item.put("stateName", name);
            item.put("stateCode", code);
            list.add(item);
        });
        JSONObject reply = new JSONObject();
        reply.put("stateList", list);
        return reply;
    }

    JSONObject getFeeInstitutes(Request r) throws BankException {
        r.customer();
        Map<String, String> masters = new LinkedHashMap<>();
        orgs.values().stream().filter(o -> o.stateCode.equals(r.str("STATE_CODE"))).forEach(o -> masters.put(o.masterCode, o.masterName));
        if (masters.isEmpty()) {
            throw new BankException("No institutions found for the selected state");
        }
        JSONArray list = new JSONArray();
        masters.forEach((code, name) -> {
            JSONObject item = new JSONObject();
            item.put("masterOrgName", name);
            item.put("masterOrgCode", code);
            list.add(item);
        });
        JSONObject reply = new JSONObject();
        reply.put("masterOrgList", list);
        return reply;
    }

    JSONObject feePaymentType(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (Org o : orgs.values()) {
            if (o.masterCode.equals(r.str("ORG_CODE"))) {
                JSONObject item = new JSONObject();
                item.put("orgName", o.name);
                item.put("orgCode", o.code);
                item.put("accountNumber", o.account);
                item.put("uploadType", o.uploadType);
                item.put("loginVal", o.loginVal);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No fee types found for the selected institution");
        }
        JSONObject reply = new JSONObject();
        reply.put("orgList", list);
        return reply;
    }

    JSONObject getOrgLOGO(Request r) throws BankException {
        r.customer();
        Org o = orgs.get(r.str("ORG_CD"));
        if (o == null) {
            throw new BankException("Invalid organization");
        }
        JSONObject reply = new JSONObject();
        reply.put("base64Data", "");
        reply.put("logoRefNum", "LOGO" + o.code);
        return reply;
    }

    /** The student STUD_ID of the fee book ORG_CD, else refused. */
    private Student student(Request r) throws BankException {
        r.customer();
        Student s = students.get(r.str("ORG_CD") + "|" + r.str("STUD_ID").toUpperCase());
        if (s == null) {
            throw new BankException("Student details not found. Please check the Student ID");
        }
        return s;
    }

    private static Map<String, Term> year(Student s, String year) throws BankException {
        Map<String, Term> terms = s.years.get(year);
        if (terms == null) {
            throw new BankException("No fee details found for the academic year " + year);
        }
        return terms;
    }

    JSONObject validateStudDTLS(Request r) throws BankException {
        Student s = student(r);
        String login = s.org.loginVal;
        if (("D".equals(login) || "B".equals(login)) && !s.dob.equals(r.str("DOB"))) {
            throw new BankException("Student date of birth does not match our records");
        }
        if (("M".equals(login) || "B".equals(login)) && !s.mobile.equals(r.str("MOB_NUMBER"))) {
            throw new BankException("Student mobile number does not match our records");
        }
        JSONArray years = new JSONArray();
        for (String year : s.years.keySet()) {
            JSONObject item = new JSONObject();
            item.put("acadYear", year);
            item.put("acadyrCode", year.replace("-", "").substring(2));
            years.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("acadYearDtls", years);
        return reply;
    }

    private static JSONObject installment(Term t, boolean paid) {
        JSONObject item = new JSONObject();
        JSONObject heads = new JSONObject();
        heads.putAll(t.feeType);
        item.put("START_DATE", t.start.format(DAY));
        item.put("END_DATE", t.end.format(DAY));
        item.put("END_FINE_DATE", t.endFine.format(DAY));
        item.put("FEE_AMOUNT", Bank.format(t.fee()));
        item.put("FINE_AMOUNT", Bank.format(t.fineNow()));
        item.put("FEE_TYPE", heads);
        if (paid) {
            item.put("TRAN_ID", t.paidBy.orderId);
            item.put("TRAN_DATE", t.paidBy.tranDate);
        } else {
            item.put("FINE_VALUE", Bank.format(t.fineNow()));
            item.put("PRIORITY", t.priority);
        }
        return item;
    }

    JSONObject getStudDTLS(Request r) throws BankException {
        Student s = student(r);
        String year = r.str("ACC_YEAR");
        JSONObject due = new JSONObject(), paid = new JSONObject();
        for (Term t : year(s, year).values()) {
            (t.paidBy == null ? due : paid).put(t.name, installment(t, t.paidBy != null));
        }
        JSONObject details = new JSONObject();
        details.put("STUDENT_NAME", s.name);
        details.put("CLASS", s.className);
        details.put("DIV", s.division);
        details.put("DUE", wrap(due));
        details.put("PAID", wrap(paid));
        StringBuilder enquiry = new StringBuilder();
        for (Order o : orders.values()) {
            if (o.student == s && o.year.equals(year)) {
                for (Term t : o.terms) {
                    if (enquiry.indexOf("|" + t.name + "|") < 0 && !enquiry.toString().endsWith("|" + t.name)) {
                        enquiry.append('|').append(t.name);
                    }
                }
            }
        }
        if (enquiry.length() > 0) {
            details.put("TRAN_ENQUIRY", "Instalments paid or begun" + enquiry);
        }
        JSONObject reply = new JSONObject();
        reply.put("STUDDTLS", details);
        return reply;
    }

    private static JSONObject wrap(JSONObject installments) {
        JSONObject o = new JSONObject();
        o.put("INSTALLMENT", installments);
        return o;
    }

    JSONObject getFeeBookTranStatus(Request r) throws BankException {
        Student s = student(r);
        LocalDate day;
        try {
            day = LocalDate.parse(r.require("TRAN_DATE", "the transaction date"), DAY);
        } catch (java.time.format.DateTimeParseException e) {
            throw new BankException("Please select a valid transaction date");
        }
        StringBuilder list = new StringBuilder();
        for (Order o : orders.values()) {
            if (o.student == s && o.year.equals(r.str("ACC_YEAR")) && o.day.equals(day)
                    && o.terms.stream().anyMatch(t -> t.name.equals(r.str("TERM_LIST")))) {
                boolean paid = "SUCCESS".equals(o.status);
                list.append(list.length() > 0 ? "|" : "").append(o.orderId).append("@@@")
                        .append(paid ? "Success" : "Not completed").append("@@@").append(paid ? "Y" : "N");
            }
        }
        if (list.length() == 0) {
            throw new BankException("No transactions found for the selected date and instalment");
        }
        JSONObject reply = new JSONObject();
        reply.put("tranList", list.toString());
        return reply;
    }

    JSONObject getFeeBookTranID(Request r) throws BankException {
        Student s = student(r);
        Map<String, Term> year = year(s, r.str("ACC_YEAR"));
        Order o = new Order();
        for (String name : r.require("TERM_LIST", "the instalments").split("\\|")) {
            Term t = year.get(name);
            if (t == null || t.paidBy != null) {
                throw new BankException(name + " is not due");
            }
            o.terms.add(t);
            o.fines.put(t.name, t.fineNow());
            o.fee = o.fee.add(t.fee());
            o.fine = o.fine.add(t.fineNow());
        }
        if (o.total().compareTo(r.amountOrZero("TOTAL_AMT")) != 0) {
            throw new BankException("The amount does not match the selected instalments");
        }
        o.orderId = "FB" + r.bank.nextId();
        o.refNumber = r.bank.nextRef();
        o.userId = r.customer().userId;
        o.year = r.str("ACC_YEAR");
        o.student = s;
        o.day = LocalDate.now();
        orders.put(o.refNumber, o);
        JSONObject reply = new JSONObject();
        reply.put("orderID", o.orderId);
        reply.put("refNumber", o.refNumber);
        return reply;
    }

    /** The customer's order REF_NUM, not yet paid. */
    private Order openOrder(Request r) throws BankException {
        Order o = orders.get(r.str("REF_NUM"));
        if (o == null || !o.userId.equals(r.customer().userId)) {
            throw new BankException("Invalid reference number");
        }
        if ("SUCCESS".equals(o.status)) {
            throw new BankException("This fee has already been paid");
        }
        return o;
    }

    JSONObject getFeeBookDBInsert(Request r) throws BankException {
        Order o = openOrder(r);
        o.remitName = r.require("REMIT_NAME", "Remitter Name");
        o.mobile = r.require("REMIT_MOB_NUM", "Mobile Number");
        o.email = r.str("EMAIL_ID");
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Payment details saved");
        return reply;
    }

    /** feebookPaymentREQ: an order paid from the customer's account to the institution. */
    class FeeBookPayment implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"REF_NUM", "ORDER_ID", "DEB_ACNT_NUMBER", "TOTAL_AMOUNT"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return r.amountOrZero("TOTAL_AMOUNT");
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Order o = openOrder(r);
            Bank.Account from = r.ownAccount("DEB_ACNT_NUMBER");
            if (!o.orderId.equals(r.str("ORDER_ID")) || o.total().compareTo(r.amount("TOTAL_AMOUNT")) != 0) {
                throw new BankException("The payment does not match the order");
            }
            if (o.remitName == null) {
                throw new BankException("Please enter the remitter details");
            }
            if (o.terms.stream().anyMatch(t -> t.paidBy != null)) {
                throw new BankException("An instalment of this order has already been paid");
            }
            if (from.available().compareTo(o.total()) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("ORDER_ID", o.orderId);
            reply.put("STUD_NAME", o.student.name);
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Order o = openOrder(r);
            Bank.Account from = r.ownAccount("DEB_ACNT_NUMBER");
            Bank.Transfer t = r.bank.transfer(from, account(r.bank, o.student.org).number, o.total(),
                    "Fee " + o.orderId + " " + o.student.id, PAY_CODE);
            o.status = "SUCCESS";
            o.tranDate = t.date.toLocalDate().format(DAY);
            o.txnRef = t.refNo;
            o.terms.forEach(term -> term.paidBy = o);
            JSONObject reply = CommonPart.receipt(t, "Fee of INR " + Bank.format(o.total()) + " for " + o.student.name
                    + " paid to " + o.student.org.masterName);
            reply.put("ccNumber", o.student.org.phone);
            return reply;
        }
    }

    JSONObject getPaymentReceipt(Request r) throws BankException {
        String id = r.str("ORDER_ID");
        Order o = orders.values().stream().filter(x -> x.orderId.equals(id)).findFirst().orElse(null);
        if (o == null || !o.userId.equals(r.customer().userId) || !"SUCCESS".equals(o.status)) {
            throw new BankException("No receipt found for this transaction");
        }
        List<String> lines = new ArrayList<>();
        lines.add(o.student.org.masterName + " - Fee Receipt");
        lines.add("Student: " + o.student.name + " (" + o.student.id + "), Class " + o.student.className + " " + o.student.division);
        lines.add("Academic year: " + o.year);
        o.terms.forEach(t -> lines.add(t.name + ": fee INR " + Bank.format(t.fee()) + ", fine INR " + Bank.format(o.fines.get(t.name))));
        lines.add("Total paid: INR " + Bank.format(o.total()));
        lines.add("Order ID: " + o.orderId + "  Reference: " + o.txnRef);
        lines.add("Paid on " + o.tranDate + " by " + o.remitName + " through mobile banking");
        JSONObject reply = new JSONObject();
        reply.put("recieptPDF", Base64.getEncoder().encodeToString(pdf(lines)));
        return reply;
    }

    /** A one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** SCLFEEPAY: an online fee of any amount paid to the fee type's account and kept as paid. */
    class OnlineFeePayment implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "DEST_ACNT_NUM", "ORG_CODE", "ROLL_NUMBER", "TRAN_AMOUNT"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Org o = orgs.get(r.str("ORG_CODE"));
            if (o == null || !"N".equals(o.uploadType) || !o.account.equals(r.str("DEST_ACNT_NUM"))) {
                throw new BankException("Invalid organization");
            }
            r.require("ROLL_NUMBER", "the Student ID");
            r.require("STUDENT_NAME", "the Student Name");
            if (from.available().compareTo(r.amount("TRAN_AMOUNT")) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("BENEF_NAME", o.masterName);
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Org o = orgs.get(r.str("ORG_CODE"));
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Bank.Transfer t = r.bank.transfer(from, account(r.bank, o).number, r.amount("TRAN_AMOUNT"),
                    o.name + " " + r.str("ROLL_NUMBER"), "SCLFEEPAY");
            OnlineFee fee = new OnlineFee();
            fee.userId = from.userId;
            fee.orgCode = o.code;
            fee.rollNumber = r.str("ROLL_NUMBER");
            fee.studentName = r.str("STUDENT_NAME");
            fee.amount = t.debit.amount;
            fee.refNo = t.refNo;
            onlineFees.add(fee);
            return CommonPart.receipt(t, o.name + " of INR " + Bank.format(fee.amount) + " for " + fee.studentName
                    + " paid to " + o.masterName);
        }
    }
}
