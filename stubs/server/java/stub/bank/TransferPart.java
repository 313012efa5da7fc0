/*
 * Stand-in for the bank's server (the real one can't be had): fund transfer to payees and the
 * payees themselves.
 *   validateTpAc          an account of this bank (AC_NO), or a customer's by mobile (PAY_TYPE M,
 *                         BEN_MOBILE_NUMBER): CUST_NAME, ACCOUNT_NUMBER, SCHEME_TYPE/CODE, and
 *                         CLEAR_BAL (the outstanding) of a loan.
 *   addTransferType       adds a payee, stepped like validateService (CONFIRM_REQ 1..3; the OTP
 *                         sent at step 2 activates it): BEN_CODE nick name, BEN_NAME,
 *                         ACCOUNT_NUMBER, IFSC, TRANSFER_TYPE 3 (this bank) or 1 (other banks).
 *   regenerateBenActOtp   a new activation OTP for the payee being added.
 *   getPayeeLanding       BENDTLS the customer's payees, SCHEDULE_DTLS their scheduled transfers.
 *   getParticularBeneficiary  one payee (BENEFICIARY_ID nick name, BENEFICIARY_CODE_SL id).
 *   deleteBeneficiary     BEN_CODE nick name, TRAN_PIN; its scheduled transfers go with it.
 *   getIfsc / getIfsCode  IFSCLIST of the branch directory matching the fields sent (IFSC,
 *                         BANK_NAME, STATE_CODE, CITY_NAME, BRN_NAME); getIfscridBank the
 *                         directory's banks (BLIST, BN) and states (SLIST, SL).
 *   getBankNBIN           the banks an IMPS to a mobile number can reach (nbinList: bankName,
 *                         nbin, ifsc); verifyP2PBendtls (BEN_MOB_NUM, MMID) the name of the
 *                         customer of this bank with that mobile (successMessage).
 *   validateService IMPSP2PQTRF  IMPS to DEST_MOBILE at the bank of DEST_MMID: credited here when
 *                         it is this bank; ADD_BEN Y keeps it as a payee (NICK_NAME, type P2P, the
 *                         IFSC of that bank's branch; its lists send no IFSC for it).
 *   validateService IMPSP2PTRF   the same to such a payee (BENEFICIARY_ID, BENEFICIARY_CODE_SL):
 *                         its mobile at its bank.
 *   getScheduledTxnStatus the runs of a scheduled transfer (SRN), deleteSchedulePayment (SRV).
 *   validateService codes TPACTRF (payee in this bank), NEFTTRF, RTGSTRF, IMPSP2ATRF,
 *                         IMPSP2AFTRF (payees of other banks): ACNT_NUMBER, TRAN_AMOUNT,
 *                         BENEFICIARY_ID, BENEFICIARY_CODE_SL; a SCHEDULE_DATE after today keeps
 *                         it as a scheduled transfer (FREQUENCY, NO_OF_PAYMENTS).
 *   getTxnHistLanding     the customer's transfers (the debits the app's payments posted), newest
 *                         first, ten a page after TXN_NUM (RNO of the last row shown), filtered by
 *                         SERVICE_CODE (prefix), ACCOUNT_NUMBER, FROM_DATE/TO_DATE, STATUS ->
 *                         TXNHISTDTLS; on the first page RTDTLS, the latest recipients.
 *   getTxnHistDtls        one transfer (SRN its reference) or scheduled transfer (SRN its id).
 *   getIMPSTranStatus     the status of a transfer (RRN its reference) -> txnStatus.
 *   getUpiAccountName     the holder's name (successMessage) of ACCOUNT_NUMBER at IFSC_CODE, as
 *                         this bank or a payee on record knows it.
 *   validateService codes IMPSP2AQTRF, IMPSP2AQFTRF, NEFTQTRF, RTGSQTRF (quick transfer to an
 *                         account at BENEF_IFSC), TPACQTRF (to an account of this bank):
 *                         BENEF_ACNTNO, BENEF_NAME; ADD_BEN Y keeps it as a payee (NICK_NAME).
 */
