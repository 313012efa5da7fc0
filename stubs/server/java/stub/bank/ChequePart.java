/*
 * Stand-in for the bank's server (the real one can't be had): cheques.
 *   validateService STPCHQREQ  stop payment of cheque leaves: ACNT_NUMBER, CHEQUE_NUMBER (the first
 *                              leaf), NO_OF_LEAVES, REASON; every leaf must be issued to the account
 *                              and neither paid nor stopped already; step 3 marks them stopped.
 *   validateService REVOKECHQREQ  the stop of a leaf revoked: ACNT_NUMBER, CHEQUE_NUMBER, NO_OF_LEAVES;
 *                              every leaf must be stopped; step 3 makes them unpaid again.
 *   getChequeStatus_ISO        the status of the leaves CHEQUE_NUMBER .. + NO_OF_LEAVES - 1 of the
 *                              account (CHQDTLS: CHEQUE_NUMBER, ACNT_NUMBER, ChqStatus).
 *   getChequeBookDtls          the customer's cheque book requests, newest first (CHQBKDTLS:
 *                              ACNT_NUMBER, NO_OF_LEAVES, DELIVERY_TYPE, ADDR_TYPE, TRAN_DATE).
 *   getChqAcntDtls             ACNT_NUMBER -> the addresses a book may go to: the customer's
 *                              (COMMUNICATION_* and PERMANENT_*) and the account's branch.
 *   validateService CHQBKREQ   a cheque book: ACNT_NUMBER, NO_OF_LEAVES (25|50|100), DELIVERY_TYPE
 *                              (B branch | C courier), ADDR_TYPE (P|C with courier); step 3 keeps it.
 *   smsRegStatus               ACCOUNT_NUMBER -> SMS_RESP N when SMS alerts are subscribed, else Y.
 *   smsRegSubscribe / smsRegUnSubscribe  ACCOUNT_NUMBER, CONFIRM_REQ 1 (MPIN_REQ Y), 2 (NEXT_METHOD
 *                              ALLOW), 3 (TRAN_PIN checked, the alerts switched) -> SMS_RESP text.
 *   getPosPayTranCode          the instrument transaction codes by account type (codeDtls: acntType
 *                              = SCHEME_TYPE, tranCode).
 *   getChequeStatus            ACNT_NUMBER, CHEQUE_NUM: the leaf must be issued, unpaid and not yet
 *                              registered for positive pay.
 *   validateService POSPAYREQ  positive pay: ACNT_NUMBER, CHEQUE_NUMBER, INSTRUMENT_AMT (50,000 and
 *                              up), BENEFICIARY_NAME, INSTRUMENT_DATE, MICR_CODE (bank code 051),
 *                              TRANSACTION_CODE (of the account's type); step 3 keeps it.
 *   posPayEnquiry              ACNT_NUMBER, CHEQUE_NUMBER -> the positive pay requests kept for that
 *                              leaf (ChequeDtls: reqRefNum, payeeName, amount, chequeIssueDate,
 *                              remarks, status).
 * Lockers, in the vaults of the branches kept here (Bengaluru 0001, Kochi 0002, Chennai 0003):
 *   getMyLockers               brnCity (cityName) of the branches with vaults and custLockers, the
 *                              customer's lockers (lockerNo, lockerSize, lockerSolid, lockerRentDue,
 *                              lockerRentDueDate, lockerVisit).
 *   getBranchCode              CITY -> branchDtls (brnName, brnCode) of the city's branches.
 *   checkLockersAvail          SOL_ID -> lockers: per size the first free locker (lockerNo,
 *                              lockerSize, lockerStatus, rentPerAnnum, registrationCharges).
 *   validateService ELOCKERADD ACNT_NUMBER, BRANCH_CODE, LOCKER_TYPE (a size): step 3 allots the
 *                              first free locker of that size to the customer.
 *   setWhatsppBnking           DEL_FLAG: WhatsApp banking of the customer switched off (kept here);
 *                              refused once it is off.
 *   getCRMProdType             PRODTYPELIST: the product categories (CATEGORY_ID, CATEGORY_DESC).
 *   getCRMProducts             CATEGORY_ID -> PRODLIST (PROD_CODE, PROD_DESC, PROD_TYPE).
 *   validateService CRMREQ     a product asked for (a lead for the branch): PRODUCT_CODE of the
 *                              category, CUSTOMER_NAME, CUSTOMER_MOBNUM, CUSTOMER_PIN ...; step 3
 *                              keeps it; a second open request for the same product is refused.
 * Cheques in clearing:
 *   getChequesInClearing       ACNT_NUMBER -> CHQDTLS: the cheques deposited into the account and sent
 *                              out for clearing (CHEQUE_NUMBER, TRAN_AMOUNT, CLEAR_DATE, REMARKS with
 *                              the deposit date and the drawee bank, TYPE Outward Clearing).
 *                              The seeded customers' deposited cheques are kept here.
 * Each savings/current account of the bank holds one issued book (leaves FIRST_LEAF .. +LEAVES-1);
 * the leaves' states are kept here, keyed by account number.
 */
