/*
 * Stand-in for the bank's server (the real one can't be had): bill pay. A catalogue of billers by
 * category, the billers each customer registers (with the values that identify them at the
 * biller), and the bills those billers raise; a payment debits the customer's account, sends the
 * money out of the bank and marks the bill paid. Serves:
 *   billdeskMainServicesCust   categories of billers -> CATLIST (CAT_NAME, CAT_CODE) and the customer's
 *                              own choice of them, CUSTCATLIST (empty until chosen); SET_CATEGORY 1
 *                              keeps SET_CATEGORY_LIST ("|"-joined names) as that choice.
 *   billdesk1stlevelServices   billers, of CATCODE (a category name or code) or all -> SERVLIST.
 *   billdeskindservicedetails  one biller (SERVCODE): SERVICEHEADER, SERVICEREG (its input fields).
 *   billdeskAddServices        registers BILLID with FIELD1..INPUTCOUNT and SHORTNAME -> MESSAGE;
 *                              the biller then raises a bill on it.
 *   billdeskViewServices       the customer's registered billers -> REGLIST.
 *   billdeskModifyServices     new SHORT_NAME of BILLER_ACCOUNT_ID -> MESSAGE.
 *   billdeskDeleteServices     removes BILLER_ACCOUNT_ID -> MESSAGE (its unpaid bills go with it).
 *   bpInstaPayFetchNew         the unpaid bill of BILLACCOUNT_ID (or BILLID with AUTH_DTLS) -> RefNo,
 *                              DUELIST; none due is refused.
 *   billdeskInstaPay           pays a fetched bill (BILL_ID, BILLS_PAYMENTAMOUNT, DEBIT_ACC_NUM) in
 *                              the steps of validateService (CONFIRM_REQ 1..3, TRAN_PIN) ->
 *                              RefNo, MESSAGE "labels~values".
 *   getOperatorSeries          the prepaid operator and circle of a mobile number (INPUT_MOBILE) ->
 *                              BILLERID, CIRCLEID, CIRCLENAME, from the numbering series.
 *   getOperCircle              the prepaid operators (OPERLIST: OPER_NAME, OPER_CODE) and the circles
 *                              (CIRCLELIST: CIRCLE_NAME, CIRCLE_CODE) to pick from by hand.
 *   billdeskBrowsPlanNew       the plans of an operator (OPER_CODE) in a circle (CIRCLE_CODE) -> CATEGORY.
 *   A prepaid recharge is fetched (BILLID the operator, AUTH_DTLS the number, ADD_VALUE the plan,
 *   BILL_AMOUNT) as a one-off bill and paid by billdeskInstaPay like any bill.
 *   GetPaymentStatus           the biller's status of the customer's bill payment PAYMENT_ID (the
 *                              posting's id) -> DUELIST [biller_status]: PAID once its bill is settled.
 *   getDueBillsBillerAlert     BILLER_ID of a registered biller with a bill due -> no alert (BILLS_ALERT
 *                              is sent only for a biller that stops or warns); unknown billers refused.
 *   GetReason                  the dispositions a complaint may name -> DISPOSITION (RSNNO).
 *   RaiseComplaint             a complaint on a paid bill (BBPS_REF_NO, the payment's reference) with
 *                              DISPOSITION, COMPLAINT_TYPE, COMPLAINT_DESC -> complaintid.
 *   BilldeskRetrieveComplaint  the customer's complaints: one (COMPLAINT_ID) or all -> DUELIST.
 *   ReopenComplaint            reopens a resolved complaint (COMPLAINT_ID) with new remarks
 *                              (COMPLAINT_DESC, DISPOSITION) -> complaintid.
 * The customers' billers, bills and complaints are kept here (Book, one per bank), not in Bank; the
 * due list of billdeskViewSpfBills (ServicesPart) reads the same book. The seeded customers' billers
 * are registered by seed.
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BillsPart implements Part {

    static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    /** The validateService code a bill payment runs under. */
    static final String PAY_CODE = "BILLDESKPAY";
    /** The service code a bill payment is posted under on the account. */
    static final String PAY_CODE_POSTED = "BILLPAY";
    private static final Map<Bank, Book> BOOKS = new WeakHashMap<>();
    private Registry registry;

    /** A biller of the catalogue: what identifies a customer at it (label, pattern) and its limits. */
    public static class Biller {
        public final String code, name, category, categoryCode, label, regex, remarks;
        public String fetchNPay = "FP";
        /** Prepaid: paid for a plan of the operator rather than a bill. */
        public boolean prepaid;
        public String minAmount = "1", maxAmount = "100000";

        Biller(String code, String name, String category, String categoryCode, String label, String regex, String remarks) {
            this.code = code;
            this.name = name;
            this.category = category;
            this.categoryCode = categoryCode;
            this.label = label;
            this.regex = regex;
            this.remarks = remarks;
            this.prepaid = "MOBP".equals(categoryCode);
        }
    }

    /** A biller registered by a customer. */
    public static class Registration {
        public String id;
        public String userId;
        public Biller biller;
        public String shortName;
        /** The values the customer is known by at the biller, in the order of its fields. */
        public List<String> values = new ArrayList<>();
    }

    /** A bill a biller raised on a registration; paid once. */
    public static class Bill {
        public String id;
        public String number;
        public Registration registration;
        public BigDecimal amount;
        public LocalDate dueDate;
        public String period;
        public String fetchRef;
        public boolean paid;
        public String paymentRef;
        public LocalDateTime paidAt;
        public String debitAccount;
    }

    /** A complaint on a bill payment; it is assigned to the biller until resolved. */
    public static class Complaint {
        public String id, userId, type, description, disposition;
        public Bill bill;
        public LocalDate date;
        public String status = "ASSIGNED";
    }

    /** Telecom circles, the second digit of a number picks one (the numbering series). */
    static final String[][] CIRCLES = {{"KA", "Karnataka"}, {"MH", "Maharashtra"}, {"DL", "Delhi"}, {"TN", "Tamil Nadu"},
            {"KL", "Kerala"}, {"WB", "West Bengal"}, {"GJ", "Gujarat"}, {"UP", "Uttar Pradesh"}, {"RJ", "Rajasthan"}, {"PB", "Punjab"}};
    /** Plans every operator offers: category, amount, validity, description. */
    static final String[][] PLANS = {{"Unlimited", "239", "28 Days", "1.5 GB/day, unlimited calls, 100 SMS/day"},
            {"Unlimited", "479", "56 Days", "1.5 GB/day, unlimited calls, 100 SMS/day"},
            {"Data", "19", "1 Day", "1 GB data"}, {"Data", "58", "Existing plan", "3 GB data"}};

    static final String[] DISPOSITIONS = {"Transaction Successful, account not updated",
            "Amount deducted, biller account not credited", "Amount deducted multiple times", "Others"};

    /** The bill-pay state of one bank. */
    public static class Book {
        public final List<Biller> catalogue = new ArrayList<>();
        public final List<Registration> registrations = new ArrayList<>();
        public final List<Bill> bills = new ArrayList<>();
        public final List<Complaint> complaints = new ArrayList<>();
        /** Each customer's categories for the bill-pay menu, in the order chosen. */
        public final Map<String, List<String>> menus = new java.util.HashMap<>();

        Book() {
            catalogue.add(new Biller("CPDL00000NAT01", "City Power Distribution", "Electricity", "ELEC",
                    "Consumer Number", "^[0-9]{10}$", "10 digit consumer number printed on your bill"));
            catalogue.add(new Biller("MWSB00000NAT02", "Metro Water Supply Board", "Water", "WATR",
                    "Connection Number", "^[A-Z0-9]{6,12}$", "6 to 12 letters and digits"));
            catalogue.add(new Biller("UGPL00000NAT03", "Urban Gas Pipelines", "Gas", "GASS",
                    "Customer ID", "^[0-9]{8}$", "8 digit customer id"));
            catalogue.add(new Biller("SKYB00000NAT04", "Skyline Broadband", "Broadband Postpaid", "BRDB",
                    "Account Number", "^[0-9]{6,10}$", "6 to 10 digit account number"));
            catalogue.add(new Biller("ACLI00000NAT05", "Acme Life Insurance", "Insurance", "INSU",
                    "Policy Number", "^[0-9]{9}$", "9 digit policy number"));
            catalogue.add(new Biller("ACMT00000NAT06", "Acme Telecom Prepaid", "Mobile Prepaid", "MOBP",
                    "Mobile Number", "^[6-9][0-9]{9}$", "10 digit mobile number"));
            catalogue.add(new Biller("SKYM00000NAT07", "Skyline Mobile Prepaid", "Mobile Prepaid", "MOBP",
                    "Mobile Number", "^[6-9][0-9]{9}$", "10 digit mobile number"));
            catalogue.add(new Biller("BESCOM000KAR01", "Bangalore Electricity Supply Company", "Electricity", "ELEC",
                    "Account ID", "^[0-9]{10}$", "10 digit account id"));
            catalogue.add(new Biller("AIRT00000NAT87", "Airtel Postpaid", "Mobile Postpaid", "MOPO",
                    "Mobile Number", "^[6-9][0-9]{9}$", "10 digit mobile number"));
            catalogue.add(new Biller("BWSSB0000KAR01", "Bangalore Water Supply and Sewerage Board", "Water", "WATR",
                    "RR Number", "^[A-Z0-9]{6,12}$", "6 to 12 letters and digits"));
            catalogue.add(new Biller("KSEB00000KER01", "Kerala State Electricity Board", "Electricity", "ELEC",
                    "Consumer Number", "^[0-9]{10,13}$", "10 to 13 digit consumer number"));
            catalogue.add(new Biller("NSTR00000NAT08", "Northstar DTH", "DTH", "DTHS",
                    "Subscriber ID", "^[0-9]{10}$", "10 digit subscriber id"));
            catalogue.add(new Biller("CITY00000NAT09", "City Cable Network", "Cable TV", "CATV",
                    "Customer Number", "^[0-9]{8}$", "8 digit customer number"));
        }

        public Biller biller(String code) {
            for (Biller b : catalogue) {
                if (b.code.equalsIgnoreCase(code.trim())) {
                    return b;
                }
            }
            return null;
        }

        public List<Registration> registrationsOf(String userId) {
            List<Registration> list = new ArrayList<>();
            for (Registration reg : registrations) {
                if (reg.userId.equalsIgnoreCase(userId)) {
                    list.add(reg);
                }
            }
            return list;
        }

        public Registration registration(String userId, String id) {
            for (Registration reg : registrationsOf(userId)) {
                if (reg.id.equals(id.trim())) {
                    return reg;
                }
            }
            return null;
        }

        /** The unpaid bill of a registration, or null. */
        public Bill due(Registration reg) {
            for (Bill b : bills) {
                if (b.registration == reg && !b.paid) {
                    return b;
                }
            }
            return null;
        }

        public Bill bill(String userId, String id) {
            for (Bill b : bills) {
                if (b.id.equals(id) && b.registration.userId.equalsIgnoreCase(userId)) {
                    return b;
                }
            }
            return null;
        }
    }

    /** The bill-pay state of a bank. */
    public static Book book(Bank bank) {
        synchronized (BOOKS) {
            return BOOKS.computeIfAbsent(bank, b -> new Book());
        }
    }

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("billdeskMainServicesCust", this::mainServices);
        registry.method("billdesk1stlevelServices", this::firstLevelServices);
        registry.method("billdeskindservicedetails", this::serviceDetails);
        registry.method("billdeskAddServices", this::addService);
        registry.method("billdeskViewServices", this::viewServices);
        registry.method("billdeskModifyServices", this::modifyService);
        registry.method("billdeskDeleteServices", this::deleteService);
        registry.method("bpInstaPayFetchNew", this::fetchBill);
        registry.method("billdeskInstaPay", this::instaPay);
        registry.serviceCode(PAY_CODE, new BillPayment());
        registry.method("getOperatorSeries", this::operatorSeries);
        registry.method("getOperCircle", this::operatorsAndCircles);
        registry.method("billdeskBrowsPlanNew", this::browsePlans);
        registry.method("GetPaymentStatus", this::paymentStatus);
        registry.method("getDueBillsBillerAlert", this::dueBillerAlert);
        registry.method("GetReason", this::reasons);
        registry.method("RaiseComplaint", this::raiseComplaint);
        registry.method("BilldeskRetrieveComplaint", this::retrieveComplaints);
        registry.method("ReopenComplaint", this::reopenComplaint);
    }

    // ---------------------------------------------------------------- catalogue

    JSONObject mainServices(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Book book = book(r.bank);
        JSONArray list = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (Biller b : book.catalogue) {
            if (!seen.contains(b.category)) {
                seen.add(b.category);
                list.add(category(b));
            }
        }
        if ("1".equals(r.str("SET_CATEGORY"))) {
            List<String> chosen = new ArrayList<>();
            for (String name : r.str("SET_CATEGORY_LIST").split("\\|")) {
                String known = seen.stream().filter(name.trim()::equalsIgnoreCase).findFirst().orElse(null);
                if (known == null) {
                    throw new BankException("Unknown category " + name);
                }
                chosen.add(known);
            }
            book.menus.put(c.userId, chosen);
        }
        JSONArray own = new JSONArray();
        for (String name : book.menus.getOrDefault(c.userId, List.of())) {
            book.catalogue.stream().filter(b -> b.category.equals(name)).findFirst().ifPresent(b -> own.add(category(b)));
        }
        JSONObject reply = new JSONObject();
        reply.put("CATLIST", list);
        reply.put("CUSTCATLIST", own);
        return reply;
    }

    private static JSONObject category(Biller b) {
        JSONObject item = new JSONObject();
        item.put("CAT_NAME", b.category);
        item.put("CAT_CODE", b.categoryCode);
        return item;
    }

    JSONObject firstLevelServices(Request r) throws BankException {
        r.customer();
        String category = r.str("CATCODE");
        JSONArray list = new JSONArray();
        for (Biller b : book(r.bank).catalogue) {
            if (category.isEmpty() || b.category.equalsIgnoreCase(category) || b.categoryCode.equalsIgnoreCase(category)) {
                list.add(header(b));
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No billers found for " + category);
        }
        JSONObject reply = new JSONObject();
        reply.put("SERVLIST", list);
        return reply;
    }

    private static JSONObject header(Biller b) {
        JSONObject item = new JSONObject();
        item.put("BILLS_SERVICE_NAME", b.name);
        item.put("BILLS_SERVICE_CODE", b.code);
        item.put("BILLS_CATEGORY_NAME", b.category);
        item.put("BILLS_CATEGORY_CODE", b.categoryCode);
        item.put("BILLS_NICK_NAME", b.name);
        item.put("BILLS_PAY_ADDRESS1", "");
        item.put("BILLS_FETCH_N_PAY", b.fetchNPay);
        item.put("BILLS_PAY_MIN_AMOUNT", b.minAmount);
        item.put("BILLS_PAY_MAX_AMOUNT", b.maxAmount);
        item.put("BILLS_TYPE", "1");
        item.put("BILLS_STATE", "");
        if (b.prepaid) {
            item.put("BILLS_BROWSE_PLAN", "Plan");
            item.put("BILLS_PLAN_MANT", "Y");
            item.put("BILLS_ACC_AMT_FRONT", "Y");
        }
        return item;
    }

    JSONObject serviceDetails(Request r) throws BankException {
        r.customer();
        Biller b = biller(r, "SERVCODE");
        JSONArray headers = new JSONArray();
        headers.add(header(b));
        JSONObject field = new JSONObject();
        field.put("BILLS_INPUT_TYPE", "1");
        field.put("BILLS_VALID_REGEX", b.regex);
        field.put("BILLS_DISPLAY_LABEL", b.label);
        field.put("BILLS_FIELD_NAME", "FIELD1");
        field.put("BILLS_REMARKS", b.remarks);
        JSONArray fields = new JSONArray();
        fields.add(field);
        JSONObject reply = new JSONObject();
        reply.put("SERVICEHEADER", headers);
        reply.put("SERVICEREG", fields);
        reply.put("SERVICEPAYMENT", fields);
        return reply;
    }

    private Biller biller(Request r, String key) throws BankException {
        Biller b = book(r.bank).biller(r.require(key, "the biller"));
        if (b == null) {
            throw new BankException("Invalid biller");
        }
        return b;
    }

    // ---------------------------------------------------------------- registered billers

    JSONObject addService(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Book book = book(r.bank);
        Biller b = biller(r, "BILLID");
        String shortName = r.require("SHORTNAME", "a short name");
        List<String> values = new ArrayList<>();
        int count = (int) r.amountOrZero("INPUTCOUNT").longValue();
        for (int i = 1; i <= count; i++) {
            values.add(r.str("FIELD" + i));
        }
        if (values.isEmpty() || !Pattern.compile(b.regex).matcher(values.get(0)).matches()) {
            throw new BankException("Please enter a valid " + b.label);
        }
        for (Registration reg : book.registrationsOf(c.userId)) {
            if (reg.biller == b && reg.values.get(0).equals(values.get(0))) {
                throw new BankException("This biller is already registered with " + b.label + " " + values.get(0));
            }
            if (reg.shortName.equalsIgnoreCase(shortName)) {
                throw new BankException("Short name " + shortName + " is already in use");
            }
        }
        Registration reg = register(r.bank, c.userId, b, shortName, values).registration;
        JSONObject reply = new JSONObject();
        reply.put("MESSAGE", b.name + " has been registered as " + shortName + " (Biller Account Id " + reg.id + ").");
        reply.put("BILLER_ACCOUNT_ID", reg.id);
        return reply;
    }

    /** Registers a biller of a customer; the biller raises its bill on it, which is returned. */
    public static Bill register(Bank bank, String userId, Biller b, String shortName, List<String> values) {
        Registration reg = new Registration();
        reg.id = "BA" + bank.nextId();
        reg.userId = userId;
        reg.biller = b;
        reg.shortName = shortName;
        reg.values = new ArrayList<>(values);
        book(bank).registrations.add(reg);
        return raiseBill(bank, reg);
    }

    /** The seeded customers' billers, with their current bills. */
    static void seed(Bank bank) {
        seed(bank, "ANITA01", "BESCOM000KAR01", "BESCOM", "7012345678", "1840.00", LocalDate.now().plusDays(6));
        seed(bank, "ANITA01", "AIRT00000NAT87", "Airtel Postpaid", "9800000001", "599.00", LocalDate.now().plusDays(2));
        Bill water = seed(bank, "ANITA01", "BWSSB0000KAR01", "BWSSB", "W4455667", "420.00", LocalDate.now().minusDays(15));
        seed(bank, "RAVI02", "KSEB00000KER01", "KSEB", "1155002233", "760.00", LocalDate.now().minusDays(3));
        // Nothing due at BWSSB: she paid its last bill from her savings twenty days ago.
        water.paid = true;
        water.paidAt = LocalDateTime.now().minusDays(20);
        water.paymentRef = bank.nextRef();
        water.debitAccount = "100100000001";
        bank.post(bank.account(water.debitAccount), "D", water.amount, "BILLPAY " + water.registration.biller.name + " " + water.number,
                PAY_CODE_POSTED, "BBPS-" + water.registration.biller.code, water.paymentRef, water.paidAt);
    }

    private static Bill seed(Bank bank, String userId, String code, String shortName, String value, String amount, LocalDate dueDate) {
        Bill bill = register(bank, userId, book(bank).biller(code), shortName, List.of(value));
        bill.amount = Bank.money(new BigDecimal(amount));
        bill.dueDate = dueDate;
        return bill;
    }

    /** The biller's bill on a new registration: an amount that follows from the customer's number there. */
    static Bill raiseBill(Bank bank, Registration reg) {
        Bill bill = new Bill();
        bill.id = "BL" + bank.nextId();
        bill.number = "B" + bank.nextId();
        bill.registration = reg;
        long digits = Math.abs(reg.values.get(0).hashCode()) % 3000;
        bill.amount = Bank.money(new BigDecimal(250 + digits));
        bill.dueDate = LocalDate.now().plusDays(10);
        bill.period = LocalDate.now().minusMonths(1).getMonth().toString();
        book(bank).bills.add(bill);
        return bill;
    }

    JSONObject viewServices(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Book book = book(r.bank);
        JSONArray list = new JSONArray();
        for (Registration reg : book.registrationsOf(c.userId)) {
            JSONObject item = header(reg.biller);
            item.put("BILLER_ACCOUNT_ID", reg.id);
            item.put("BILLER_SHORT_NAME", reg.shortName);
            item.put("BILLS_DISPLAY_LABEL", reg.biller.label);
            item.put("BILLS_AUTHENTICATORS_DETAILS", String.join("!", reg.values));
            item.put("BILLS_PARTIAL_PAY", "N");
            item.put("BILLS_ACC_AMT_FRONT", "N");
            item.put("BILLER_STATUS", "ACTIVE");
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("REGLIST", list);
        return reply;
    }

    private Registration registration(Request r, String key) throws BankException {
        Registration reg = book(r.bank).registration(r.customer().userId, r.require(key, "the biller account"));
        if (reg == null) {
            throw new BankException("Biller not registered");
        }
        return reg;
    }

    JSONObject modifyService(Request r) throws BankException {
        Registration reg = registration(r, "BILLER_ACCOUNT_ID");
        String shortName = r.require("SHORT_NAME", "a short name");
        for (Registration other : book(r.bank).registrationsOf(reg.userId)) {
            if (other != reg && other.shortName.equalsIgnoreCase(shortName)) {
                throw new BankException("Short name " + shortName + " is already in use");
            }
        }
        reg.shortName = shortName;
        JSONObject reply = new JSONObject();
        reply.put("MESSAGE", "The short name of " + reg.biller.name + " is now " + shortName + ".");
        return reply;
    }

    JSONObject deleteService(Request r) throws BankException {
        Registration reg = registration(r, "BILLER_ACCOUNT_ID");
        Book book = book(r.bank);
        book.registrations.remove(reg);
        book.bills.removeIf(b -> b.registration == reg && !b.paid);
        JSONObject reply = new JSONObject();
        reply.put("MESSAGE", reg.biller.name + " (" + reg.shortName + ") has been deleted from your billers.");
        return reply;
    }

    // ---------------------------------------------------------------- fetch and pay

    JSONObject fetchBill(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Book book = book(r.bank);
        Registration reg = r.has("BILLACCOUNT_ID") ? book.registration(c.userId, r.str("BILLACCOUNT_ID")) : null;
        if (reg == null && biller(r, "BILLID").prepaid) {
            Bill recharge = rechargeBill(r, c, biller(r, "BILLID"));
            return dueReply(r, c, recharge);
        }
        if (reg == null) {
            Biller b = biller(r, "BILLID");
            List<String> values = Arrays.asList(r.str("AUTH_DTLS").split("~"));
            for (Registration each : book.registrationsOf(c.userId)) {
                if (each.biller == b && each.values.equals(values)) {
                    reg = each;
                }
            }
        }
        if (reg == null) {
            throw new BankException("Biller not registered");
        }
        Bill bill = book.due(reg);
        if (bill == null) {
            throw new BankException("No bill is due for " + reg.biller.name + " (" + reg.shortName + ").");
        }
        return dueReply(r, c, bill);
    }

    /** A prepaid recharge as a bill of the number, for a plan of its operator and circle. */
    Bill rechargeBill(Request r, Bank.Customer c, Biller operator) throws BankException {
        String number = r.str("AUTH_DTLS");
        if (!Pattern.compile(operator.regex).matcher(number).matches()) {
            throw new BankException("Please enter a valid mobile number");
        }
        String[] plan = plan(operator, r.str("ADD_VALUE"));
        if (plan == null) {
            throw new BankException("Please select a plan");
        }
        if (r.amountOrZero("BILL_AMOUNT").compareTo(new BigDecimal(plan[1])) != 0) {
            throw new BankException("The amount of plan " + r.str("ADD_VALUE") + " is INR " + plan[1]);
        }
        Registration reg = new Registration();
        reg.id = "";
        reg.userId = c.userId;
        reg.biller = operator;
        reg.shortName = number;
        reg.values = List.of(number);
        Bill bill = new Bill();
        bill.id = "RC" + r.bank.nextId();
        bill.number = r.str("ADD_VALUE");
        bill.registration = reg;
        bill.amount = Bank.money(new BigDecimal(plan[1]));
        bill.dueDate = LocalDate.now();
        bill.period = plan[2];
        book(r.bank).bills.add(bill);
        return bill;
    }

    /** The plan of an operator by its id (operator code, '-', amount), or null. */
    static String[] plan(Biller operator, String id) {
        for (String[] p : PLANS) {
            if ((operator.code.substring(0, 4) + "-" + p[1]).equals(id)) {
                return p;
            }
        }
        return null;
    }

    private JSONObject dueReply(Request r, Bank.Customer c, Bill bill) {
        Registration reg = bill.registration;
        bill.fetchRef = r.bank.nextRef();
        JSONObject due = new JSONObject();
        due.put("BILLS_BBPS", "Y");
        due.put("BILL_PERIOD", bill.period);
        due.put("BILLS_NUMBER", bill.number);
        due.put("BILLS_DUE_DATE", bill.dueDate.format(DUE));
        due.put("CUST_NAME", c.name);
        due.put("REFERENCE_ID", bill.fetchRef);
        due.put("BILLS_AMOUNT", Bank.format(bill.amount));
        due.put("PARTIALPAY", "N");
        due.put("CUST_CONV_FEE", "0");
        due.put("BILLS_DISPLAY_LABEL", reg.biller.label);
        due.put("BILLER_ID", reg.biller.code);
        due.put("BILLS_AUTHENTICATORS_DETAILS", String.join("!", reg.values));
        due.put("BILLS_AUTH_DTLS_PAY", String.join("!", reg.values));
        due.put("BILLS_SERVICE_NAME", reg.biller.name);
        due.put("BILL_ID", bill.id);
        due.put("NET_BILL_AMOUNT", Bank.format(bill.amount));
        due.put("COU_CONV_FEE", "0");
        due.put("TOTAL_DEBIT_AMOUNT", Bank.format(bill.amount));
        JSONArray list = new JSONArray();
        list.add(due);
        JSONObject reply = new JSONObject();
        reply.put("RefNo", bill.fetchRef);
        reply.put("DUELIST", list);
        return reply;
    }

    /** The payment runs in validateService's steps, under its own code. */
    JSONObject instaPay(Request r) throws BankException {
        r.fields.put("SERVICE_CODE", PAY_CODE);
        JSONObject reply = registry.method("validateService").handle(r);
        reply.remove("SERVICE_CODE");
        return reply;
    }

    /** Pays a fetched bill in full from an account of the customer; the money leaves the bank for the biller. */
    static class BillPayment implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"DEBIT_ACC_NUM", "BILL_ID", "BILLS_PAYMENTAMOUNT"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return r.amountOrZero("BILLS_PAYMENTAMOUNT");
        }

        private Bill bill(Request r) throws BankException {
            Bill bill = book(r.bank).bill(r.customer().userId, r.require("BILL_ID", "the bill"));
            if (bill == null) {
                throw new BankException("Please fetch the bill again");
            }
            if (bill.paid) {
                throw new BankException("This bill has already been paid (Reference No " + bill.paymentRef + ")");
            }
            return bill;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("DEBIT_ACC_NUM");
            Bill bill = bill(r);
            BigDecimal amount = r.amount("BILLS_PAYMENTAMOUNT");
            if (amount.compareTo(bill.amount) != 0) {
                throw new BankException("Partial Payment not Allowed. Bill amount is INR " + Bank.format(bill.amount));
            }
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("BILLS_SERVICE_NAME", bill.registration.biller.name);
            reply.put("BILLS_NUMBER", bill.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bill bill = bill(r);
            Bank.Account from = r.ownAccount("DEBIT_ACC_NUM");
            Biller b = bill.registration.biller;
            Bank.Transfer t = r.bank.transfer(from, "BBPS-" + b.code, bill.amount,
                    "BILLPAY " + b.name + " " + bill.number, PAY_CODE_POSTED);
            bill.paid = true;
            bill.paymentRef = t.refNo;
            bill.paidAt = t.date;
            bill.debitAccount = from.number;
            JSONObject reply = new JSONObject();
            reply.put("RefNo", t.refNo);
            reply.put("TranDate", t.date.format(Bank.TRAN_DATE));
            reply.put("MESSAGE", "Biller@@@" + b.label + "@@@Bill Number@@@Amount@@@Transaction Date"
                    + "~" + b.name + "@@@" + bill.registration.values.get(0) + "@@@" + bill.number + "@@@"
                    + Bank.format(bill.amount) + "@@@" + t.date.format(Bank.TRAN_DATE));
            reply.put("successMessage", "Bill payment successful");
            reply.put("errorMessage", null); // the payment screen reads any errorMessage as a failure
            return reply;
        }
    }

    // ---------------------------------------------------------------- prepaid operators and plans

    JSONObject operatorSeries(Request r) throws BankException {
        r.customer();
        String number = r.str("INPUT_MOBILE");
        if (!number.matches("[6-9][0-9]{9}")) {
            throw new BankException("Please enter a valid mobile number");
        }
        List<Biller> operators = new ArrayList<>();
        for (Biller b : book(r.bank).catalogue) {
            if (b.prepaid) {
                operators.add(b);
            }
        }
        Biller operator = operators.get((number.charAt(0) - '0') % operators.size());
        String[] circle = CIRCLES[number.charAt(1) - '0'];
        JSONObject reply = new JSONObject();
        reply.put("BILLERID", operator.code);
        reply.put("CIRCLEID", circle[0]);
        reply.put("CIRCLENAME", circle[1]);
        return reply;
    }

    JSONObject operatorsAndCircles(Request r) throws BankException {
        r.customer();
        JSONArray operators = new JSONArray();
        for (Biller b : book(r.bank).catalogue) {
            if (b.prepaid) {
                JSONObject item = new JSONObject();
                item.put("OPER_NAME", b.name);
                item.put("OPER_CODE", b.code);
                operators.add(item);
            }
        }
        JSONArray circles = new JSONArray();
        for (String[] c : CIRCLES) {
            JSONObject item = new JSONObject();
            item.put("CIRCLE_NAME", c[1]);
            item.put("CIRCLE_CODE", c[0]);
            circles.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("OPERLIST", operators);
        reply.put("CIRCLELIST", circles);
        return reply;
    }

    JSONObject browsePlans(Request r) throws BankException {
        r.customer();
        Biller operator = biller(r, "OPER_CODE");
        if (!operator.prepaid) {
            throw new BankException("Plans are not available for " + operator.name);
        }
        r.require("CIRCLE_CODE", "the circle");
        JSONArray list = new JSONArray();
        for (String[] p : PLANS) {
            JSONObject item = new JSONObject();
            item.put("plan_category_name", p[0]);
            item.put("plan_amount", p[1]);
            item.put("plan_id", operator.code.substring(0, 4) + "-" + p[1]);
            item.put("plan_validity", p[2]);
            item.put("plan_description", p[3]);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("CATEGORY", list);
        return reply;
    }

    JSONObject dueBillerAlert(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String id = r.require("BILLER_ID", "the biller");
        for (Registration reg : book(r.bank).registrationsOf(c.userId)) {
            if (reg.biller.code.equalsIgnoreCase(id)) {
                return new JSONObject(); // the bank's billers all take payments: no alert
            }
        }
        throw new BankException("Invalid biller");
    }

    JSONObject paymentStatus(Request r) throws BankException {
        String id = r.require("PAYMENT_ID", "the payment");
        for (Bank.Txn t : TransferPart.transfersOf(r.bank, r.customer())) {
            if (PAY_CODE_POSTED.equals(t.serviceCode) && String.valueOf(t.id).equals(id)) {
                String status = "PENDING";
                for (Bill bill : book(r.bank).bills) {
                    if (bill.paid && t.refNo.equals(bill.paymentRef)) {
                        status = "PAID";
                    }
                }
                JSONObject item = new JSONObject();
                item.put("PAYMENT_ID", id);
                item.put("biller_status", status);
                JSONArray list = new JSONArray();
                list.add(item);
                JSONObject reply = new JSONObject();
                reply.put("DUELIST", list);
                return reply;
            }
        }
        throw new BankException("No bill payment found");
    }

    // ---------------------------------------------------------------- complaints

    JSONObject reasons(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (String d : DISPOSITIONS) {
            JSONObject item = new JSONObject();
            item.put("RSNNO", d);
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("DISPOSITION", list);
        return reply;
    }

    JSONObject raiseComplaint(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Book book = book(r.bank);
        String ref = r.require("BBPS_REF_NO", "the BBPS reference number");
        Bill bill = null;
        for (Bill b : book.bills) {
            if (b.paid && ref.equals(b.paymentRef) && b.registration.userId.equals(c.userId)) {
                bill = b;
            }
        }
        if (bill == null) {
            throw new BankException("No bill payment found with reference " + ref);
        }
        String disposition = r.require("DISPOSITION", "the disposition");
        if (!Arrays.asList(DISPOSITIONS).contains(disposition)) {
            throw new BankException("Please select a disposition");
        }
        for (Complaint open : book.complaints) {
            if (open.bill == bill && !"RESOLVED".equals(open.status)) {
                throw new BankException("Complaint " + open.id + " is already open for this payment");
            }
        }
        Complaint x = new Complaint();
        x.id = "CC" + r.bank.nextRef().substring(4);
        x.userId = c.userId;
        x.bill = bill;
        x.type = r.str("COMPLAINT_TYPE");
        x.description = r.require("COMPLAINT_DESC", "remarks");
        x.disposition = disposition;
        x.date = LocalDate.now();
        book.complaints.add(x);
        JSONObject reply = new JSONObject();
        reply.put("complaintid", x.id);
        return reply;
    }

    JSONObject retrieveComplaints(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String id = r.str("COMPLAINT_ID");
        JSONArray list = new JSONArray();
        for (Complaint x : book(r.bank).complaints) {
            if (x.userId.equals(c.userId) && (id.isEmpty() || x.id.equalsIgnoreCase(id))) {
                JSONObject item = new JSONObject();
                item.put("complaintid", x.id);
                item.put("complaint_type", x.type);
                item.put("complaint_desc", x.description);
                item.put("complaint_date", x.date.format(DUE));
                item.put("assigned", x.status + " - " + x.bill.registration.biller.name);
                item.put("disposition", x.disposition);
                item.put("bbps_ref_no", x.bill.paymentRef);
                item.put("reopen", "RESOLVED".equals(x.status) ? "Y" : "N");
                list.add(item);
            }
        }
        if (!id.isEmpty() && list.isEmpty()) {
            throw new BankException("No complaint found with id " + id);
        }
        JSONObject reply = new JSONObject();
        reply.put("DUELIST", list);
        return reply;
    }

    JSONObject reopenComplaint(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String id = r.require("COMPLAINT_ID", "the complaint id");
        for (Complaint x : book(r.bank).complaints) {
            if (x.userId.equals(c.userId) && x.id.equalsIgnoreCase(id)) {
                if (!"RESOLVED".equals(x.status)) {
                    throw new BankException("Complaint " + x.id + " is not resolved yet");
                }
                x.description = r.require("COMPLAINT_DESC", "remarks");
                if (Arrays.asList(DISPOSITIONS).contains(r.str("DISPOSITION"))) {
                    x.disposition = r.str("DISPOSITION");
                }
                x.status = "REOPENED";
                JSONObject reply = new JSONObject();
                reply.put("complaintid", x.id);
                return reply;
            }
        }
        throw new BankException("No complaint found with id " + id);
    }
}
