/*
 * Stand-in for the bank's server (the real one can't be had): what the app's background services
 * ask for.
 *   billdeskViewSpfBills  the logged-in customer's due bills (DUELIST): one entry per registered
 *                         biller whose current bill is unpaid, earliest due date first; polled by
 *                         the app's bill service (jkbmpay.Service) and read by the bill-pay home.
 * The customers' registered billers and their bills are BillsPart's book, the one the bill-pay
 * screens register, fetch and pay.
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
    /** What the biller adds to a bill paid after its due date. */
    static final BigDecimal LATE_FEE = new BigDecimal("50.00");

    @Override
    public void register(Registry registry) {
        registry.method("billdeskViewSpfBills", this::billdeskViewSpfBills);
    }

    JSONObject billdeskViewSpfBills(Request r) throws BankException {
        Bank.Customer c = r.customer();
        BillsPart.Book book = BillsPart.book(r.bank);
        List<BillsPart.Bill> due = new ArrayList<>();
        for (BillsPart.Registration reg : book.registrationsOf(c.userId)) {
            if (book.due(reg) != null) {
                due.add(book.due(reg));
            }
        }
        due.sort(Comparator.comparing(b -> b.dueDate));
        JSONArray list = new JSONArray();
        for (BillsPart.Bill b : due) {
            BillsPart.Registration reg = b.registration;
            JSONObject e = new JSONObject();
            e.put("BILLER_ID", reg.biller.code);
            e.put("BILLER_SHORT_NAME", reg.shortName);
            e.put("BILLS_SERVICE_NAME", reg.biller.name);
            e.put("BILLER_ACCOUNT_ID", reg.id);
            e.put("BILLER_LOGO", reg.biller.code.toLowerCase());
            e.put("BILLER_BBPS", "Y");
            e.put("BILLS_TYPE", "1");
            e.put("BILLS_DISPLAY_LABEL", reg.biller.label);
            e.put("BILLS_AUTHENTICATORS_DETAILS", String.join("!", reg.values));
            e.put("BILL_ID", b.id);
            e.put("BILLS_NUMBER", b.number);
            e.put("I_BILLS_REF_NUM", b.id);
            e.put("BILLS_DATE", b.dueDate.minusDays(15).format(DAY));
            e.put("BILLS_DUE_DATE", b.dueDate.format(DAY));
            e.put("BILLS_EARLY_DUE_DATE", "");
            e.put("BILLS_EARLY_DISCOUNT", "0.00");
            e.put("BILLS_PARTIAL_PAY", "N");
            e.put("BILLS_PAY_POST_DUE_DATE", "Y");
            e.put("NET_BILL_AMOUNT", Bank.format(b.amount));
            e.put("BILLS_AMOUNT", Bank.format(b.amount)); // what the due bill's payment screen shows and pays
            e.put("LATE_PYMT_AMOUNT", Bank.format(b.dueDate.isBefore(LocalDate.now()) ? b.amount.add(LATE_FEE) : b.amount));
            list.add(e);
        }
        JSONObject reply = new JSONObject();
        reply.put("DUELIST", list);
        return reply;
    }
}
