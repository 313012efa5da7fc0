/*
 * Stand-in for the bank's server (the real one can't be had): grievances. Complaints are kept per
 * customer here and listed back with their status:
 *   getGrievanceIBnMB      SERVICE_CODE GRVNCIB (internet banking, INET_USRID) or GRVNCMB (mobile
 *                          banking), ACNT_NUMBER, ISSUEDESC, EMAIL_ID -> a grievance is registered,
 *                          successMessage with its reference.
 *   getGrievanceDtls       -> GRIEVANCELIST [ {GRIEVANCE_REF_NUM, GRIEVANCE_DATE, GRIEVANCE_TYPE,
 *                          USER_REMARKS, SRV_REF_NUM} ] of the customer.
 *   getGrievanceStatus     SRN (a grievance reference) -> successMessage (its status), MSG.
 *   getODRFinancialTxn     ACNT_NUMBER, TXN_DATE (dd-MM-yyyy) -> TxnDtls, the debits of that day
 *                          [ {tranId, tranAmount, tranDesc, tranType, serialNo, tranDate} ],
 *                          RemarksDtls (the reasons per transaction type), number, notes.
 *   blockUPIMPSComplaints  ACCOUNT_NUMBER, TRAN_DATE, AMOUNT, TRAN_DESC of a UPI/IMPS debit -> checked.
 *   submitODR              ACNT_NUMBER, TXN_DATE, TXN_TYPE, SERIAL_NO, TRAN_ID, REASON -> a dispute
 *                          case on that debit (one per transaction), successMessage.
 *   getODRstatus           ACNT_NUMBER, FROM_DATE, UPTO_DATE -> statusDtls, the cases raised on
 *                          those days [ {createdDate, caseNumber, category, casestatus, seriveType,
 *                          requsetType, tranDate, amount, remarks} ]: category the reason picked
 *                          from the sheet's list, remarks the words typed where it has none.
 *   getFraudTxnList        ACNT_NUM, TXN_DATE -> fraudTxnList, the debits of that day not yet
 *                          reported [ {tranId, tranDate, transactionAmount, transactionType,
 *                          transactionSubType, partTranType, tranParticulars, tranRmks} ].
 *   reportFraudTxn         ACNT_NUM, TXN_DATE, TXN_AMOUNT, TXN_ID, TXN_REM ... of one of them -> the
 *                          report is kept (fraudReports), successMessage with its reference.
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GrievancePart implements Part {

    static final DateTimeFormatter DATE = AccountsPart.DATE;
    static final String CONTACT = "1800 425 0001";
    /** Days after which an open grievance or case is answered as resolved. */
    static final int DAYS_TO_RESOLVE = 7;

    /** A non-financial grievance (about the app or internet banking). */
    public static class Grievance {
        public String refNo;
        public String userId;
        public String serviceCode;
        public String account;
        public String description;
        public String email;
        public LocalDateTime raised;
    }

    /** A dispute (online dispute resolution) raised on a debit. */
    public static class DisputeCase {
        public String caseNumber;
        public String userId;
        public String account;
        public String tranId;
        public String tranType;
        public String reason;
        public BigDecimal amount;
        public LocalDate tranDate;
        public LocalDateTime raised;
    }

    public final List<Grievance> grievances = new ArrayList<>();
    public final List<DisputeCase> cases = new ArrayList<>();
    /** Transaction reference to the reference of its fraud report. */
    public final Map<String, String> fraudReports = new LinkedHashMap<>();

    @Override
    public void register(Registry registry) {
        registry.method("getGrievanceIBnMB", this::raiseGrievance);
        registry.method("getGrievanceDtls", this::getGrievanceDtls);
        registry.method("getGrievanceStatus", this::getGrievanceStatus);
        registry.method("getODRFinancialTxn", this::getOdrFinancialTxn);
        registry.method("blockUPIMPSComplaints", this::blockUpiImpsComplaints);
        registry.method("submitODR", this::submitOdr);
        registry.method("getODRstatus", this::getOdrStatus);
        registry.method("getFraudTxnList", this::getFraudTxnList);
        registry.method("reportFraudTxn", this::reportFraudTxn);
    }

    static String status(LocalDateTime raised) {
        return raised.plusDays(DAYS_TO_RESOLVE).isBefore(LocalDateTime.now()) ? "Completed" : "Pending";
    }

    JSONObject raiseGrievance(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String code = r.require("SERVICE_CODE", "the grievance type").toUpperCase();
        if (!"GRVNCIB".equals(code) && !"GRVNCMB".equals(code)) {
            throw new BankException("Invalid grievance type");
        }
        if ("GRVNCIB".equals(code) && !r.require("INET_USRID", "your Internet Banking User ID").equalsIgnoreCase(c.ibUserName)) {
            throw new BankException("The Internet Banking User ID is not registered to you");
        }
        Grievance g = new Grievance();
        g.refNo = "GRV" + r.bank.nextId();
        g.userId = c.userId;
        g.serviceCode = code;
        g.account = r.str("ACNT_NUMBER").replace(" ", "");
        g.description = r.require("ISSUEDESC", "the description");
        g.email = r.require("EMAIL_ID", "your Email Address");
        g.raised = LocalDateTime.now();
        grievances.add(g);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your grievance has been registered with reference number " + g.refNo + ".");
        return reply;
    }

    Grievance grievance(Bank.Customer c, String refNo) {
        for (Grievance g : grievances) {
            if (g.userId.equals(c.userId) && g.refNo.equalsIgnoreCase(refNo)) {
                return g;
            }
        }
        return null;
    }

    JSONObject getGrievanceDtls(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (int i = grievances.size() - 1; i >= 0; i--) {
            Grievance g = grievances.get(i);
            if (g.userId.equals(c.userId)) {
                JSONObject item = new JSONObject();
                item.put("GRIEVANCE_REF_NUM", g.refNo);
                item.put("GRIEVANCE_DATE", g.raised.format(DATE));
                item.put("GRIEVANCE_TYPE", "GRVNCIB".equals(g.serviceCode) ? "Internet Banking" : "Mobile Banking");
                item.put("USER_REMARKS", g.description);
                item.put("SRV_REF_NUM", g.refNo);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No grievances found");
        }
        JSONObject reply = new JSONObject();
        reply.put("GRIEVANCELIST", list);
        return reply;
    }

    JSONObject getGrievanceStatus(Request r) throws BankException {
        Grievance g = grievance(r.customer(), r.require("SRN", "the reference number"));
        if (g == null) {
            throw new BankException("No grievance found with this reference number");
        }
        String status = status(g.raised);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", status);
        reply.put("MSG", "Completed".equals(status) ? "Your grievance has been resolved."
                : "Your grievance is under process. A reply will be sent to " + HomePart.mask(g.email) + ".");
        return reply;
    }

    // ---------------------------------------------------------------- disputes on transactions

    /** The dispute type of a debit: U UPI, F IMPS, A ATM, P card at a shop, else O (free text). */
    static String tranType(Bank.Txn t) {
        String code = t.serviceCode == null ? "" : t.serviceCode.toUpperCase();
        if (code.startsWith("UPI")) {
            return "U";
        } else if (code.startsWith("IMPS")) {
            return "F";
        } else if (code.startsWith("ATM")) {
            return "A";
        } else if (code.startsWith("POS")) {
            return "P";
        }
        return "O";
    }

    static LocalDate date(Request r, String key, String label) throws BankException {
        try {
            return LocalDate.parse(r.require(key, label), DATE);
        } catch (DateTimeParseException e) {
            throw new BankException("Please Select a valid " + label);
        }
    }

    static JSONArray reasons() {
        JSONArray list = new JSONArray();
        String[][] reasons = {
                {"U", "Amount debited but not credited to beneficiary"}, {"U", "Happened without my knowledge / Fraudulent"},
                {"U", "Fund transferred to wrong beneficiary"},
                {"F", "Amount debited but not credited to beneficiary"}, {"F", "Happened without my knowledge / Fraudulent"},
                {"F", "Fund transferred to wrong beneficiary"},
                {"A", "Cash not dispensed but account debited"}, {"A", "Partial cash dispensed"},
                {"P", "Amount debited but purchase not completed"}, {"P", "Happened without my knowledge / Fraudulent"},
                {"C", "Amount debited twice"}, {"C", "Happened without my knowledge / Fraudulent"}};
        for (String[] reason : reasons) {
            JSONObject item = new JSONObject();
            item.put("tranType", reason[0]);
            item.put("reason", reason[1]);
            list.add(item);
        }
        return list;
    }

    DisputeCase caseOn(String userId, String tranId) {
        for (DisputeCase d : cases) {
            if (d.userId.equals(userId) && d.tranId.equals(tranId)) {
                return d;
            }
        }
        return null;
    }

    JSONObject getOdrFinancialTxn(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        LocalDate day = date(r, "TXN_DATE", "transaction Date");
        JSONArray list = new JSONArray();
        int serial = 0;
        for (Bank.Txn t : r.bank.transactionsOf(a.number)) {
            if ("D".equals(t.type) && t.date.toLocalDate().equals(day)) {
                JSONObject item = new JSONObject();
                item.put("tranId", t.refNo);
                item.put("tranAmount", Bank.format(t.amount));
                item.put("tranDesc", t.narration);
                item.put("tranType", tranType(t));
                item.put("serialNo", String.valueOf(++serial));
                item.put("tranDate", day.format(DATE));
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No debit transactions found on " + day.format(DATE));
        }
        JSONObject reply = new JSONObject();
        reply.put("TxnDtls", list);
        reply.put("RemarksDtls", reasons());
        reply.put("number", CONTACT);
        reply.put("notes", "A complaint can be raised once per transaction.");
        return reply;
    }

    /** The customer's debit the request names (account, reference, day), else refused. */
    Bank.Txn debit(Request r, Bank.Account a, String tranId, LocalDate day) throws BankException {
        for (Bank.Txn t : r.bank.transactionsOf(a.number)) {
            if ("D".equals(t.type) && t.refNo.equals(tranId) && t.date.toLocalDate().equals(day)) {
                return t;
            }
        }
        throw new BankException("Transaction not found");
    }

    JSONObject blockUpiImpsComplaints(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
        LocalDate day = date(r, "TRAN_DATE", "transaction Date");
        BigDecimal amount = r.amount("AMOUNT");
        for (Bank.Txn t : r.bank.transactionsOf(a.number)) {
            if ("D".equals(t.type) && t.date.toLocalDate().equals(day) && t.amount.compareTo(amount) == 0) {
                if (caseOn(a.userId, t.refNo) != null) {
                    throw new BankException("A complaint is already registered for this transaction");
                }
                return new JSONObject();
            }
        }
        throw new BankException("Transaction not found");
    }

    JSONObject submitOdr(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        LocalDate day = date(r, "TXN_DATE", "transaction Date");
        Bank.Txn t = debit(r, a, r.require("TRAN_ID", "the transaction"), day);
        DisputeCase existing = caseOn(a.userId, t.refNo);
        if (existing != null) {
            throw new BankException("A complaint is already registered for this transaction with case number " + existing.caseNumber);
        }
        DisputeCase d = new DisputeCase();
        d.caseNumber = "ODR" + r.bank.nextId();
        d.userId = a.userId;
        d.account = a.number;
        d.tranId = t.refNo;
        d.tranType = r.str("TXN_TYPE").isEmpty() ? tranType(t) : r.str("TXN_TYPE");
        d.reason = r.require("REASON", "the reason");
        d.amount = t.amount;
        d.tranDate = day;
        d.raised = LocalDateTime.now();
        cases.add(d);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Your complaint has been registered with case number " + d.caseNumber + ".");
        return reply;
    }

    JSONObject getOdrStatus(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        LocalDate from = date(r, "FROM_DATE", "From Date");
        LocalDate upto = date(r, "UPTO_DATE", "To Date");
        if (from.isAfter(upto)) {
            throw new BankException("From Date cannot be after To Date");
        }
        JSONArray list = new JSONArray();
        for (int i = cases.size() - 1; i >= 0; i--) {
            DisputeCase d = cases.get(i);
            LocalDate raised = d.raised.toLocalDate();
            if (d.account.equals(a.number) && !raised.isBefore(from) && !raised.isAfter(upto)) {
                JSONObject item = new JSONObject();
                item.put("createdDate", raised.format(DATE));
                item.put("caseNumber", d.caseNumber);
                boolean picked = "UFAPC".contains(d.tranType); // a reason from the sheet's list, else the remarks typed
                item.put("category", picked ? d.reason : "Others");
                item.put("casestatus", "Completed".equals(status(d.raised)) ? "RESOLVED" : "OPEN");
                item.put("seriveType", d.tranType);
                item.put("requsetType", "Complaint");
                item.put("tranDate", d.tranDate.format(DATE));
                item.put("amount", Bank.format(d.amount));
                item.put("remarks", picked ? "" : d.reason);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No complaints found for the selected period");
        }
        JSONObject reply = new JSONObject();
        reply.put("statusDtls", list);
        return reply;
    }

    // ---------------------------------------------------------------- fraud reports

    JSONObject getFraudTxnList(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUM");
        LocalDate day = date(r, "TXN_DATE", "transaction Date");
        JSONArray list = new JSONArray();
        for (Bank.Txn t : r.bank.transactionsOf(a.number)) {
            if ("D".equals(t.type) && t.date.toLocalDate().equals(day) && !fraudReports.containsKey(t.refNo)) {
                JSONObject item = new JSONObject();
                item.put("tranId", t.refNo);
                item.put("tranDate", day.format(DATE));
                item.put("transactionAmount", Bank.format(t.amount));
                item.put("transactionType", "T");
                item.put("transactionSubType", t.serviceCode);
                item.put("partTranType", t.type);
                item.put("tranParticulars", t.narration);
                item.put("tranRmks", t.counterAccount == null ? "" : t.counterAccount);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No transactions found to report on " + day.format(DATE));
        }
        JSONObject reply = new JSONObject();
        reply.put("fraudTxnList", list);
        return reply;
    }

    JSONObject reportFraudTxn(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUM");
        Bank.Txn t = debit(r, a, r.require("TXN_ID", "the transaction"), date(r, "TXN_DATE", "transaction Date"));
        if (fraudReports.containsKey(t.refNo)) {
            throw new BankException("This transaction is already reported with reference " + fraudReports.get(t.refNo));
        }
        if (r.amount("TXN_AMOUNT").compareTo(t.amount) != 0) {
            throw new BankException("Transaction not found");
        }
        String ref = "FRD" + r.bank.nextId();
        fraudReports.put(t.refNo, ref);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "The transaction has been reported as fraud. Reference number " + ref + ".");
        return reply;
    }
}
