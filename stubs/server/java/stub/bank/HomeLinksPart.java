/*
 * Stand-in for the bank's server (the real one can't be had): what the home screen's other menu
 * entries and shortcuts send before they open a screen, answered from the bank's state:
 *   getPBRequest          EXECUTOR_TOKEN HOLIDAY_COUNT (how many bank holidays, HOLIDAY) and
 *                         HOLIDAY (the list: HOL_SL, HOL_DATE yyyyMMdd, HOL_DESCN, HOL_GLOBAL, HOL_KEY, STATE_NAME).
 *   getEasyCollectURL     TRAN_PIN checked -> url of the fee collection site with a reference.
 *   getToken              ACNT_NUMBER of the customer, SERVICE_CODE (BUS, FLIGHT, HOTEL), TRAN_PIN
 *                         checked -> URL and PAYLOAD of the booking site.
 *   generateIbUserName    TRAN_PIN checked -> the customer's new internet banking user name and
 *                         statuses (ibUserName, ibRegStatus, ibLoginStatus, ibTxnStatus).
 *   getRepeatTxnDtl       NICK_NAME (payee nick name, or account[|ifsc]) and SERVICE_CODE -> TXNHIST,
 *                         the customer's transfers to that payee, each with the PAYLOAD its
 *                         repeat hands the transfer screen.
 *   bpRecentTransactions  the customer's bill payments (BILLER_ID, FROM_DATE, TO_DATE, or CBS_REF_NUM) -> TRANLIST,
 *                         each with its date and time, the bill number and authenticators where it paid a bill.
 *   getPDDBeneficiary     the customer's PDD beneficiaries (TRANSFER_TYPE 16) -> BENEFICIARY_LIST
 *                         (UpiPart keeps them: payees of type PDD, the PDD type in their IFSC).
 */