package stub.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TransferPart implements Part {

    static final String ADD_PAYEE = "ADD_PAYEE";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final BigDecimal RTGS_MINIMUM = new BigDecimal("200000");

    /** A branch of the IFSC directory. */
    static class Branch {
        final String ifsc, bank, branch, city, state, address;

        Branch(String ifsc, String bank, String branch, String city, String state, String address) {
            this.ifsc = ifsc;
            this.bank = bank;
            this.branch = branch;
            this.city = city;
            this.state = state;
            this.address = address;
        }
    }

    final List<Branch> branches = new ArrayList<>();
    private Registry registry;

    public TransferPart() {
        branches.add(new Branch(Bank.IFSC_PREFIX + "000001", Bank.BANK_NAME, "Main Branch", "BENGALURU", "KARNATAKA", "1 MG Road"));
        branches.add(new Branch(Bank.IFSC_PREFIX + "000002", Bank.BANK_NAME, "Marine Drive", "KOCHI", "KERALA", "8 Marine Drive"));
        branches.add(new Branch("OTHR0001234", "OTHR Bank", "Jayanagar", "BENGALURU", "KARNATAKA", "22 4th Block"));
        branches.add(new Branch("NOVA0000101", "Nova Bank", "Fort", "MUMBAI", "MAHARASHTRA", "3 Hornby Road"));
        branches.add(new Branch("NOVA0000102", "Nova Bank", "Anna Nagar", "CHENNAI", "TAMIL NADU", "14 2nd Avenue"));
    }

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("validateTpAc", this::validateTpAc);
        registry.method("addTransferType", this::addTransferType);
        registry.method("regenerateBenActOtp", this::regenerateBenActOtp);
        registry.method("getPayeeLanding", this::getPayeeLanding);
        registry.method("getParticularBeneficiary", this::getParticularBeneficiary);
        registry.method("deleteBeneficiary", this::deleteBeneficiary);
        registry.openMethod("getIfsc", this::getIfsc); // the IFSC search is offered before login too
        registry.openMethod("getIfsCode", this::getIfsc);
        registry.openMethod("getIfscridBank", this::getIfscridBank);
        registry.method("getBankNBIN", this::getBankNbin);
        registry.method("verifyP2PBendtls", this::verifyP2pBeneficiary);
        registry.serviceCode("IMPSP2PQTRF", new MobileTransfer());
        registry.serviceCode("IMPSP2PTRF", new MobilePayeeTransfer());
        registry.method("getScheduledTxnStatus", this::getScheduledTxnStatus);
        registry.method("deleteSchedulePayment", this::deleteSchedulePayment);
        registry.serviceCode(ADD_PAYEE, new AddPayee());
        registry.method("getTxnHistLanding", this::getTxnHistLanding);
        registry.method("getTxnHistDtls", this::getTxnHistDtls);
        registry.method("getIMPSTranStatus", this::getImpsTranStatus);
        registry.method("getUpiAccountName", this::getUpiAccountName);
        for (String code : new String[]{"IMPSP2AQTRF", "IMPSP2AQFTRF", "NEFTQTRF", "RTGSQTRF", "TPACQTRF"}) {
            registry.serviceCode(code, new QuickTransfer(code));
        }
        for (String code : new String[]{"TPACTRF", "NEFTTRF", "RTGSTRF", "IMPSP2ATRF", "IMPSP2AFTRF"}) {
            registry.serviceCode(code, new PayeeTransfer(code));
        }
    }

    // ---------------------------------------------------------------- accounts and payees

    JSONObject validateTpAc(Request r) throws BankException {
        r.customer();
        Bank.Account a;
        if ("M".equalsIgnoreCase(r.str("PAY_TYPE"))) {
            String mobile = r.require("BEN_MOBILE_NUMBER", "the mobile number");
            Bank.Customer owner = r.bank.customerByMobile(mobile.length() > 10 ? mobile.substring(mobile.length() - 10) : mobile);
            a = owner == null ? null : firstOperative(r.bank, owner);
            if (a == null) {
                throw new BankException("No account of this bank is linked to the mobile number");
            }
        } else {
            a = r.bank.account(r.require("AC_NO", "the account number"));
            if (a == null) {
                throw new BankException("Invalid Account Number");
            }
        }
        if (!"ACTIVE".equals(a.status)) {
            throw new BankException("The account is not active");
        }
        JSONObject reply = new JSONObject();
        reply.put("CUST_NAME", a.name);
        reply.put("ACCOUNT_NUMBER", a.number);
        reply.put("SCHEME_TYPE", a.schemeType);
        reply.put("SCHEME_CODE", a.schemeCode);
        if ("LAA".equals(a.schemeType)) {
            reply.put("CLEAR_BAL", Bank.format(a.balance));
        }
        return reply;
    }

    private static Bank.Account firstOperative(Bank bank, Bank.Customer c) {
        for (Bank.Account a : bank.accountsOf(c.userId)) {
            if (("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType)) && "ACTIVE".equals(a.status)) {
                return a;
            }
        }
        return null;
    }

    /** addTransferType runs the stepped engine of validateService under its own code. */
    JSONObject addTransferType(Request r) throws BankException {
        r.fields.put("SERVICE_CODE", ADD_PAYEE);
        return registry.method("validateService").handle(r);
    }

    JSONObject regenerateBenActOtp(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Session.Pending p = r.session.pending;
        if (p == null || !ADD_PAYEE.equals(p.serviceCode) || !p.confirmed) {
            throw new BankException("No beneficiary is waiting for activation.");
        }
        CommonPart.sendOtp(r.bank, c, p);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "OTP has been sent to your registered mobile number " + CommonPart.masked(c.mobile) + ".");
        return reply;
    }

    /** The payee as the app's lists read it; its BENEFICIARY_ID is "nick name@@@id". */
    static JSONObject payeeItem(Bank.Payee p) {
        boolean inBank = "TP".equals(p.type);
        JSONObject item = new JSONObject();
        item.put("BENEFICIARY_ID", p.nickName + "@@@" + p.id);
        item.put("BENEFICIARY_NAME", p.name);
        item.put("BENMAST_REMARKS", p.nickName);
        item.put("BENEFICIARY_ACNT", p.accountNo);
        if (!inBank && !"P2P".equals(p.type)) {
            item.put("BENEFICIARY_IFSC", p.ifsc); // a payee of this bank, or of a mobile number, has none
        }
        item.put("BENMASTDTL_TRANSFER_TYPE", inBank ? "3" : "P2P".equals(p.type) ? "7M" : "1");
        item.put("BENEFIARY_ACCOUNT_TYPE", "SAVINGS");
        item.put("BEN_TYPE", p.mobile.isEmpty() ? "A" : "M");
        item.put("BEN_STATUS", "ACTIVE".equals(p.status) ? "A" : "P");
        item.put("BENEFIARY_MOBILE_NUM", p.mobile);
        if (!p.mobile.isEmpty()) {
            item.put("PAY_TOC_MOBNUM", p.mobile);
        }
        item.put("FLAG", "N");
        return item;
    }

    JSONObject getPayeeLanding(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray payees = new JSONArray();
        for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
            JSONObject item = payeeItem(p);
            Branch b = branch(p.ifsc);
            if (!"TP".equals(p.type) && b != null) {
                item.put("BANK_NAME", b.bank);
                item.put("BRANCH_NAME", b.branch);
            }
            payees.add(item);
        }
        JSONArray schedules = new JSONArray();
        for (Bank.Standing s : r.bank.standing) {
            if (!s.userId.equals(c.userId) || !"ACTIVE".equals(s.status)) {
                continue;
            }
            Bank.Payee p = payeeByAccount(r.bank, c, s.toAccount);
            Bank.Account own = r.bank.account(s.toAccount);
            JSONObject item = new JSONObject();
            item.put("SRN", String.valueOf(s.id));
            item.put("ACNT_NUMBER", s.fromAccount);
            item.put("DEST_AC_NUM", s.toAccount);
            item.put("TRAN_AMOUNT", Bank.format(s.amount));
            item.put("FREQUENCY", s.frequency);
            item.put("NO_OF_SI", s.payments);
            item.put("LAST_EXEC_DATE", s.startDate);
            item.put("PAYEE_NICK", p != null ? p.nickName : "");
            item.put("NICK_NAME", p != null ? p.nickName : own != null ? own.schemeDesc : s.toAccount);
            item.put("NAME", p != null ? p.name : own != null ? own.name : "");
            item.put("IFSC", p != null && !"TP".equals(p.type) ? p.ifsc : "");
            item.put("SERVICE", s.serviceCode);
            Branch b = p == null ? null : branch(p.ifsc);
            item.put("BANK_NAME", b != null ? b.bank : Bank.BANK_NAME);
            schedules.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("BENDTLS", payees);
        reply.put("SCHEDULE_DTLS", schedules);
        return reply;
    }

    JSONObject getParticularBeneficiary(Request r) throws BankException {
        Bank.Payee p = payee(r, "BENEFICIARY_ID", "BENEFICIARY_CODE_SL");
        JSONObject item = payeeItem(p);
        Branch b = branch(p.ifsc);
        if (!"TP".equals(p.type) && b != null) {
            item.put("BANK_NAME", b.bank);
            item.put("BRANCH_NAME", b.branch);
        }
        JSONArray list = new JSONArray();
        list.add(item);
        JSONObject reply = new JSONObject();
        reply.put("BENEFICIARY_LIST", list);
        return reply;
    }

    JSONObject deleteBeneficiary(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String nick = r.require("BEN_CODE", "the payee");
        Bank.Payee payee = null;
        for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
            if (p.nickName.equalsIgnoreCase(nick)) {
                payee = p;
            }
        }
        if (payee == null) {
            throw new BankException("Beneficiary not found");
        }
        CommonPart.checkPin(r, c);
        payee.status = "DELETED";
        for (Bank.Standing s : r.bank.standing) {
            if (s.userId.equals(c.userId) && s.toAccount.equals(payee.accountNo)) {
                s.status = "DELETED";
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "Beneficiary " + payee.nickName + " has been deleted successfully.");
        return reply;
    }

    /** A payee of the logged-in customer by nick name field and id field. */
    static Bank.Payee payee(Request r, String nickField, String idField) throws BankException {
        Bank.Customer c = r.customer();
        String nick = r.str(nickField);
        String id = r.str(idField);
        for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
            if (String.valueOf(p.id).equals(id) && (nick.isEmpty() || p.nickName.equalsIgnoreCase(nick))) {
                return p;
            }
        }
        throw new BankException("Beneficiary not found");
    }

    static Bank.Payee payeeByAccount(Bank bank, Bank.Customer c, String account) {
        for (Bank.Payee p : bank.payeesOf(c.userId)) {
            if (p.accountNo.equals(account)) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- transfer history

    static final int HISTORY_PAGE = 10;

    /** The customer's transfers: debits the app's payments posted on their accounts, newest first. */
    static List<Bank.Txn> transfersOf(Bank bank, Bank.Customer c) {
        List<Bank.Txn> list = new ArrayList<>();
        for (Bank.Txn t : bank.transactions) {
            Bank.Account a = bank.account(t.account);
            if ("D".equals(t.type) && !"OPEN".equals(t.serviceCode) && a != null && a.userId.equals(c.userId)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((Bank.Txn t) -> t.id).reversed());
        return list;
    }

    /** Name and IFSC of a transfer's recipient: the customer's payee, else the account holder here. */
    static String[] recipient(Bank bank, Bank.Customer c, String account) {
        Bank.Payee p = payeeByAccount(bank, c, account);
        Bank.Account a = bank.account(account);
        String ifsc = a != null ? AccountsPart.ifsc(a) : p != null && !p.ifsc.isEmpty() ? p.ifsc : null;
        if (p != null) {
            return new String[]{p.nickName, p.name, ifsc};
        }
        return new String[]{"", a == null || a.userId.equals(c.userId) ? "" : a.name, ifsc}; // own: no name
    }

    JSONObject getTxnHistLanding(Request r) throws BankException {
        Bank.Customer c = r.customer();
        List<Bank.Txn> all = transfersOf(r.bank, c);
        String after = r.str("TXN_NUM"), code = r.str("SERVICE_CODE").toUpperCase(Locale.ROOT);
        String account = r.str("ACCOUNT_NUMBER"), status = r.str("STATUS").toUpperCase(Locale.ROOT);
        LocalDate from = HomeLinksPart.day(r.str("FROM_DATE"), LocalDate.MIN);
        LocalDate to = HomeLinksPart.day(r.str("TO_DATE"), LocalDate.MAX);
        JSONArray rows = new JSONArray();
        for (Bank.Txn t : all) {
            LocalDate on = t.date.toLocalDate();
            if (rows.size() == HISTORY_PAGE || (!after.isEmpty() && t.id >= Long.parseLong(after))
                    || !t.serviceCode.toUpperCase(Locale.ROOT).startsWith(code) || (!account.isEmpty() && !account.equals(t.account))
                    || on.isBefore(from) || on.isAfter(to) || !"SUCCESSFUL".startsWith(status)) {
                continue;
            }
            String[] who = recipient(r.bank, c, t.counterAccount);
            JSONObject item = new JSONObject();
            item.put("TD", t.date.format(Bank.TRAN_DATE));
            item.put("TT", BillsPart.PAY_CODE_POSTED.equals(t.serviceCode) ? "INSTAPAY" : t.serviceCode); // bills: billdeskInstaPay
            item.put("TA", Bank.format(t.amount));
            item.put("SRN", t.refNo);
            item.put("STATUS", "SUCCESS");
            item.put("BEN", who[0].isEmpty() ? who[1] : who[0]);
            item.put("RNO", String.valueOf(t.id));
            if (who[2] != null) {
                item.put("IFSC", who[2]);
            }
            item.put("REMARKS", t.narration);
            rows.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("TXNHISTDTLS", rows);
        if (after.isEmpty()) {
            JSONArray recent = new JSONArray();
            Set<String> seen = new LinkedHashSet<>();
            for (Bank.Txn t : all) {
                if (recent.size() < 5 && seen.add(t.counterAccount)) {
                    String[] who = recipient(r.bank, c, t.counterAccount);
                    JSONObject item = new JSONObject();
                    item.put("BEN_CODE", who[0].isEmpty() ? t.counterAccount : who[0]);
                    item.put("BEN_NAME", who[1]);
                    item.put("BEN_AC", t.counterAccount);
                    if (who[2] != null) {
                        item.put("IFSC", who[2]);
                    }
                    item.put("SRV_CODE", t.serviceCode);
                    item.put("INIT_ON", t.date.format(Bank.TRAN_DATE));
                    recent.add(item);
                }
            }
            reply.put("RTDTLS", recent);
        }
        return reply;
    }

    /** The customer's transfer with this reference. */
    private static Bank.Txn transfer(Request r, String key) throws BankException {
        String ref = r.require(key, "the transaction reference");
        for (Bank.Txn t : transfersOf(r.bank, r.customer())) {
            if (t.refNo.equals(ref)) {
                return t;
            }
        }
        throw new BankException("Transaction details not found.");
    }

    JSONObject getTxnHistDtls(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONObject reply = new JSONObject();
        for (Bank.Standing s : r.bank.standing) {
            if (s.userId.equals(c.userId) && String.valueOf(s.id).equals(r.str("SRN"))) {
                String[] to = recipient(r.bank, c, s.toAccount);
                reply.put("TD", s.startDate);
                reply.put("ST", "ACTIVE".equals(s.status) ? "PENDING" : s.status); // not run yet
                return details(reply, r.bank, c, s.serviceCode, s.fromAccount, s.toAccount, to, s.amount, s.narration, String.valueOf(s.id));
            }
        }
        Bank.Txn t = transfer(r, "SRN");
        String[] to = recipient(r.bank, c, t.counterAccount);
        reply.put("TD", t.date.format(Bank.TRAN_DATE));
        reply.put("ST", "SUCCESS");
        reply.put("RRN", t.refNo);
        return details(reply, r.bank, c, t.serviceCode, t.account, t.counterAccount, to, t.amount, t.narration, t.refNo);
    }

    /** The detail keys; PAYLOAD in the form the transfer screens repeat it from. */
    private static JSONObject details(JSONObject reply, Bank bank, Bank.Customer c, String code, String from, String toAccount,
                                      String[] to, BigDecimal amount, String narration, String srn) {
        reply.put("MT", code.startsWith("IMPS") ? "IMPS" : code.startsWith("NEFT") ? "NEFT" : code.startsWith("RTGS") ? "RTGS"
                : code.startsWith("TPA") ? "Within Bank" : code.startsWith("OWN") || code.equals("TRF2LOAN") ? "Own Account" : code);
        reply.put("DN", c.name);
        reply.put("BN", to[1]);
        reply.put("TA", Bank.format(amount));
        reply.put("DA", from);
        if (to[2] != null) {
            reply.put("IF", to[2]);
        }
        reply.put("BA", toAccount);
        reply.put("SRN", srn);
        reply.put("PAYLOAD", payload(bank, code, from, toAccount, to, amount, narration));
        return reply;
    }

    /** A transfer in the form the transfer screens repeat it from (details and the home's repeat list). */
    static String payload(Bank bank, String code, String from, String toAccount, String[] to, BigDecimal amount, String narration) {
        return code.equals("OWNACTRF") || code.equals("TRF2LOAN")
                ? from + "@@@" + bank.account(from).schemeType + "@@@" + toAccount + "@@@" + to[1] + "@@@" + Bank.format(amount) + "@@@" + narration
                : code + "@@@" + from + "@@@" + toAccount + "@@@" + (code.equals("FASTAGPAY") ? RechargePart.vehicleOfWallet(bank, toAccount) // FasTagFragment's vehicle
                : to[2] == null ? " " : to[2]) + "@@@" + Bank.format(amount) + "@@@" + narration;
    }

    JSONObject getImpsTranStatus(Request r) throws BankException {
        transfer(r, "RRN");
        JSONObject reply = new JSONObject();
        reply.put("txnStatus", "SUCCESS");
        return reply;
    }

    /** The name an account at an IFSC is held in: a customer's here, else a payee's on record. */
    JSONObject getUpiAccountName(Request r) throws BankException {
        r.customer();
        String name = holderName(r.bank, r.require("ACCOUNT_NUMBER", "the account number").replace(" ", ""),
                r.require("IFSC_CODE", "the IFSC code"));
        if (name == null) {
            throw new BankException("Beneficiary name could not be fetched. Please enter it.");
        }
        JSONObject reply = new JSONObject();
        reply.put("successMessage", name);
        return reply;
    }

    static String holderName(Bank bank, String account, String ifsc) {
        if (ifsc.toUpperCase(Locale.ROOT).startsWith(Bank.IFSC_PREFIX)) {
            Bank.Account a = bank.account(account);
            return a == null ? null : a.name;
        }
        for (Bank.Payee p : bank.payees) {
            if (p.accountNo.equals(account) && p.ifsc.equalsIgnoreCase(ifsc)) {
                return p.name;
            }
        }
        return null;
    }

    /** A quick transfer, to an account given by number (and IFSC) rather than a payee. */
    class QuickTransfer implements ServiceCode {
        private final String code;

        QuickTransfer(String code) {
            this.code = code;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "BENEF_ACNTNO", "BENEF_IFSC", "SCHEDULE_DATE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            String to = r.require("BENEF_ACNTNO", "the beneficiary account").replace(" ", "");
            boolean inBank = "TPACQTRF".equals(code) || r.str("BENEF_IFSC").toUpperCase(Locale.ROOT).startsWith(Bank.IFSC_PREFIX);
            if (inBank ? r.bank.account(to) == null : branch(r.str("BENEF_IFSC")) == null) {
                throw new BankException(inBank ? "Invalid Account Number" : "Invalid IFSC Code");
            }
            if (code.startsWith("RTGS") && amount.compareTo(RTGS_MINIMUM) < 0) {
                throw new BankException("The minimum amount for RTGS is INR " + Bank.format(RTGS_MINIMUM));
            }
            if ("Y".equals(r.str("ADD_BEN")) && r.str("NICK_NAME").isEmpty()) {
                throw new BankException("Please enter the nick name");
            }
            if (scheduledDay(r) == null && from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("DEBIT_ACC", from.number);
            reply.put("CREDIT_ACC", to);
            reply.put("BENEF_NAME", inBank ? r.bank.account(to).name : r.str("BENEF_NAME"));
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            String name = (String) check(r).get("BENEF_NAME");
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            String to = r.str("BENEF_ACNTNO").replace(" ", "");
            boolean inBank = r.bank.account(to) != null;
            if ("Y".equals(r.str("ADD_BEN"))) {
                r.bank.addPayee(r.customer(), r.str("NICK_NAME"), name, to,
                        inBank ? "" : r.str("BENEF_IFSC").toUpperCase(Locale.ROOT), inBank ? "TP" : "NEFT");
            }
            LocalDate day = scheduledDay(r);
            JSONObject reply = new JSONObject();
            if (day != null) {
                Bank.Standing s = new Bank.Standing();
                s.id = r.bank.nextId();
                s.userId = from.userId;
                s.serviceCode = code;
                s.fromAccount = from.number;
                s.toAccount = to;
                s.amount = Bank.money(r.amount("TRAN_AMOUNT"));
                s.startDate = day.format(DAY);
                s.frequency = r.str("FREQUENCY");
                s.payments = r.str("NO_OF_PAYMENTS");
                s.narration = r.str("NARRATION");
                r.bank.standing.add(s);
                String text = "Transfer to " + to + " scheduled for " + s.startDate;
                reply.put("RefNo", r.bank.nextRef() + " ~ " + text + "@@@" + s.id);
                reply.put("successMessage", text);
                return reply;
            }
            Bank.Transfer t = r.bank.transfer(from, to, r.amount("TRAN_AMOUNT"), r.str("NARRATION"), code);
            reply = CommonPart.receipt(t, "Transfer to " + name + " successful");
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }
    }

    // ---------------------------------------------------------------- IFSC

    Branch branch(String ifsc) {
        for (Branch b : branches) {
            if (b.ifsc.equalsIgnoreCase(ifsc == null ? "" : ifsc.trim())) {
                return b;
            }
        }
        return null;
    }

    JSONObject getIfscridBank(Request r) {
        Set<String> banks = new LinkedHashSet<>();
        Set<String> states = new LinkedHashSet<>();
        for (Branch b : branches) {
            banks.add(b.bank);
            states.add(b.state);
        }
        JSONArray bankList = new JSONArray();
        for (String b : banks) {
            JSONObject item = new JSONObject();
            item.put("BN", b);
            bankList.add(item);
        }
        JSONArray stateList = new JSONArray();
        for (String st : states) {
            JSONObject item = new JSONObject();
            item.put("SL", st);
            stateList.add(item);
        }
        JSONObject reply = new JSONObject();
        reply.put("BLIST", bankList);
        reply.put("SLIST", stateList);
        return reply;
    }

    JSONObject getIfsc(Request r) throws BankException {
        String ifsc = r.str("IFSC"), bank = r.str("BANK_NAME"), state = r.str("STATE_CODE");
        String city = r.str("CITY_NAME"), name = r.str("BRN_NAME");
        JSONObject reply = new JSONObject();
        JSONArray list = new JSONArray();
        for (Branch b : branches) {
            if (matches(b.ifsc, ifsc) && matches(b.bank, bank) && matches(b.state, state) && matches(b.city, city)
                    && matches(b.branch, name)) {
                list.add(branchItem(b));
            }
        }
        if (list.isEmpty()) {
            throw new BankException(ifsc.isEmpty() ? "No branches found" : "Invalid IFSC Code");
        }
        reply.put("IFSCLIST", list);
        return reply;
    }

    static JSONObject branchItem(Branch b) {
        JSONObject item = new JSONObject();
        item.put("IFSC", b.ifsc);
        item.put("BANK_NAME", b.bank);
        item.put("BRANCH_NAME", b.branch);
        item.put("BRN_NAME", b.branch);
        item.put("CITY_NAME", b.city);
        item.put("STATE_NAME", b.state);
        item.put("BRN_ADDR", b.branch + ", " + b.address + ", " + b.city + ", " + b.state);
        return item;
    }

    private static boolean matches(String value, String wanted) {
        return wanted.isEmpty() || value.toUpperCase(Locale.ROOT).contains(wanted.trim().toUpperCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- IMPS to a mobile number

    /** The bank's NBIN (its IMPS identifier), a 4-digit number made from its IFSC's bank code. */
    static String nbin(Branch b) {
        return String.valueOf(9000 + Math.abs(b.ifsc.substring(0, 4).hashCode() % 1000));
    }

    JSONObject getBankNbin(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (Branch b : branches) {
            if (seen.add(b.bank)) {
                JSONObject item = new JSONObject();
                item.put("bankName", b.bank);
                item.put("nbin", nbin(b));
                item.put("ifsc", b.ifsc);
                item.put("isActive", "1");
                list.add(item);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("nbinList", list);
        return reply;
    }

    private Branch bankOfNbin(String code) {
        for (Branch b : branches) {
            if (nbin(b).equals(code)) {
                return b;
            }
        }
        return null;
    }

    /** The account of this bank an IMPS to mobile at the bank of mmid reaches, null for another bank. */
    Bank.Account mobileAccount(Request r, String mobile, String mmid) throws BankException {
        Branch b = bankOfNbin(mmid);
        if (b == null) {
            throw new BankException("Please select the beneficiary's bank");
        }
        if (!b.ifsc.startsWith(Bank.IFSC_PREFIX)) {
            return null;
        }
        String m = mobile.replace(" ", "");
        Bank.Customer owner = r.bank.customerByMobile(m.length() > 10 ? m.substring(m.length() - 10) : m);
        Bank.Account a = owner == null ? null : firstOperative(r.bank, owner);
        if (a == null) {
            throw new BankException("No account of " + Bank.BANK_NAME + " is linked to this mobile number");
        }
        return a;
    }

    JSONObject verifyP2pBeneficiary(Request r) throws BankException {
        r.customer();
        Bank.Account a = mobileAccount(r, r.require("BEN_MOB_NUM", "the mobile number"), r.str("MMID"));
        if (a == null) {
            throw new BankException("Beneficiary details are not available for this bank");
        }
        JSONObject reply = new JSONObject();
        reply.put("successMessage", a.name);
        return reply;
    }

    /** IMPS to a mobile number: DEST_MOBILE at the bank of DEST_MMID. */
    class MobileTransfer implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "DEST_MOBILE", "DEST_MMID", "SCHEDULE_DATE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            Bank.Account to = mobileAccount(r, r.require("DEST_MOBILE", "the mobile number"), r.str("DEST_MMID"));
            if (to == from) {
                throw new BankException("Debit & Credit Account cannot be same");
            }
            if ("Y".equals(r.str("ADD_BEN")) && r.str("NICK_NAME").isEmpty()) {
                throw new BankException("Please enter the nick name");
            }
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("BENEF_NAME", to != null ? to.name : r.str("BENEF_NAME"));
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            String mobile = r.str("DEST_MOBILE");
            Bank.Account to = mobileAccount(r, mobile, r.str("DEST_MMID"));
            String counter = to != null ? to.number : r.str("DEST_MMID") + "/" + mobile;
            Bank.Transfer t = r.bank.transfer(from, counter, r.amount("TRAN_AMOUNT"), r.str("NARRATION"), r.str("SERVICE_CODE"));
            if ("Y".equals(r.str("ADD_BEN"))) {
                Bank.Payee p = r.bank.addPayee(r.customer(), r.str("NICK_NAME"), to != null ? to.name : r.str("BENEF_NAME"),
                        counter, to != null ? AccountsPart.ifsc(to) : bankOfNbin(r.str("DEST_MMID")).ifsc, "P2P");
                p.mobile = mobile;
            }
            JSONObject reply = CommonPart.receipt(t, "IMPS to " + mobile + " successful");
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }
    }

    /** IMPS to a payee saved from a transfer to a mobile number: to its mobile at its bank. */
    class MobilePayeeTransfer extends MobileTransfer {
        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "BENEFICIARY_CODE_SL", "SCHEDULE_DATE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Payee p = payee(r, "BENEFICIARY_ID", "BENEFICIARY_CODE_SL");
            Branch b = branch(p.ifsc);
            r.fields.put("DEST_MOBILE", p.mobile);
            r.fields.put("DEST_MMID", b == null ? "" : nbin(b));
            return super.check(r);
        }
    }

    // ---------------------------------------------------------------- scheduled transfers

    private static Bank.Standing standing(Request r, String field) throws BankException {
        Bank.Customer c = r.customer();
        String srn = r.require(field, "the schedule");
        for (Bank.Standing s : r.bank.standing) {
            if (String.valueOf(s.id).equals(srn) && s.userId.equals(c.userId) && "ACTIVE".equals(s.status)) {
                return s;
            }
        }
        throw new BankException("Schedule not found");
    }

    /** The runs of a schedule: from its start date, one per period, as many as its payments. */
    JSONObject getScheduledTxnStatus(Request r) throws BankException {
        Bank.Standing s = standing(r, "SRN");
        LocalDate day = LocalDate.parse(s.startDate, DAY);
        int count;
        try {
            count = Math.max(1, Integer.parseInt(s.payments.trim()));
        } catch (NumberFormatException e) {
            count = 1;
        }
        JSONArray runs = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < count; i++) {
            JSONObject item = new JSONObject();
            item.put("SRN", String.valueOf(s.id));
            item.put("SCH_DATE", day.format(DAY));
            item.put("STATUS", day.isAfter(today) ? "SCHEDULED" : "DUE");
            runs.add(item);
            day = next(day, s.frequency);
        }
        JSONObject reply = new JSONObject();
        reply.put("SCHEDULE_DTLS", runs);
        return reply;
    }

    private static LocalDate next(LocalDate day, String frequency) {
        switch (frequency == null ? "" : frequency.toUpperCase(Locale.ROOT)) {
            case "DAILY": return day.plusDays(1);
            case "WEEKLY": return day.plusWeeks(1);
            case "QUARTERLY": return day.plusMonths(3);
            case "HALF YEARLY": return day.plusMonths(6);
            case "YEARLY": return day.plusYears(1);
            default: return day.plusMonths(1);
        }
    }

    JSONObject deleteSchedulePayment(Request r) throws BankException {
        Bank.Standing s = standing(r, "SRV");
        s.status = "DELETED";
        JSONObject reply = new JSONObject();
        reply.put("successMessage", "The scheduled transfer has been deleted successfully.");
        return reply;
    }

    /** A SCHEDULE_DATE (dd-MM-yyyy) after today, else null (transfer now). */
    static LocalDate scheduledDay(Request r) throws BankException {
        String text = r.str("SCHEDULE_DATE");
        if (text.isEmpty()) {
            return null;
        }
        try {
            LocalDate day = LocalDate.parse(text.replace('/', '-'), DAY);
            return day.isAfter(LocalDate.now()) ? day : null;
        } catch (Exception e) {
            throw new BankException("Please enter a valid schedule date");
        }
    }

    // ---------------------------------------------------------------- stepped requests

    /** A new payee: checked at step 1, added once its OTP is entered at step 3. */
    class AddPayee implements ServiceCode {
        @Override
        public String[] keyFields() {
            return new String[]{"BEN_CODE", "ACCOUNT_NUMBER", "IFSC", "TRANSFER_TYPE"};
        }

        @Override
        public boolean needsOtp(Request request) {
            return true;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Customer c = r.customer();
            String nick = r.require("BEN_CODE", "the nick name");
            String name = r.require("BEN_NAME", "the beneficiary name");
            String account = r.require("ACCOUNT_NUMBER", "the account number").replace(" ", "");
            for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
                if (p.nickName.equalsIgnoreCase(nick)) {
                    throw new BankException("A beneficiary with this nick name already exists");
                }
                if (p.accountNo.equals(account) && p.ifsc.equalsIgnoreCase(r.str("IFSC"))) {
                    throw new BankException("This beneficiary is already added as " + p.nickName);
                }
            }
            JSONObject reply = new JSONObject();
            if ("3".equals(r.str("TRANSFER_TYPE"))) {
                Bank.Account a = r.bank.account(account);
                if (a == null || !"ACTIVE".equals(a.status)) {
                    throw new BankException("Invalid Account Number");
                }
                if (a.userId.equals(c.userId)) {
                    throw new BankException("Own accounts need not be added as beneficiaries");
                }
            } else {
                Branch b = branch(r.require("IFSC", "the IFSC code"));
                if (b == null) {
                    throw new BankException("Invalid IFSC Code");
                }
                reply.put("BANK_NAME", b.bank);
                reply.put("BRANCH_NAME", b.branch);
            }
            reply.put("BEN_NAME", name);
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            boolean inBank = "3".equals(r.str("TRANSFER_TYPE"));
            Bank.Payee p = r.bank.addPayee(r.customer(), r.str("BEN_CODE"), r.str("BEN_NAME"),
                    r.str("ACCOUNT_NUMBER").replace(" ", ""), inBank ? "" : r.str("IFSC").toUpperCase(Locale.ROOT),
                    inBank ? "TP" : "NEFT");
            String mobile = r.str("MOB_NUM");
            p.mobile = mobile.length() > 10 ? mobile.substring(mobile.length() - 10) : mobile;
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "Beneficiary " + p.nickName + " has been added successfully.");
            return reply;
        }
    }

    /** A transfer to a payee: in this bank (TPACTRF) or to another bank (NEFT, RTGS, IMPS). */
    static class PayeeTransfer implements ServiceCode {
        private final String code;

        PayeeTransfer(String code) {
            this.code = code;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "BENEFICIARY_CODE_SL", "SCHEDULE_DATE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            Bank.Payee p = payee(r, "BENEFICIARY_ID", "BENEFICIARY_CODE_SL");
            if (!"ACTIVE".equals(p.status)) {
                throw new BankException("The beneficiary is not active yet");
            }
            if ("TPACTRF".equals(code) != "TP".equals(p.type)) {
                throw new BankException("TPACTRF".equals(code) ? "The beneficiary is not in " + Bank.BANK_NAME
                        : "Please choose a beneficiary of another bank");
            }
            if (r.has("BENEF_ACNT_NUMBER") && !r.str("BENEF_ACNT_NUMBER").replace(" ", "").equals(p.accountNo)) {
                throw new BankException("The beneficiary account does not match the beneficiary");
            }
            if ("RTGSTRF".equals(code) && amount.compareTo(RTGS_MINIMUM) < 0) {
                throw new BankException("The minimum amount for RTGS is INR " + Bank.format(RTGS_MINIMUM));
            }
            if (scheduledDay(r) == null && from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            JSONObject reply = new JSONObject();
            reply.put("DEBIT_ACC", from.number);
            reply.put("CREDIT_ACC", p.accountNo);
            reply.put("BENEF_NAME", p.name);
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = r.amount("TRAN_AMOUNT");
            Bank.Payee p = payee(r, "BENEFICIARY_ID", "BENEFICIARY_CODE_SL");
            String narration = r.has("NARRATION") ? r.str("NARRATION") : r.str("SEND_RECV_INFO1");
            LocalDate day = scheduledDay(r);
            JSONObject reply;
            if (day != null) {
                Bank.Standing s = new Bank.Standing();
                s.id = r.bank.nextId();
                s.userId = from.userId;
                s.serviceCode = code;
                s.fromAccount = from.number;
                s.toAccount = p.accountNo;
                s.amount = Bank.money(amount);
                s.startDate = day.format(DAY);
                s.frequency = r.str("FREQUENCY");
                s.payments = r.str("NO_OF_PAYMENTS");
                s.narration = narration;
                r.bank.standing.add(s);
                reply = new JSONObject();
                String text = "Transfer to " + p.nickName + " scheduled for " + s.startDate;
                reply.put("RefNo", r.bank.nextRef() + " ~ " + text + "@@@" + s.id);
                reply.put("successMessage", text);
                return reply;
            }
            Bank.Transfer t = r.bank.transfer(from, p.accountNo, amount, narration, code);
            reply = CommonPart.receipt(t, "Transfer to " + p.nickName + " successful");
            reply.put("AvailBal", Bank.format(from.available()));
            return reply;
        }
    }
}
