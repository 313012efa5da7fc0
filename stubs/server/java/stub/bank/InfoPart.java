/*
 * Stand-in for the bank's server (the real one can't be had): the bank's information screens and
 * feedback, from the bank's branches and ATMs, its contact points and its card rates kept here:
 *   registerFeedbacks  SERVICE_CODE, FB_TYPE (FEEDBACK | COMPLAINTS), FB_MSG -> kept in the bank's
 *                      feedback; MSG with its reference.
 *   getMapLocation     REQ_TYPE A (ATMs) | B (branches), LATITUDE, LONGITUDE -> MAPLIST [ {brnCode,
 *                      addr1, addr2, distance (km), latitude, longitude} ], nearest first.
 *   getContactUsDtls   (before login too) -> CUS [ one JSON text: group -> [ {Type P|E|I|S, Value} ] ];
 *                      a logged-in customer also gets the branches of his accounts.
 *   getForexRate       FROM_CCY (code or name), TO_CCY INR -> Rate "TYPE@@@BUY@@@SELL|...&date".
 * The rating survey at a logout (survey: feedBackConfDtls, which the login reply carries): its
 * message, the ratings that ask what could be better (NPS_FEEDBACK_SCORE < rating <= NPS_STORE_RATING)
 * and its choices, whose SL starts with the first rating of their group.
 */
