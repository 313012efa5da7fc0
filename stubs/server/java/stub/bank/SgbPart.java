/*
 * Stand-in for the bank's server (the real one can't be had): sovereign gold bonds, the tranche on
 * sale being Bank's (sgbTrancheNo, its dates and issue price; HomePart's getSGBKYCDetails offers it).
 *   validateService SOVGOLDBOND  ACNT_NUMBER, GRAMS, PERGRAM_AMT, TRAN_AMOUNT, TRANCHE, PAN, DP_NAME, DP_ID,
 *                        NOM_*: the grams bought at the issue price while the tranche is open, up to
 *                        MAX_GRAMS held a year (Bank.Customer.sgbGrams); the price is debited to the account.
 *   fetchSovGoldBonds    PAN, FROM_DATE, UPTO_DATE (dd-MM-yyyy) -> orgList: the bonds applied for in
 *                        that period (applicantName1, amount, grams, nomineeName, dateOfMaturity,
 *                        settleDate, rbiStatus).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SgbPart implements Part {

    /** Most grams an individual may hold (4 kg). */
    static final BigDecimal MAX_GRAMS = new BigDecimal("4000");
    /** Depositories: name and the pattern of its demat account id. */
    static final String[][] DEPOSITORIES = {{"NSDL", "^IN[0-9]{14}$"}, {"CDSL", "^[0-9]{16}$"}};
    private static final Map<Bank, List<Bond>> BONDS = new WeakHashMap<>();

    /** A bond applied for. */
    public static class Bond {
        public String userId, pan, name, account, tranche, depository, dematId, nominee, refNo;
        public BigDecimal grams, amount;
        public LocalDate date, maturity;
    }

    /** The bonds of one bank, in the order applied for. */
    public static List<Bond> bonds(Bank bank) {
        synchronized (BONDS) {
            return BONDS.computeIfAbsent(bank, b -> new ArrayList<>());
        }
    }

    @Override
    public void register(Registry registry) {
        registry.serviceCode("SOVGOLDBOND", new Purchase());
        registry.method("fetchSovGoldBonds", this::fetchSovGoldBonds);
    }

    static LocalDate day(Request r, String key) throws BankException {
        try {
            return LocalDate.parse(r.str(key), HomePart.DOB);
        } catch (DateTimeParseException e) {
            throw new BankException("Please select a valid date range");
        }
    }

    JSONObject fetchSovGoldBonds(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (!c.pan.equalsIgnoreCase(r.str("PAN"))) {
            throw new BankException("Invalid PAN");
        }
        LocalDate from = day(r, "FROM_DATE");
        LocalDate upto = day(r, "UPTO_DATE");
        JSONArray list = new JSONArray();
        for (Bond b : bonds(r.bank)) {
            if (b.userId.equals(c.userId) && !b.date.isBefore(from) && !b.date.isAfter(upto)) {
                JSONObject o = new JSONObject();
                o.put("applicantName1", b.name);
                o.put("amount", Bank.format(b.amount));
                o.put("grams", b.grams.toPlainString());
                o.put("nomineeName", b.nominee);
                o.put("dateOfMaturity", b.maturity.format(HomePart.DOB));
                o.put("settleDate", b.date.format(HomePart.DOB));
                o.put("rbiStatus", "Success");
                list.add(o);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No Records Found!");
        }
        JSONObject reply = new JSONObject();
        reply.put("orgList", list);
        return reply;
    }

    /** SOVGOLDBOND: whole grams of the open tranche at its issue price, paid from a savings or current account. */
    static class Purchase implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "GRAMS", "TRANCHE", "DP_ID"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            if (!"SBA".equals(from.schemeType) && !"CAA".equals(from.schemeType)) {
                throw new BankException("Please select a savings or current account");
            }
            LocalDate today = LocalDate.now();
            if (!r.str("TRANCHE").equals(r.bank.sgbTrancheNo) || today.isBefore(r.bank.sgbTrancheStart)
                    || today.isAfter(r.bank.sgbTrancheEnd)) {
                throw new BankException("Subscription for tranche " + r.str("TRANCHE") + " is closed.");
            }
            if (c.pan.isEmpty() || !c.pan.equalsIgnoreCase(r.str("PAN"))) {
                throw new BankException("Invalid PAN");
            }
            BigDecimal grams;
            try {
                grams = new BigDecimal(r.str("GRAMS"));
            } catch (NumberFormatException e) {
                throw new BankException("Please Enter grams to be applied");
            }
            if (grams.signum() <= 0 || grams.stripTrailingZeros().scale() > 0) {
                throw new BankException("Minimum 1 Grams should be applied");
            }
            if (c.sgbGrams.add(grams).compareTo(MAX_GRAMS) > 0) {
                throw new BankException("Total Grams limit exceeded");
            }
            if (r.amount("PERGRAM_AMT").compareTo(r.bank.sgbPrice) != 0
                    || r.amount("TRAN_AMOUNT").compareTo(r.bank.sgbPrice.multiply(grams)) != 0) {
                throw new BankException("The issue price of tranche " + r.bank.sgbTrancheNo + " is INR "
                        + Bank.format(r.bank.sgbPrice) + " a gram");
            }
            String[] depository = null;
            for (String[] d : DEPOSITORIES) {
                if (d[0].equalsIgnoreCase(r.str("DP_NAME"))) {
                    depository = d;
                }
            }
            if (depository == null || !r.str("DP_ID").matches(depository[1])) {
                throw new BankException("Entered demat account number is invalid. Please enter the correct demat account number");
            }
            if (from.available().compareTo(r.amount("TRAN_AMOUNT")) < 0) {
                throw new BankException("Insufficient Balance");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Customer c = r.customer();
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Bond b = new Bond();
            b.userId = c.userId;
            b.pan = c.pan;
            b.name = c.name;
            b.account = from.number;
            b.tranche = r.bank.sgbTrancheNo;
            b.depository = r.str("DP_NAME");
            b.dematId = r.str("DP_ID");
            b.nominee = r.str("NOM_NAME");
            b.grams = new BigDecimal(r.str("GRAMS"));
            b.amount = Bank.money(r.amount("TRAN_AMOUNT"));
            b.date = LocalDate.now();
            b.maturity = b.date.plusYears(8);
            b.refNo = r.bank.nextRef();
            LocalDateTime now = LocalDateTime.now();
            Bank.Txn debit = r.bank.post(from, "D", b.amount, "Sovereign Gold Bond " + b.tranche + " " + b.grams + " g",
                    "SOVGOLDBOND", "", b.refNo, now);
            c.sgbGrams = c.sgbGrams.add(b.grams);
            bonds(r.bank).add(b);
            String message = "Your application for " + b.grams.toPlainString() + " g of Sovereign Gold Bond "
                    + b.tranche + " is accepted";
            JSONObject reply = new JSONObject();
            reply.put("TranDate", now.format(Bank.TRAN_DATE));
            reply.put("RefNo", b.refNo + " ~ " + message + "@@@" + debit.id);
            reply.put("successMessage", message);
            return reply;
        }
    }
}
