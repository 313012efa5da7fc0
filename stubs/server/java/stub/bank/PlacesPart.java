/*
 * Stand-in for the bank's server (the real one can't be had): the places the address forms pick
 * from (nominee and guardian of a deposit or PIS account, a gold bond's nominee, a KYC address).
 *   getCountry   -> CNTRYLIST [{CNTRY_CODE, CNTRY_NAME, STATE_CODE_REQD (1: pick a state)}].
 *   getStates    -> STATELIST [{STATE_CODE, STATE_DESCN}] of India.
 *   getCities / getCity  STATE_CODE (the state's code, or its census code as the gold bond sends)
 *                -> CITYLIST [{CITY_CODE, CITY_DESCN}] of that state.
 */
package stub.bank;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PlacesPart implements Part {

    /** Code, name, whether a state is picked. */
    static final String[][] COUNTRIES = {
            {"IN", "INDIA", "1"},
            {"AE", "UNITED ARAB EMIRATES", "0"},
            {"GB", "UNITED KINGDOM", "0"},
            {"US", "UNITED STATES OF AMERICA", "0"},
    };
    /** Code, name, census code, then city code and name pairs. */
    static final String[][] STATES = {
            {"JK", "JAMMU AND KASHMIR", "01", "SXR", "Srinagar", "IXJ", "Jammu", "ANG", "Anantnag"},
            {"DL", "DELHI", "07", "NDL", "New Delhi"},
            {"MH", "MAHARASHTRA", "27", "BOM", "Mumbai", "PNQ", "Pune"},
            {"KA", "KARNATAKA", "29", "BLR", "Bengaluru", "MYS", "Mysuru"},
            {"KL", "KERALA", "32", "COK", "Kochi", "TRV", "Thiruvananthapuram"},
            {"TN", "TAMIL NADU", "33", "MAA", "Chennai", "CJB", "Coimbatore"},
    };

    @Override
    public void register(Registry registry) {
        registry.method("getCountry", this::getCountry);
        registry.method("getStates", this::getStates);
        registry.method("getCities", this::getCities);
        registry.method("getCity", this::getCities);
    }

    JSONObject getCountry(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (String[] c : COUNTRIES) {
            JSONObject o = new JSONObject();
            o.put("CNTRY_CODE", c[0]);
            o.put("CNTRY_NAME", c[1]);
            o.put("STATE_CODE_REQD", c[2]);
            list.add(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("CNTRYLIST", list);
        return reply;
    }

    JSONObject getStates(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (String[] s : STATES) {
            JSONObject o = new JSONObject();
            o.put("STATE_CODE", s[0]);
            o.put("STATE_DESCN", s[1]);
            list.add(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("STATELIST", list);
        return reply;
    }

    /** The state of a code (its own or its census code), else null. */
    public static String[] state(String code) {
        for (String[] s : STATES) {
            if (s[0].equalsIgnoreCase(code) || s[2].equals(code)) {
                return s;
            }
        }
        return null;
    }

    JSONObject getCities(Request r) throws BankException {
        r.customer();
        String[] s = state(r.str("STATE_CODE"));
        if (s == null) {
            throw new BankException("Please select a valid state");
        }
        JSONArray list = new JSONArray();
        for (int i = 3; i + 1 < s.length; i += 2) {
            JSONObject o = new JSONObject();
            o.put("CITY_CODE", s[i]);
            o.put("CITY_DESCN", s[i + 1]);
            list.add(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("CITYLIST", list);
        return reply;
    }
}