package stub.bank;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InfoPart implements Part {

    /** A branch (ATM false) or an ATM of the bank. */
    public static class Place {
        public String code;
        public boolean atm;
        public String addr1;
        public String addr2;
        public double latitude;
        public double longitude;
        public String phone = "";
        public String email = "";
    }

    /** A card rate of a currency against the rupee: mid rate and the margins of each type. */
    public static class Rate {
        public String code;
        public String name;
        public BigDecimal mid;
    }

    public final List<Place> places = new ArrayList<>();
    public final Map<String, Rate> rates = new LinkedHashMap<>();
    public String careNumber = "1800 425 0001";
    public String careEmail = "care@acmesavings.example";
    public String website = "https://www.acmesavings.example";
    public String smsNumber = "9800012345";
    public LocalDate ratesDate = LocalDate.now();
    public final JSONArray survey = new JSONArray();

    public InfoPart() {
        place("0001", false, "Acme Savings, MG Road", "Bengaluru 560001", 12.9756, 77.6050, "080 2558 0001", "mgroad@acmesavings.example");
        place("0002", false, "Acme Savings, Marine Drive", "Kochi 682031", 9.9816, 76.2755, "0484 236 0002", "kochi@acmesavings.example");
        place("0003", false, "Acme Savings, T Nagar", "Chennai 600017", 13.0418, 80.2341, "044 2434 0003", "tnagar@acmesavings.example");
        place("A0001", true, "ATM, MG Road Metro", "Bengaluru 560001", 12.9755, 77.6068, "", "");
        place("A0002", true, "ATM, Indiranagar 100 Ft Road", "Bengaluru 560038", 12.9719, 77.6412, "", "");
        place("A0003", true, "ATM, Ernakulam South", "Kochi 682016", 9.9674, 76.2891, "", "");
        rate("USD", "US Dollar", "83.20");
        rate("EUR", "Euro", "90.10");
        rate("GBP", "Pound Sterling", "105.40");
        rate("AED", "UAE Dirham", "22.65");
        JSONObject nps = new JSONObject();
        nps.put("RATING_MSG", "How likely are you to recommend mPay to your friends?");
        nps.put("NPS_STORE_RATING", "8");
        nps.put("NPS_FEEDBACK_SCORE", "6");
        nps.put("NPS_FEEDBACK_QUEST", choices("QUEST SL CAPTION", "What went wrong?", "1", "Slow screens", "2", "Failed transactions", "3", "Others"));
        nps.put("LIKE_SUGGESTION_TEXT", choices("LIKE_SUGG_TXT LIKE_SUGG_SL LIKE_SUGG_CAP", "What did you <b>like</b>?", "71", "Quick transfers",
                "72", "Easy bill payments", "73", "Others", "91", "Everything", "92", "Others"));
        nps.put("IMP_SUGGESTION_TEXT", choices("IMP_SUGG_TXT IMP_SUGG_SL IMP_SUGG_CAP", "What could be <b>better</b>?", "71", "Faster login",
                "72", "More payment options", "73", "Others"));
        survey.add(nps);
    }

    /** The survey's choices of a group under its keys (question, SL, caption): the question with each SL and caption. */
    private static JSONArray choices(String keys, String question, String... slCaptions) {
        String[] key = keys.split(" ");
        JSONArray list = new JSONArray();
        for (int i = 0; i < slCaptions.length; i += 2) {
            JSONObject choice = new JSONObject();
            choice.put(key[0], question);
            choice.put(key[1], slCaptions[i]);
            choice.put(key[2], slCaptions[i + 1]);
            list.add(choice);
        }
        return list;
    }

    private void place(String code, boolean atm, String addr1, String addr2, double lat, double lon, String phone, String email) {
        Place p = new Place();
        p.code = code;
        p.atm = atm;
        p.addr1 = addr1;
        p.addr2 = addr2;
        p.latitude = lat;
        p.longitude = lon;
        p.phone = phone;
        p.email = email;
        places.add(p);
    }

    private void rate(String code, String name, String mid) {
        Rate r = new Rate();
        r.code = code;
        r.name = name;
        r.mid = new BigDecimal(mid);
        rates.put(code, r);
    }

    @Override
    public void register(Registry registry) {
        registry.method("registerFeedbacks", this::registerFeedbacks);
        registry.openMethod("getMapLocation", this::getMapLocation);
        registry.openMethod("getContactUsDtls", this::getContactUsDtls);
        registry.openMethod("getForexRate", this::getForexRate);
    }

    JSONObject registerFeedbacks(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String type = r.require("FB_TYPE", "feedback type").toUpperCase();
        if (!"FEEDBACK".equals(type) && !"COMPLAINTS".equals(type)) {
            throw new BankException("Please choose feedback type");
        }
        String ref = "FB" + r.bank.nextId();
        JSONObject kept = new JSONObject();
        kept.put("REF", ref);
        kept.put("USER_ID", c.userId);
        kept.put("SERVICE_CODE", r.str("SERVICE_CODE"));
        kept.put("FB_TYPE", type);
        kept.put("FB_MSG", r.require("FB_MSG", "the description"));
        r.bank.feedback.add(kept);
        JSONObject reply = new JSONObject();
        reply.put("MSG", ("FEEDBACK".equals(type) ? "Thank you for your feedback" : "Your complaint has been registered")
                + ". Reference number " + ref + ".");
        return reply;
    }

    /** Distance in km between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JSONObject getMapLocation(Request r) throws BankException {
        String type = r.require("REQ_TYPE", "the location type").toUpperCase();
        if (!"A".equals(type) && !"B".equals(type)) {
            throw new BankException("Invalid location type");
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(r.require("LATITUDE", "your location"));
            lon = Double.parseDouble(r.require("LONGITUDE", "your location"));
        } catch (NumberFormatException e) {
            throw new BankException("Unable to find your location");
        }
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (p.atm == "A".equals(type)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> distance(lat, lon, p.latitude, p.longitude)));
        JSONArray list = new JSONArray();
        for (Place p : found) {
            JSONObject item = new JSONObject();
            item.put("brnCode", p.code);
            item.put("addr1", p.addr1);
            item.put("addr2", p.addr2);
            item.put("distance", BigDecimal.valueOf(distance(lat, lon, p.latitude, p.longitude)).setScale(2, RoundingMode.HALF_UP).toPlainString());
            item.put("latitude", String.valueOf(p.latitude));
            item.put("longitude", String.valueOf(p.longitude));
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("MAPLIST", list);
        return reply;
    }

    private static JSONObject contact(String type, String value) {
        JSONObject item = new JSONObject();
        item.put("Type", type);
        item.put("Value", value);
        return item;
    }

    JSONObject getContactUsDtls(Request r) {
        JSONObject groups = new JSONObject();
        JSONArray care = new JSONArray();
        care.add(contact("P", careNumber));
        care.add(contact("E", careEmail));
        care.add(contact("I", website));
        care.add(contact("S", smsNumber));
        groups.put("Customer Care", care);
        Bank.Customer c = r.bank.customer(r.session.userId);
        if (c != null) {
            for (Bank.Account a : r.bank.accountsOf(c.userId)) {
                for (Place p : places) {
                    if (!p.atm && p.code.equals(a.solId) && !groups.containsKey("Branch " + p.addr1)) {
                        JSONArray branch = new JSONArray();
                        branch.add(contact("P", p.phone));
                        branch.add(contact("E", p.email));
                        groups.put("Branch " + p.addr1, branch);
                    }
                }
            }
        }
        JSONArray cus = new JSONArray();
        cus.add(groups.toJSONString());
        JSONObject reply = new JSONObject();
        reply.put("CUS", cus);
        return reply;
    }

    JSONObject getForexRate(Request r) throws BankException {
        String from = r.require("FROM_CCY", "the currency");
        Rate rate = null;
        for (Rate each : rates.values()) {
            if (each.code.equalsIgnoreCase(from) || each.name.equalsIgnoreCase(from)) {
                rate = each;
            }
        }
        if (rate == null || !"INR".equalsIgnoreCase(r.str("TO_CCY"))) {
            throw new BankException("Rates are not available for this currency");
        }
        // Card rates: the bank buys below and sells above the mid rate, cash with wider margins.
        String[][] margins = {{"TT", "0.005"}, {"BILLS", "0.0075"}, {"CASH", "0.02"}};
        StringBuilder text = new StringBuilder();
        for (String[] m : margins) {
            BigDecimal margin = rate.mid.multiply(new BigDecimal(m[1]));
            if (text.length() > 0) {
                text.append('|');
            }
            text.append(m[0]).append("@@@").append(Bank.format(rate.mid.subtract(margin)))
                    .append("@@@").append(Bank.format(rate.mid.add(margin)));
        }
        text.append('&').append(ratesDate.format(AccountsPart.DATE));
        JSONObject reply = new JSONObject();
        reply.put("Rate", text.toString());
        return reply;
    }
}
