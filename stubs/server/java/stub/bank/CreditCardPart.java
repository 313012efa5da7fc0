/*
 * Stand-in for the bank's server (the real one can't be had): the customers' credit cards (the
 * cards of category CREDIT in Bank.cards, their account being the card's own; limit, spends and
 * payments kept here) and what the credit card screens ask of them:
 *   getCreditCards         the customer's cards -> cardsList (cardStatus A active, B blocked, H
 *                          hot-listed), reasonList (reasons to hot-list).
 *   getMCardStatus         CCARD_NUMBER -> activated Y|N.
 *   getMCardBalance        limits and dues: availableCreditLimit, tad (total due), mad (minimum due),
 *                          paymentDueDate, walletNumber (the card's account), last payment ...
 *   getMCardMiniStatement  the card's spends and payments, latest first -> txnList.
 *   getMCardStatement      MONTHS 1..3: one statement per month back from today, as the HTML the
 *                          app prints to PDF -> pdfmonth1..3, fileName1..3.
 *   getCreditAcntNumber    the card's account -> acList [creditAcctNum].
 *   validateService CCPAYTRF  bill payment: TRAN_AMOUNT moves from ACNT_NUMBER to the card's
 *                          account and lowers what is due on CARD_NUMBER.
 *   changeMCardStatus      validateService MCBLOCK (block) / MCSTOPLIST (hot-list, with a REASON).
 *   getCreditCardDtls      CCARD_NUMBER, CONFIRM_REQ 1..3 (TRAN_PIN at 3; stepped as validateService
 *                          code CCDETAILS) -> cNumber, expiryDate, cvv.
 *   creditCardChannelInquiry  CCARD_NUMBER -> domAtm, domPos, domEcom, domContactless, int... (Y|N),
 *                          contactlessAlwd, refNum (the inquiry's reference, to be sent back).
 *   changeCreditCardChannel   CCARD_NUMBER, REFNUM, CHANNEL D|I, DOM_ATM ... INT_CONTACTLESS, CONFIRM_REQ
 *                          1..3 (code CCCHANNEL): the edited channel's switches are kept.
 *   creditCardLimitInquiry  CCARD_NUMBER -> per use (domAtm ... intContactless): on Y|N (the usage
 *                          switches), MinAmt, DMaxAmt (intAtm: DMaxDAmt), UDailyAmt, PTMaxAmt,
 *                          UPerTranAmt; contactlessAlwd, refNum, transactionSource.
 *   creditCardLimitUpdate  CCARD_NUMBER, REFNUM, SOURCE, DOM_ATM_LMT / DOM_ATM_PT_LMT ... INT_CT_PT_LMT
 *                          (daily / per transaction; contactless empty: unchanged), CONFIRM_REQ 1..3
 *                          (code CCLIMIT): the limits are kept.
 *   activateMCreditcard    CCARD_NUMBER, CONFIRM_REQ 1..3 (code CCACTIVATE): activates a new card.
 *   creditCardClosure      CC_ACNT_NUM (the card's account), CC_AMT (the outstanding shown),
 *                          CONFIRM_REQ 1..3 (code CCCLOSURE): closes a card with nothing due; a
 *                          closed card is no longer listed.
 *   getTermsAndCondDtls    SERVICE_CODE (CHKOCAVL the secured card, APYPAY the pension scheme) ->
 *                          hint, hint2, termsAndCondition (terms between "@@@").
 *   checkOneCardAvl        whether the customer may apply for a secured card (PAN, age 18+, no
 *                          application yet) -> pan, adhaar, age, constitution.
 *   getOneCardFDaccounts   the customer's fixed deposits free of lien, of INR 10000 up -> acdtls
 *                          [accNum, acct_dep_amt_principle], minLimit, maxLimit; none: OPEN_FD Y.
 *   getOneCardLienMark     ACCOUNT_NUMBER (the deposit), LIEN_AMT (the card's limit), PAN, AADHAAR,
 *                          CONFIRM_REQ 1..3 (code ONECARDLIEN): the limit is held on the deposit as
 *                          a lien and the application kept (securedCards).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CreditCardPart implements Part {

    static final String[] CHANNEL_USES = {"ATM", "POS", "ECOM", "CONTACTLESS"};
    /** The limit keys of the uses above, and their highest daily / per-transaction limits. */
    static final String[] LIMIT_KEYS = {"ATM", "POS", "EC", "CT"};
    static final int[][] LIMIT_MAX = {{50000, 20000}, {200000, 100000}, {200000, 100000}, {20000, 5000}};
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);

    /** A spend (DR) or a payment (CR) on a card. */
    public static class Entry {
        public LocalDate date;
        public String label;
        public BigDecimal amount;
        public String sign;
    }

    /** What is kept of a credit card besides its Bank.Card. */
    public static class CreditCard {
        public Bank.Card card;
        public String nameOnCard;
        public boolean activated = true;
        public BigDecimal limit = new BigDecimal("50000.00");
        public LocalDate dueDate = LocalDate.now().plusDays(20);
        public final List<Entry> entries = new ArrayList<>();
        public String cvv = Crypto.randomDigits(3);
        /** Usage switches by request key (DOM_ATM ... INT_CONTACTLESS), Y or N. */
        public final Map<String, String> channels = new HashMap<>();
        /** The reference of the last channel inquiry, which a change must send back. */
        public String channelRef = "";
        /** Limits by request key (DOM_ATM ... INT_CT): {daily, per transaction}. */
        public final Map<String, int[]> limits = new HashMap<>();
        /** The reference of the last limit inquiry, which an update must send back. */
        public String limitRef = "";

        public CreditCard() {
            for (String use : CHANNEL_USES) {
                channels.put("DOM_" + use, "Y");
                channels.put("INT_" + use, "N");
            }
            for (int i = 0; i < CHANNEL_USES.length; i++) {
                limits.put("DOM_" + LIMIT_KEYS[i], new int[]{LIMIT_MAX[i][0] / 2, LIMIT_MAX[i][1] / 2});
                limits.put("INT_" + LIMIT_KEYS[i], new int[]{LIMIT_MAX[i][0] / 2, LIMIT_MAX[i][1] / 2});
            }
        }

        /** Spends less payments. */
        public BigDecimal outstanding() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Entry e : entries) {
                sum = "DR".equals(e.sign) ? sum.add(e.amount) : sum.subtract(e.amount);
            }
            return sum.max(BigDecimal.ZERO);
        }

        /** The minimum due: 5% of what is outstanding, at least 200 (or all of it when less). */
        public BigDecimal minimumDue() {
            BigDecimal due = outstanding();
            BigDecimal fivePercent = Bank.money(due.multiply(new BigDecimal("0.05")));
            return due.min(fivePercent.max(new BigDecimal("200")));
        }

        public Entry lastPayment() {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if ("CR".equals(entries.get(i).sign)) {
                    return entries.get(i);
                }
            }
            return null;
        }

        public Entry add(LocalDate date, String label, String amount, String sign) {
            Entry e = new Entry();
            e.date = date;
            e.label = label;
            e.amount = Bank.money(new BigDecimal(amount));
            e.sign = sign;
            entries.add(e);
            return e;
        }
    }

    /** A secured card applied for against a fixed deposit (the lien is the deposit's held amount). */
    public static class SecuredCard {
        public String userId;
        public String deposit;
        public BigDecimal limit;
        public String refNo;
        public LocalDate applied;
    }

    static final BigDecimal SECURED_MIN = new BigDecimal("10000");
    static final BigDecimal SECURED_MAX = new BigDecimal("500000");
    static final String SECURED_TERMS_URL = "https://www.bank.example/securedCreditCardTerms.html";
    static final String SECURED_TERMS = "The card's limit is held as a lien on the fixed deposit you choose."
            + "@@@The lien stays until the card is closed and all dues are paid."
            + "@@@Dues not paid by the due date may be recovered from the deposit."
            + "@@@The deposit keeps earning interest while the lien is marked.";
    static final String APY_TERMS = "I am a citizen of India aged 18 to 40 and not an income tax payer."
            + "@@@The contribution will be debited from my account each period until I turn 60."
            + "@@@The pension depends on the contribution and the age at joining.";

    private static final Map<Bank, Map<String, SecuredCard>> SECURED = new WeakHashMap<>();

    /** The bank's secured card applications by user id. */
    public static Map<String, SecuredCard> securedCards(Bank bank) {
        synchronized (SECURED) {
            return SECURED.computeIfAbsent(bank, b -> new HashMap<>());
        }
    }

    /** Per bank: card number to what is kept of it here. */
    private static final Map<Bank, Map<String, CreditCard>> DETAILS = new WeakHashMap<>();

    /** The bank's credit cards as kept here (card number to details), the seeded card's spends first. */
    public static Map<String, CreditCard> details(Bank bank) {
        synchronized (DETAILS) {
            return DETAILS.computeIfAbsent(bank, b -> {
                Map<String, CreditCard> details = new HashMap<>();
                CreditCard c = new CreditCard();
                c.nameOnCard = "ANITA RAO";
                c.limit = new BigDecimal("150000.00");
                c.dueDate = LocalDate.now().plusDays(12);
                c.add(LocalDate.now().minusDays(20), "GROCERY MART BENGALURU", "4200.00", "DR");
                c.add(LocalDate.now().minusDays(15), "CITY FUEL STATION", "2300.00", "DR");
                c.add(LocalDate.now().minusDays(9), "ONLINE BOOKSTORE", "6000.00", "DR");
                details.put("5326000000007788", c);
                return details;
            });
        }
    }

    @Override
    public void register(Registry registry) {
        registry.method("getCreditCards", this::getCreditCards);
        registry.method("getMCardStatus", this::getMCardStatus);
        registry.method("getMCardBalance", this::getMCardBalance);
        registry.method("getMCardMiniStatement", this::getMCardMiniStatement);
        registry.method("getMCardStatement", this::getMCardStatement);
        registry.method("getCreditAcntNumber", this::getCreditAcntNumber);
        registry.serviceCode("CCPAYTRF", new BillPayment());
        registry.serviceCode("MCBLOCK", new StatusChange("BLOCKED"));
        registry.serviceCode("MCSTOPLIST", new StatusChange("HOTLISTED"));
        registry.method("changeMCardStatus", registry.method("validateService"));
        registry.serviceCode("CCDETAILS", new CardDetails());
        registry.method("getCreditCardDtls", r -> stepped(registry, r, "CCDETAILS"));
        registry.method("creditCardChannelInquiry", this::creditCardChannelInquiry);
        registry.serviceCode("CCCHANNEL", new ChannelChange());
        registry.method("changeCreditCardChannel", r -> stepped(registry, r, "CCCHANNEL"));
        registry.method("creditCardLimitInquiry", this::creditCardLimitInquiry);
        registry.serviceCode("CCLIMIT", new LimitUpdate());
        registry.method("creditCardLimitUpdate", r -> stepped(registry, r, "CCLIMIT"));
        registry.serviceCode("CCACTIVATE", new Activation());
        registry.method("activateMCreditcard", r -> stepped(registry, r, "CCACTIVATE"));
        registry.serviceCode("CCCLOSURE", new Closure());
        registry.method("creditCardClosure", r -> stepped(registry, r, "CCCLOSURE"));
        registry.method("getTermsAndCondDtls", this::getTermsAndCondDtls);
        registry.method("checkOneCardAvl", this::checkOneCardAvl);
        registry.method("getOneCardFDaccounts", this::getOneCardFDaccounts);
        registry.serviceCode("ONECARDLIEN", new LienMark());
        registry.method("getOneCardLienMark", r -> stepped(registry, r, "ONECARDLIEN"));
    }

    /** The method's steps run as validateService's under its code. */
    static JSONObject stepped(Registry registry, Request r, String code) throws BankException {
        r.fields.put("SERVICE_CODE", code);
        return registry.method("validateService").handle(r);
    }

    /** A credit card of the logged-in customer named by the field, else refused. */
    CreditCard ownCard(Request r, String key) throws BankException {
        Bank.Customer c = r.customer();
        String number = r.str(key).replace(" ", "");
        for (Bank.Card card : r.bank.cards) {
            if ("CREDIT".equals(card.category) && card.number.equals(number) && card.userId.equals(c.userId)
                    && !"CLOSED".equals(card.status)) {
                return details(r.bank, card, c);
            }
        }
        throw new BankException("Invalid card number");
    }

    CreditCard details(Bank bank, Bank.Card card, Bank.Customer c) {
        CreditCard d = details(bank).computeIfAbsent(card.number, n -> new CreditCard());
        d.card = card;
        if (d.nameOnCard == null) {
            d.nameOnCard = c.name.toUpperCase();
        }
        return d;
    }

    JSONObject getCreditCards(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Bank.Card card : r.bank.cards) {
            if ("CREDIT".equals(card.category) && card.userId.equals(c.userId) && !"CLOSED".equals(card.status)) {
                JSONObject item = new JSONObject();
                item.put("cardNumber", card.number);
                item.put("maskCardNumber", HomePart.mask(card.number));
                item.put("cardStatus", CardsPart.statusCode(card));
                item.put("expiryDate", card.expiry.format(HomePart.EXPIRY));
                item.put("type", card.type);
                item.put("NameOnCard", details(r.bank, card, c).nameOnCard);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("You have no credit card with us.");
        }
        JSONObject reply = new JSONObject();
        reply.put("cardsList", list);
        JSONArray reasons = new JSONArray();
        for (String[] reason : new String[][]{{"LOST", "Card lost"}, {"STOLEN", "Card stolen"}, {"MISUSE", "Card misused"}}) {
            JSONObject item = new JSONObject();
            item.put("reasonCode", reason[0]);
            item.put("reasonDesc", reason[1]);
            reasons.add(item);
        }
        reply.put("reasonList", reasons);
        reply.put("panAvl", c.pan.isEmpty() ? "N" : "Y");
        reply.put("panAvlError", c.pan.isEmpty() ? "Please update your PAN to use your card abroad." : "");
        return reply;
    }

    JSONObject getMCardStatus(Request r) throws BankException {
        CreditCard card = ownCard(r, "CCARD_NUMBER");
        JSONObject reply = new JSONObject();
        reply.put("activated", card.activated ? "Y" : "N");
        return reply;
    }

    JSONObject getMCardBalance(Request r) throws BankException {
        CreditCard card = ownCard(r, "CCARD_NUMBER");
        BigDecimal due = card.outstanding();
        JSONObject reply = new JSONObject();
        reply.put("cNumber", card.card.number);
        reply.put("walletNumber", card.card.account);
        reply.put("availableCreditLimit", Bank.format(card.limit.subtract(due)));
        reply.put("availableCashLimit", Bank.format(card.limit.subtract(due).multiply(new BigDecimal("0.2"))));
        reply.put("tad", Bank.format(due));
        reply.put("mad", Bank.format(card.minimumDue()));
        reply.put("totalOutStandingWithLoan", Bank.format(due));
        reply.put("totalOutStandingWOLoan", Bank.format(due));
        reply.put("paymentDueDate", card.dueDate.format(DAY));
        Entry last = card.lastPayment();
        reply.put("lastPaymentAmount", last == null ? "0.00" : Bank.format(last.amount));
        reply.put("lastPaymentDate", last == null ? "" : last.date.format(DAY));
        return reply;
    }

    JSONObject getMCardMiniStatement(Request r) throws BankException {
        CreditCard card = ownCard(r, "CCARD_NUMBER");
        JSONArray list = new JSONArray();
        for (int i = card.entries.size() - 1; i >= 0; i--) {
            Entry e = card.entries.get(i);
            JSONObject item = new JSONObject();
            item.put("businessDateOfTransaction", e.date.format(DAY));
            item.put("transactionLabel", e.label);
            item.put("txnamount", Bank.format(e.amount));
            item.put("billingAmt", Bank.format(e.amount));
            item.put("transactionSign", e.sign);
            list.add(item);
        }
        if (list.isEmpty()) {
            throw new BankException("No transactions found.");
        }
        JSONObject reply = new JSONObject();
        reply.put("txnList", list);
        return reply;
    }

    JSONObject getMCardStatement(Request r) throws BankException {
        CreditCard card = ownCard(r, "CCARD_NUMBER");
        int months;
        try {
            months = Integer.parseInt(r.str("MONTHS"));
        } catch (NumberFormatException e) {
            months = 0;
        }
        if (months < 1 || months > 3) {
            throw new BankException("Please select the number of months");
        }
        JSONObject reply = new JSONObject();
        LocalDate end = LocalDate.now();
        for (int m = 1; m <= months; m++) {
            LocalDate start = end.minusMonths(1);
            StringBuilder html = new StringBuilder("<html><body><h3>" + Bank.BANK_NAME + " credit card statement</h3><p>Card "
                    + HomePart.mask(card.card.number) + ", " + card.nameOnCard + "<br>Period " + start.plusDays(1).format(DAY)
                    + " to " + end.format(DAY) + "</p><table><tr><th>Date</th><th>Details</th><th>Amount</th><th></th></tr>");
            for (Entry e : card.entries) {
                if (e.date.isAfter(start) && !e.date.isAfter(end)) {
                    html.append("<tr><td>").append(e.date.format(DAY)).append("</td><td>").append(e.label)
                            .append("</td><td>").append(Bank.format(e.amount)).append("</td><td>").append(e.sign).append("</td></tr>");
                }
            }
            html.append("</table></body></html>");
            reply.put("pdfmonth" + m, html.toString());
            reply.put("fileName" + m, "Statement " + start.plusDays(1).format(DAY) + " to " + end.format(DAY));
            end = start;
        }
        return reply;
    }

    JSONObject getCreditAcntNumber(Request r) throws BankException {
        CreditCard card = ownCard(r, "CCARD_NUMBER");
        JSONObject item = new JSONObject();
        item.put("creditAcctNum", card.card.account);
        JSONArray list = new JSONArray();
        list.add(item);
        JSONObject reply = new JSONObject();
        reply.put("acList", list);
        return reply;
    }

    /** Pays a card's bill from a savings or current account. */
    class BillPayment implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "CARD_NUMBER", "TRAN_AMOUNT"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            CreditCard card = ownCard(r, "CARD_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            if ("HOTLISTED".equals(card.card.status)) {
                throw new BankException("Payments can't be made to this card.");
            }
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            CreditCard card = ownCard(r, "CARD_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            Bank.Transfer t = r.bank.transfer(from, card.card.account, amount,
                    "Credit card payment " + HomePart.mask(card.card.number), "CCPAYTRF");
            card.add(LocalDate.now(), "PAYMENT RECEIVED - THANK YOU", Bank.format(amount), "CR");
            return CommonPart.receipt(t, "Payment of INR " + Bank.format(amount) + " to your credit card "
                    + HomePart.mask(card.card.number) + " is successful.");
        }
    }

    /** Blocks or hot-lists a credit card; the TPIN is asked, no money moves. */
    class StatusChange implements ServiceCode {
        private final String status;

        StatusChange(String status) {
            this.status = status;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"CCARD_NUMBER", "REASON"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            if (!"ACTIVE".equals(card.card.status)) {
                throw new BankException("Your card is already blocked.");
            }
            if ("HOTLISTED".equals(status) && (!r.has("REASON") || r.str("REASON").equals("-1"))) {
                throw new BankException("Please Select Reason");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            card.card.status = status;
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "Your credit card " + HomePart.mask(card.card.number) + " has been "
                    + ("BLOCKED".equals(status) ? "blocked." : "hot-listed permanently."));
            return reply;
        }
    }

    JSONObject creditCardChannelInquiry(Request r) throws BankException {
        CreditCard card = ownCard(r, "CCARD_NUMBER");
        JSONObject reply = new JSONObject();
        for (String use : CHANNEL_USES) {
            String name = use.charAt(0) + use.substring(1).toLowerCase(Locale.US);
            reply.put("dom" + name, card.channels.get("DOM_" + use));
            reply.put("int" + name, card.channels.get("INT_" + use));
        }
        reply.put("contactlessAlwd", "Y");
        card.channelRef = r.bank.nextRef();
        reply.put("refNum", card.channelRef);
        return reply;
    }

    /** Shows a card's full number, expiry and CVV once the PIN is given; nothing changes. */
    class CardDetails implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"CCARD_NUMBER"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            if ("HOTLISTED".equals(card.card.status)) {
                throw new BankException("This card is hot-listed.");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            JSONObject reply = new JSONObject();
            reply.put("cNumber", card.card.number);
            reply.put("expiryDate", card.card.expiry.format(HomePart.EXPIRY));
            reply.put("cvv", card.cvv);
            return reply;
        }
    }

    /** Turns a card's usage on or off for the channel edited (CHANNEL D domestic, I international). */
    class ChannelChange implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"CCARD_NUMBER", "REFNUM", "CHANNEL", "DOM_ATM", "DOM_POS", "DOM_ECOM", "DOM_CONTACTLESS",
                    "INT_ATM", "INT_POS", "INT_ECOM", "INT_CONTACTLESS"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            if (!"ACTIVE".equals(card.card.status)) {
                throw new BankException("Usage can't be changed on a blocked card.");
            }
            if (card.channelRef.isEmpty() || !card.channelRef.equals(r.str("REFNUM"))) {
                throw new BankException("The card's settings have changed. Please open the screen again.");
            }
            String prefix = prefix(r);
            for (String use : CHANNEL_USES) {
                String value = r.str(prefix + use);
                if (!value.equals("Y") && !value.equals("N")) {
                    throw new BankException("Invalid request");
                }
            }
            if ("INT_".equals(prefix) && r.customer().pan.isEmpty()) {
                throw new BankException("Please update your PAN to use your card abroad.");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            String prefix = prefix(r);
            for (String use : CHANNEL_USES) {
                card.channels.put(prefix + use, r.str(prefix + use));
            }
            card.channelRef = "";
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "The " + ("INT_".equals(prefix) ? "international" : "domestic")
                    + " usage of your credit card " + HomePart.mask(card.card.number) + " has been updated.");
            return reply;
        }

        private String prefix(Request r) throws BankException {
            switch (r.str("CHANNEL")) {
                case "D":
                    return "DOM_";
                case "I":
                    return "INT_";
                default:
                    throw new BankException("Please select the channel");
            }
        }
    }

    /** Activates a card not yet activated; no money moves. */
    class Activation implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"CCARD_NUMBER"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            if (card.activated) {
                throw new BankException("Your card is already activated.");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            card.activated = true;
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "Your credit card " + HomePart.mask(card.card.number) + " has been activated.");
            return reply;
        }
    }

    /** Closes the card whose account is CC_ACNT_NUM once nothing is due on it. */
    class Closure implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"CC_ACNT_NUM", "CC_AMT"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            CreditCard card = byAccount(r);
            BigDecimal due = card.outstanding();
            if (due.compareTo(r.amountOrZero("CC_AMT")) != 0) {
                throw new BankException("The outstanding on your card has changed. Please open the screen again.");
            }
            if (due.signum() > 0) {
                throw new BankException("Please pay the total outstanding of INR " + Bank.format(due) + " before closing the card.");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            CreditCard card = byAccount(r);
            card.card.status = "CLOSED";
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "Your credit card " + HomePart.mask(card.card.number) + " has been closed.");
            return reply;
        }

        private CreditCard byAccount(Request r) throws BankException {
            Bank.Customer c = r.customer();
            String account = r.str("CC_ACNT_NUM");
            for (Bank.Card card : r.bank.cards) {
                if ("CREDIT".equals(card.category) && card.account.equals(account) && card.userId.equals(c.userId)
                        && !"CLOSED".equals(card.status)) {
                    return details(r.bank, card, c);
                }
            }
            throw new BankException("Invalid card account");
        }
    }

    JSONObject getTermsAndCondDtls(Request r) throws BankException {
        r.customer();
        JSONObject reply = new JSONObject();
        switch (r.str("SERVICE_CODE").toUpperCase(Locale.US)) {
            case "CHKOCAVL":
                reply.put("hint", SECURED_TERMS_URL);
                reply.put("hint2", SECURED_TERMS.replace("@@@", " "));
                reply.put("termsAndCondition", SECURED_TERMS);
                return reply;
            case "APYPAY":
                reply.put("hint", "I have read and accept the terms of the Atal Pension Yojana.");
                reply.put("hint2", APY_TERMS.replace("@@@", " "));
                reply.put("termsAndCondition", APY_TERMS);
                return reply;
            default:
                throw new BankException("Service not available");
        }
    }

    JSONObject checkOneCardAvl(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (c.pan.isEmpty()) {
            throw new BankException("Please update your PAN to apply for a credit card.");
        }
        int age = age(c);
        if (age < 18) {
            throw new BankException("You must be 18 or older to apply for a credit card.");
        }
        SecuredCard applied = securedCards(r.bank).get(c.userId);
        if (applied != null) {
            throw new BankException("Your secured credit card application " + applied.refNo + " is already under process.");
        }
        JSONObject reply = new JSONObject();
        reply.put("pan", c.pan);
        reply.put("adhaar", c.aadhaar);
        reply.put("age", String.valueOf(age));
        reply.put("constitution", "I".equals(c.custType) ? "INDIVIDUAL" : c.custType);
        return reply;
    }

    static int age(Bank.Customer c) {
        try {
            return java.time.Period.between(LocalDate.parse(c.dob, DAY), LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The customer's fixed deposits with no lien, of the least limit up. */
    static List<Bank.Account> freeDeposits(Bank bank, Bank.Customer c) {
        List<Bank.Account> list = new ArrayList<>();
        for (Bank.Deposit d : bank.deposits.values()) {
            Bank.Account a = bank.account(d.account);
            if ("FD".equals(d.type) && a != null && a.userId.equals(c.userId) && "ACTIVE".equals(a.status)
                    && a.held.signum() == 0 && a.balance.compareTo(SECURED_MIN) >= 0) {
                list.add(a);
            }
        }
        return list;
    }

    JSONObject getOneCardFDaccounts(Request r) throws BankException {
        Bank.Customer c = r.customer();
        List<Bank.Account> deposits = freeDeposits(r.bank, c);
        if (deposits.isEmpty()) {
            JSONObject reply = BankServer.failure("You have no fixed deposit of INR " + Bank.format(SECURED_MIN)
                    + " or more free of lien to secure the card. Would you like to open one?");
            reply.put("OPEN_FD", "Y");
            return reply;
        }
        JSONArray list = new JSONArray();
        BigDecimal largest = BigDecimal.ZERO;
        for (Bank.Account a : deposits) {
            JSONObject item = new JSONObject();
            item.put("accNum", a.number);
            item.put("acct_dep_amt_principle", Bank.format(a.balance));
            list.add(item);
            largest = largest.max(a.balance);
        }
        JSONObject reply = new JSONObject();
        reply.put("acdtls", list);
        reply.put("minLimit", SECURED_MIN.toBigInteger().toString());
        reply.put("maxLimit", largest.min(SECURED_MAX).toBigInteger().toString());
        return reply;
    }

    /** Marks the card's limit as a lien on a fixed deposit and keeps the application. */
    class LienMark implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACCOUNT_NUMBER", "LIEN_AMT"};
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            Bank.Account deposit = r.ownAccount("ACCOUNT_NUMBER");
            BigDecimal limit = r.amount("LIEN_AMT");
            if (securedCards(r.bank).containsKey(c.userId)) {
                throw new BankException("Your secured credit card application is already under process.");
            }
            if (!freeDeposits(r.bank, c).contains(deposit)) {
                throw new BankException("Please select a fixed deposit free of lien.");
            }
            if (!c.pan.equalsIgnoreCase(r.str("PAN"))) {
                throw new BankException("The PAN does not match our records.");
            }
            if (limit.compareTo(SECURED_MIN) < 0 || limit.remainder(new BigDecimal("1000")).signum() != 0) {
                throw new BankException("The card's limit must be a multiple of 1000 from INR " + Bank.format(SECURED_MIN) + ".");
            }
            if (limit.compareTo(deposit.balance.min(SECURED_MAX)) > 0) {
                throw new BankException("The card's limit can't exceed INR " + Bank.format(deposit.balance.min(SECURED_MAX)) + ".");
            }
            JSONObject reply = new JSONObject();
            reply.put("DEPOSIT_ACC", deposit.number);
            reply.put("LIEN_AMT", Bank.format(limit));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Customer c = r.customer();
            Bank.Account deposit = r.ownAccount("ACCOUNT_NUMBER");
            SecuredCard card = new SecuredCard();
            card.userId = c.userId;
            card.deposit = deposit.number;
            card.limit = Bank.money(r.amount("LIEN_AMT"));
            card.refNo = r.bank.nextRef();
            card.applied = LocalDate.now();
            deposit.held = deposit.held.add(card.limit);
            securedCards(r.bank).put(c.userId, card);
            String message = "A lien of INR " + Bank.format(card.limit) + " is marked on your fixed deposit " + deposit.number
                    + ". Your secured credit card with a limit of INR " + Bank.format(card.limit) + " will reach you within 7 working days.";
            JSONObject reply = new JSONObject();
            reply.put("RefNo", card.refNo + " ~ " + message + "@@@" + card.refNo);
            reply.put("successMessage", message);
            return reply;
        }
    }

    JSONObject creditCardLimitInquiry(Request r) throws BankException {
        CreditCard card = ownCard(r, "CCARD_NUMBER");
        JSONObject reply = new JSONObject();
        for (String region : new String[]{"DOM_", "INT_"}) {
            for (int i = 0; i < CHANNEL_USES.length; i++) {
                String use = region.substring(0, 3).toLowerCase(Locale.US) + CHANNEL_USES[i].charAt(0)
                        + CHANNEL_USES[i].substring(1).toLowerCase(Locale.US);
                int[] limit = card.limits.get(region + LIMIT_KEYS[i]);
                reply.put(use, card.channels.get(region + CHANNEL_USES[i]));
                reply.put(use + "MinAmt", "0");
                reply.put(use + ("intAtm".equals(use) ? "DMaxDAmt" : "DMaxAmt"), String.valueOf(LIMIT_MAX[i][0]));
                reply.put(use + "UDailyAmt", String.valueOf(limit[0]));
                reply.put(use + "PTMaxAmt", String.valueOf(LIMIT_MAX[i][1]));
                reply.put(use + "UPerTranAmt", String.valueOf(limit[1]));
            }
        }
        reply.put("contactlessAlwd", "Y");
        card.limitRef = r.bank.nextRef();
        reply.put("refNum", card.limitRef);
        reply.put("transactionSource", "MB");
        return reply;
    }

    /** Sets a card's daily and per-transaction limits of every use, within the bank's highest. */
    class LimitUpdate implements ServiceCode {
        @Override
        public String[] keyFields() {
            List<String> fields = new ArrayList<>(List.of("CCARD_NUMBER", "REFNUM"));
            for (String region : new String[]{"DOM_", "INT_"}) {
                for (String key : LIMIT_KEYS) {
                    fields.add(region + key + "_LMT");
                    fields.add(region + key + "_PT_LMT");
                }
            }
            return fields.toArray(new String[0]);
        }

        @Override
        public BigDecimal amount(Request r) {
            return BigDecimal.ZERO;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            if (!"ACTIVE".equals(card.card.status)) {
                throw new BankException("Limits can't be changed on a blocked card.");
            }
            if (card.limitRef.isEmpty() || !card.limitRef.equals(r.str("REFNUM"))) {
                throw new BankException("The card's limits have changed. Please open the screen again.");
            }
            limits(r);
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            CreditCard card = ownCard(r, "CCARD_NUMBER");
            card.limits.putAll(limits(r));
            card.limitRef = "";
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "The limits of your credit card " + HomePart.mask(card.card.number) + " have been updated.");
            return reply;
        }

        /** The limits sent, checked; contactless ones sent empty are left out. */
        private Map<String, int[]> limits(Request r) throws BankException {
            Map<String, int[]> limits = new HashMap<>();
            for (String region : new String[]{"DOM_", "INT_"}) {
                for (int i = 0; i < LIMIT_KEYS.length; i++) {
                    String key = region + LIMIT_KEYS[i];
                    if ("CT".equals(LIMIT_KEYS[i]) && r.str(key + "_LMT").isEmpty() && r.str(key + "_PT_LMT").isEmpty()) {
                        continue;
                    }
                    int daily = limit(r, key + "_LMT", LIMIT_MAX[i][0]);
                    int perTran = limit(r, key + "_PT_LMT", LIMIT_MAX[i][1]);
                    if (perTran > daily) {
                        throw new BankException("The per transaction limit can't exceed the daily limit.");
                    }
                    limits.put(key, new int[]{daily, perTran});
                }
            }
            return limits;
        }

        private int limit(Request r, String key, int max) throws BankException {
            try {
                int value = Integer.parseInt(r.str(key));
                if (value >= 0 && value <= max) {
                    return value;
                }
            } catch (NumberFormatException e) {
                // refused below
            }
            throw new BankException("Please enter a limit from 0 to " + max + ".");
        }
    }
}
