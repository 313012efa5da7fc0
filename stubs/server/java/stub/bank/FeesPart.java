/*
 * Stand-in for the bank's server (the real one can't be had): donations to temple trusts that
 * bank here (their current accounts are opened in Bank on first use):
 *   getTemple            TLIST: the trusts (TN name, TAD address, TAX_NOTES, LOGO, TA account).
 *   TPACDTRF             validateService code of a transfer to another account of this bank
 *                        (ACNT_NUMBER -> BENEF_ACNTNO, TRAN_AMOUNT), as the donation screen sends
 *                        it; left to the transfer part when it serves the code.
 *   donationCertificate  SRV_REF_NUMBER (reference of a donation of the customer) -> htmlData.
 *   getDonationHistory   DONHISTDTLS: the customer's donations between FROM_DATE and TO_DATE
 *                        (dd-MM-yyyy), newest first.
 * and PFMS payment batches a government agency's account must authorise (Anita's current account
 * has two when first asked):
 *   getbatchDtlsByAccNo  BatchDTLS: the pending batches of the customer's ACNT_NUMBER.
 *   getAcDtlsByBatch     the batch's credits mailed to the customer (successMessage).
 *   getAuthStatus        BATCH_NO, AUTH_LEVEL A (approve: each credit paid from the account) or R
 *                        (reject), in the steps of validateService (PFMSAUTH).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FeesPart implements Part {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** The trusts: name, address, tax notes, account number. */
    private static final String[][] TRUSTS = {
            {"Sri Lakshmi Temple Trust", "Temple Road, Mysuru 570001", "Donations are eligible for deduction under section 80G", "200900000001"},
            {"Guruvayur Annadanam Trust", "East Nada, Guruvayur 680101", "Donations are eligible for deduction under section 80G", "200900000002"},
    };

    /** A PFMS batch: credits (account, amount) paid from the agency's account once approved. */
    static class Batch {
        String number, fileName, agencyName, account, expiry, status = "PENDING";
        final Map<String, BigDecimal> credits = new LinkedHashMap<>();

        BigDecimal amount() {
            return credits.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        }
    }

    private final Map<String, Batch> batches = new LinkedHashMap<>();
    private Registry registry;

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("getbatchDtlsByAccNo", this::getbatchDtlsByAccNo);
        registry.method("getAcDtlsByBatch", this::getAcDtlsByBatch);
        registry.method("getAuthStatus", r -> {
            r.fields.put("SERVICE_CODE", "PFMSAUTH");
            return this.registry.method("validateService").handle(r);
        });
        registry.serviceCode("PFMSAUTH", new BatchAuth());
        registry.method("getTemple", this::getTemple);
        registry.method("donationCertificate", this::donationCertificate);
        registry.method("getDonationHistory", this::getDonationHistory);
        registry.serviceCode("TPACDTRF", new InBankTransfer());
    }

    /** The trusts' accounts, opened in the bank on first use. */
    static List<Bank.Account> trusts(Bank bank) {
        List<Bank.Account> list = new ArrayList<>();
        for (String[] t : TRUSTS) {
            Bank.Account a = bank.account(t[3]);
            if (a == null) {
                a = new Bank.Account();
                a.number = t[3];
                a.userId = "TRUST";
                a.name = t[0];
                a.schemeType = "CAA";
                a.schemeCode = "CATRS";
                a.schemeDesc = "Current Account Trust";
                a.balance = Bank.money(BigDecimal.ZERO);
                bank.accounts.put(a.number, a);
            }
            list.add(a);
        }
        return list;
    }

    private static String[] trust(String account) {
        for (String[] t : TRUSTS) {
            if (t[3].equals(account)) {
                return t;
            }
        }
        return null;
    }

    JSONObject getTemple(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (Bank.Account a : trusts(r.bank)) {
            String[] t = trust(a.number);
            JSONObject item = new JSONObject();
            item.put("TN", t[0]);
            item.put("TAD", t[1]);
            item.put("TAX_NOTES", t[2]);
            item.put("LOGO", "");
            item.put("TA", a.number);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("TLIST", list);
        return reply;
    }

    /** The customer's donations: debits of own accounts to a trust's account. */
    private static List<Bank.Txn> donations(Request r) throws BankException {
        Bank.Customer c = r.customer();
        trusts(r.bank);
        List<Bank.Txn> list = new ArrayList<>();
        for (Bank.Txn t : r.bank.transactions) {
            Bank.Account from = r.bank.account(t.account);
            if ("D".equals(t.type) && from != null && from.userId.equals(c.userId) && trust(t.counterAccount) != null) {
                list.add(0, t);
            }
        }
        return list;
    }

    JSONObject donationCertificate(Request r) throws BankException {
        for (Bank.Txn t : donations(r)) {
            if (t.refNo.equals(r.str("SRV_REF_NUMBER"))) {
                String[] trust = trust(t.counterAccount);
                JSONObject reply = new JSONObject();
                reply.put("htmlData", "<html><body><h3>" + trust[0] + "</h3><p>" + trust[1] + "</p>"
                        + "<p>Received with thanks INR " + Bank.format(t.amount) + " from " + r.customer().name
                        + " on " + t.date.format(Bank.TRAN_DATE) + ", reference " + t.refNo + ".</p><p>" + trust[2]
                        + "</p></body></html>");
                return reply;
            }
        }
        throw new BankException("No donation found for this reference");
    }

    JSONObject getDonationHistory(Request r) throws BankException {
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.require("FROM_DATE", "From Date"), DAY);
            to = LocalDate.parse(r.require("TO_DATE", "Upto Date"), DAY);
        } catch (java.time.format.DateTimeParseException e) {
            throw new BankException("Please enter valid dates");
        }
        JSONArray list = new JSONArray();
        for (Bank.Txn t : donations(r)) {
            LocalDate day = t.date.toLocalDate();
            if (day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            String[] trust = trust(t.counterAccount);
            JSONObject item = new JSONObject();
            item.put("TADDR", trust[1]);
            item.put("DB", t.account);
            item.put("SRN", t.refNo);
            item.put("TA", Bank.format(t.amount));
            item.put("TD", t.date.format(Bank.TRAN_DATE));
            item.put("BEN", trust[0]);
            list.add(item);
        }
        if (list.isEmpty()) {
            throw new BankException("No donations found for the selected period");
        }
        JSONObject reply = new JSONObject();
        reply.put("DONHISTDTLS", list);
        return reply;
    }

    // ---------------------------------------------------------------- PFMS

    private void seedBatches(Bank bank) {
        if (!batches.isEmpty() || bank.account("100200000001") == null) {
            return;
        }
        String[][] seed = {
                {"Rural Water Mission", "100100000002", "6000.00", "100100000003", "4500.00"},
                {"Rural Water Mission", "100100000002", "8000.00"},
        };
        for (String[] b : seed) {
            Batch batch = new Batch();
            batch.number = "PB" + bank.nextId();
            batch.fileName = "PFMS_" + batch.number + ".xml";
            batch.agencyName = b[0];
            batch.account = "100200000001";
            batch.expiry = LocalDate.now().plusDays(7).format(DAY);
            for (int i = 1; i + 1 < b.length; i += 2) {
                batch.credits.put(b[i], new BigDecimal(b[i + 1]));
            }
            batches.put(batch.number, batch);
        }
    }

    /** A pending batch of the customer's account named by BATCH_NO, else refused. */
    private Batch batch(Request r) throws BankException {
        seedBatches(r.bank);
        Batch b = batches.get(r.str("BATCH_NO"));
        Bank.Account a = b == null ? null : r.bank.account(b.account);
        if (a == null || !a.userId.equals(r.customer().userId)) {
            throw new BankException("Invalid batch number");
        }
        if (!"PENDING".equals(b.status)) {
            throw new BankException("This batch has already been " + b.status.toLowerCase());
        }
        return b;
    }

    JSONObject getbatchDtlsByAccNo(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        seedBatches(r.bank);
        JSONArray list = new JSONArray();
        for (Batch b : batches.values()) {
            if (b.account.equals(a.number) && "PENDING".equals(b.status)) {
                JSONObject item = new JSONObject();
                item.put("BatchNumber", b.number);
                item.put("amount", Bank.format(b.amount()));
                item.put("count", String.valueOf(b.credits.size()));
                item.put("expiry", b.expiry);
                item.put("batchStatus", b.status);
                item.put("PFMSFileName", b.fileName);
                item.put("agencyName", b.agencyName);
                item.put("agencyACCNum", b.account);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No pending batches for this account");
        }
        JSONObject reply = new JSONObject();
        reply.put("BatchDTLS", list);
        return reply;
    }

    JSONObject getAcDtlsByBatch(Request r) throws BankException {
        Batch b = batch(r);
        Bank.Customer c = r.customer();
        StringBuilder text = new StringBuilder("Batch " + b.number + ":");
        b.credits.forEach((account, amount) -> text.append(' ').append(account).append(" INR ").append(Bank.format(amount)).append(';'));
        r.bank.sendSms(c.mobile, text.toString(), null);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "The account details of batch " + b.number + " have been sent to " + c.email);
        return reply;
    }

    /** getAuthStatus: approving pays every credit of the batch from its account; rejecting closes it. */
    class BatchAuth implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"BATCH_NO", "AUTH_LEVEL"};
        }

        @Override
        public BigDecimal amount(Request r) {
            Batch b = batches.get(r.str("BATCH_NO"));
            return b == null || !"A".equals(r.str("AUTH_LEVEL")) ? BigDecimal.ZERO : b.amount();
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Batch b = batch(r);
            String level = r.str("AUTH_LEVEL");
            if (!"A".equals(level) && !"R".equals(level)) {
                throw new BankException("Invalid request");
            }
            Bank.Account from = r.bank.account(b.account);
            if ("A".equals(level) && from.available().compareTo(b.amount()) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("BATCH_NO", b.number);
            reply.put("TOTAL_AMOUNT", Bank.format(b.amount()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Batch b = batch(r);
            check(r);
            JSONObject reply = new JSONObject();
            if ("R".equals(r.str("AUTH_LEVEL"))) {
                b.status = "REJECTED";
                reply.put("successMessage", "Batch " + b.number + " rejected");
                return reply;
            }
            Bank.Account from = r.bank.account(b.account);
            String ref = r.bank.nextRef();
            for (Map.Entry<String, BigDecimal> credit : b.credits.entrySet()) {
                r.bank.transfer(from, credit.getKey(), credit.getValue(), "PFMS " + b.number, "PFMS");
            }
            b.status = "APPROVED";
            String text = "Batch " + b.number + " approved: " + b.credits.size() + " credits of INR " + Bank.format(b.amount());
            reply.put("RefNo", ref);
            reply.put("successMessage", text);
            return reply;
        }
    }

    /** A transfer from the customer's account to another account of this bank. */
    static class InBankTransfer implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "BENEF_ACNTNO", "TRAN_AMOUNT"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Bank.Account to = r.bank.account(r.str("BENEF_ACNTNO"));
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            if (to == null) {
                throw new BankException("Invalid beneficiary account number");
            }
            if (to == from) {
                throw new BankException("Debit & Credit Account cannot be same");
            }
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("BENEF_NAME", to.name);
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Bank.Transfer t = r.bank.transfer(from, r.str("BENEF_ACNTNO"), r.amount("TRAN_AMOUNT"), r.str("NARRATION"), "TPACDTRF");
            JSONObject reply = CommonPart.receipt(t, "Transfer successful");
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }
    }
}
