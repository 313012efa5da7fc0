/*
 * Stand-in for the bank's server (the real one can't be had): cheques.
 *   validateService STPCHQREQ  stop payment of cheque leaves: ACNT_NUMBER, CHEQUE_NUMBER (the first
 *                              leaf), NO_OF_LEAVES, REASON; every leaf must be issued to the account
 *                              and neither paid nor stopped already; step 3 marks them stopped.
 *   getChequeStatus_ISO        the status of the leaves CHEQUE_NUMBER .. + NO_OF_LEAVES - 1 of the
 *                              account (CHQDTLS: CHEQUE_NUMBER, ACNT_NUMBER, ChqStatus).
 * Each savings/current account of the bank holds one issued book (leaves FIRST_LEAF .. +LEAVES-1);
 * the leaves' states are kept here, keyed by account number.
 */
package stub.bank;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChequePart implements Part {

    static final long FIRST_LEAF = 100001;
    static final int LEAVES = 20;
    static final String UNPAID = "Unpaid";
    static final String STOPPED = "Stopped";

    /** Account number -> (leaf number -> status) of the leaves that left the unpaid state. */
    private final Map<String, Map<Long, String>> leaves = new LinkedHashMap<>();

    @Override
    public void register(Registry registry) {
        registry.method("getChequeStatus_ISO", this::chequeStatus);
        registry.serviceCode("STPCHQREQ", new StopCheque());
    }

    /** The leaves the request names, checked to be issued to the customer's cheque account. */
    long[] range(Request r, Bank.Account account) throws BankException {
        if (!"SBA".equals(account.schemeType) && !"CAA".equals(account.schemeType)) {
            throw new BankException("No cheque book is issued for this account");
        }
        long first;
        int count;
        try {
            first = Long.parseLong(r.require("CHEQUE_NUMBER", "Cheque Number"));
            count = r.has("NO_OF_LEAVES") ? Integer.parseInt(r.str("NO_OF_LEAVES")) : 1;
        } catch (NumberFormatException e) {
            throw new BankException("Invalid Cheque Number");
        }
        if (count < 1 || first < FIRST_LEAF || first + count > FIRST_LEAF + LEAVES) {
            throw new BankException("Cheque number not issued for this account");
        }
        return new long[]{first, count};
    }

    String status(Bank.Account account, long leaf) {
        return leaves.getOrDefault(account.number, Map.of()).getOrDefault(leaf, UNPAID);
    }

    JSONObject chequeStatus(Request r) throws BankException {
        Bank.Account account = r.ownAccount("ACNT_NUMBER");
        long[] range = range(r, account);
        JSONArray list = new JSONArray();
        for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
            JSONObject e = new JSONObject();
            e.put("CHEQUE_NUMBER", String.format("%06d", leaf));
            e.put("ACNT_NUMBER", account.number);
            e.put("ChqStatus", status(account, leaf));
            list.add(e);
        }
        JSONObject reply = new JSONObject();
        reply.put("CHQDTLS", list);
        return reply;
    }

    class StopCheque implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "CHEQUE_NUMBER", "NO_OF_LEAVES", "REASON"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account account = r.ownAccount("ACNT_NUMBER");
            long[] range = range(r, account);
            for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
                if (!UNPAID.equals(status(account, leaf))) {
                    throw new BankException("Cheque " + String.format("%06d", leaf) + " is already " + status(account, leaf).toLowerCase());
                }
            }
            JSONObject reply = new JSONObject();
            reply.put("ACNT_NUMBER", account.number);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account account = r.ownAccount("ACNT_NUMBER");
            long[] range = range(r, account);
            Map<Long, String> states = leaves.computeIfAbsent(account.number, k -> new LinkedHashMap<>());
            for (long leaf = range[0]; leaf < range[0] + range[1]; leaf++) {
                states.put(leaf, STOPPED);
            }
            String text = "Stop payment recorded for " + range[1] + " cheque leaf(s) from " + String.format("%06d", range[0]);
            JSONObject reply = new JSONObject();
            reply.put("RefNo", r.bank.nextRef() + " ~ " + text);
            reply.put("successMessage", text);
            return reply;
        }
    }
}
