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
 *   checkUpiTxn           one of the customer's UPI transactions by SRN, RRN or TXN_ID -> TXN_TRACKING.
 *   parseUPIQR            QRSTR (upi://pay?pa=..&pn=..&am=..&tn=.. or an EMV merchant QR "000201...")
 *                         -> PAYEE_ADDR, PAYEE_NAME, TXN_AMOUNT (TXN_AMOUNT_EDIT N when the QR fixes it).
 *   addBank               in the steps of validateService (UPIADDBANK): ACCOUNT_NUMBER, IS_PRIMARY;
 *                         one more account on UPI (Bank.upiAccounts), or the VPA moved onto it.
 *   setUPIPrimary         ACCOUNT_NUMBER, an added account: the VPA moves onto it.
 *   upiDeReg              in the steps of validateService (UPIDEREG): the customer's VPAs and added
 *                         accounts removed.
 *   fetchCustomer's lists: UPIPRIMARYACNTS the accounts that may still be added (ADD_ACNT_FLG),
 *                         UPIADDACNTS the added ones that may become primary (SET_PRIMARY_FLG).
 * and the electricity bills of the power department (PDD), whose collection account is in this
 * bank (opened on first use):
 *   fetchBillPDD          ACNT_CONSUMER_ID of PDD_TYPE (J, K, L) -> the bill due and its keys.
 *   pddBillPay            in the steps of validateService (PDDPAY): ACNT_NUMBER, CONSUMER_CODE,
 *                         TRAN_AMOUNT; pays the collection account and lowers the bill due.
 *   addPDDTransferType    in the steps of validateService (PDDBENADD): CONSUMER_CODE, PDD_TYPE, BEN_CODE
 *                         (nick name) of a fetched bill -> a payee of type PDD (its IFSC the PDD type).
 *   deletePDDBeneficiary  BEN_CODE (the payee id), TRAN_PIN checked -> the payee deleted.
 *   getPDDTxnHistLanding  TXNHISTDTLS: the customer's PDD bill payments, newest first, ten a page.
 *   getPDDTxnHistDtls     one of them by SRN.
 */
package stub.bank;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
    /** PDD bill payments, kept as the PDD history shows them (payee VPA: the consumer code). */
    private final List<UpiTxn> pddTxns = new ArrayList<>();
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
        registry.method("checkUpiTxn", this::checkUpiTxn);
        registry.method("parseUPIQR", this::parseUPIQR);
        registry.method("addBank", r -> stepped(r, "UPIADDBANK"));
        registry.method("setUPIPrimary", this::setUPIPrimary);
        registry.method("upiDeReg", r -> stepped(r, "UPIDEREG"));
        registry.serviceCode("UPIADDBANK", new AddBank());
        registry.serviceCode("UPIDEREG", new Deregister());
        registry.method("addPDDTransferType", r -> stepped(r, "PDDBENADD"));
        registry.method("deletePDDBeneficiary", this::deletePDDBeneficiary);
        registry.method("getPDDTxnHistLanding", this::getPDDTxnHistLanding);
        registry.method("getPDDTxnHistDtls", this::getPDDTxnHistDtls);
        registry.serviceCode("PDDBENADD", new AddPddBeneficiary());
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
        JSONArray free = new JSONArray();
        JSONArray added = new JSONArray();
        for (Bank.Account o : bank.accountsOf(c.userId)) {
            if (bank.upiAccounts.contains(o.number)) {
                added.add(accountItem(o, null));
            } else if (operative(o) && !bank.vpas.containsValue(o.number)) {
                free.add(accountItem(o, null));
            }
        }
        reply.put("SET_PRIMARY_FLG", added.isEmpty() ? "N" : "Y");
        reply.put("ADD_ACNT_FLG", free.isEmpty() ? "N" : "Y");
        reply.put("UPIPRIMARYACNTS", free);
        reply.put("UPIADDACNTS", added);
        return reply;
    }

    private static boolean operative(Bank.Account a) {
        return ("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType)) && "ACTIVE".equals(a.status);
    }

    /** The VPA moves onto an account; the one it sat on stays on UPI as an added account. */
    private static void makePrimary(Bank bank, String vpa, String account) {
        bank.upiAccounts.remove(account);
        bank.upiAccounts.add(bank.vpas.put(vpa, account));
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
            if (operative(a)) {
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

    private static JSONArray page(List<UpiTxn> txns, String userId, String afterKey, String nameKey) {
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
            item.put(nameKey, t.payeeName);
            list.add(item);
        }
        return list;
    }

    JSONObject getUPITxnHistLanding(Request r) throws BankException {
        JSONArray list = page(txns, r.customer().userId, r.str("TXN_NUM"), "PAYEE_NAME");
        if (list.isEmpty()) {
            throw new BankException("No transactions found");
        }
        JSONObject reply = new JSONObject();
        reply.put("TXNHISTDTLS", list);
        return reply;
    }

    JSONObject getUPITxnHistDtls(Request r) throws BankException {
        return details(txns, r, "PAYEE_NAME");
    }

    private static JSONObject details(List<UpiTxn> txns, Request r, String nameKey) throws BankException {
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
                reply.put(nameKey, t.payeeName);
                return reply;
            }
        }
        throw new BankException("Transaction not found");
    }

    JSONObject checkUpiTxn(Request r) throws BankException {
        Bank.Customer c = r.customer();
        for (UpiTxn t : txns) {
            String srn = String.valueOf(t.srn);
            if (t.userId.equals(c.userId) && (srn.equals(r.str("SRN")) || t.rrn.equals(r.str("RRN"))
                    || srn.equals(r.str("TXN_ID")) || t.rrn.equals(r.str("TXN_ID")))) {
                JSONObject reply = new JSONObject();
                reply.put("TXN_TRACKING", "RRN " + t.rrn + ": INR " + Bank.format(t.amount) + " to " + t.payeeVpa
                        + " on " + t.date.format(Bank.TRAN_DATE) + " is " + t.status
                        + ("SUCCESS".equals(t.status) ? ", credited to " + t.payeeName + "." : "."));
                return reply;
            }
        }
        throw new BankException("No UPI transaction found for this reference");
    }

    /** The tags of an EMV QR text: two-digit tag, two-digit length, value. */
    private static Map<String, String> tlv(String text) throws BankException {
        Map<String, String> tags = new java.util.LinkedHashMap<>();
        for (int i = 0; i < text.length(); ) {
            if (i + 4 > text.length() || !text.substring(i, i + 4).matches("\\d{4}")) {
                throw new BankException("Invalid QR code");
            }
            int end = i + 4 + Integer.parseInt(text.substring(i + 2, i + 4));
            if (end > text.length()) {
                throw new BankException("Invalid QR code");
            }
            tags.put(text.substring(i, i + 2), text.substring(i + 4, end));
            i = end;
        }
        return tags;
    }

    JSONObject parseUPIQR(Request r) throws BankException {
        r.customer();
        String qr = r.require("QRSTR", "QR");
        Map<String, String> f = new java.util.HashMap<>();
        if (qr.startsWith("upi://")) {
            for (String pair : qr.substring(qr.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    f.put(pair.substring(0, eq).toLowerCase(Locale.ROOT), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        } else {
            // EMV merchant QR: the VPA in sub-tag 01 of a merchant account template (26-51), 54 amount, 59 name.
            Map<String, String> tags = tlv(qr);
            for (int t = 26; t <= 51 && !f.containsKey("pa"); t++) {
                String vpa = tags.containsKey(String.valueOf(t)) ? tlv(tags.get(String.valueOf(t))).get("01") : null;
                if (vpa != null && vpa.contains("@")) {
                    f.put("pa", vpa);
                }
            }
            f.put("am", tags.get("54"));
            f.put("pn", tags.get("59"));
        }
        String vpa = f.get("pa") == null ? "" : f.get("pa").toLowerCase(Locale.ROOT);
        if (!vpa.matches("[a-z0-9.\\-_]{2,50}@[a-z0-9]{2,30}")) {
            throw new BankException("Invalid QR code");
        }
        Bank.Account known = r.bank.account(r.bank.vpas.get(vpa));
        String amount = f.get("am") == null ? "" : f.get("am");
        JSONObject reply = new JSONObject();
        reply.put("PAYEE_ADDR", vpa);
        reply.put("PAYEE_NAME", known != null ? known.name : f.get("pn") == null ? "" : f.get("pn"));
        reply.put("TXN_AMOUNT", amount);
        reply.put("TXN_AMOUNT_EDIT", amount.isEmpty() ? "Y" : "N");
        reply.put("TXN_NOTE", f.get("tn") == null ? "" : f.get("tn"));
        reply.put("TXN_INIT_MODE", qr.startsWith("upi://") ? "01" : "02");
        return reply;
    }

    JSONObject setUPIPrimary(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
        String vpa = vpaOf(r.bank, c.userId);
        if (vpa == null || !r.bank.upiAccounts.contains(a.number)) {
            throw new BankException("Please add this account to UPI first");
        }
        makePrimary(r.bank, vpa, a.number);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Account " + a.number + " is now the primary account of " + vpa);
        return reply;
    }

    /** addBank: one more operative account on UPI; IS_PRIMARY 1 moves the customer's VPA onto it. */
    static class AddBank implements ServiceCode {
        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
            String vpa = vpaOf(r.bank, r.customer().userId);
            if (vpa == null) {
                throw new BankException("Please register for UPI first");
            }
            if (!operative(a)) {
                throw new BankException("Please select a savings or current account");
            }
            if (r.bank.vpas.containsValue(a.number) || r.bank.upiAccounts.contains(a.number)) {
                throw new BankException("This account is already added to UPI");
            }
            JSONObject reply = new JSONObject();
            reply.put("VPA", vpa);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            String vpa = check(r).get("VPA").toString();
            Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
            boolean primary = "1".equals(r.str("IS_PRIMARY"));
            if (primary) {
                makePrimary(r.bank, vpa, a.number);
            } else {
                r.bank.upiAccounts.add(a.number);
            }
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "Account " + a.number + " added to UPI" + (primary ? " as the primary account of " + vpa : ""));
            return reply;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACCOUNT_NUMBER", "IS_PRIMARY"};
        }
    }

    /** upiDeReg: the customer's VPAs and added accounts leave UPI. */
    static class Deregister implements ServiceCode {
        @Override
        public JSONObject check(Request r) throws BankException {
            String vpa = vpaOf(r.bank, r.customer().userId);
            if (vpa == null) {
                throw new BankException("You are not registered for UPI");
            }
            JSONObject reply = new JSONObject();
            reply.put("VPA", vpa);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            String userId = r.customer().userId;
            check(r);
            r.bank.vpas.values().removeIf(n -> r.bank.account(n).userId.equals(userId));
            r.bank.upiAccounts.removeIf(n -> r.bank.account(n).userId.equals(userId));
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "You have been deregistered from UPI");
            return reply;
        }

        @Override
        public String[] keyFields() {
            return new String[0];
        }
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
            UpiTxn p = new UpiTxn();
            p.srn = t.txnId;
            p.rrn = t.refNo;
            p.userId = r.customer().userId;
            p.date = t.date;
            p.account = t.debit.account;
            p.amount = t.debit.amount;
            p.payeeVpa = r.str("CONSUMER_CODE").toUpperCase(Locale.ROOT);
            p.payeeName = bill[1];
            p.remarks = r.str("TRAN_NARR1");
            pddTxns.add(p);
            return CommonPart.receipt(t, "Bill of consumer " + r.str("CONSUMER_CODE") + " paid: INR " + Bank.format(t.debit.amount));
        }
    }

    /** addPDDTransferType: a fetched bill's consumer kept as the customer's PDD beneficiary. */
    class AddPddBeneficiary implements ServiceCode {
        @Override
        public JSONObject check(Request r) throws BankException {
            String[] bill = pddBill(r);
            String nick = r.require("BEN_CODE", "Nick Name");
            for (Bank.Payee p : r.bank.payeesOf(r.customer().userId)) {
                if ("PDD".equals(p.type) && (p.accountNo.equalsIgnoreCase(r.str("CONSUMER_CODE")) || p.nickName.equalsIgnoreCase(nick))) {
                    throw new BankException("Beneficiary already added as " + p.nickName);
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("BEN_NAME", bill[1]);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            String[] bill = pddBill(r);
            Bank.Payee p = r.bank.addPayee(r.customer(), r.str("BEN_CODE"), bill[1], r.str("CONSUMER_CODE").toUpperCase(Locale.ROOT), bill[0], "PDD");
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "Beneficiary " + p.nickName + " added successfully");
            return reply;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"CONSUMER_CODE", "PDD_TYPE", "BEN_CODE"};
        }
    }

    JSONObject deletePDDBeneficiary(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String id = r.require("BEN_CODE", "Beneficiary");
        for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
            if ("PDD".equals(p.type) && String.valueOf(p.id).equals(id)) {
                CommonPart.checkPin(r, c);
                p.status = "DELETED";
                JSONObject reply = new JSONObject();
                reply.put("successMessage", "Beneficiary " + p.nickName + " deleted successfully");
                return reply;
            }
        }
        throw new BankException("Beneficiary not found");
    }

    JSONObject getPDDTxnHistLanding(Request r) throws BankException {
        JSONArray list = page(pddTxns, r.customer().userId, r.str("TXN_NUM"), "BENEF_NAME");
        if (list.isEmpty()) {
            throw new BankException("No transactions found");
        }
        JSONObject reply = new JSONObject();
        reply.put("TXNHISTDTLS", list);
        return reply;
    }

    JSONObject getPDDTxnHistDtls(Request r) throws BankException {
        return details(pddTxns, r, "BEN_NAME");
    }
}
