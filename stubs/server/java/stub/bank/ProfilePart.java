/*
 * Stand-in for the bank's server (the real one can't be had): the customer's profile. A new
 * e-mail address is proved by an OTP sent to it, then changed in the customer's record:
 *   generateEmailOtp   EMAIL_ID -> an OTP is sent to that address (kept per customer).
 *   regenerateOtp      EMAIL_ID -> a fresh OTP for the same address.
 *   validateEmailId    EMAIL_ID, OTP -> checked against the OTP sent to that address.
 *   custEmailUpdate    EMAIL_ID, CONFIRM_REQ 1..3 (TRAN_PIN at 3): the stepped request of
 *                      validateService under SERVICE_CODE MAILUPDATE; step 3 keeps the address.
 *   getNomineeDetails  ACNT_NUMBER (own account) -> nomAvl Y/N and the nominee kept for it:
 *                      nomName, nomRelationDesc, nomAddr1..3, guardName, guardRelDesc, guardAddr1..3.
 *   updateNominee      SERVICE_CODE NOMADD (account without nominee) or NOMMOD (with one),
 *                      ACNT_NUMBER, NOMINEE_NAME, NOMINEE_RELATION, NOMINEE_DOB, NOMINEE_ADDRESS
 *                      -> the nominee is kept for the account, successMessage.
 * (The profile screen itself reads getCustBasicdtls of CommonPart.)
 */
package stub.bank;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class ProfilePart implements Part {

    /** Per user id: the address an OTP was sent to, its OTP, and whether it was verified. */
    private final Map<String, String[]> emailOtps = new HashMap<>();
    /** Per account number: name, relation, date of birth, address of its nominee. */
    private final Map<String, String[]> nominees = new HashMap<>();
    private Registry registry;

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("generateEmailOtp", this::generateEmailOtp);
        registry.method("regenerateOtp", this::generateEmailOtp);
        registry.method("validateEmailId", this::validateEmailId);
        registry.method("custEmailUpdate", this::custEmailUpdate);
        registry.serviceCode("MAILUPDATE", new EmailUpdate());
        registry.method("getNomineeDetails", this::getNomineeDetails);
        registry.method("updateNominee", this::updateNominee);
    }

    JSONObject getNomineeDetails(Request r) throws BankException {
        String[] n = nominees.get(r.ownAccount("ACNT_NUMBER").number);
        JSONObject reply = new JSONObject();
        reply.put("nomAvl", n == null ? "N" : "Y");
        reply.put("nomName", n == null ? "" : n[0]);
        reply.put("nomRelationDesc", n == null ? "" : n[1]);
        reply.put("nomAddr1", n == null ? "" : n[3]);
        reply.put("nomAddr2", "");
        reply.put("nomAddr3", "");
        reply.put("guardName", "");
        reply.put("guardRelDesc", "");
        reply.put("guardAddr1", "");
        reply.put("guardAddr2", "");
        reply.put("guardAddr3", "");
        return reply;
    }

    JSONObject updateNominee(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        boolean add = "NOMADD".equalsIgnoreCase(r.str("SERVICE_CODE"));
        if (add == nominees.containsKey(a.number)) {
            throw new BankException(add ? "A nominee is already registered for this account."
                    : "No nominee is registered for this account.");
        }
        String name = r.require("NOMINEE_NAME", "nominee name");
        nominees.put(a.number, new String[]{name, r.require("NOMINEE_RELATION", "relationship"),
                r.require("NOMINEE_DOB", "date of birth"), r.str("NOMINEE_ADDRESS")});
        JSONObject reply = new JSONObject();
        reply.put("successMessage", name + " is now the nominee of account " + a.number + ".");
        return reply;
    }

    JSONObject generateEmailOtp(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String email = r.require("EMAIL_ID", "e-mail address").trim().toLowerCase();
        if (email.equalsIgnoreCase(c.email)) {
            throw new BankException("Email ID provided cannot be used as it is already registered.");
        }
        String otp = Crypto.randomDigits(6);
        emailOtps.put(c.userId, new String[]{email, otp, "N"});
        r.bank.sendSms(email, "Your OTP to verify your e-mail address is " + otp, otp);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "OTP sent to " + email);
        return reply;
    }

    JSONObject validateEmailId(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String[] sent = emailOtps.get(c.userId);
        String email = r.require("EMAIL_ID", "e-mail address").trim().toLowerCase();
        if (sent == null || !sent[0].equals(email) || !sent[1].equals(r.str("OTP"))) {
            throw new BankException("Invalid OTP. Please enter the OTP sent to " + email);
        }
        sent[2] = "Y";
        return new JSONObject();
    }

    JSONObject custEmailUpdate(Request r) throws BankException {
        r.fields.put("SERVICE_CODE", "MAILUPDATE");
        return registry.method("validateService").handle(r);
    }

    /** The change of a verified address: needs the PIN, moves no money. */
    private class EmailUpdate implements ServiceCode {
        @Override
        public JSONObject check(Request r) throws BankException {
            String[] sent = emailOtps.get(r.customer().userId);
            if (sent == null || !sent[2].equals("Y") || !sent[0].equals(r.str("EMAIL_ID").trim().toLowerCase())) {
                throw new BankException("Please verify the new e-mail address with its OTP first.");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Bank.Customer c = r.customer();
            c.email = emailOtps.remove(c.userId)[0];
            JSONObject reply = new JSONObject();
            reply.put("responseCode", "S");
            reply.put("successMessage", "Your e-mail address has been updated to " + c.email);
            return reply;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"EMAIL_ID"};
        }
    }
}
