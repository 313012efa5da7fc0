/*
 * Stand-in for the bank's server (the real one can't be had): the customer's debit cards and what
 * the card screens ask of them, answered from the cards in Bank.cards and the card state kept here
 * (CVV, international use, channel limits, cardless cash codes; the card PIN is Bank.Card.atmPin,
 * the one registration checks too):
 *   getIntDebitCards       cards of ACNT_NUMBER but hot-listed ones -> CARDLIST (cardStatus A active,
 *                          B blocked, I inactive); a virtual card is sent beside it (CardFlag V, DcNum, Cvv ...).
 *   blockCard              ACTION B block, U unblock, H hot-list (permanent), behind TRAN_PIN (the TPIN,
 *                          as for debitCardPinSet, debitCardPinChange and activateDebitCard).
 *   setIntStatus           UPD_STATUS Y|N: international use on or off, behind TRAN_PIN.
 *   validateMpin           TRAN_PIN (the TPIN) checked before the virtual card's details are shown.
 *   (frmAnalyzeSoapRequest, the risk check before a card PIN is set or changed, is CredentialsPart's.)
 *   debitCardPinSet        DEBITCARD_PIN becomes the card's PIN, behind TRAN_PIN.
 *   debitCardPinChange     OLD_DEBITCARD_PIN must match; NEW_DEBITCARD_PIN replaces it.
 *   getCarddtls            the card's channel limits and flags (dom* / int*, refNum).
 *   setLimit               CONFIRM_REQ 1..3 (through validateService, code CARD_SETLIMIT): the new
 *                          channel flags and limits, each up to the channel's maximum.
 *   clcreq                 cardless cash (through validateService, code CARDLESS_CASH): the amount
 *                          is held on ACNT_NUMBER and a code for the ATM goes to the customer's phone.
 *   regVATMrequest         the same for a virtual ATM (validateService code VIRTUAL_ATM_REQ).
 *   activateDebitCard      an inactive card (cardStatus I): CONFIRM_REQ 1 sends an OTP, CONFIRM_REQ 3
 *                          with OTP and TRAN_PIN makes it active.
 *   getDebitCardAddress    where a new card can be sent (DETAILS: H the customer's address, B the
 *                          account's branch) and the card types offered (CARDTYPES).
 *   VALDBCARDREQ           (validateService) a new debit card on ACNT_NUMBER: CARD_CATEGORY one of the
 *                          types offered, NAME_ON_CARD, DELIVERY_ADDRESS H|B; the card is issued
 *                          inactive (to be activated) unless the account has a card already.
 *   validateLimitEnhanceDebitCard  the customer's active card on ACNT_NUMBER, EXPIRY (yyMM) and its
 *                          ATM_PIN (RSA) prove the customer before the transfer limit slab changes;
 *   changeUserLimit        then SLAB (RETAILBOUQ standard, GOLDBOUQ gold) becomes the customer's slab.
 *   virtualcardToPhysical  the virtual card DEBITCARD_NUM becomes a physical card of the same number,
 *                          sent inactive (to be activated), behind TRAN_PIN (the TPIN); the account
 *                          must hold minAmt (sent with the virtual card).
 *   CardConsentSubmit      CONFIRM_REQ 1..3 (through validateService, code CARD_CONSENT): consent to
 *                          renew the cards of ACCOUNT_NUMBER numbered SLNO ("1~2", the serials of
 *                          fetchExpiringCards) and send them to the address given (ADDRESS_TYPE ...).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CardsPart implements Part {

    static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("MM/yyyy", Locale.US);
    static final String[] CHANNELS = {"Atm", "Pos", "Ecom", "Contless"};
    static final String[] REQUEST_CHANNELS = {"ATM", "POS", "ECOM", "CONT"};
    /** Channel maximums, domestic and international, in the order of CHANNELS. */
    static final String[] DOM_MAX = {"50000", "200000", "200000", "5000"};
    static final String[] INT_MAX = {"25000", "100000", "100000", "5000"};
    /** The balance an account must hold for its virtual card to become a physical one. */
    static final BigDecimal CONVERT_MIN_BALANCE = new BigDecimal("500.00");

    /** What the bank keeps about a card besides Bank.Card. */
    public static class CardState {
        public String cvv = Crypto.randomDigits(3);
        public String refNum = "CL" + Crypto.randomDigits(8);
        public boolean international;
        public final Map<String, String> domFlags = new LinkedHashMap<>();
        public final Map<String, String> domLimits = new LinkedHashMap<>();
        public final Map<String, String> intFlags = new LinkedHashMap<>();
        public final Map<String, String> intLimits = new LinkedHashMap<>();
        /** Where the renewed card goes, once the customer consented to its renewal (else null). */
        public String renewalAddress;

        CardState() {
            for (int i = 0; i < CHANNELS.length; i++) {
                domFlags.put(CHANNELS[i], "Y");
                domLimits.put(CHANNELS[i], Bank.format(new BigDecimal(DOM_MAX[i]).divide(BigDecimal.valueOf(2))));
                intFlags.put(CHANNELS[i], "N");
                intLimits.put(CHANNELS[i], "0.00");
            }
        }
    }

    /** A cardless cash request: the amount held until the code is used at an ATM. */
    public static class CardlessCash {
        public String userId;
        public String account;
        public BigDecimal amount;
        public String code;
        public String refNo;
        public LocalDateTime time;
    }

    /** Card types offered to a new card: category to name. */
    static final Map<String, String> CARD_TYPES = new LinkedHashMap<>();
    /** The bank's branches (the locator's list): where a card is sent when not home. */
    static final List<InfoPart.Place> BRANCHES = new InfoPart().places;

    static {
        CARD_TYPES.put("CLASSIC", "RuPay Classic");
        CARD_TYPES.put("PLATINUM", "RuPay Platinum");
    }

    /** Card number to its state. */
    public final Map<String, CardState> states = new LinkedHashMap<>();
    public final List<CardlessCash> cardless = new ArrayList<>();
    /** User id to the card that passed the limit enhancement's card check, until the slab changes. */
    public final Map<String, String> limitCardChecked = new LinkedHashMap<>();

    @Override
    public void register(Registry registry) {
        registry.method("getIntDebitCards", this::getIntDebitCards);
        registry.method("blockCard", this::blockCard);
        registry.method("setIntStatus", this::setIntStatus);
        registry.method("validateMpin", this::validateMpin);
        registry.method("debitCardPinSet", this::debitCardPinSet);
        registry.method("debitCardPinChange", this::debitCardPinChange);
        registry.method("getCarddtls", this::getCarddtls);
        registry.method("activateDebitCard", this::activateDebitCard);
        registry.method("virtualcardToPhysical", this::virtualcardToPhysical);
        registry.method("getDebitCardAddress", this::getDebitCardAddress);
        registry.serviceCode("VALDBCARDREQ", new CardRequest());
        registry.method("validateLimitEnhanceDebitCard", this::validateLimitEnhanceDebitCard);
        registry.method("changeUserLimit", this::changeUserLimit);
        registry.serviceCode("CARD_CONSENT", new RenewalConsent());
        registry.method("CardConsentSubmit", r -> {
            r.fields.put("SERVICE_CODE", "CARD_CONSENT");
            return registry.method("validateService").handle(r);
        });
        registry.serviceCode("CARD_SETLIMIT", new SetLimit());
        registry.method("setLimit", r -> {
            r.fields.put("SERVICE_CODE", "CARD_SETLIMIT");
            return registry.method("validateService").handle(r);
        });
        registry.serviceCode("CARDLESS_CASH", new CardlessRequest("Cardless cash"));
        registry.serviceCode("VIRTUAL_ATM_REQ", new CardlessRequest("Virtual ATM cash"));
        registry.method("regVATMrequest", r -> {
            r.fields.put("SERVICE_CODE", "VIRTUAL_ATM_REQ");
            return registry.method("validateService").handle(r);
        });
        registry.method("clcreq", r -> {
            r.fields.put("SERVICE_CODE", "CARDLESS_CASH");
            return registry.method("validateService").handle(r);
        });
    }

    CardState state(Bank.Card card) {
        return states.computeIfAbsent(card.number, n -> new CardState());
    }

    static String statusCode(Bank.Card card) {
        switch (card.status) {
            case "BLOCKED":
                return "B";
            case "HOTLISTED":
                return "H";
            case "INACTIVE":
                return "I";
            default:
                return "A";
        }
    }

    /** A card of the logged-in customer named by the field, else refused. */
    static Bank.Card ownCard(Request r, String key) throws BankException {
        Bank.Customer c = r.customer();
        String number = r.str(key).replace(" ", "");
        for (Bank.Card card : r.bank.cards) {
            if (card.number.equals(number) && card.userId.equals(c.userId) && !"CREDIT".equals(card.category)) {
                return card;
            }
        }
        throw new BankException("Invalid card number");
    }

    JSONObject getIntDebitCards(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account account = r.ownAccount("ACNT_NUMBER");
        JSONObject reply = new JSONObject();
        JSONArray list = new JSONArray();
        for (Bank.Card card : r.bank.cards) {
            if (!card.account.equals(account.number) || card.expiry.isBefore(YearMonth.now())
                    || "HOTLISTED".equals(card.status)) {
                continue;
            }
            CardState s = state(card);
            if ("VIRTUAL".equals(card.category)) {
                reply.put("CardFlag", "V");
                reply.put("DcNum", card.number);
                reply.put("MaskDcNum", HomePart.mask(card.number));
                reply.put("CardExpiry", card.expiry.format(EXPIRY));
                reply.put("Cvv", s.cvv);
                reply.put("minAmt", Bank.format(CONVERT_MIN_BALANCE));
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("DcNum", card.number);
            item.put("MaskDcNum", HomePart.mask(card.number));
            item.put("CardType", card.type);
            item.put("CardVarient", card.category);
            item.put("CardExpiry", card.expiry.format(EXPIRY));
            item.put("CardIntEnabled", s.international ? "Y" : "N");
            item.put("IsDomOnly", s.international ? "N" : "Y");
            item.put("IsContactless", "Y");
            item.put("isTokenized", "N");
            item.put("cardStatus", statusCode(card));
            list.add(item);
        }
        if (list.isEmpty() && !reply.containsKey("CardFlag")) {
            throw new BankException("No debit card is linked to this account.");
        }
        reply.put("CARDLIST", list);
        reply.put("panAvl", c.pan.isEmpty() ? "N" : "Y");
        reply.put("panAvlError", c.pan.isEmpty() ? "Please update your PAN to use your card abroad." : "");
        return reply;
    }

    JSONObject blockCard(Request r) throws BankException {
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        CredentialsPart.checkTpin(r, r.customer());
        String action = r.str("ACTION");
        String message;
        if ("HOTLISTED".equals(card.status)) {
            throw new BankException("This card is hot-listed and cannot be changed.");
        } else if (action.equalsIgnoreCase("H")) {
            card.status = "HOTLISTED";
            message = "Your debit card " + HomePart.mask(card.number) + " has been hot-listed permanently.";
        } else if (action.equalsIgnoreCase("B")) {
            card.status = "BLOCKED";
            message = "Your debit card " + HomePart.mask(card.number) + " has been blocked.";
        } else if (action.equalsIgnoreCase("U") && "BLOCKED".equals(card.status)) {
            card.status = "ACTIVE";
            message = "Your debit card " + HomePart.mask(card.number) + " has been unblocked.";
        } else {
            throw new BankException("Invalid request");
        }
        return success(message);
    }

    JSONObject setIntStatus(Request r) throws BankException {
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        CommonPart.checkPin(r, r.customer());
        if (!"ACTIVE".equals(card.status)) {
            throw new BankException("Your card is not active.");
        }
        state(card).international = r.str("UPD_STATUS").equalsIgnoreCase("Y");
        return success("International usage has been " + (state(card).international ? "enabled" : "disabled")
                + " for your card " + HomePart.mask(card.number) + ".");
    }

    JSONObject validateMpin(Request r) throws BankException {
        CredentialsPart.checkTpin(r, r.customer());
        return success("");
    }

    JSONObject debitCardPinSet(Request r) throws BankException {
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        CredentialsPart.checkTpin(r, r.customer());
        card.atmPin = newPin(card, r.str("DEBITCARD_PIN"));
        return success("The PIN of your debit card " + HomePart.mask(card.number) + " has been set.");
    }

    JSONObject debitCardPinChange(Request r) throws BankException {
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        CredentialsPart.checkTpin(r, r.customer());
        if (!card.atmPin.equals(r.str("OLD_DEBITCARD_PIN"))) {
            throw new BankException("The old PIN is incorrect.");
        }
        card.atmPin = newPin(card, r.str("NEW_DEBITCARD_PIN"));
        return success("The PIN of your debit card " + HomePart.mask(card.number) + " has been changed.");
    }

    JSONObject activateDebitCard(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        if (!"INACTIVE".equals(card.status)) {
            throw new BankException("Your card " + HomePart.mask(card.number) + " is already active.");
        }
        if (!"3".equals(r.str("CONFIRM_REQ"))) {
            Session.Pending p = new Session.Pending();
            p.serviceCode = "CARD_ACTIVATE";
            p.signature = card.number;
            p.needsPin = true;
            p.needsOtp = true;
            r.session.pending = p;
            CommonPart.sendOtp(r.bank, c, p);
            return success("OTP has been sent to your registered mobile number " + CommonPart.masked(c.mobile) + ".");
        }
        Session.Pending p = r.session.pending;
        if (p == null || !"CARD_ACTIVATE".equals(p.serviceCode) || !card.number.equals(p.signature)) {
            throw new BankException("The request has changed or expired. Please start again.");
        }
        CredentialsPart.checkTpin(r, c);
        CommonPart.checkOtp(r, c, p);
        r.session.pending = null;
        card.status = "ACTIVE";
        return success("Your debit card " + HomePart.mask(card.number) + " has been activated.");
    }

    JSONObject getDebitCardAddress(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        JSONArray details = new JSONArray();
        if (!c.addr1.isEmpty()) {
            JSONObject home = new JSONObject();
            home.put("ADDRESS_CATEGORY", "H");
            home.put("ADDR1", c.addr1);
            home.put("ADDR2", c.addr2);
            home.put("CITY", c.city);
            home.put("STATE", c.state);
            home.put("ZIPCODE", c.pin);
            home.put("COUNTRY", c.country);
            home.put("ACCOUT_NUM", a.number);
            home.put("IS_NRE", a.nre ? "Y" : "N");
            details.add(home);
        }
        for (InfoPart.Place p : BRANCHES) {
            if (!p.atm && p.code.equals(a.solId)) {
                JSONObject branch = new JSONObject();
                branch.put("ADDRESS_CATEGORY", "B");
                branch.put("BRANCH_CODE", p.code);
                branch.put("BRANCH_NAME", p.addr1);
                branch.put("ADDR1", p.addr1);
                branch.put("ADDR2", "");
                branch.put("CITY", p.addr2.replaceAll(" \\d+$", ""));
                branch.put("ZIPCODE", p.addr2.replaceAll("^.* ", ""));
                branch.put("STATE", "");
                branch.put("COUNTRY", "INDIA");
                branch.put("ACCOUT_NUM", a.number);
                branch.put("IS_NRE", a.nre ? "Y" : "N");
                details.add(branch);
            }
        }
        JSONArray types = new JSONArray();
        for (Map.Entry<String, String> t : CARD_TYPES.entrySet()) {
            JSONObject type = new JSONObject();
            type.put("CARDTYPE", t.getKey());
            type.put("CARDNAME", t.getValue());
            types.add(type);
        }
        JSONObject reply = new JSONObject();
        reply.put("DETAILS", details);
        reply.put("CARDTYPES", types);
        return reply;
    }

    /** A new debit card on an account without one; it is issued inactive. */
    class CardRequest implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "CARD_CATEGORY", "NAME_ON_CARD", "DELIVERY_ADDRESS"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account a = r.ownAccount("ACNT_NUMBER");
            for (Bank.Card card : r.bank.cards) {
                if (card.account.equals(a.number) && !"VIRTUAL".equals(card.category) && !"CREDIT".equals(card.category)
                        && !"HOTLISTED".equals(card.status) && !card.expiry.isBefore(YearMonth.now())) {
                    throw new BankException("A debit card " + HomePart.mask(card.number) + " is already issued on this account.");
                }
            }
            if (!CARD_TYPES.containsKey(r.str("CARD_CATEGORY"))) {
                throw new BankException("Please select the card type");
            }
            if (!r.str("NAME_ON_CARD").matches("[A-Za-z][A-Za-z .]{0,19}")) {
                throw new BankException("The name on the card should be up to 20 letters");
            }
            if (!r.str("DELIVERY_ADDRESS").matches("[HB]")) {
                throw new BankException("Please Select type of Address");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Bank.Account a = r.ownAccount("ACNT_NUMBER");
            Bank.Card card = new Bank.Card();
            card.number = "6521" + Crypto.randomDigits(12);
            card.userId = a.userId;
            card.account = a.number;
            card.expiry = YearMonth.now().plusYears(5);
            card.category = r.str("CARD_CATEGORY");
            card.status = "INACTIVE";
            r.bank.cards.add(card);
            JSONObject reply = success("Your " + CARD_TYPES.get(card.category) + " debit card " + HomePart.mask(card.number)
                    + " will be sent to your " + (r.str("DELIVERY_ADDRESS").equals("H") ? "home" : "branch")
                    + " address. Please activate it once received.");
            reply.put("RefNo", r.bank.nextRef() + " ~ " + reply.get("successMessage")); // the screen splits on " ~ " only
            return reply;
        }
    }

    JSONObject validateLimitEnhanceDebitCard(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        if (!card.account.equals(a.number) || "VIRTUAL".equals(card.category)
                || !card.expiry.format(DateTimeFormatter.ofPattern("yyMM")).equals(r.str("EXPIRY"))
                || !card.atmPin.equals(r.decryptPin("ATM_PIN"))) {
            throw new BankException("Invalid card details. Please check the card number, expiry and PIN.");
        }
        if (!"ACTIVE".equals(card.status)) {
            throw new BankException("Your card is not active.");
        }
        limitCardChecked.put(c.userId, card.number);
        return success("");
    }

    JSONObject changeUserLimit(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (limitCardChecked.remove(c.userId) == null) {
            throw new BankException("Please verify your debit card first.");
        }
        String slab = r.str("SLAB");
        if (!slab.equals("RETAILBOUQ") && !slab.equals("GOLDBOUQ")) {
            throw new BankException("Invalid limit slab");
        }
        if (slab.equals(c.limitSlab)) {
            throw new BankException("This limit slab is already active.");
        }
        c.limitSlab = slab;
        return success("Your transaction limit has been changed to the "
                + (slab.equals("GOLDBOUQ") ? "Gold" : "Standard") + " slab.");
    }

    /** Consent to renew expiring cards, sent to the address chosen; no money moves, the TPIN is asked. */
    class RenewalConsent implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACCOUNT_NUMBER", "SLNO", "ADDRESS_TYPE", "ADDRESS1", "PINCODE"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        /**
         * The cards of SLNO, numbered as fetchExpiringCards numbers them: the customer's active
         * cards expiring within three months, in the bank's order.
         */
        List<Bank.Card> cards(Request r) throws BankException {
            Bank.Customer c = r.customer();
            Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
            List<String> serials = List.of(r.str("SLNO").split("~"));
            List<Bank.Card> chosen = new ArrayList<>();
            int serial = 0;
            YearMonth now = YearMonth.now();
            for (Bank.Card card : r.bank.cards) {
                if (!card.userId.equals(c.userId) || !"ACTIVE".equals(card.status)
                        || card.expiry.isBefore(now) || card.expiry.isAfter(now.plusMonths(3))) {
                    continue;
                }
                serial++;
                if (serials.contains(String.valueOf(serial)) && card.account.equals(a.number)) {
                    chosen.add(card);
                }
            }
            if (chosen.isEmpty()) {
                throw new BankException("Please select a card due for renewal.");
            }
            return chosen;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            cards(r);
            if (!r.str("ADDRESS_TYPE").matches("[HBPC]") || !r.has("ADDRESS1") || !r.has("PINCODE")) {
                throw new BankException("Please select the address to send the card to.");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            String address = String.join(", ", r.str("ADDRESS1"), r.str("ADDRESS2"), r.str("CITY"), r.str("STATE"),
                    r.str("PINCODE")).replaceAll("(, )+", ", ");
            List<String> masked = new ArrayList<>();
            for (Bank.Card card : cards(r)) {
                state(card).renewalAddress = address;
                masked.add(HomePart.mask(card.number));
            }
            return success("Thank you for your consent. The renewed card " + String.join(", ", masked)
                    + " will be sent to " + address + ".");
        }
    }

    JSONObject virtualcardToPhysical(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        if (!"VIRTUAL".equals(card.category) || !card.account.equals(a.number)) {
            throw new BankException("Only a virtual card of this account can be converted.");
        }
        CredentialsPart.checkTpin(r, r.customer());
        if (a.available().compareTo(CONVERT_MIN_BALANCE) < 0) {
            throw new BankException("Account balance should be more than " + Bank.format(CONVERT_MIN_BALANCE)
                    + " rupees to apply for physical card");
        }
        card.category = "CLASSIC";
        card.status = "INACTIVE";
        return success("Your physical debit card " + HomePart.mask(card.number)
                + " will be sent to your registered address. Please activate it once received.");
    }

    static String newPin(Bank.Card card, String pin) throws BankException {
        if (!"ACTIVE".equals(card.status)) {
            throw new BankException("Your card is not active.");
        }
        if (!pin.matches("\\d{4}")) {
            throw new BankException("The card PIN must be 4 digits.");
        }
        return pin;
    }

    JSONObject getCarddtls(Request r) throws BankException {
        Bank.Card card = ownCard(r, "DEBITCARD_NUM");
        if (!"ACTIVE".equals(card.status)) {
            throw new BankException("Your card is not active.");
        }
        CardState s = state(card);
        JSONObject reply = new JSONObject();
        reply.put("refNum", s.refNum);
        for (int i = 0; i < CHANNELS.length; i++) {
            String ch = CHANNELS[i];
            reply.put("dom" + ch + "Flg", s.domFlags.get(ch));
            reply.put("domUsr" + ch + "Limit", s.domLimits.get(ch));
            reply.put("int" + ch + "Flg", s.intFlags.get(ch));
            reply.put("intUsr" + ch + "Limit", s.intLimits.get(ch));
            String max = ch.equals("Contless") ? "ContactLess" : ch;
            reply.put("domDefault" + max + "Limit", Bank.format(new BigDecimal(DOM_MAX[i])));
            reply.put("intDefault" + max + "Limit", Bank.format(new BigDecimal(INT_MAX[i])));
        }
        reply.put("domDefaultContlessLimit", Bank.format(new BigDecimal(DOM_MAX[3])));
        reply.put("contFlg", "Y");
        reply.put("intFlg", s.international ? "Y" : "N");
        return reply;
    }

    static JSONObject success(String message) {
        JSONObject reply = new JSONObject();
        reply.put("successMessage", message);
        return reply;
    }

    /** New channel flags and limits of a card; no money moves, the TPIN is asked. */
    class SetLimit implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"DEBITCARD_NUM", "DOM_ATM_LIMIT", "DOM_POS_LIMIT", "DOM_ECOM_LIMIT", "DOM_CONT_LIMIT",
                    "DOM_ATM_FLG", "DOM_POS_FLG", "DOM_ECOM_FLG", "DOM_CONT_FLG"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Card card = ownCard(r, "DEBITCARD_NUM");
            if (!"ACTIVE".equals(card.status)) {
                throw new BankException("Your card is not active.");
            }
            if (!state(card).refNum.equals(r.str("REF_NUM"))) {
                throw new BankException("The card details have changed. Please start again.");
            }
            for (int i = 0; i < CHANNELS.length; i++) {
                limit(r, "DOM_" + REQUEST_CHANNELS[i], DOM_MAX[i]);
                limit(r, "INT_" + REQUEST_CHANNELS[i], INT_MAX[i]);
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Bank.Card card = ownCard(r, "DEBITCARD_NUM");
            CardState s = state(card);
            for (int i = 0; i < CHANNELS.length; i++) {
                s.domFlags.put(CHANNELS[i], r.str("DOM_" + REQUEST_CHANNELS[i] + "_FLG").equalsIgnoreCase("Y") ? "Y" : "N");
                s.domLimits.put(CHANNELS[i], Bank.format(limit(r, "DOM_" + REQUEST_CHANNELS[i], DOM_MAX[i])));
                s.intFlags.put(CHANNELS[i], r.str("INT_" + REQUEST_CHANNELS[i] + "_FLG").equalsIgnoreCase("Y") ? "Y" : "N");
                s.intLimits.put(CHANNELS[i], Bank.format(limit(r, "INT_" + REQUEST_CHANNELS[i], INT_MAX[i])));
            }
            s.refNum = "CL" + Crypto.randomDigits(8);
            return success("The limits of your debit card " + HomePart.mask(card.number) + " have been updated.");
        }

        /** The channel's limit as sent (blank keeps zero), refused above the channel's maximum. */
        BigDecimal limit(Request r, String prefix, String max) throws BankException {
            BigDecimal amount = r.amountOrZero(prefix + "_LIMIT");
            if (amount.signum() < 0 || amount.compareTo(new BigDecimal(max)) > 0) {
                throw new BankException("The limit should not be greater than " + max);
            }
            return amount;
        }
    }

    /** Cardless cash: the amount is held on the account and an ATM code is sent by SMS. */
    class CardlessRequest implements ServiceCode {
        private final String name;

        CardlessRequest(String name) {
            this.name = name;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "SECRET_CODE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account a = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            if (amount.remainder(BigDecimal.valueOf(100)).signum() != 0 || amount.compareTo(new BigDecimal("10000")) > 0) {
                throw new BankException("Amount should be in multiples of 100, up to 10000");
            }
            if (!r.str("SECRET_CODE").matches("\\d{4}")) {
                throw new BankException("Please enter a 4 digit secret code");
            }
            if (a.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Bank.Customer c = r.customer();
            Bank.Account a = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = Bank.money(r.amount("TRAN_AMOUNT"));
            if (a.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            CardlessCash cc = new CardlessCash();
            cc.userId = c.userId;
            cc.account = a.number;
            cc.amount = amount;
            cc.code = Crypto.randomDigits(8);
            cc.refNo = r.bank.nextRef();
            cc.time = LocalDateTime.now();
            cardless.add(cc);
            a.held = a.held.add(amount);
            r.bank.sendSms(c.mobile, "Use code " + cc.code + " and your secret code to withdraw INR "
                    + Bank.format(amount) + " at our ATM within 24 hours.", null);
            JSONObject reply = success(name + " of INR " + Bank.format(amount)
                    + " is ready. The ATM code has been sent to your registered mobile number.");
            reply.put("ccNumber", cc.code);
            reply.put("RefNo", cc.refNo + " ~ " + reply.get("successMessage") + "@@@" + cc.refNo);
            return reply;
        }
    }
}
