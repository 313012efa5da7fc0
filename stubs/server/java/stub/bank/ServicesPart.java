/*
 * Stand-in for the bank's server (the real one can't be had): what the app's background services
 * ask for.
 *   billdeskViewSpfBills  the logged-in customer's due bills (DUELIST): one entry per registered
 *                         biller whose current bill is unpaid, earliest due date first; polled by
 *                         the app's bill service (jkbmpay.Service) and read by the bill-pay home.
 * The customers' registered billers and their current bills are the bank's state (Bank.billers).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ServicesPart implements Part {

    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** A biller the customer registered (a consumer number with a biller) and its current bill. */
    public static class Biller {
        public String userId;
        public String billerId;
        public String shortName;
        public String accountId;
        public String label;
        public String billsType = "1";
        public boolean bbps = true;
        public boolean partialPay;
        public String billId = "";
        public String billNumber = "";
        public LocalDate billDate;
        public LocalDate dueDate;
        public BigDecimal amount = BigDecimal.ZERO;
        public BigDecimal lateFee = BigDecimal.ZERO;
        public boolean paid = true;
    }

    @Override
    public void register(Registry registry) {
        registry.method("billdeskViewSpfBills", this::billdeskViewSpfBills);
    }

    JSONObject billdeskViewSpfBills(Request r) throws BankException {
        Bank.Customer c = r.customer();
        List<Biller> due = new ArrayList<>();
        for (Biller b : r.bank.billers) {
            if (b.userId.equals(c.userId) && !b.paid) {
                due.add(b);
            }
        }
        due.sort(Comparator.comparing(b -> b.dueDate));
        JSONArray list = new JSONArray();
        for (Biller b : due) {
            JSONObject e = new JSONObject();
            e.put("BILLER_ID", b.billerId);
            e.put("BILLER_SHORT_NAME", b.shortName);
            e.put("BILLER_ACCOUNT_ID", b.accountId);
            e.put("BILLER_LOGO", b.billerId.toLowerCase());
            e.put("BILLER_BBPS", b.bbps ? "Y" : "N");
            e.put("BILLS_TYPE", b.billsType);
            e.put("BILLS_DISPLAY_LABEL", b.label);
            e.put("BILLS_AUTHENTICATORS_DETAILS", b.label + ":" + b.accountId);
            e.put("BILL_ID", b.billId);
            e.put("BILLS_NUMBER", b.billNumber);
            e.put("I_BILLS_REF_NUM", b.billId);
            e.put("BILLS_DATE", b.billDate.format(DAY));
            e.put("BILLS_DUE_DATE", b.dueDate.format(DAY));
            e.put("BILLS_EARLY_DUE_DATE", "");
            e.put("BILLS_EARLY_DISCOUNT", "0.00");
            e.put("BILLS_PARTIAL_PAY", b.partialPay ? "Y" : "N");
            e.put("BILLS_PAY_POST_DUE_DATE", "Y");
            e.put("NET_BILL_AMOUNT", Bank.format(b.amount));
            e.put("BILLS_AMOUNT", Bank.format(b.amount)); // what the due bill's payment screen shows and pays
            e.put("LATE_PYMT_AMOUNT", Bank.format(b.dueDate.isBefore(LocalDate.now()) ? b.amount.add(b.lateFee) : b.amount));
            list.add(e);
        }
        JSONObject reply = new JSONObject();
        reply.put("DUELIST", list);
        return reply;
    }

    /** Registers a biller for the customer; with an amount, its current bill is due. */
    public static Biller addBiller(Bank bank, Bank.Customer owner, String billerId, String shortName, String label,
                                   String accountId, String amount, LocalDate dueDate) {
        Biller b = new Biller();
        b.userId = owner.userId;
        b.billerId = billerId;
        b.shortName = shortName;
        b.label = label;
        b.accountId = accountId;
        if (amount != null) {
            b.billId = "BD" + bank.nextId();
            b.billNumber = "INV" + bank.nextId();
            b.billDate = dueDate.minusDays(15);
            b.dueDate = dueDate;
            b.amount = Bank.money(new BigDecimal(amount));
            b.lateFee = Bank.money(new BigDecimal("50"));
            b.paid = false;
        }
        bank.billers.add(b);
        return b;
    }

    /** The seeded customers' billers. */
    static void seed(Bank bank) {
        Bank.Customer anita = bank.customer("ANITA01");
        addBiller(bank, anita, "BESCOM000KAR01", "BESCOM", "Account ID", "7012345678", "1840.00", LocalDate.now().plusDays(6));
        addBiller(bank, anita, "AIRT00000NAT87", "Airtel Postpaid", "Mobile Number", "9800000001", "599.00", LocalDate.now().plusDays(2));
        addBiller(bank, anita, "BWSSB0000KAR01", "BWSSB", "RR Number", "W4455667", null, null);
        addBiller(bank, bank.customer("RAVI02"), "KSEB00000KER01", "KSEB", "Consumer Number", "1155002233", "760.00", LocalDate.now().minusDays(3));
    }
}
