/*
 * Stand-in for the bank's server (the real one can't be had): what the screens the home hosts route
 * to ask for once logged in:
 *   loadAlters         the customer's in-app alerts: one per transaction on the customer's accounts,
 *                      newest first, less those deleted -> responseData.ALERTLIST [ {MNOTIFY_SL,
 *                      TITLE, MNOTIFY_MSG, TIME, SERVICE_CODE, LINK_URL, IMG_URL, URL} ], InappCount.
 *   deleteAlerts       MNOTIFY_SL of one of those alerts -> deleted for the customer; InappCount.
 *   loadOffers         the bank's offers (its promotions past login) -> responseData.OFFERSLIST
 *                      [ {OFFER_TITLE, OFFER_DESCN, OFFER_IMG_URL, OFFER_LINK_URL,
 *                      OFFER_SERVICE_CODE, KNOW_MORE_LINK, PROMOCODE} ].
 *   getServiceDetails  SERVICE_CODE (+ TRAN_AMOUNT) -> the service's name and charge, refused when
 *                      the customer can't have it (a TDS certificate needs a PAN on record).
 *   getLeadSubType     CODE -> LST [ {SC, SD} ], the sub types of that lead (FOREX: currencies).
 */
package stub.bank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class RoutingPart implements Part {

    /** Alerts (transaction ids) each customer has deleted. */
    private final Map<String, Set<Long>> deletedAlerts = new HashMap<>();
    /** Lead code -> sub type code -> its description. */
    private final Map<String, Map<String, String>> leadSubTypes = new LinkedHashMap<>();
    /** Service code -> its name, and its charge. */
    private final Map<String, String> serviceNames = new LinkedHashMap<>();
    private final Map<String, BigDecimal> serviceCharges = new HashMap<>();

    public RoutingPart() {
        Map<String, String> forex = new LinkedHashMap<>();
        forex.put("USD", "US Dollar");
        forex.put("EUR", "Euro");
        forex.put("GBP", "Pound Sterling");
        forex.put("AED", "UAE Dirham");
        forex.put("SGD", "Singapore Dollar");
        leadSubTypes.put("FOREX", forex);
        serviceNames.put("TDSCERT", "TDS/TCS Certificate");
        serviceCharges.put("TDSCERT", BigDecimal.ZERO);
    }

    @Override
    public void register(Registry registry) {
        registry.method("loadAlters", this::loadAlerts);
        registry.method("deleteAlerts", this::deleteAlerts);
        registry.method("loadOffers", this::loadOffers);
        registry.method("getServiceDetails", this::getServiceDetails);
        registry.method("getLeadSubType", this::getLeadSubType);
    }

    JSONObject loadAlerts(Request r) throws BankException {
        List<Bank.Txn> alerts = alertsOf(r);
        JSONArray list = new JSONArray();
        for (Bank.Txn t : alerts) {
            JSONObject alert = new JSONObject();
            alert.put("MNOTIFY_SL", String.valueOf(t.id));
            alert.put("TITLE", "D".equals(t.type) ? "Debit Alert" : "Credit Alert");
            alert.put("MNOTIFY_MSG", "INR " + Bank.format(t.amount) + ("D".equals(t.type) ? " debited from" : " credited to")
                    + " A/c XX" + t.account.substring(t.account.length() - 4) + " (" + t.narration + "). Ref " + t.refNo
                    + ". Avl Bal INR " + Bank.format(t.balanceAfter));
            alert.put("TIME", Bank.TRAN_DATE.format(t.date));
            alert.put("SERVICE_CODE", "");
            alert.put("LINK_URL", "");
            list.add(alert);
        }
        JSONObject data = new JSONObject();
        data.put("ALERTLIST", list);
        JSONObject reply = new JSONObject();
        reply.put("responseData", data);
        reply.put("InappCount", String.valueOf(alerts.size()));
        return reply;
    }

    JSONObject deleteAlerts(Request r) throws BankException {
        long sl;
        try {
            sl = Long.parseLong(r.require("MNOTIFY_SL", "the notification"));
        } catch (NumberFormatException e) {
            throw new BankException("Invalid notification");
        }
        boolean found = false;
        for (Bank.Txn t : alertsOf(r)) {
            found |= t.id == sl;
        }
        if (!found) {
            throw new BankException("Notification not found");
        }
        deletedAlerts.computeIfAbsent(r.customer().userId, k -> new HashSet<>()).add(sl);
        JSONObject reply = new JSONObject();
        reply.put("InappCount", String.valueOf(alertsOf(r).size()));
        reply.put("successMessage", "Notification deleted");
        return reply;
    }

    /** Transactions on the customer's accounts, newest first, less the deleted ones. */
    private List<Bank.Txn> alertsOf(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Set<Long> deleted = deletedAlerts.getOrDefault(c.userId, new HashSet<>());
        Set<String> own = new HashSet<>();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            own.add(a.number);
        }
        List<Bank.Txn> list = new ArrayList<>();
        for (int i = r.bank.transactions.size() - 1; i >= 0; i--) {
            Bank.Txn t = r.bank.transactions.get(i);
            if (own.contains(t.account) && !deleted.contains(t.id)) {
                list.add(t);
            }
        }
        return list;
    }

    JSONObject loadOffers(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (Bank.Promo p : r.bank.promos) {
            if (p.type.equalsIgnoreCase("PRELOGIN")) {
                continue;
            }
            JSONObject offer = new JSONObject();
            offer.put("OFFER_TITLE", p.title);
            offer.put("OFFER_DESCN", p.title);
            offer.put("OFFER_IMG_URL", r.baseUrl + "img/" + p.name + ".png");
            offer.put("OFFER_LINK_URL", p.link);
            offer.put("OFFER_SERVICE_CODE", p.type.equalsIgnoreCase("HOME") ? "" : p.type);
            offer.put("KNOW_MORE_LINK", p.link);
            offer.put("PROMOCODE", "");
            list.add(offer);
        }
        JSONObject data = new JSONObject();
        data.put("OFFERSLIST", list);
        JSONObject reply = new JSONObject();
        reply.put("responseData", data);
        return reply;
    }

    JSONObject getServiceDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String code = r.require("SERVICE_CODE", "the service").toUpperCase();
        if (!serviceNames.containsKey(code)) {
            throw new BankException("Service not available");
        }
        if (code.equals("TDSCERT") && c.pan.isEmpty()) {
            throw new BankException("PAN is not updated in your account. Kindly contact your branch.");
        }
        JSONObject reply = new JSONObject();
        reply.put("SERVICE_CODE", code);
        reply.put("SERVICE_NAME", serviceNames.get(code));
        reply.put("TRAN_AMOUNT", Bank.format(r.amountOrZero("TRAN_AMOUNT")));
        reply.put("CHARGE", Bank.format(serviceCharges.get(code)));
        return reply;
    }

    JSONObject getLeadSubType(Request r) throws BankException {
        r.customer();
        Map<String, String> types = leadSubTypes.get(r.str("CODE").toUpperCase());
        if (types == null) {
            throw new BankException("No records found");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : types.entrySet()) {
            JSONObject type = new JSONObject();
            type.put("SC", e.getKey());
            type.put("SD", e.getValue());
            list.add(type);
        }
        JSONObject reply = new JSONObject();
        reply.put("LST", list);
        return reply;
    }
}
