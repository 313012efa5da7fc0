/*
 * Stand-in for the bank's server (the real one can't be had): demat accounts opened online with the
 * depository (NSDL) on the customer's bank KYC, and their holdings. Keeps the opening orders and the
 * demat accounts per bank. Serves:
 *   checkUserKYCcomplied  ACCOUNT_NUMBER (a resident savings / current account), PAN (the customer's,
 *                         as chkDematAccEligibility gave it): refused while the KYC is due or when
 *                         the customer holds a demat account -> panFlag Y.
 *   dematAccOrderRequest  ACCOUNT_NUMBER, PAN, _refNum (the eligibility reference of the session),
 *                         PANFLAG, REF_NUM, TERMS (the consent), after the KYC check of that account:
 *                         the order is kept and the demat account (DP ID IN300001, client id)
 *                         recorded for the customer, linked to the account -> refNum (the order),
 *                         aesKey (the key of the depository's page), successMessage.
 * The customer's demat accounts join the session's account list (LoginPart) as scheme type DEMAT.
 *   getDematHoldDetails   DEMAT_ACNUM (the customer's demat account) -> ACCOUNT_NUMBER, HOLDINGS
 *                         (ISIN_NAME, ISIN_NUMBER, QUANTITY, AMOUNT: quantity times price).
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

public class DematPart implements Part {

    private static final Map<Bank, Map<String, Demat>> DEMATS = new WeakHashMap<>();
    private static final String KYC_CHECKED = "demat.kycAccount";
    static final String DP_ID = "IN300001";

    /** A demat account and the order that opened it. */
    public static class Demat {
        public String number, userId, account, pan, orderRef, aesKey, terms;
        public LocalDateTime date;
        /** Securities held: ISIN to {name, quantity, price}. */
        public final Map<String, String[]> holdings = new LinkedHashMap<>();
    }

    /** Demat accounts of one bank, keyed by their number. */
    public static Map<String, Demat> demats(Bank bank) {
        synchronized (DEMATS) {
            return DEMATS.computeIfAbsent(bank, b -> new LinkedHashMap<>());
        }
    }

    /** The customer's demat accounts. */
    public static List<Demat> dematsOf(Bank bank, String userId) {
        List<Demat> list = new ArrayList<>();
        for (Demat d : demats(bank).values()) {
            if (d.userId.equals(userId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The demat account as the session's account list (FRMAC) carries it, scheme type DEMAT. */
    static JSONObject accountEntry(Demat d, Bank.Customer c) {
        JSONObject acc = new JSONObject();
        acc.put("AC_NO", d.number);
        acc.put("AC_NO_FORMATTED", d.number);
        acc.put("ACNAME", c.name);
        acc.put("CustID", c.userId);
        acc.put("CUST_TYPE", c.custType);
        acc.put("SCHEME_CODE", "NSDL");
        acc.put("SCHEME_DESC", "Demat Account");
        acc.put("SCHEME_TYPE", "DEMAT");
        return acc;
    }

    @Override
    public void register(Registry registry) {
        registry.method("checkUserKYCcomplied", this::checkUserKycComplied);
        registry.method("dematAccOrderRequest", this::dematAccOrderRequest);
        registry.method("getDematHoldDetails", this::getDematHoldDetails);
    }

    /** The resident account of the request, whose holder's PAN was sent and who holds no demat account. */
    static Bank.Account linkedAccount(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String number = r.require("ACCOUNT_NUMBER", "Account Number");
        Bank.Account a = null;
        for (Bank.Account resident : HomePart.residentAccounts(r)) {
            if (resident.number.equals(number)) {
                a = resident;
            }
        }
        if (a == null) {
            throw new BankException("Online Demat Account opening is available for resident savings and current accounts");
        }
        HomePart.requirePan(c, "demat account opening");
        if (!c.pan.equalsIgnoreCase(r.str("PAN"))) {
            throw new BankException("PAN does not match the KYC of your account");
        }
        List<Demat> held = dematsOf(r.bank, c.userId);
        if (!held.isEmpty()) {
            throw new BankException("You already hold demat account " + held.get(0).number);
        }
        return a;
    }

    JSONObject checkUserKycComplied(Request r) throws BankException {
        Bank.Account a = linkedAccount(r);
        if (r.customer().kycDue) {
            throw new BankException("Your KYC is due for updation. Please update your KYC to open a demat account.");
        }
        r.session.data.put(KYC_CHECKED, a.number);
        JSONObject reply = new JSONObject();
        reply.put("panFlag", "Y");
        return reply;
    }

    JSONObject dematAccOrderRequest(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = linkedAccount(r);
        Object ref = r.session.data.get(HomePart.DEMAT_REF);
        if (ref == null || !ref.equals(r.str("_refNum"))) {
            throw new BankException("Please check your eligibility for a demat account first.");
        }
        if (!a.number.equals(r.session.data.get(KYC_CHECKED)) || !"Y".equals(r.str("PANFLAG"))) {
            throw new BankException("Please verify your KYC first.");
        }
        String terms = r.require("TERMS", "the consent");
        Demat d = new Demat();
        d.number = DP_ID + String.format("%08d", r.bank.nextId());
        d.userId = c.userId;
        d.account = a.number;
        d.pan = c.pan;
        d.orderRef = r.bank.nextRef();
        d.aesKey = Crypto.randomToken();
        d.terms = terms;
        d.date = LocalDateTime.now();
        demats(r.bank).put(d.number, d);
        r.session.data.remove(KYC_CHECKED);
        r.session.data.remove(HomePart.DEMAT_REF);
        r.bank.sendSms(c.mobile, "Your demat account " + d.number + " (NSDL) is opened, linked to account " + a.number
                + ". Order " + d.orderRef, null);
        JSONObject reply = new JSONObject();
        reply.put("refNum", d.orderRef);
        reply.put("aesKey", d.aesKey);
        reply.put("successMessage", "Your demat account " + d.number + " is opened");
        return reply;
    }

    JSONObject getDematHoldDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Demat d = demats(r.bank).get(r.str("DEMAT_ACNUM"));
        if (d == null || !d.userId.equals(c.userId)) {
            throw new BankException("Invalid demat account");
        }
        JSONArray holdings = new JSONArray();
        for (Map.Entry<String, String[]> h : d.holdings.entrySet()) {
            JSONObject holding = new JSONObject();
            holding.put("ISIN_NUMBER", h.getKey());
            holding.put("ISIN_NAME", h.getValue()[0]);
            holding.put("QUANTITY", h.getValue()[1]);
            holding.put("AMOUNT", Bank.format(new BigDecimal(h.getValue()[1]).multiply(new BigDecimal(h.getValue()[2]))));
            holdings.add(holding);
        }
        JSONObject reply = new JSONObject();
        reply.put("ACCOUNT_NUMBER", d.number);
        reply.put("HOLDINGS", holdings);
        return reply;
    }
}
