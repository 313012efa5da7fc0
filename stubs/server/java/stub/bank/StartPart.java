/*
 * Stand-in for the bank's server (the real one can't be had): the methods of the app's start
 * (OnBoarding after the INITNAT handshake, which BankServer answers itself) and of its end:
 *   getPreLoginImg     the offer images (MBPROMOIMG) the screens show; open.
 *   checkIMEI          whether this device is registered to a customer (AVL 1 with USER_ID,
 *                      USER_NAME, MOBILE_NUMBER, else AVL 0 -> PreLogin / registration), the
 *                      registration SMS number (REGSMS), the splash image serial (DYNA_IMG_SL,
 *                      DYNS_IMG when the app's copy is older), an update prompt (UPD_FLG,
 *                      APP_URL) for app versions below the bank's minimum, the bank's pages
 *                      (URLLIST: SERVICE_CODE, URL), LITE_NRM_FLG "L" for a customer on the lite
 *                      home, else "N"; open.
 *   doLogout           ends the login of the session.
 *   submitFeedbackNPS  keeps the rating sent at logout and ends the login (SERVICE_CODE LOGOUT).
 */
package stub.bank;

import java.time.LocalDateTime;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class StartPart implements Part {

    @Override
    public void register(Registry registry) {
        registry.openMethod("getPreLoginImg", this::getPreLoginImg);
        registry.openMethod("checkIMEI", this::checkImei);
        registry.openMethod("doLogout", this::doLogout);
        registry.openMethod("submitFeedbackNPS", this::submitFeedback);
    }

    /** MBPROMOIMG: [ { TYPE: [ {IMG_SL, IMG_NAME, IMG_URL, IMG_POS, LINK_URL} ... ] ... } ]. */
    JSONObject getPreLoginImg(Request r) {
        JSONObject byType = new JSONObject();
        int serial = 0;
        for (Bank.Promo promo : r.bank.promos) {
            JSONArray list = (JSONArray) byType.get(promo.type);
            if (list == null) {
                list = new JSONArray();
                byType.put(promo.type, list);
            }
            JSONObject img = new JSONObject();
            img.put("IMG_SL", String.valueOf(++serial));
            img.put("IMG_NAME", promo.title);
            img.put("IMG_URL", r.baseUrl + "img/" + promo.name + ".png");
            img.put("IMG_POS", promo.position);
            img.put("LINK_URL", promo.link);
            list.add(img);
        }
        JSONArray promos = new JSONArray();
        promos.add(byType);
        JSONObject reply = new JSONObject();
        reply.put("MBPROMOIMG", promos);
        return reply;
    }

    JSONObject checkImei(Request r) {
        JSONObject reply = new JSONObject();
        reply.put("REGSMS", r.bank.registrationNumber);
        reply.put("URLLIST", urlList());
        reply.put("DYNA_IMG_SL", r.bank.imageSerial);
        if (!r.bank.imageSerial.equals(r.str("DYNA_IMG_SL"))) {
            reply.put("DYNS_IMG", r.baseUrl + "img/splash_" + r.bank.imageSerial + ".png");
        }
        if (r.bank.minVersionCode > 0 && versionCode(r) < r.bank.minVersionCode) {
            reply.put("UPD_FLG", "Y");
            reply.put("APP_URL", "A new version of the app is available. Please update to continue.");
        }
        // The handshake proved the device id (DATANUM); that, not the IMEI field, is looked up.
        Bank.Customer owner = r.bank.deviceOwner(r.session.deviceId);
        reply.put("LITE_NRM_FLG", owner != null && owner.lite ? "L" : "N");
        if (owner != null && "ACTIVE".equals(owner.status)) {
            reply.put("AVL", 1L);
            reply.put("USER_ID", owner.userId);
            reply.put("USER_NAME", owner.name);
            reply.put("MOBILE_NUMBER", owner.mobile);
            JSONArray topics = new JSONArray();
            topics.add("ALL");
            topics.add("CUST_" + owner.userId);
            reply.put("TOPICS", topics);
        } else {
            reply.put("AVL", 0L);
        }
        return reply;
    }

    /** The bank's pages the screens open by SERVICE_CODE (URL). */
    static final String[][] PAGES = {{"FAQ", "faq"}, {"DEPOSIT_RATE", "interest-rates/deposits"},
            {"SERVICE_CRG", "service-charges"}, {"IBANK_REG", "internet-banking/register"}, {"CAR_LOAN", "loans/car-loan"},
            {"INCOME_TAX", "payments/direct-tax"}, {"GST", "payments/gst"}, {"PDD_WATER", "payments/pdd-water"},
            {"APPLY_DC", "cards/apply"}};

    static JSONArray urlList() {
        JSONArray list = new JSONArray();
        for (String[] page : PAGES) {
            JSONObject link = new JSONObject();
            link.put("SERVICE_CODE", page[0]);
            link.put("URL", Bank.WEBSITE + page[1] + ".html");
            list.add(link);
        }
        return list;
    }

    /** The app sends its version code as OS_VERSION (ServerRequestHandler). */
    private static int versionCode(Request r) {
        try {
            return Integer.parseInt(r.str("OS_VERSION"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JSONObject doLogout(Request r) {
        boolean wasIn = r.session.loggedIn();
        r.session.logout();
        JSONObject reply = new JSONObject();
        reply.put("successMessage", wasIn ? "You have been logged out successfully." : "Session closed.");
        return reply;
    }

    JSONObject submitFeedback(Request r) {
        JSONObject entry = new JSONObject();
        entry.put("USER_ID", r.session.userId == null ? "" : r.session.userId);
        entry.put("DEVICE_ID", r.session.deviceId);
        entry.put("TIME", LocalDateTime.now().toString());
        for (String key : new String[]{"RATING_SKIP", "RATING_GIVEN", "RATING_ISSUE_SL", "FEEDBACK",
                "RATING_FEEDBACK", "LIKE_SUGGESTION", "BETTER_SUGGESTION", "SERVICE_CODE"}) {
            entry.put(key, r.str(key));
        }
        r.bank.feedback.add(entry);
        if (r.str("SERVICE_CODE").equalsIgnoreCase("LOGOUT")) {
            r.session.logout();
        }
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "1".equals(r.str("RATING_SKIP")) ? "" : "Thank you for your feedback.");
        return reply;
    }
}
