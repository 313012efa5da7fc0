/*
 * Stand-in for the bank's server (the real one can't be had): UPI with VPAs kept at this bank
 * (Bank.vpas, handle @acme), payments between them and their history:
 *   getUPIOperativeAcnts  acntDtls: the customer's savings and current accounts a VPA may sit on.
 *   checkVpa              VPA free and well formed, else refused.
 *   regVPA                keeps VPA on ACCOUNT_NUMBER, in the steps of validateService (REGVPA,
 *                         MPIN at step 3); fetchCustomer then answers PAYMENT with it.
 *   getUPIAcntList        ACNT_LIST: the customer's accounts with their VPA.
 *   validateVPA           PAYEE_VPA known to the bank -> PAYEE_NAME.
 *   upiPayment            in the steps of validateService (UPIPAY): PAYEE_VALUE1, TRAN_AMOUNT,
 *                         NARRATION; moves the money from the payer's VPA account to the payee's,
 *                         keeps the UPI transaction, replies RRN.
 *   getUPITxnHistLanding  TXNHISTDTLS: the customer's UPI transactions, newest first, ten a page
 *                         (TXN_NUM: the TIMES key of the last one shown).
 *   getUPITxnHistDtls     one transaction by SRN.
 * and the electricity bills of the power department (PDD), whose collection account is in this
 * bank (opened on first use):
 *   fetchBillPDD          ACNT_CONSUMER_ID of PDD_TYPE (J, K, L) -> the bill due and its keys.
 *   pddBillPay            in the steps of validateService (PDDPAY): ACNT_NUMBER, CONSUMER_CODE,
 *                         TRAN_AMOUNT; pays the collection account and lowers the bill due.
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UpiPart implements Part {

    public static final String HANDLE = "@acme";
    private static final BigDecimal UPI_LIMIT = new BigDecimal("100000");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    /** A UPI payment as the history shows it. */
    static class UpiTxn {
        long srn;
        String rrn;
        String userId;
        LocalDateTime date;
        String account;
        BigDecimal amount;
        String payeeVpa;
        String payeeName;
        String remarks;
        String status = "SUCCESS";
    }

    private final List<UpiTxn> txns = new ArrayList<>();
    /** PDD consumers: consumer code to {PDD type, name, sub-division, amount due}. */
    private final Map<String, String[]> pddBills = new java.util.LinkedHashMap<>();
    private static final String PDD_ACCOUNT = "200800000001";
    private Registry registry;

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("getUPIOperativeAcnts", this::getUPIOperativeAcnts);
        registry.method("checkVpa", this::checkVpa);
        registry.method("regVPA", r -> stepped(r, "REGVPA"));
        registry.method("getUPIAcntList", this::getUPIAcntList);
        registry.method("validateVPA", this::validateVPA);
        registry.method("upiPayment", r -> stepped(r, "UPIPAY"));
        registry.method("getUPITxnHistLanding", this::getUPITxnHistLanding);
        registry.method("getUPITxnHistDtls", this::getUPITxnHistDtls);
        registry.method("fetchBillPDD", this::fetchBillPDD);
        registry.method("pddBillPay", r -> stepped(r, "PDDPAY"));
        registry.serviceCode("PDDPAY", new PddPay());
        registry.serviceCode("REGVPA", new RegVpa());
        registry.serviceCode("UPIPAY", new Payment());
    }

    /** The method's steps run as validateService's under its code. */
    private JSONObject stepped(Request r, String code) throws BankException {
        r.fields.put("SERVICE_CODE", code);
        return registry.method("validateService").handle(r);
    }

    /** The customer's VPA (the first one kept), or null. */
    public static String vpaOf(Bank bank, String userId) {
        for (Map.Entry<String, String> e : bank.vpas.entrySet()) {
            Bank.Account a = bank.account(e.getValue());
            if (a != null && a.userId.equalsIgnoreCase(userId)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** fetchCustomer of a customer with a VPA: NEXT_METHOD PAYMENT and the VPA's account. */
    public static JSONObject payment(Bank bank, Bank.Customer c) {
        String vpa = vpaOf(bank, c.userId);
        Bank.Account a = bank.account(bank.vpas.get(vpa));
        JSONObject reply = new JSONObject();
        reply.put("NEXT_METHOD", "PAYMENT");
        reply.put("VPA", vpa);
        reply.put("USER_NAME", c.name);
        reply.put("ACCOUNT_NUMBER", a.number);
        reply.put("SET_PRIMARY_FLG", "N");
        JSONArray primary = new JSONArray();
        primary.add(accountItem(a, vpa));
        reply.put("UPIPRIMARYACNTS", primary);
        reply.put("UPIADDACNTS", new JSONArray());
        return reply;
    }

    private static JSONObject accountItem(Bank.Account a, String vpa) {
        JSONObject item = new JSONObject();
        item.put("ACCOUNT_NUMBER", a.number);
        item.put("ACCOUNT_NAME", a.name);
        item.put("ACC_TYPE", a.schemeDesc);
        item.put("IFSC", Bank.IFSC_PREFIX + "00" + a.solId);
        item.put("VPA", vpa == null ? "" : vpa);
        item.put("PRIMARY_FLG", vpa == null ? "N" : "Y");
        return item;
    }

    JSONObject getUPIOperativeAcnts(Request r) throws BankException {
        JSONArray list = new JSONArray();
        for (Bank.Account a : r.bank.accountsOf(r.customer().userId)) {
            if (("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType)) && "ACTIVE".equals(a.status)) {
                list.add(accountItem(a, null));
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No operative account found for UPI");
        }
        JSONObject reply = new JSONObject();
        reply.put("acntDtls", list);
        return reply;
    }

    private static String freeVpa(Request r) throws BankException {
        String vpa = r.require("VPA", "UPI ID").toLowerCase(Locale.ROOT);
        if (!vpa.matches("[a-z0-9.\\-]{3,50}" + HANDLE)) {
            throw new BankException("Please enter a valid UPI ID");
        }
        if (r.bank.vpas.containsKey(vpa)) {
            throw new BankException("This UPI ID is not available. Please choose another.");
        }
        return vpa;
    }

    JSONObject checkVpa(Request r) throws BankException {
        r.customer();
        JSONObject reply = new JSONObject();
        reply.put("VPA", freeVpa(r));
        reply.put("successMessage", "UPI ID is available");
        return reply;
    }

    JSONObject getUPIAcntList(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : r.bank.vpas.entrySet()) {
            Bank.Account a = r.bank.account(e.getValue());
            if (a != null && a.userId.equals(c.userId)) {
                list.add(accountItem(a, e.getKey()));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("ACNT_LIST", list);
        return reply;
    }

    /** The payee's account behind a VPA kept at this bank, else refused. */
    private static Bank.Account payee(Request r, String key) throws BankException {
        String vpa = r.require(key, "Payee UPI ID").toLowerCase(Locale.ROOT);
        Bank.Account a = r.bank.account(r.bank.vpas.get(vpa));
        if (a == null) {
            throw new BankException("Invalid UPI ID. Please check and try again.");
        }
        return a;
    }

    JSONObject validateVPA(Request r) throws BankException {
        r.customer();
        Bank.Account a = payee(r, "PAYEE_VPA");
        JSONObject reply = new JSONObject();
        reply.put("PAYEE_NAME", a.name);
        reply.put("MERCHANT_DTLS", "");
        return reply;
    }

    private JSONArray page(String userId, String afterKey) {
        JSONArray list = new JSONArray();
        for (int i = txns.size() - 1; i >= 0 && list.size() < 10; i--) {
            UpiTxn t = txns.get(i);
            if (!t.userId.equals(userId) || (!afterKey.isEmpty() && String.valueOf(t.srn).compareTo(afterKey) >= 0)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("TD", t.date.format(DAY));
            item.put("TT", t.date.format(TIME));
            item.put("TA", Bank.format(t.amount));
            item.put("TIMES", String.valueOf(t.srn));
            item.put("SRN", String.valueOf(t.srn));
            item.put("STATUS", t.status);
            item.put("BEN", t.payeeVpa);
            item.put("RNO", t.rrn);
            item.put("REMARKS", t.remarks);
            item.put("PAYEE_NAME", t.payeeName);
            list.add(item);
        }
        return list;
    }

    JSONObject getUPITxnHistLanding(Request r) throws BankException {
        JSONArray list = page(r.customer().userId, r.str("TXN_NUM"));
        if (list.isEmpty()) {
            throw new BankException("No transactions found");
        }
        JSONObject reply = new JSONObject();
        reply.put("TXNHISTDTLS", list);
        return reply;
    }

    JSONObject getUPITxnHistDtls(Request r) throws BankException {
        Bank.Customer c = r.customer();
        for (UpiTxn t : txns) {
            if (t.userId.equals(c.userId) && String.valueOf(t.srn).equals(r.str("SRN"))) {
                JSONObject reply = new JSONObject();
                reply.put("TA", Bank.format(t.amount));
                reply.put("TD", t.date.format(Bank.TRAN_DATE));
                reply.put("DA", t.account);
                reply.put("TXN_ID", String.valueOf(t.srn));
                reply.put("ST", t.status);
                reply.put("PAYEE_VPA", t.payeeVpa);
                reply.put("REMARKS", t.remarks);
                reply.put("SRN", String.valueOf(t.srn));
                reply.put("RRN", t.rrn);
                reply.put("PAYEE_NAME", t.payeeName);
                return reply;
            }
        }
        throw new BankException("Transaction not found");
    }

    /** regVPA: the VPA on one of the customer's operative accounts; the MPIN confirms it. */
    static class RegVpa implements ServiceCode {
        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
            if (!"SBA".equals(a.schemeType) && !"CAA".equals(a.schemeType)) {
                throw new BankException("Please select a savings or current account");
            }
            JSONObject reply = new JSONObject();
            reply.put("VPA", freeVpa(r));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
            String vpa = freeVpa(r);
            r.bank.vpas.put(vpa, a.number);
            JSONObject reply = new JSONObject();
            reply.put("VPA", vpa);
            reply.put("successMessage", "UPI ID " + vpa + " registered successfully");
            return reply;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACCOUNT_NUMBER", "VPA"};
        }
    }

    /** upiPayment: from the payer's VPA account to the payee VPA's account. */
    class Payment implements ServiceCode {
        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            String own = vpaOf(r.bank, c.userId);
            if (own == null) {
                throw new BankException("Please register for UPI first");
            }
            Bank.Account from = r.bank.account(r.bank.vpas.get(own));
            Bank.Account to = payee(r, "PAYEE_VALUE1");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            if (to == from) {
                throw new BankException("Payer and payee UPI ID cannot be same");
            }
            if (amount.compareTo(UPI_LIMIT) > 0) {
                throw new BankException("Amount exceeds the UPI limit of INR " + Bank.format(UPI_LIMIT));
            }
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("PAYEE_NAME", to.name);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Customer c = r.customer();
            String own = vpaOf(r.bank, c.userId);
            Bank.Account from = r.bank.account(r.bank.vpas.get(own));
            Bank.Account to = payee(r, "PAYEE_VALUE1");
            Bank.Transfer transfer = r.bank.transfer(from, to.number, r.amount("TRAN_AMOUNT"),
                    "UPI/" + r.str("PAYEE_VALUE1").toLowerCase(Locale.ROOT) + "/" + r.str("NARRATION"), "UPI");
            UpiTxn t = new UpiTxn();
            t.srn = transfer.txnId;
            t.rrn = transfer.refNo;
            t.userId = c.userId;
            t.date = transfer.date;
            t.account = from.number;
            t.amount = transfer.debit.amount;
            t.payeeVpa = r.str("PAYEE_VALUE1").toLowerCase(Locale.ROOT);
            t.payeeName = to.name;
            t.remarks = r.str("NARRATION");
            txns.add(t);
            JSONObject reply = CommonPart.receipt(transfer, "Payment of INR " + Bank.format(t.amount) + " to " + t.payeeVpa + " successful");
            reply.put("RRN", t.rrn);
            return reply;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"PAYEE_VALUE1", "TRAN_AMOUNT"};
        }
    }

    // ---------------------------------------------------------------- PDD

    /** The consumer's bill (seeded on first use) and the department's collection account. */
    private String[] pddBill(Request r) throws BankException {
        if (pddBills.isEmpty()) {
            pddBills.put("JMU1234567", new String[]{"J", "Anita Rao", "SDO Gandhinagar", "1200.00"});
            pddBills.put("KSR7654321", new String[]{"K", "Ravi Kumar", "SDO Rajbagh", "860.00"});
        }
        if (r.bank.account(PDD_ACCOUNT) == null) {
            Bank.Account a = new Bank.Account();
            a.number = PDD_ACCOUNT;
            a.userId = "PDD";
            a.name = "Power Development Department";
            a.schemeType = "CAA";
            a.schemeCode = "CAGOV";
            a.schemeDesc = "Current Account Government";
            a.balance = Bank.money(BigDecimal.ZERO);
            r.bank.accounts.put(a.number, a);
        }
        String code = r.has("CONSUMER_CODE") ? r.str("CONSUMER_CODE") : r.require("ACNT_CONSUMER_ID", "Consumer Code");
        String[] bill = pddBills.get(code.toUpperCase(Locale.ROOT));
        if (bill == null || !bill[0].equalsIgnoreCase(r.str("PDD_TYPE"))) {
            throw new BankException("No bill found for consumer code " + code);
        }
        return bill;
    }

    JSONObject fetchBillPDD(Request r) throws BankException {
        r.customer();
        String[] bill = pddBill(r);
        String code = r.str("ACNT_CONSUMER_ID").toUpperCase(Locale.ROOT);
        JSONObject reply = new JSONObject();
        reply.put("BEN_ACC_NUM", PDD_ACCOUNT);
        reply.put("POST_PRE", "POSTPAID");
        reply.put("SDO_CODE", "SDO" + bill[0]);
        reply.put("CONSUMER_CODE", code);
        reply.put("SDO_NAME", bill[2]);
        reply.put("BEN_NAME", bill[1]);
        reply.put("PDD_TYPE", bill[0]);
        reply.put("ACCOUNT_ID", code);
        reply.put("INITIATION_ID", "PDD" + r.bank.nextId());
        reply.put("ALLOW_PARTPAY", "Y");
        reply.put("EDIT_AMOUNT", "Y");
        reply.put("TRAN_AMOUNT", bill[3]);
        reply.put("MIN_AMOUNT", "1");
        reply.put("ERR_MSG", "");
        return reply;
    }

    /** pddBillPay: no more than the bill due, from the customer's account to the department. */
    class PddPay implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "CONSUMER_CODE", "TRAN_AMOUNT"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            String[] bill = pddBill(r);
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            if (amount.compareTo(new BigDecimal(bill[3])) > 0) {
                throw new BankException("Amount exceeds the bill due of INR " + bill[3]);
            }
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("BEN_NAME", bill[1]);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            String[] bill = pddBill(r);
            Bank.Transfer t = r.bank.transfer(r.ownAccount("ACNT_NUMBER"), PDD_ACCOUNT, r.amount("TRAN_AMOUNT"),
                    "PDD " + r.str("CONSUMER_CODE") + " " + r.str("TRAN_NARR1"), "PDD");
            bill[3] = Bank.format(new BigDecimal(bill[3]).subtract(t.debit.amount));
            return CommonPart.receipt(t, "Bill of consumer " + r.str("CONSUMER_CODE") + " paid: INR " + Bank.format(t.debit.amount));
        }
    }
}
