/*
 * Stand-in for the bank's server (the real one can't be had): the login of a registered device and
 * what the home screen asks for at start-up:
 *   doLogin          TRAN_PIN (the MPIN, RSA under the server key) checked against the customer the
 *                    device is registered to; a wrong one is a step error with the tries left, the
 *                    last wrong one blocks the MPIN ("Your MPIN has been blocked ..."), a blocked
 *                    MPIN is refused ("Your MPIN is locked ..."). On success the session logs in
 *                    and the reply is the session data the screens read: FRMAC (the customer's
 *                    accounts), CUSTOMER_DETAILS (CUSTOMER_NAME, LOGIN_DATETIME of the last
 *                    login ...), CUST_ID, CUST_NAME, and her switches: each entry the bank offers her
 *                    (SWITCHES, "Y"/"N": residents only for some, a debit card for cardless cash and
 *                    the virtual ATM, a credit card for its closure, an account outside NRE for UPI),
 *                    SET_MPIN_FLG ("Y" while she has to set an MPIN), NPS_FLG ("Y" until she has
 *                    rated the app at a logout), feedBackConfDtls (InfoPart's rating survey) and
 *                    LOANOFFER (MESSAGE of her pre-approved personal loan, DepositsPart's offer); open.
 *   getHomeData      the same session data, with today's balances.
 *   getHomeBanner    the home offers of the bank (BANNERS) with the session data.
 *   fetchCustomer    the UPI customer check: NEXT_METHOD PAYMENT once the customer has a VPA
 *                    (UpiPart), else REGISTRATION with the handle and the preferred VPA name made
 *                    from the mobile number.
 *   getHomeRepeatTxn RTDTLS: the customer's latest transfers to other accounts, one per account.
 *   getFundTransferDtls the fund transfer tab's lists: RTDTLS as above and BENDTLS, the customer's
 *                    payees (transfer type 3 in this bank, 7M by mobile and MMID, 1 other banks).
 *   registerToken    keeps the biometric public key (TOKEN) under FINGER_KEY_NAME.
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LoginPart implements Part {
    /** The login reply's switches of the entries the bank offers. */
    static final List<String> SWITCHES = List.of("UPI_FLG", "PDD_FLG", "LOCKER_FLG", "NOMINEE_FLG", "FORM15GH_FLG",
            "FRAUD_REPORT_FLG", "PRELOAN_FLG", "CAR_LOAN_FLG", "PMSBY_FLG", "REVOKE_CHQ_FLG", "SMS_ALERT_FLG",
            "CARDLESS_FLG", "VIRTUAL_ATM_FLG", "CARD_CLOSURE_FLG", "IB_USER_FLG", "TAX_PAY_FLG", "VOICE_BOX_FLG",
            "TDS_CERT_FLG", "INT_CERT_FLG", "PROV_CERT_FLG", "CC_PAY_FLG", "CKYC_FLG");
    /** Offered to residents only (not to a customer with NRE accounts). */
    static final Set<String> RESIDENTS_ONLY = Set.of("PDD_FLG", "FORM15GH_FLG", "PRELOAN_FLG", "CAR_LOAN_FLG", "PMSBY_FLG");

    @Override
    public void register(Registry registry) {
        registry.openMethod("doLogin", this::doLogin);
        registry.method("getHomeData", this::getHomeData);
        registry.method("getHomeBanner", this::getHomeBanner);
        registry.method("fetchCustomer", this::fetchCustomer);
        registry.method("getHomeRepeatTxn", this::getHomeRepeatTxn);
        registry.method("registerToken", this::registerToken);
        registry.method("getFundTransferDtls", this::getFundTransferDtls);
    }

    JSONObject doLogin(Request r) throws BankException {
        Bank.Customer c = r.bank.deviceOwner(r.session.deviceId);
        if (c == null || !"ACTIVE".equals(c.status)) {
            throw new BankException("This device is not registered. Please register to continue.");
        }
        CommonPart.checkPin(r, c); // one MPIN and one count of wrong tries, for login and transactions
        r.session.login(c);
        JSONObject reply = sessionData(r.bank, c);
        switches(r, c, reply);
        c.lastLogin = LocalDateTime.now();
        return reply;
    }

    JSONObject getHomeData(Request r) throws BankException {
        JSONObject reply = sessionData(r.bank, r.customer());
        switches(r, r.customer(), reply);
        return reply;
    }

    JSONObject getHomeBanner(Request r) throws BankException {
        JSONObject reply = sessionData(r.bank, r.customer());
        switches(r, r.customer(), reply);
        JSONArray banners = new JSONArray();
        for (Bank.Promo promo : r.bank.promos) {
            if (promo.type.equals("HOME")) {
                JSONObject img = new JSONObject();
                img.put("IMG_NAME", promo.title);
                img.put("IMG_URL", r.baseUrl + "img/" + promo.name + ".png");
                img.put("IMG_POS", promo.position);
                img.put("LINK_URL", promo.link);
                banners.add(img);
            }
        }
        reply.put("BANNERS", banners);
        return reply;
    }

    JSONObject fetchCustomer(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (UpiPart.vpaOf(r.bank, c.userId) != null) return UpiPart.payment(r.bank, c);
        JSONObject reply = new JSONObject();
        reply.put("NEXT_METHOD", "REGISTRATION");
        reply.put("UPI_HANDLER", "@acme");
        reply.put("PREFERRED_VPA", c.mobile); // the screen adds the handle
        return reply;
    }

    JSONObject getHomeRepeatTxn(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Set<String> own = new HashSet<>();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            own.add(a.number);
        }
        JSONArray list = new JSONArray();
        Set<String> seen = new HashSet<>();
        List<Bank.Txn> txns = r.bank.transactions;
        for (int i = txns.size() - 1; i >= 0 && list.size() < 5; i--) {
            Bank.Txn t = txns.get(i);
            if (!own.contains(t.account) || !"D".equals(t.type) || t.counterAccount == null
                    || t.counterAccount.isEmpty() || own.contains(t.counterAccount) || !seen.add(t.counterAccount)) {
                continue;
            }
            Bank.Payee payee = payeeFor(r.bank, c, t.counterAccount);
            Bank.Account inBank = r.bank.account(t.counterAccount);
            JSONObject item = new JSONObject();
            item.put("BEN_CODE", payee != null ? String.valueOf(payee.id) : t.counterAccount);
            item.put("BEN_NAME", payee != null ? payee.name : inBank != null ? inBank.name : t.counterAccount);
            item.put("BEN_AC", t.counterAccount);
            item.put("REMARKS", t.narration);
            item.put("TYPE", payee != null ? payee.type : "TP");
            item.put("SRV_CODE", t.serviceCode);
            item.put("INIT_ON", t.date.format(Bank.TRAN_DATE));
            item.put("IFSC", payee != null ? payee.ifsc : Bank.IFSC_PREFIX + "000001");
            list.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("RTDTLS", list);
        return reply;
    }

    JSONObject getFundTransferDtls(Request r) throws BankException {
        JSONObject reply = getHomeRepeatTxn(r);
        JSONArray payees = new JSONArray();
        for (Bank.Payee p : r.bank.payeesOf(r.customer().userId)) {
            JSONObject item = new JSONObject();
            item.put("BENEFICIARY_ID", p.nickName + "@@@" + p.id);
            item.put("BENEFICIARY_NAME", p.name);
            item.put("BENMAST_REMARKS", p.nickName);
            item.put("BENEFICIARY_ACNT", p.accountNo);
            if (!"TP".equals(p.type) && !"P2P".equals(p.type)) item.put("BENEFICIARY_IFSC", p.ifsc);
            item.put("BENMASTDTL_TRANSFER_TYPE", "TP".equals(p.type) ? "3" : "P2P".equals(p.type) ? "7M" : "1");
            item.put("BANK_NAME", "TP".equals(p.type) || p.ifsc.startsWith(Bank.IFSC_PREFIX) ? Bank.BANK_NAME : p.ifsc.substring(0, 4) + " Bank");
            item.put("BEN_TYPE", p.type);
            item.put("BEN_STATUS", "ACTIVE".equals(p.status) ? "A" : "P");
            item.put("BENEFIARY_MOBILE_NUM", p.mobile);
            payees.add(item);
        }
        reply.put("BENDTLS", payees);
        return reply;
    }

    JSONObject registerToken(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String token = r.require("TOKEN", "the biometric key");
        c.fingerKeys.put(r.has("FINGER_KEY_NAME") ? r.str("FINGER_KEY_NAME") : c.userId, token);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Biometric login has been enabled on this device.");
        return reply;
    }

    private static Bank.Payee payeeFor(Bank bank, Bank.Customer c, String accountNo) {
        for (Bank.Payee p : bank.payeesOf(c.userId)) {
            if (p.accountNo.equals(accountNo)) {
                return p;
            }
        }
        return null;
    }

    /** The customer's switches, MPIN state, feedback due and loan offer (see the header). */
    static void switches(Request r, Bank.Customer c, JSONObject reply) {
        boolean nri = false, debitCard = false, creditCard = false, upiAccount = false;
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            nri |= a.nre;
            upiAccount |= !a.nre && "ACTIVE".equals(a.status) && ("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType));
        }
        for (Bank.Card card : r.bank.cards) {
            if (card.userId.equals(c.userId)) {
                debitCard |= !"CREDIT".equals(card.category);
                creditCard |= "CREDIT".equals(card.category);
            }
        }
        for (String key : SWITCHES) {
            boolean offered = r.bank.services.contains(key) && !(nri && RESIDENTS_ONLY.contains(key))
                    && (debitCard || !key.equals("CARDLESS_FLG") && !key.equals("VIRTUAL_ATM_FLG"))
                    && (creditCard || !key.equals("CARD_CLOSURE_FLG")) && (upiAccount || !key.equals("UPI_FLG"));
            reply.put(key, offered ? "Y" : "N");
        }
        reply.put("SET_MPIN_FLG", c.mpinToSet ? "Y" : "N");
        boolean rated = false;
        for (JSONObject entry : r.bank.feedback) {
            rated |= c.userId.equals(entry.get("USER_ID")) && entry.containsKey("RATING_SKIP") && !"1".equals(entry.get("RATING_SKIP"));
        }
        reply.put("NPS_FLG", rated ? "N" : "Y");
        reply.put("feedBackConfDtls", new InfoPart().survey);
        JSONObject loanOffer = new JSONObject();
        BigDecimal limit = DepositsPart.personalLimit(r, c);
        loanOffer.put("MESSAGE", limit.signum() > 0
                ? "You have a pre-approved personal loan of INR " + limit.toPlainString() + ". Apply now!" : "");
        reply.put("LOANOFFER", loanOffer);
    }

    /** The session data of a logged-in customer, as the app keeps it (AppState.setSettings). */
    static JSONObject sessionData(Bank bank, Bank.Customer c) {
        JSONArray accounts = new JSONArray();
        for (Bank.Account a : bank.accountsOf(c.userId)) {
            if (!"ACTIVE".equals(a.status)) {
                continue;
            }
            JSONObject acc = new JSONObject();
            acc.put("AC_NO", a.number);
            acc.put("AC_NO_FORMATTED", a.number);
            acc.put("ACNAME", a.name);
            acc.put("CustID", c.userId);
            acc.put("CUST_TYPE", c.custType);
            acc.put("SCHEME_CODE", a.schemeCode);
            acc.put("SCHEME_DESC", a.schemeDesc);
            acc.put("SCHEME_TYPE", a.schemeType);
            acc.put("SOL_ID", a.solId);
            acc.put("SOL_DESC", Bank.BANK_NAME + " " + a.solId);
            acc.put("IFSC", Bank.IFSC_PREFIX + "00" + a.solId);
            acc.put("AVLBAL", Bank.format(a.available()));
            acc.put("CURR_CODE", a.currency);
            acc.put("IS_NRE", a.nre ? "Y" : "N");
            accounts.add(acc);
        }
        for (DematPart.Demat d : DematPart.dematsOf(bank, c.userId)) {
            accounts.add(DematPart.accountEntry(d, c));
        }
        JSONObject details = new JSONObject();
        details.put("CUSTOMER_NAME", c.name);
        details.put("CUST_ID", c.userId);
        details.put("MOBILE_NUMBER", c.mobile);
        details.put("EMAIL_ID", c.email);
        details.put("LOGIN_DATETIME", c.lastLogin == null ? "" : c.lastLogin.format(Bank.TRAN_DATE));
        JSONObject reply = new JSONObject();
        reply.put("FRMAC", accounts);
        reply.put("CUSTOMER_DETAILS", details);
        reply.put("CUST_ID", c.userId);
        reply.put("CUST_NAME", c.name);
        return reply;
    }
}