package stub.bank;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HomeLinksPart implements Part {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    /** Service codes of the bill payments the bill pay part posts. */
    static final String BILL_PREFIX = "BILL";

    @Override
    public void register(Registry registry) {
        registry.method("getPBRequest", this::getPbRequest);
        registry.method("getEasyCollectURL", this::getEasyCollectUrl);
        registry.method("getToken", this::getToken);
        registry.method("generateIbUserName", this::generateIbUserName);
        registry.method("getRepeatTxnDtl", this::getRepeatTxnDtl);
        registry.method("bpRecentTransactions", this::bpRecentTransactions);
        registry.method("getPDDBeneficiary", this::getPddBeneficiary);
    }

    JSONObject getPbRequest(Request r) throws BankException {
        r.customer();
        String token = r.str("EXECUTOR_TOKEN");
        JSONObject reply = new JSONObject();
        if ("HOLIDAY_COUNT".equalsIgnoreCase(token)) {
            reply.put("HOLIDAY", String.valueOf(r.bank.holidays.size()));
        } else if ("HOLIDAY".equalsIgnoreCase(token)) {
            if (r.bank.holidays.isEmpty()) {
                throw new BankException("Details not found.");
            }
            JSONArray list = new JSONArray();
            int serial = 0;
            for (Bank.Holiday h : r.bank.holidays) {
                JSONObject item = new JSONObject();
                item.put("HOL_SL", String.valueOf(++serial));
                item.put("HOL_DATE", h.date.format(DateTimeFormatter.BASIC_ISO_DATE)); // yyyyMMdd, as the holiday screen reads it
                item.put("HOL_DESCN", h.description);
                item.put("HOL_GLOBAL", h.state.isEmpty() ? "Y" : "N");
                item.put("HOL_KEY", h.date.format(DateTimeFormatter.BASIC_ISO_DATE) + (h.state.isEmpty() ? "" : "_" + h.state));
                item.put("STATE_NAME", h.state);
                list.add(item);
            }
            reply.put("HOLIDAY", list);
        } else {
            throw new BankException("Service not available");
        }
        return reply;
    }

    JSONObject getEasyCollectUrl(Request r) throws BankException {
        Bank.Customer c = r.customer();
        CommonPart.checkPin(r, c);
        JSONObject reply = new JSONObject();
        reply.put("url", r.baseUrl + "easycollect?ref=" + r.bank.nextRef() + "&user=" + c.userId);
        return reply;
    }

    JSONObject getToken(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        String service = r.str("SERVICE_CODE").toUpperCase(Locale.US);
        if (!service.equals("BUS") && !service.equals("FLIGHT") && !service.equals("HOTEL")) {
            throw new BankException("Service not available");
        }
        CommonPart.checkPin(r, c);
        JSONObject reply = new JSONObject();
        reply.put("URL", r.baseUrl + "travel/" + service.toLowerCase(Locale.US) + "?");
        reply.put("PAYLOAD", "token=" + r.bank.nextRef() + "&acnt=" + a.number);
        return reply;
    }

    JSONObject generateIbUserName(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (!c.ibUserName.isEmpty()) {
            throw new BankException("You are already registered for internet banking as " + c.ibUserName + ".");
        }
        CommonPart.checkPin(r, c);
        c.ibUserName = c.userId.toLowerCase(Locale.US) + c.mobile.substring(c.mobile.length() - 4);
        JSONObject reply = new JSONObject();
        reply.put("ibUserName", c.ibUserName);
        reply.put("ibRegStatus", "Y");
        reply.put("ibLoginStatus", c.ibLoginStatus);
        reply.put("ibTxnStatus", c.ibTxnStatus);
        reply.put("successMessage", "Your internet banking user name is " + c.ibUserName + ".");
        return reply;
    }

    /** The payee (or account) named by NICK_NAME: a nick name, or "account|ifsc", or an account. */
    JSONObject getRepeatTxnDtl(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String nick = r.require("NICK_NAME", "the payee");
        String service = r.str("SERVICE_CODE");
        String account = null;
        for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
            if (p.nickName.equalsIgnoreCase(nick)) {
                account = p.accountNo;
            }
        }
        if (account == null) {
            String[] parts = nick.split("\\|");
            account = parts[0].replace(" ", "");
        }
        JSONArray history = new JSONArray();
        for (Bank.Account own : r.bank.accountsOf(c.userId)) {
            for (Bank.Txn t : r.bank.transactionsOf(own.number)) {
                if ("D".equals(t.type) && account.equals(t.counterAccount)
                        && (service.isEmpty() || service.equalsIgnoreCase(t.serviceCode))) {
                    JSONObject item = new JSONObject();
                    item.put("TXNDT", t.date.format(Bank.TRAN_DATE));
                    item.put("NARR", t.narration);
                    item.put("AMT", Bank.format(t.amount));
                    item.put("AN", own.number);
                    item.put("TYPE", t.serviceCode);
                    item.put("STATUS", "SUCCESS");
                    item.put("PAYLOAD", TransferPart.payload(r.bank, t.serviceCode, own.number, t.counterAccount,
                            TransferPart.recipient(r.bank, c, t.counterAccount), t.amount, t.narration));
                    item.put("SRN", t.refNo);
                    history.add(item);
                }
            }
        }
        if (history.isEmpty()) {
            throw new BankException("No transactions found for " + nick + ".");
        }
        JSONObject reply = new JSONObject();
        reply.put("TXNHIST", history);
        return reply;
    }

    JSONObject bpRecentTransactions(Request r) throws BankException {
        Bank.Customer c = r.customer();
        LocalDate from = day(r.str("FROM_DATE"), LocalDate.MIN);
        LocalDate to = day(r.str("TO_DATE"), LocalDate.MAX);
        String biller = r.str("BILLER_ID");
        JSONArray list = new JSONArray();
        for (Bank.Account own : r.bank.accountsOf(c.userId)) {
            for (Bank.Txn t : r.bank.transactionsOf(own.number)) {
                LocalDate on = t.date.toLocalDate();
                if ("D".equals(t.type) && t.serviceCode != null && t.serviceCode.startsWith(BILL_PREFIX)
                        && !on.isBefore(from) && !on.isAfter(to)
                        && (biller.isEmpty() || biller.equals(t.counterAccount)) && (r.str("CBS_REF_NUM").isEmpty() || r.str("CBS_REF_NUM").equals(t.refNo))) {
                    JSONObject item = new JSONObject();
                    item.put("BILLS_TXN_DATETIME", t.date.format(Bank.TRAN_DATE));
                    item.put("PROCESS_DATE", t.date.format(AccountsPart.DATE));
                    item.put("BILL_TIME", t.date.format(AccountsPart.TIME));
                    item.put("BILLS_AUTHENTICATORS_DETAILS", ""); // the row shows the service name then
                    for (BillsPart.Bill bill : BillsPart.book(r.bank).bills) {
                        if (bill.paid && t.refNo.equals(bill.paymentRef)) {
                            item.put("BILLS_NUMBER", bill.number);
                            item.put("BILLS_AUTHENTICATORS_DETAILS", String.join("!", bill.registration.values));
                        }
                    }
                    item.put("BILLER_ID", t.counterAccount);
                    item.put("BILLER_CATEGORY", t.serviceCode);
                    item.put("BILLS_PAYMENTAMOUNT", Bank.format(t.amount));
                    item.put("BILLS_DEBIT_AMOUNT", Bank.format(t.amount));
                    item.put("DEBIT_ACC_NUM", own.number);
                    item.put("BILLS_BANK_REF_NUMBER", t.refNo);
                    item.put("VTRAN_ID", t.refNo); // the history's tap looks the payment up by it (CBS_REF_NUM)
                    item.put("PAYMENT_ID", String.valueOf(t.id));
                    item.put("BILLS_SERVICE_NAME", t.narration);
                    item.put("STATUS", "SUCCESS");
                    item.put("REPEAT_ALLOWED", "Y");
                    list.add(item);
                }
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No transactions found.");
        }
        JSONObject reply = new JSONObject();
        reply.put("TRANLIST", list);
        return reply;
    }

    static LocalDate day(String text, LocalDate otherwise) {
        try {
            return text.isEmpty() ? otherwise : LocalDate.parse(text, DAY);
        } catch (DateTimeParseException e) {
            return otherwise;
        }
    }

    JSONObject getPddBeneficiary(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
            if ("PDD".equals(p.type)) {
                JSONObject item = new JSONObject();
                item.put("BENEFICIARY_ID", String.valueOf(p.id));
                item.put("BEN_NAME", p.name);
                item.put("BEN_NICK_NAME", p.nickName);
                item.put("ACNT_CONSUMER_ID", p.accountNo);
                item.put("CONSUMER_CODE", p.accountNo);
                item.put("PDD_TYPE", p.ifsc);
                item.put("MOBILE", p.mobile);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No beneficiaries added yet.");
        }
        JSONObject reply = new JSONObject();
        reply.put("BENEFICIARY_LIST", list);
        reply.put("TRANSFER_TYPE", r.str("TRANSFER_TYPE"));
        return reply;
    }
}
