/*
 * Stand-in for the bank's server (the real one can't be had): FASTag recharge. The toll tags the
 * issuer knows (vehicle number, owner, chassis number, tag balance) and the recharges customers
 * made from the app. Serves:
 *   fasTagEnq           VECHILE_NUM -> vrn, orderID, custAccNum, customerName, vin; an unknown
 *                       vehicle is refused.
 *   getRepeatFasTagTxn  the customer's earlier recharges -> txnList (dbAccNum, tranAmt,
 *                       vehicleNum, dataBlock, tranDate).
 *   validateService     SERVICE_CODE FASTAGPAY: ACNT_NUMBER, TRAN_AMOUNT, VEHICLE_NUM (with the
 *                       ORDER_ID of the enquiry): the account is debited, the tag credited;
 *                       RefNo "<reference> ~ <issuer's reference>".
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RechargePart implements Part {

    private static final Map<Bank, Tags> TAGS = new WeakHashMap<>();
    /** Most a tag may hold. */
    static final BigDecimal TAG_LIMIT = new BigDecimal("100000");

    /** A toll tag of a vehicle, kept by the issuer. */
    public static class Tag {
        public String vrn, owner, vin, wallet;
        public BigDecimal balance = BigDecimal.ZERO;
        public String orderId;
    }

    /** A recharge made from the app. */
    public static class Recharge {
        public String userId, account, vehicle, refNo, issuerRef;
        public BigDecimal amount;
        public LocalDateTime date;
    }

    /** The issuer's tags and the recharges of one bank. */
    public static class Tags {
        public final Map<String, Tag> byVehicle = new LinkedHashMap<>();
        public final List<Recharge> recharges = new ArrayList<>();

        Tags() {
            add("KA01AB1234", "Anita Rao", "MA3EWDE1S00123456", "150.00");
            add("MH12CD5678", "Ravi Kumar", "MAT612345KLM98765", "40.00");
            add("DL3CAF0042", "Harbour Logistics", "ME4JF50AAJT000042", "1210.00");
        }

        private void add(String vrn, String owner, String vin, String balance) {
            Tag t = new Tag();
            t.vrn = vrn;
            t.owner = owner;
            t.vin = vin;
            t.wallet = "FT" + vrn.substring(vrn.length() - 4) + "0001";
            t.balance = new BigDecimal(balance);
            byVehicle.put(vrn, t);
        }

        public Tag tag(String vehicle) {
            return byVehicle.get(vehicle.replace(" ", "").toUpperCase());
        }
    }

    /** ANITA01's earlier top-up of her car's tag (its balance has since gone on tolls), which her history repeats. */
    static void seed(Bank bank) {
        Tag t = tags(bank).tag("KA01AB1234");
        Bank.Account from = bank.account("100100000001");
        Recharge x = new Recharge();
        x.userId = from.userId;
        x.account = from.number;
        x.vehicle = t.vrn;
        x.amount = Bank.money(new BigDecimal("500"));
        x.date = LocalDateTime.now().minusDays(10);
        x.refNo = bank.nextRef();
        x.issuerRef = "FTR" + bank.nextId();
        bank.post(from, "D", x.amount, "FASTAG " + t.vrn, "FASTAGPAY", t.wallet, x.refNo, x.date);
        tags(bank).recharges.add(x);
    }

    /** The vehicle whose tag wallet an account number is, or null. */
    static String vehicleOfWallet(Bank bank, String wallet) {
        for (Tag t : tags(bank).byVehicle.values()) {
            if (t.wallet.equals(wallet)) {
                return t.vrn;
            }
        }
        return null;
    }

    public static Tags tags(Bank bank) {
        synchronized (TAGS) {
            return TAGS.computeIfAbsent(bank, b -> new Tags());
        }
    }

    @Override
    public void register(Registry registry) {
        registry.method("fasTagEnq", this::fasTagEnq);
        registry.method("getRepeatFasTagTxn", this::repeatTxn);
        registry.serviceCode("FASTAGPAY", new FasTagRecharge());
    }

    static Tag tag(Request r, String key) throws BankException {
        Tag t = tags(r.bank).tag(r.require(key, "the vehicle number"));
        if (t == null) {
            throw new BankException("No active FASTag found for vehicle " + r.str(key).toUpperCase());
        }
        return t;
    }

    JSONObject fasTagEnq(Request r) throws BankException {
        r.customer();
        Tag t = tag(r, "VECHILE_NUM");
        t.orderId = "ORD" + r.bank.nextId();
        JSONObject reply = new JSONObject();
        reply.put("vrn", t.vrn);
        reply.put("orderID", t.orderId);
        reply.put("custAccNum", t.wallet);
        reply.put("customerName", t.owner);
        reply.put("vin", t.vin);
        return reply;
    }

    JSONObject repeatTxn(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Recharge x : tags(r.bank).recharges) {
            if (x.userId.equals(c.userId)) {
                JSONObject item = new JSONObject();
                item.put("dbAccNum", x.account);
                item.put("tranAmt", Bank.format(x.amount));
                item.put("vehicleNum", x.vehicle);
                item.put("dataBlock", x.vehicle + "~" + Bank.format(x.amount));
                item.put("tranDate", x.date.format(Bank.TRAN_DATE));
                list.add(item);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("txnList", list);
        return reply;
    }

    /** Recharge of a vehicle's tag from an account of the customer, after an enquiry of that vehicle. */
    static class FasTagRecharge implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "VEHICLE_NUM", "ORDER_ID"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Tag t = tag(r, "VEHICLE_NUM");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            if (t.orderId == null || !t.orderId.equals(r.str("ORDER_ID"))) {
                throw new BankException("Please verify the vehicle number again");
            }
            if (t.balance.add(amount).compareTo(TAG_LIMIT) > 0) {
                throw new BankException("The tag can hold at most INR " + Bank.format(TAG_LIMIT)
                        + "; it now holds INR " + Bank.format(t.balance));
            }
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("customerName", t.owner);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            Tag t = tag(r, "VEHICLE_NUM");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            Bank.Transfer transfer = r.bank.transfer(from, t.wallet, amount, "FASTAG " + t.vrn, "FASTAGPAY");
            t.balance = Bank.money(t.balance.add(amount));
            t.orderId = null;
            Recharge x = new Recharge();
            x.userId = from.userId;
            x.account = from.number;
            x.vehicle = t.vrn;
            x.amount = Bank.money(amount);
            x.date = transfer.date;
            x.refNo = transfer.refNo;
            x.issuerRef = "FTR" + r.bank.nextId();
            tags(r.bank).recharges.add(x);
            JSONObject reply = CommonPart.receipt(transfer, "FASTag recharged");
            reply.put("RefNo", transfer.refNo + " ~ " + x.issuerRef);
            return reply;
        }
    }
}