package stub.bank;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChequePart implements Part {

    static final long FIRST_LEAF = 100001;
    static final int LEAVES = 20;
    static final String UNPAID = "Unpaid";
    static final String STOPPED = "Stopped";

    /** A cheque book asked for. */
    static class BookRequest {
        String userId;
        String account;
        String leaves;
        String deliveryType;
        String addrType;
        String date;
    }

    final List<BookRequest> bookRequests = new ArrayList<>();

    /** Accounts whose SMS alerts are subscribed. */
    final java.util.Set<String> smsAlerts = new java.util.LinkedHashSet<>();

    /** A cheque registered for positive pay. */
    static class PosPay {
        String account;
        long leaf;
        String refNo;
        String payee;
        String amount;
        String issueDate;
        String micr;
        String tranCode;
    }

    final List<PosPay> posPays = new ArrayList<>();

    /** Instrument transaction codes by account scheme type. */
    static final Map<String, List<String>> TRAN_CODES = Map.of("SBA", List.of("10"), "CAA", List.of("11"));

    /** A locker of a branch's vault; userId is null while it is free. */
    static class Locker {
        String number;
        String size;
        String solId;
        String rent;
        String charges;
        String userId;
        String dueDate;
    }

    /** Branch code -> its name and city. */
    static final Map<String, String[]> VAULTS = new LinkedHashMap<>();
    static {
        VAULTS.put("0001", new String[]{"MG Road", "Bengaluru"});
        VAULTS.put("0002", new String[]{"Marine Drive", "Kochi"});
        VAULTS.put("0003", new String[]{"T Nagar", "Chennai"});
    }

    final List<Locker> lockers = new ArrayList<>();
    {
        for (String sol : VAULTS.keySet()) {
            locker(sol, "S-101", "Small", "1500.00", "500.00");
            locker(sol, "S-102", "Small", "1500.00", "500.00");
            locker(sol, "M-201", "Medium", "3000.00", "500.00");
            locker(sol, "L-301", "Large", "6000.00", "1000.00");
        }
    }

    private void locker(String sol, String number, String size, String rent, String charges) {
        Locker l = new Locker();
        l.solId = sol;
        l.number = number;
        l.size = size;
        l.rent = rent;
        l.charges = charges;
        lockers.add(l);
    }

    /** Category id -> its name and products (code, name, type). */
    static final Map<String, Object[]> PRODUCTS = new LinkedHashMap<>();
    static {
        PRODUCTS.put("CAT1", new Object[]{"Loans", new String[][]{{"VL01", "Vehicle Loan", "LAA"}, {"HL01", "Housing Loan", "LAA"}, {"PL01", "Personal Loan", "LAA"}}});
        PRODUCTS.put("CAT2", new Object[]{"Accounts and Deposits", new String[][]{{"SB01", "Savings Account", "SBA"}, {"CA01", "Current Account", "CAA"}, {"FD01", "Fixed Deposit", "TDA"}}});
    }

    /** Products asked for: user id, product code, reference, mobile. */
    final List<String[]> leads = new ArrayList<>();

    /** User ids whose WhatsApp banking is switched off. */
    final java.util.Set<String> whatsappOff = new java.util.LinkedHashSet<>();

    /** A cheque deposited into an account, in clearing at the bank it is drawn on. */
    static class Deposit {
        String account;
        String number;
        String amount;
        String draweeBank;
        LocalDate deposited;
        LocalDate clearDate;
    }

    final List<Deposit> inClearing = new ArrayList<>();
    {
        deposit("100100000001", "482913", "45000.00", "Coastal Cooperative Bank", 1);
        deposit("100100000001", "117205", "12500.00", "Deccan Gramin Bank", 0);
        deposit("100200000001", "903377", "86000.00", "Malabar Urban Bank", 1);
        deposit("100100000002", "250618", "3200.00", "Coastal Cooperative Bank", 0);
    }

    private void deposit(String account, String number, String amount, String draweeBank, int daysAgo) {
        Deposit d = new Deposit();
        d.account = account;
        d.number = number;
        d.amount = amount;
        d.draweeBank = draweeBank;
        d.deposited = LocalDate.now().minusDays(daysAgo);
        d.clearDate = d.deposited.plusDays(2);
        inClearing.add(d);
    }

    /** Account number -> (leaf number -> status) of the leaves that left the unpaid state. */
    private final Map<String, Map<Long, String>> leaves = new LinkedHashMap<>();

    @Override
    public void register(Registry registry) {
        registry.method("getChequeStatus_ISO", this::chequeStatus);
        registry.serviceCode("STPCHQREQ", new StopCheque());
        registry.serviceCode("REVOKECHQREQ", new RevokeCheque());
        registry.method("getChequeBookDtls", this::chequeBooks);
        registry.method("smsRegStatus", this::smsStatus);
        registry.method("smsRegSubscribe", r -> smsAlerts(r, true));
        registry.method("smsRegUnSubscribe", r -> smsAlerts(r, false));
        registry.method("getChqAcntDtls", this::chequeAccount);
        registry.serviceCode("CHQBKREQ", new ChequeBook());
        registry.method("getPosPayTranCode", this::posPayTranCodes);
        registry.method("getChequeStatus", this::posPayLeaf);
        registry.serviceCode("POSPAYREQ", new PositivePay());
        registry.method("posPayEnquiry", this::posPayEnquiry);
        registry.method("getMyLockers", this::myLockers);
        registry.method("getBranchCode", this::lockerBranches);
        registry.method("checkLockersAvail", this::lockersFree);
        registry.serviceCode("ELOCKERADD", new LockerAllot());
        registry.method("setWhatsppBnking", this::whatsappOff);
        registry.method("getCRMProdType", this::productTypes);
        registry.method("getCRMProducts", this::products);
        registry.serviceCode("CRMREQ", new ProductRequest());
        registry.method("getChequesInClearing", this::chequesInClearing);
    }

    JSONObject chequesInClearing(Request r) throws BankException {
        Bank.Account account = r.ownAccount("ACNT_NUMBER");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        JSONArray list = new JSONArray();
        for (Deposit d : inClearing) {
            if (d.account.equals(account.number)) {
                JSONObject e = new JSONObject();
                e.put("CHEQUE_NUMBER", d.number);
                e.put("TRAN_AMOUNT", d.amount);
                e.put("CLEAR_DATE", d.clearDate.format(day));
                e.put("REMARKS", "Deposited " + d.deposited.format(day) + ", drawn on " + d.draweeBank);
                e.put("TYPE", "Outward Clearing");
                list.add(e);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("CHQDTLS", list);
        return reply;
    }

    /** The customer's own savings/current account the field names; others hold no cheque book. */
    static Bank.Account chequeAccount(Request r, String key) throws BankException {
        Bank.Account account = r.ownAccount(key);
        if (!"SBA".equals(account.schemeType) && !"CAA".equals(account.schemeType)) {
            throw new BankException("No cheque book is issued for this account");
        }
        return account;
    }

    JSONObject chequeBooks(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (int i = bookRequests.size() - 1; i >= 0; i--) {
            BookRequest b = bookRequests.get(i);
            if (b.userId.equals(c.userId)) {
                JSONObject e = new JSONObject();
                e.put("ACNT_NUMBER", b.account);
                e.put("NO_OF_LEAVES", b.leaves);
                e.put("DELIVERY_TYPE", b.deliveryType);
                e.put("ADDR_TYPE", b.addrType);
                e.put("TRAN_DATE", b.date);
                list.add(e);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("CHQBKDTLS", list);
        return reply;
    }

    JSONObject chequeAccount(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
        JSONObject reply = new JSONObject();
        for (String kind : new String[]{"COMMUNICATION", "PERMANENT"}) {
            reply.put(kind + "_ADDRESS_1", c.addr1);
            reply.put(kind + "_ADDRESS_2", c.addr2);
            reply.put(kind + "_CITY", c.city);
            reply.put(kind + "_ZIP", c.pin);
            reply.put(kind + "_STATE", c.state);
            reply.put(kind + "_COUNTRY", c.country);
        }
        reply.put("SOL_DESC", AccountsPart.branchName(account));
        reply.put("BRANCH_ADDR1", "IFSC " + AccountsPart.ifsc(account));
        reply.put("BRANCH_ADDR2", "");
        reply.put("BRANCH_CITY", "");
        reply.put("BRANCH_ZIP", "");
        reply.put("BRANCH_STATE", "");
        reply.put("BRANCH_COUNTRY", c.country);
        return reply;
    }

    class ChequeBook implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "NO_OF_LEAVES", "DELIVERY_TYPE", "ADDR_TYPE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
            if (!List.of("25", "50", "100").contains(r.str("NO_OF_LEAVES"))) {
                throw new BankException("Please select the number of leaves");
            }
            if (!"B".equals(r.str("DELIVERY_TYPE")) && !List.of("P", "C").contains(r.str("ADDR_TYPE"))) {
                throw new BankException("Please select the delivery address");
            }
            JSONObject reply = new JSONObject();
            reply.put("ACNT_NUMBER", account.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            BookRequest b = new BookRequest();
            b.userId = r.customer().userId;
            b.account = chequeAccount(r, "ACNT_NUMBER").number;
            b.leaves = r.str("NO_OF_LEAVES");
            b.deliveryType = r.str("DELIVERY_TYPE");
            b.addrType = "B".equals(b.deliveryType) ? "" : r.str("ADDR_TYPE");
            b.date = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            bookRequests.add(b);
            String text = "Your request for a cheque book of " + b.leaves + " leaves is placed";
            JSONObject reply = new JSONObject();
            reply.put("RefNo", r.bank.nextRef() + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }

    JSONObject smsStatus(Request r) throws BankException {
        Bank.Account account = r.ownAccount("ACCOUNT_NUMBER");
        JSONObject reply = new JSONObject();
        reply.put("SMS_RESP", smsAlerts.contains(account.number) ? "N" : "Y");
        return reply;
    }

    JSONObject smsAlerts(Request r, boolean subscribe) throws BankException {
        Bank.Account account = r.ownAccount("ACCOUNT_NUMBER");
        if (smsAlerts.contains(account.number) == subscribe) {
            throw new BankException(subscribe ? "Already subscribed" : "Already Unsubscribed");
        }
        String step = r.has("CONFIRM_REQ") ? r.str("CONFIRM_REQ") : "1";
        JSONObject reply = new JSONObject();
        if (!step.equals("3")) {
            reply.put("MPIN_REQ", "Y");
            reply.put("OTP_REQ", "N");
            if (step.equals("2")) {
                reply.put("NEXT_METHOD", "ALLOW");
            }
            return reply;
        }
        CommonPart.checkPin(r, r.customer());
        if (subscribe) {
            smsAlerts.add(account.number);
        } else {
            smsAlerts.remove(account.number);
        }
        reply.put("SMS_RESP", "SMS alerts " + (subscribe ? "subscribed" : "unsubscribed") + " for account " + account.number);
        return reply;
    }

    /** The leaves the request names, checked to be issued to the customer's cheque account. */
    long[] range(Request r, Bank.Account account) throws BankException {
        long first;
        int count;
        try {
            first = Long.parseLong(r.require("CHEQUE_NUMBER", "Cheque Number"));
            count = r.has("NO_OF_LEAVES") ? Integer.parseInt(r.str("NO_OF_LEAVES")) : 1;
        } catch (NumberFormatException e) {
            throw new BankException("Invalid Cheque Number");
        }
        if (count < 1 || first < FIRST_LEAF || first + count > FIRST_LEAF + LEAVES) {
            throw new BankException("Cheque number not issued for this account");
        }
        return new long[]{first, count};
    }

    String status(Bank.Account account, long leaf) {
        return leaves.getOrDefault(account.number, Map.of()).getOrDefault(leaf, UNPAID);
    }

    JSONObject chequeStatus(Request r) throws BankException {
        Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
        long[] range = range(r, account);
        JSONArray list = new JSONArray();
        for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
            JSONObject e = new JSONObject();
            e.put("CHEQUE_NUMBER", String.format("%06d", leaf));
            e.put("ACNT_NUMBER", account.number);
            e.put("ChqStatus", status(account, leaf));
            list.add(e);
        }
        JSONObject reply = new JSONObject();
        reply.put("CHQDTLS", list);
        return reply;
    }

    class StopCheque implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "CHEQUE_NUMBER", "NO_OF_LEAVES", "REASON"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
            long[] range = range(r, account);
            for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
                if (!UNPAID.equals(status(account, leaf))) {
                    throw new BankException("Cheque " + String.format("%06d", leaf) + " is already " + status(account, leaf).toLowerCase());
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("ACNT_NUMBER", account.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account account = r.ownAccount("ACNT_NUMBER");
            long[] range = range(r, account);
            Map<Long, String> states = leaves.computeIfAbsent(account.number, k -> new LinkedHashMap<>());
            for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
                states.put(leaf, STOPPED);
            }
            String text = "Stop payment recorded for " + range[1] + " cheque leaf(s) from " + String.format("%06d", range[0]);
            JSONObject reply = new JSONObject();
            reply.put("RefNo", r.bank.nextRef() + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }

    class RevokeCheque implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "CHEQUE_NUMBER", "NO_OF_LEAVES"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
            long[] range = range(r, account);
            for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
                if (!STOPPED.equals(status(account, leaf))) {
                    throw new BankException("Cheque " + String.format("%06d", leaf) + " is not stopped");
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("ACNT_NUMBER", account.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
            long[] range = range(r, account);
            for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
                leaves.get(account.number).remove(leaf);
            }
            String text = "Stop payment revoked for cheque " + String.format("%06d", range[0]);
            JSONObject reply = new JSONObject();
            reply.put("RefNo", r.bank.nextRef() + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }

    JSONObject posPayTranCodes(Request r) throws BankException {
        JSONArray list = new JSONArray();
        for (String type : List.of("SBA", "CAA")) {
            for (String code : TRAN_CODES.get(type)) {
                JSONObject e = new JSONObject();
                e.put("acntType", type);
                e.put("tranCode", code);
                list.add(e);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("codeDtls", list);
        return reply;
    }

    /** The one leaf the field names, issued to the account, unpaid and not yet registered for positive pay. */
    long posPayLeaf(Request r, Bank.Account account, String key) throws BankException {
        long leaf;
        try {
            leaf = Long.parseLong(r.require(key, "Cheque Number"));
        } catch (NumberFormatException e) {
            throw new BankException("Invalid Cheque Number");
        }
        if (leaf < FIRST_LEAF || leaf >= FIRST_LEAF + LEAVES) {
            throw new BankException("Cheque number not issued for this account");
        }
        if (!UNPAID.equals(status(account, leaf))) {
            throw new BankException("Cheque " + String.format("%06d", leaf) + " is already " + status(account, leaf).toLowerCase());
        }
        for (PosPay p : posPays) {
            if (p.account.equals(account.number) && p.leaf == leaf) {
                throw new BankException("Cheque " + String.format("%06d", leaf) + " is already registered for positive pay");
            }
        }
        return leaf;
    }

    JSONObject posPayLeaf(Request r) throws BankException {
        Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
        JSONObject reply = new JSONObject();
        reply.put("CHEQUE_NUMBER", String.format("%06d", posPayLeaf(r, account, "CHEQUE_NUM")));
        reply.put("ChqStatus", UNPAID);
        return reply;
    }

    class PositivePay implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "CHEQUE_NUMBER", "INSTRUMENT_AMT", "BENEFICIARY_NAME", "INSTRUMENT_DATE", "MICR_CODE", "TRANSACTION_CODE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
            posPayLeaf(r, account, "CHEQUE_NUMBER");
            if (r.amount("INSTRUMENT_AMT").compareTo(new java.math.BigDecimal("50000")) < 0) {
                throw new BankException("Minimum amount is 50,000 for Positive Pay request");
            }
            String micr = r.str("MICR_CODE");
            if (!micr.matches("\\d{9}") || !micr.startsWith("051", 3)) {
                throw new BankException("Please enter valid MICR Code");
            }
            if (!TRAN_CODES.get(account.schemeType).contains(r.str("TRANSACTION_CODE"))) {
                throw new BankException("Invalid instrument transaction code for this account");
            }
            r.require("BENEFICIARY_NAME", "Payee name");
            r.require("INSTRUMENT_DATE", "Issue date");
            JSONObject reply = new JSONObject();
            reply.put("ACNT_NUMBER", account.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            PosPay p = new PosPay();
            p.account = r.ownAccount("ACNT_NUMBER").number;
            p.leaf = Long.parseLong(r.str("CHEQUE_NUMBER"));
            p.refNo = r.bank.nextRef();
            p.payee = r.str("BENEFICIARY_NAME");
            p.amount = Bank.format(r.amount("INSTRUMENT_AMT"));
            p.issueDate = r.str("INSTRUMENT_DATE");
            p.micr = r.str("MICR_CODE");
            p.tranCode = r.str("TRANSACTION_CODE");
            posPays.add(p);
            String text = "Cheque " + String.format("%06d", p.leaf) + " is registered for positive pay";
            JSONObject reply = new JSONObject();
            reply.put("RefNo", p.refNo + " ~ " + text + "@@@" + p.refNo);
            reply.put("successMessage", text);
            return reply;
        }
    }

    JSONObject posPayEnquiry(Request r) throws BankException {
        Bank.Account account = chequeAccount(r, "ACNT_NUMBER");
        String leaf = r.require("CHEQUE_NUMBER", "Cheque Number").trim();
        JSONArray list = new JSONArray();
        for (PosPay p : posPays) {
            if (p.account.equals(account.number) && String.format("%06d", p.leaf).equals(leaf)) {
                JSONObject e = new JSONObject();
                e.put("reqRefNum", p.refNo);
                e.put("payeeName", p.payee);
                e.put("amount", p.amount);
                e.put("chequeIssueDate", p.issueDate);
                e.put("remarks", "MICR " + p.micr + ", code " + p.tranCode);
                e.put("status", status(account, p.leaf));
                list.add(e);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No positive pay request found for cheque " + leaf);
        }
        JSONObject reply = new JSONObject();
        reply.put("ChequeDtls", list);
        return reply;
    }

    JSONObject myLockers(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray cities = new JSONArray();
        for (String[] vault : new java.util.LinkedHashSet<>(VAULTS.values())) {
            JSONObject e = new JSONObject();
            e.put("cityName", vault[1]);
            cities.add(e);
        }
        JSONArray mine = new JSONArray();
        for (Locker l : lockers) {
            if (c.userId.equals(l.userId)) {
                JSONObject e = new JSONObject();
                e.put("lockerNo", l.number);
                e.put("lockerSize", l.size);
                e.put("lockerSolid", l.solId);
                e.put("lockerRentDue", l.rent);
                e.put("lockerRentDueDate", l.dueDate);
                e.put("lockerVisit", "0");
                mine.add(e);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("brnCity", cities);
        reply.put("custLockers", mine);
        return reply;
    }

    JSONObject lockerBranches(Request r) throws BankException {
        String city = r.require("CITY", "City");
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String[]> v : VAULTS.entrySet()) {
            if (v.getValue()[1].equalsIgnoreCase(city)) {
                JSONObject e = new JSONObject();
                e.put("brnName", v.getValue()[0]);
                e.put("brnCode", v.getKey());
                list.add(e);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No branch with lockers in " + city);
        }
        JSONObject reply = new JSONObject();
        reply.put("branchDtls", list);
        return reply;
    }

    /** The first free locker of the size at the branch, or null. */
    Locker freeLocker(String solId, String size) {
        for (Locker l : lockers) {
            if (l.solId.equals(solId) && l.size.equals(size) && l.userId == null) {
                return l;
            }
        }
        return null;
    }

    JSONObject lockersFree(Request r) throws BankException {
        String sol = r.require("SOL_ID", "Branch");
        JSONArray list = new JSONArray();
        for (String size : List.of("Small", "Medium", "Large")) {
            Locker l = freeLocker(sol, size);
            if (l != null) {
                JSONObject e = new JSONObject();
                e.put("lockerNo", l.number);
                e.put("lockerSize", l.size);
                e.put("lockerStatus", "Available");
                e.put("rentPerAnnum", l.rent);
                e.put("registrationCharges", l.charges);
                list.add(e);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No locker is free at this branch");
        }
        JSONObject reply = new JSONObject();
        reply.put("lockers", list);
        return reply;
    }

    class LockerAllot implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "BRANCH_CODE", "LOCKER_TYPE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account account = r.ownAccount("ACNT_NUMBER");
            Locker l = freeLocker(r.require("BRANCH_CODE", "Branch"), r.require("LOCKER_TYPE", "Locker"));
            if (l == null) {
                throw new BankException("Locker not available.");
            }
            JSONObject reply = new JSONObject();
            reply.put("ACNT_NUMBER", account.number);
            reply.put("LOCKER_NO", l.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Locker l = freeLocker(r.str("BRANCH_CODE"), r.str("LOCKER_TYPE"));
            l.userId = r.customer().userId;
            l.dueDate = LocalDate.now().plusYears(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            String text = "Locker " + l.number + " (" + l.size + ") is allotted at " + VAULTS.get(l.solId)[0];
            JSONObject reply = new JSONObject();
            reply.put("RefNo", r.bank.nextRef() + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }

    JSONObject whatsappOff(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (!whatsappOff.add(c.userId)) {
            throw new BankException("WhatsApp Banking is already disabled for you");
        }
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "WhatsApp Banking is disabled for " + c.mobile);
        return reply;
    }

    JSONObject productTypes(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object[]> e : PRODUCTS.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("CATEGORY_ID", e.getKey());
            item.put("CATEGORY_DESC", e.getValue()[0]);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("PRODTYPELIST", list);
        return reply;
    }

    JSONObject products(Request r) throws BankException {
        r.customer();
        Object[] category = PRODUCTS.get(r.str("CATEGORY_ID"));
        if (category == null) {
            throw new BankException("Please select a product type");
        }
        JSONArray list = new JSONArray();
        for (String[] p : (String[][]) category[1]) {
            JSONObject item = new JSONObject();
            item.put("PROD_CODE", p[0]);
            item.put("PROD_DESC", p[1]);
            item.put("PROD_TYPE", p[2]);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("PRODLIST", list);
        return reply;
    }

    class ProductRequest implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"PRODUCT_CODE", "CUSTOMER_MOBNUM"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            String[] product = null;
            for (Object[] category : PRODUCTS.values()) {
                for (String[] p : (String[][]) category[1]) {
                    if (p[0].equals(r.str("PRODUCT_CODE"))) {
                        product = p;
                    }
                }
            }
            if (product == null) {
                throw new BankException("Please select a product");
            }
            for (String[] lead : leads) {
                if (lead[0].equals(c.userId) && lead[1].equals(product[0])) {
                    throw new BankException("Your request for " + product[1] + " is already with us, reference " + lead[2]);
                }
            }
            r.require("CUSTOMER_NAME", "Name");
            if (!r.str("CUSTOMER_MOBNUM").matches("\\d{10}") || !r.str("CUSTOMER_PIN").matches("\\d{6}")) {
                throw new BankException("Please enter a valid mobile number and pin code");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            String ref = r.bank.nextRef();
            leads.add(new String[]{r.customer().userId, r.str("PRODUCT_CODE"), ref, r.str("CUSTOMER_MOBNUM")});
            String text = "Your request for " + r.str("PRODUCT_DESC") + " is placed; the branch will call you on " + r.str("CUSTOMER_MOBNUM");
            JSONObject reply = new JSONObject();
            reply.put("RefNo", ref + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }
}
