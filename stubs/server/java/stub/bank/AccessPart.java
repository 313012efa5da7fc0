/*
 * Stand-in for the bank's server (the real one can't be had): the customer's own locks on access:
 *   manageNetBankingAccess  LOGIN_FLAG, TXN_FLAG (Y/N) of a customer who has an internet banking
 *                           user name become the customer's access -> ibLoginStatus, ibTxnStatus.
 *   getelockAcntStatus      ELOCK: the customer's savings and current accounts with their e-Lock
 *                           (ACNT_NUMBER, ESTATUS Y open / N blocked, LIMIT a day's debits or
 *                           9999999999 none, SCHEME_DESC).
 *   getelockUpdateStatus    ACNT_NUMBER, ESTATUS, LIMIT (sent with Y only) kept on the account;
 *                           Bank.transfer then refuses a blocked account's debits and debits over
 *                           the day's limit (checkElock).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AccessPart implements Part {

    /** The e-Lock limit that means no limit (the app's ElockFragment.NO_LIMIT). */
    public static final String NO_LIMIT = "9999999999";

    @Override
    public void register(Registry registry) {
        registry.method("manageNetBankingAccess", this::manageNetBankingAccess);
        registry.method("getelockAcntStatus", this::elockStatus);
        registry.method("getelockUpdateStatus", this::elockUpdate);
    }

    private static String flag(Request r, String key) throws BankException {
        String value = r.str(key).toUpperCase(java.util.Locale.US);
        if (!value.equals("Y") && !value.equals("N")) {
            throw new BankException("Invalid request");
        }
        return value;
    }

    JSONObject manageNetBankingAccess(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (c.ibUserName.isEmpty()) {
            throw new BankException("You are not registered for internet banking.");
        }
        c.ibLoginStatus = flag(r, "LOGIN_FLAG");
        c.ibTxnStatus = flag(r, "TXN_FLAG");
        JSONObject reply = new JSONObject();
        reply.put("ibLoginStatus", c.ibLoginStatus);
        reply.put("ibTxnStatus", c.ibTxnStatus);
        reply.put("successMessage", "Your internet banking access has been updated: login "
                + ("Y".equals(c.ibLoginStatus) ? "enabled" : "disabled") + ", transactions "
                + ("Y".equals(c.ibTxnStatus) ? "enabled" : "disabled") + ".");
        return reply;
    }

    JSONObject elockStatus(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if ("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType)) {
                JSONObject row = new JSONObject();
                row.put("ACNT_NUMBER", a.number);
                row.put("ESTATUS", a.elockStatus);
                row.put("LIMIT", a.elockLimit);
                row.put("SCHEME_DESC", a.schemeDesc);
                list.add(row);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No eligible accounts found for e-Lock.");
        }
        JSONObject reply = new JSONObject();
        reply.put("ELOCK", list);
        return reply;
    }

    JSONObject elockUpdate(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        String status = flag(r, "ESTATUS");
        if (status.equals("Y")) {
            String limit = r.str("LIMIT").trim();
            if (!limit.equals(NO_LIMIT)) {
                limit = r.amount("LIMIT").stripTrailingZeros().toPlainString();
            }
            a.elockLimit = limit;
        }
        a.elockStatus = status;
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "e-Lock of account " + a.number + " has been updated.");
        return reply;
    }

    /** Refuses a debit of a blocked account, or one over the day's e-Lock limit (Bank.transfer). */
    static void checkElock(Bank bank, Bank.Account from, BigDecimal amount) throws BankException {
        if ("N".equals(from.elockStatus)) {
            throw new BankException("This account is e-Locked for digital debit transactions.");
        }
        if (!NO_LIMIT.equals(from.elockLimit)) {
            BigDecimal today = amount;
            for (Bank.Txn t : bank.transactionsOf(from.number)) {
                if ("D".equals(t.type) && t.date.toLocalDate().equals(LocalDate.now())) {
                    today = today.add(t.amount);
                }
            }
            if (today.compareTo(new BigDecimal(from.elockLimit)) > 0) {
                throw new BankException("The amount exceeds this account's e-Lock daily limit of INR "
                        + Bank.format(new BigDecimal(from.elockLimit)) + ".");
            }
        }
    }
}
