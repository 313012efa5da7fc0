/*
 * Stand-in for the bank's server (the real one can't be had): the customer's accounts and
 * statements, answered from the accounts and the transactions posted on them:
 *   getAccountDetails_ISO  ACNT_NUMBER, ACNT_TYPE -> the account's details (Account_Number,
 *                          Account_Holder_Name, Customer_ID, Branch_Name, Branch_IFSC_Code,
 *                          Account_Balance, Effective_Available_Balance ...; loans: Loan_Type,
 *                          Loan_Amount_Sanctioned, EMI, STMT_REQ).
 *   getMiniStatement       ACNT_NUMBER -> TRAN_DETAILS, its last transactions, newest first
 *                          (TRAN_TYPE Dr or Cr).
 *   getAccountStatement    ACNT_NUMBER, FROM_DATE, UPTO_DATE (dd-MM-yyyy), TRAN_TYPE (D, C or
 *                          "" for both) -> TRANDTLS, the transactions of those days (no dates:
 *                          the last month).
 *   generateAcntStmt       the same fields -> the statement is mailed to the customer's e-mail
 *                          (kept in mailed) -> MESSAGE.
 *   genAcntStmtDownload    the same fields -> CUST_INFO, TDTLS, OPENING_BAL, CLOSING_BAL and the
 *                          totals, from which the screen prints its PDF.
 *   getLoanAcntStatement   ACCOUNT_NUMBER of a loan, FROM_DATE, UPTO_DATE -> mailed, successMessage.
 *   setPrimaryAcNo         ACNT_NUMBER -> the customer's primary account (kept in primary).
 *   getCustAvgBalance      ACNT_NUMBER -> avgBalance, the average of the day-end balances of the
 *                          month so far, and month.
 *   getFdRdreceipt         SRV_REF_NUM, the reference of the customer's FD / RD opening -> HTML_DATA,
 *                          the deposit's receipt from its terms.
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccountsPart implements Part {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    /** Transactions a mini statement shows. */
    static final int MINI_COUNT = 10;
    /** Longest range of days one statement covers. */
    static final int MAX_DAYS = 366;

    /** A statement mailed to a customer: user id, account, range, e-mail and the transactions it lists. */
    public static class Mailed {
        public String userId;
        public String account;
        public LocalDate from;
        public LocalDate upto;
        public String email;
        public List<Bank.Txn> txns;
    }

    /** Statements mailed so far, oldest first. */
    public final List<Mailed> mailed = new ArrayList<>();
    /** User id to the account the customer made primary. */
    public final Map<String, String> primary = new HashMap<>();

    @Override
    public void register(Registry registry) {
        registry.method("getAccountDetails_ISO", this::getAccountDetails);
        registry.method("getMiniStatement", this::getMiniStatement);
        registry.method("getAccountStatement", this::getAccountStatement);
        registry.method("generateAcntStmt", this::generateAcntStmt);
        registry.method("genAcntStmtDownload", this::genAcntStmtDownload);
        registry.method("getLoanAcntStatement", this::getLoanAcntStatement);
        registry.method("setPrimaryAcNo", this::setPrimaryAcNo);
        registry.method("getCustAvgBalance", this::getCustAvgBalance);
        registry.method("getFdRdreceipt", this::getFdRdreceipt);
    }

    static String branchName(Bank.Account a) {
        return Bank.BANK_NAME + " " + a.solId;
    }

    static String ifsc(Bank.Account a) {
        return Bank.IFSC_PREFIX + "00" + a.solId;
    }

    /** The first posting on the account: its opening. */
    static Bank.Txn opening(Bank bank, Bank.Account a) {
        List<Bank.Txn> txns = bank.transactionsOf(a.number);
        return txns.isEmpty() ? null : txns.get(0);
    }

    JSONObject getAccountDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        JSONObject reply = new JSONObject();
        reply.put("Account_Number", a.number);
        reply.put("Account_Holder_Name", a.name);
        reply.put("Customer_ID", c.userId);
        reply.put("Branch_Name", branchName(a));
        reply.put("Branch_IFSC_Code", ifsc(a));
        reply.put("Account_Balance", Bank.format(a.balance));
        reply.put("Effective_Available_Balance", Bank.format(a.available()));
        reply.put("Joint_Holder_ID", "");
        reply.put("ACCOUNT_CCY", a.currency);
        reply.put("Account_Type", a.schemeDesc);
        Bank.Txn first = opening(r.bank, a);
        reply.put("Account_Opening_Date", first == null ? "" : first.date.format(DATE));
        if ("LAA".equals(a.schemeType)) {
            BigDecimal sanctioned = first == null ? BigDecimal.ZERO : first.amount;
            reply.put("Loan_Type", a.schemeDesc);
            reply.put("Loan_Amount_Sanctioned", Bank.format(sanctioned));
            reply.put("Tenure", "240 Months");
            reply.put("Rate_Of_Interest", "8.50");
            reply.put("EMI", Bank.format(sanctioned.divide(new BigDecimal("240"), 2, java.math.RoundingMode.HALF_UP)));
            reply.put("Next_Installment_Date", LocalDate.now().withDayOfMonth(1).plusMonths(1).format(DATE));
            reply.put("STMT_REQ", "Y");
        }
        return reply;
    }

    JSONObject getMiniStatement(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        List<Bank.Txn> txns = r.bank.transactionsOf(a.number);
        JSONArray list = new JSONArray();
        for (int i = txns.size() - 1; i >= 0 && list.size() < MINI_COUNT; i--) {
            Bank.Txn t = txns.get(i);
            JSONObject item = new JSONObject();
            item.put("TRAN_DATE", t.date.format(DATE));
            item.put("TRAN_NARR", t.narration);
            item.put("TRAN_AMOUNT", Bank.format(t.amount));
            item.put("TRAN_TYPE", "D".equals(t.type) ? "Dr" : "Cr");
            item.put("AccNum", a.number);
            item.put("AfterTranBal", Bank.format(t.balanceAfter));
            item.put("OpeningBal", Bank.format("D".equals(t.type) ? t.balanceAfter.add(t.amount) : t.balanceAfter.subtract(t.amount)));
            item.put("CreditAmt", "C".equals(t.type) ? Bank.format(t.amount) : "0.00");
            item.put("TRAN_POPUP", t.refNo);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("TRAN_DETAILS", list);
        return reply;
    }

    static LocalDate date(Request r, String key, String label) throws BankException {
        try {
            return LocalDate.parse(r.require(key, label), DATE);
        } catch (DateTimeParseException e) {
            throw new BankException("Please enter a valid " + label);
        }
    }

    /** The account's transactions in the requested days and of the requested type, oldest first. */
    static List<Bank.Txn> statement(Request r, Bank.Account a, LocalDate from, LocalDate upto) throws BankException {
        if (from.isAfter(upto)) {
            throw new BankException("From Date cannot be after Upto Date");
        }
        if (upto.isAfter(LocalDate.now())) {
            throw new BankException("Upto Date cannot be a future date");
        }
        if (from.plusDays(MAX_DAYS).isBefore(upto)) {
            throw new BankException("A statement can cover at most one year");
        }
        String type = r.str("TRAN_TYPE");
        List<Bank.Txn> list = new ArrayList<>();
        for (Bank.Txn t : r.bank.transactionsOf(a.number)) {
            LocalDate day = t.date.toLocalDate();
            if (!day.isBefore(from) && !day.isAfter(upto) && (type.isEmpty() || type.equalsIgnoreCase(t.type))) {
                list.add(t);
            }
        }
        return list;
    }

    /** The statement of the days asked for; the account screen's month and category buttons ask with no dates: the last month. */
    static List<Bank.Txn> statement(Request r, Bank.Account a) throws BankException {
        if (r.str("FROM_DATE").isEmpty() && r.str("UPTO_DATE").isEmpty()) {
            return statement(r, a, LocalDate.now().minusMonths(1), LocalDate.now());
        }
        return statement(r, a, date(r, "FROM_DATE", "From Date"), date(r, "UPTO_DATE", "Upto Date"));
    }

    JSONObject getAccountStatement(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        JSONArray list = new JSONArray();
        for (Bank.Txn t : statement(r, a)) {
            JSONObject item = new JSONObject();
            item.put("TRANDATE", t.date.format(DATE));
            item.put("TRANTIME", t.date.format(TIME));
            item.put("TXNNARRATION", t.narration);
            item.put("TXNAMT", Bank.format(t.amount));
            item.put("TXNDBCR", t.type);
            item.put("BALAFTERTXN", Bank.format(t.balanceAfter));
            item.put("DTLSL", t.refNo);
            item.put("ACCNUM", a.number);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("TRANDTLS", list);
        return reply;
    }

    Mailed mail(Request r, Bank.Account a, LocalDate from, LocalDate upto, List<Bank.Txn> txns) throws BankException {
        Bank.Customer c = r.customer();
        if (c.email == null || c.email.isEmpty()) {
            throw new BankException("Your e-mail id is not registered with the bank. Please update it at your branch.");
        }
        Mailed m = new Mailed();
        m.userId = c.userId;
        m.account = a.number;
        m.from = from;
        m.upto = upto;
        m.email = c.email;
        m.txns = txns;
        mailed.add(m);
        return m;
    }

    JSONObject generateAcntStmt(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        LocalDate from = date(r, "FROM_DATE", "From Date");
        LocalDate upto = date(r, "UPTO_DATE", "Upto Date");
        Mailed m = mail(r, a, from, upto, statement(r, a, from, upto));
        JSONObject reply = new JSONObject();
        reply.put("MESSAGE", "The statement of account " + a.number + " from " + from.format(DATE) + " to "
                + upto.format(DATE) + " (" + m.txns.size() + " transactions) has been sent to " + HomePart.mask(m.email) + ".");
        return reply;
    }

    JSONObject getLoanAcntStatement(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
        if (!"LAA".equals(a.schemeType)) {
            throw new BankException("Please select a loan account");
        }
        LocalDate from = date(r, "FROM_DATE", "From Date");
        LocalDate upto = date(r, "UPTO_DATE", "Upto Date");
        Mailed m = mail(r, a, from, upto, statement(r, a, from, upto));
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "The loan account statement has been sent to " + HomePart.mask(m.email) + ".");
        return reply;
    }

    JSONObject genAcntStmtDownload(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        LocalDate from = date(r, "FROM_DATE", "From Date");
        List<Bank.Txn> txns = statement(r, a, from, date(r, "UPTO_DATE", "Upto Date"));
        // The balance before the range: the balance after the last posting before it.
        BigDecimal opening = BigDecimal.ZERO;
        for (Bank.Txn t : r.bank.transactionsOf(a.number)) {
            if (t.date.toLocalDate().isBefore(from)) {
                opening = t.balanceAfter;
            }
        }
        BigDecimal closing = opening, debits = BigDecimal.ZERO, credits = BigDecimal.ZERO;
        JSONArray rows = new JSONArray();
        for (Bank.Txn t : txns) {
            JSONObject row = new JSONObject();
            row.put("TD", t.date.format(DATE));
            row.put("TN", t.narration);
            row.put("TA", Bank.format(t.amount));
            row.put("TB", Bank.format(t.balanceAfter));
            row.put("TT", t.type);
            rows.add(row);
            if ("D".equals(t.type)) {
                debits = debits.add(t.amount);
            } else {
                credits = credits.add(t.amount);
            }
            closing = t.balanceAfter;
        }
        JSONObject info = new JSONObject();
        info.put("CUSTOMER_NAME", c.name);
        info.put("SHORT_NAME", c.name);
        info.put("CUSTOMER_ADDRESS_LINE1", c.addr1);
        info.put("CUSTOMER_ADDRESS_LINE2", c.addr2);
        info.put("CUSTOMER_ADDRESS_LINE3", c.city + " " + c.pin);
        info.put("CUSTOMER_MOBILE_NUMBER", c.mobile);
        info.put("CUSTOMER_CODE", c.userId);
        info.put("CUSTOMER_ACNT_TYPE", a.schemeDesc);
        info.put("CUSTOMER_CUST_EMAIL_ID", c.email);
        info.put("MBRN_CODE", a.solId);
        info.put("MBRN_NAME", branchName(a));
        info.put("MBRN_IFSC", ifsc(a));
        JSONObject reply = new JSONObject();
        reply.put("CUST_INFO", info);
        reply.put("TDTLS", rows);
        reply.put("OPENING_BAL", Bank.format(opening));
        reply.put("CLOSING_BAL", Bank.format(closing));
        reply.put("totalDebitAmount", Bank.format(debits));
        reply.put("totalCreditAmount", Bank.format(credits));
        reply.put("IMMEDIATE_FOOTER", "");
        reply.put("FINAL_FOOTER", "This is a computer generated statement.");
        return reply;
    }

    JSONObject setPrimaryAcNo(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        if (!"SBA".equals(a.schemeType) && !"CAA".equals(a.schemeType)) {
            throw new BankException("Only a savings or current account can be made primary");
        }
        primary.put(a.userId, a.number);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Account " + a.number + " is now your primary account.");
        return reply;
    }

    /** The balance at the end of day: after the last posting up to it (0 before the first). */
    static BigDecimal balanceOn(List<Bank.Txn> txns, LocalDate day) {
        BigDecimal balance = BigDecimal.ZERO;
        for (Bank.Txn t : txns) {
            if (!t.date.toLocalDate().isAfter(day)) {
                balance = t.balanceAfter;
            }
        }
        return balance;
    }

    JSONObject getCustAvgBalance(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        List<Bank.Txn> txns = r.bank.transactionsOf(a.number);
        LocalDate today = LocalDate.now();
        BigDecimal sum = BigDecimal.ZERO;
        for (LocalDate day = today.withDayOfMonth(1); !day.isAfter(today); day = day.plusDays(1)) {
            sum = sum.add(balanceOn(txns, day));
        }
        JSONObject reply = new JSONObject();
        reply.put("avgBalance", Bank.format(sum.divide(BigDecimal.valueOf(today.getDayOfMonth()), 2, java.math.RoundingMode.HALF_UP)));
        reply.put("month", today.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)));
        return reply;
    }

    JSONObject getFdRdreceipt(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String ref = r.require("SRV_REF_NUM", "the reference number");
        for (Bank.Txn t : TransferPart.transfersOf(r.bank, c)) {
            Bank.Deposit d = r.bank.deposits.get(t.counterAccount);
            if (t.refNo.equals(ref) && d != null) {
                JSONObject reply = new JSONObject();
                reply.put("HTML_DATA", "<html><body><h3>" + Bank.BANK_NAME + " - " + d.type + " receipt</h3><table>"
                        + "<tr><td>Deposit account</td><td>" + d.account + "</td></tr>"
                        + "<tr><td>Depositor</td><td>" + c.name + "</td></tr>"
                        + "<tr><td>Amount</td><td>INR " + Bank.format(d.principal) + "</td></tr>"
                        + "<tr><td>Rate of interest</td><td>" + d.rate.toPlainString() + "% p.a.</td></tr>"
                        + "<tr><td>Opened on</td><td>" + d.opened.format(DATE) + "</td></tr>"
                        + "<tr><td>Matures on</td><td>" + d.maturity.format(DATE) + "</td></tr>"
                        + "<tr><td>Debited from</td><td>" + t.account + "</td></tr>"
                        + "<tr><td>Reference</td><td>" + t.refNo + "</td></tr></table></body></html>");
                return reply;
            }
        }
        throw new BankException("No deposit opened with this reference");
    }
}
