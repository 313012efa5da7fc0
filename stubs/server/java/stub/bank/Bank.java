/*
 * Stand-in for the bank's server (the real one can't be had): the bank's own state. Customers
 * (user id, mobile number, MPIN for login, TPIN for transactions, address, security answers),
 * their accounts and balances, the transactions posted on them, payees, devices registered to
 * customers, the SMS outbox (OTPs land here instead of on a phone), feedback and the pre-login
 * offer images. Requests read and change it; nothing is answered from a fixed text. All access
 * goes through the server's lock (BankServer handles one request at a time).
 */
package stub.bank;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONObject;

public class Bank {

    public static final String BANK_NAME = "Acme Savings";
    public static final String IFSC_PREFIX = "ACME0";
    /** The bank's web site, where its pages (StartPart's URLLIST) are. */
    public static final String WEBSITE = "https://www.bank.example/";
    /** Transaction date as the app's receipts read it ("16 Dec 2026 08:50 AM"). */
    public static final DateTimeFormatter TRAN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.US);

    public static class Customer {
        public String userId;
        public String name;
        public String mobile;
        public String email;
        public String mpin;
        public String tpin;
        public int mpinTries;
        public int tpinTries;
        public boolean mpinBlocked;
        public boolean tpinBlocked;
        public String custType = "I";
        public String pan = "";
        public String dob = "";
        public String addr1 = "", addr2 = "", addr3 = "", city = "", state = "", country = "INDIA", pin = "";
        public String status = "ACTIVE";
        /** M or F; identity documents on record ("" when none); parents' and spouse's names. */
        public String gender = "", aadhaar = "", voterId = "", dlNumber = "";
        /** The customer's central KYC record number, once registered there. */
        public String ckycId = "";
        public String fatherName = "", motherName = "", spouseName = "";
        /** Periodic re-KYC is due: services that need complied KYC are refused until it is updated. */
        public boolean kycDue;
        /** Current transfer limit slab (limit enhancement) and the internet banking user name once made. */
        public String limitSlab = "RETAILBOUQ";
        public String ibUserName = "";
        /** Internet banking login and transaction access (Y/N), kept by AccessPart. */
        public String ibLoginStatus = "Y", ibTxnStatus = "N";
        /** The branch token the branch last gave the customer (issueBranchToken), for registration and the forgot flows. */
        public String branchToken = "";
        /** Grams of sovereign gold bonds held. */
        public BigDecimal sgbGrams = BigDecimal.ZERO;
        /** Security question id to answer, for the risk challenge (FRM). */
        public final Map<String, String> securityAnswers = new LinkedHashMap<>();
        /** Time of the last successful login (null before the first). */
        public LocalDateTime lastLogin;
        /** Biometric keys registered from the app (registerToken): key name to public key. */
        public final Map<String, String> fingerKeys = new LinkedHashMap<>();
        /** She has to set an MPIN before she transacts (SET_MPIN_FLG); setting one clears it. */
        public boolean mpinToSet;
        /** Her phone opens the lite home (checkIMEI's LITE_NRM_FLG "L"). */
        public boolean lite;
    }

    public static class Account {
        public String number;
        public String userId;
        public String name;
        public String schemeCode;
        public String schemeDesc;
        /** SBA savings, CAA current, LAA loan, TDA deposit. */
        public String schemeType;
        public String solId = "0001";
        public String currency = "INR";
        public boolean nre;
        public BigDecimal balance = BigDecimal.ZERO;
        /** Amount held (liens); available = balance - held. */
        public BigDecimal held = BigDecimal.ZERO;
        public String status = "ACTIVE";
        /** e-Lock (AccessPart): "N" blocks debits; elockLimit caps a day's debits (NO_LIMIT none). */
        public String elockStatus = "Y", elockLimit = AccessPart.NO_LIMIT;

        public BigDecimal available() {
            return balance.subtract(held);
        }
    }

    public static class Txn {
        public long id;
        public String refNo;
        public LocalDateTime date;
        public String account;
        /** "D" debit or "C" credit. */
        public String type;
        public BigDecimal amount;
        public BigDecimal balanceAfter;
        public String narration;
        public String serviceCode;
        public String counterAccount;
    }

    public static class Payee {
        public long id;
        public String userId;
        public String nickName;
        public String name;
        public String accountNo;
        public String ifsc;
        /** TP (same bank), NEFT/RTGS/IMPS (other banks), P2P (mobile + MMID). */
        public String type;
        public String mobile = "";
        public String status = "ACTIVE";
    }

    public static class Sms {
        public String mobile;
        public String text;
        public String otp;
        public LocalDateTime time;
    }

    /** A debit card on an account; it expires at the end of its expiry month. */
    public static class Card {
        public String number;
        public String userId;
        public String account;
        public YearMonth expiry;
        public String type = "RUPAY";
        public String atmPin = "1234";
        public String category = "CLASSIC";
        public String status = "ACTIVE";
    }

    /** A bank holiday (global, or of one state). */
    public static class Holiday {
        public LocalDate date;
        public String description;
        public String state = "";
    }

    /** An offer image shown before and after login (getPreLoginImg, MBPROMOIMG). */
    public static class Promo {
        public String type;
        public String position;
        public String name;
        public String title;
        public String link;
    }

    /** A transfer to be made later (SCHEDULE_DATE, FREQUENCY, NO_OF_PAYMENTS of a transfer). */
    public static class Standing {
        public long id;
        public String userId;
        public String serviceCode;
        public String fromAccount;
        public String toAccount;
        public BigDecimal amount;
        public String startDate;
        public String frequency;
        public String payments;
        public String narration;
        public String status = "ACTIVE";
    }

    /** A term deposit (FD or RD) held in a deposit account: its terms, keyed by account in deposits. */
    public static class Deposit {
        public String account;
        public String type = "FD";
        public String schemeCode;
        public BigDecimal principal;
        /** Interest rate, percent a year; interest compounds quarterly when compound. */
        public BigDecimal rate;
        public boolean compound;
        public LocalDate opened;
        public LocalDate maturity;
        public String repayAccount;
        public String payout = "";
        public boolean renew;
        public String nominee = "";
    }

    /** The result of a posted transfer: one reference, the debit and (in-bank) credit legs. */
    public static class Transfer {
        public String refNo;
        public long txnId;
        public LocalDateTime date;
        public Txn debit;
        public Txn credit;
    }

    public final Map<String, Customer> customers = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Txn> transactions = new ArrayList<>();
    public final List<Payee> payees = new ArrayList<>();
    public final List<Standing> standing = new ArrayList<>();
    /** Device id to the user id it is registered to. */
    public final Map<String, String> devices = new LinkedHashMap<>();
    public final List<Sms> outbox = new ArrayList<>();
    /** SMS the bank's numbers received (mobile = the sender); filled without the server's lock. */
    public final List<Sms> inbox = java.util.Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> feedback = new ArrayList<>();
    /** The services the bank offers (LoginPart's switches of the login reply); some go to residents only. The voice
     *  box is not among them: the app has no screen for it. */
    public final java.util.Set<String> services = new java.util.LinkedHashSet<>(LoginPart.SWITCHES);
    {
        services.remove("VOICE_BOX_FLG");
    }
    public final List<Promo> promos = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    /** Term deposits by deposit account number (closed ones stay, their account CLOSED). */
    public final Map<String, Deposit> deposits = new LinkedHashMap<>();
    public final List<Holiday> holidays = new ArrayList<>();
    /** UPI: each VPA kept at the bank to the account it sits on (UpiPart). */
    public final Map<String, String> vpas = new LinkedHashMap<>();
    /** UPI: accounts added to UPI besides the ones a VPA sits on (UpiPart). */
    public final List<String> upiAccounts = new ArrayList<>();
    /** The sovereign gold bond tranche on sale: its number, subscription dates and issue price per gram. */
    public String sgbTrancheNo = "SGB-1";
    public LocalDate sgbTrancheStart = LocalDate.now().minusDays(2);
    public LocalDate sgbTrancheEnd = LocalDate.now().plusDays(3);
    public BigDecimal sgbPrice = new BigDecimal("6263.00");
    private final AtomicLong sequence = new AtomicLong(1000);

    /** Amounts above this need an OTP besides the TPIN. */
    public BigDecimal otpLimit = new BigDecimal("25000");
    /** Amounts from this up get the risk check's challenge (NEXT_METHOD CHALLENGE). */
    public BigDecimal challengeLimit = new BigDecimal("200000");
    /** Wrong PIN or OTP entries allowed before the PIN is blocked / the request is dropped. */
    public int maxTries = 3;
    /** Minutes an OTP stays valid. */
    public int otpMinutes = 5;
    /** Minutes a session may stay idle before its requests are refused as expired. */
    public int sessionMinutes = 30;
    /** Oldest app version code served without an update prompt (0: none). */
    public int minVersionCode = 0;
    /** Serial of the current splash image set (checkIMEI DYNA_IMG_SL). */
    public String imageSerial = "1";
    /** The number registration SMS go to (checkIMEI REGSMS). */
    public String registrationNumber = "9800012345";

    // ---------------------------------------------------------------- lookups

    public Customer customer(String userId) {
        return userId == null ? null : customers.get(userId.trim().toUpperCase());
    }

    public Customer customerByMobile(String mobile) {
        for (Customer c : customers.values()) {
            if (c.mobile.equals(mobile)) {
                return c;
            }
        }
        return null;
    }

    public Account account(String number) {
        return number == null ? null : accounts.get(number.replace(" ", "").trim());
    }

    public List<Account> accountsOf(String userId) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.userId.equalsIgnoreCase(userId)) {
                list.add(a);
            }
        }
        return list;
    }

    public List<Txn> transactionsOf(String accountNo) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : transactions) {
            if (t.account.equals(accountNo)) {
                list.add(t);
            }
        }
        return list;
    }

    public List<Payee> payeesOf(String userId) {
        List<Payee> list = new ArrayList<>();
        for (Payee p : payees) {
            if (p.userId.equalsIgnoreCase(userId) && !"DELETED".equals(p.status)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The customer a device is registered to, or null. */
    public Customer deviceOwner(String deviceId) {
        return deviceId == null ? null : customer(devices.get(deviceId));
    }

    public void registerDevice(String deviceId, String userId) {
        if (customer(userId) == null) {
            throw new IllegalArgumentException("No customer " + userId);
        }
        devices.put(deviceId, userId.trim().toUpperCase());
    }

    public void deregisterDevice(String deviceId) {
        devices.remove(deviceId);
    }

    // ---------------------------------------------------------------- money

    public long nextId() {
        return sequence.incrementAndGet();
    }

    /** A 12-digit reference, unique in this bank. */
    public String nextRef() {
        return String.format("%012d", 500000000000L + nextId());
    }

    public static BigDecimal money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    public static String format(BigDecimal amount) {
        return money(amount).toPlainString();
    }

    /**
     * Moves amount from an account of this bank to toAccount: credited when it is in this bank,
     * else it leaves the bank (other-bank transfers). Refuses a closed or same account, a
     * non-positive amount and a shortfall of available balance.
     */
    public Transfer transfer(Account from, String toAccount, BigDecimal amount, String narration, String serviceCode)
            throws BankException {
        if (amount == null || amount.signum() <= 0) {
            throw new BankException("Please enter a valid amount");
        }
        amount = money(amount);
        if (!"ACTIVE".equals(from.status)) {
            throw new BankException("The debit account is not active");
        }
        String to = toAccount == null ? "" : toAccount.replace(" ", "").trim();
        if (to.isEmpty()) {
            throw new BankException("Please enter the beneficiary account");
        }
        if (to.equals(from.number)) {
            throw new BankException("Debit & Credit Account cannot be same");
        }
        Account credit = account(to);
        if (credit != null && !"ACTIVE".equals(credit.status)) {
            throw new BankException("The beneficiary account is not active");
        }
        if (from.available().compareTo(amount) < 0) {
            throw new BankException("Insufficient Balance");
        }
        AccessPart.checkElock(this, from, amount);
        Transfer t = new Transfer();
        t.refNo = nextRef();
        t.date = LocalDateTime.now();
        String text = narration == null || narration.trim().isEmpty() ? serviceCode + " " + to : narration.trim();
        t.debit = post(from, "D", amount, text, serviceCode, to, t.refNo, t.date);
        t.txnId = t.debit.id;
        if (credit != null) {
            t.credit = post(credit, "C", amount, text, serviceCode, from.number, t.refNo, t.date);
        }
        return t;
    }

    /** Posts one leg on an account and changes its balance (a debit may take a loan negative). */
    public Txn post(Account account, String type, BigDecimal amount, String narration, String serviceCode,
                    String counterAccount, String refNo, LocalDateTime date) {
        amount = money(amount);
        account.balance = money("D".equals(type) ? account.balance.subtract(amount) : account.balance.add(amount));
        Txn t = new Txn();
        t.id = nextId();
        t.refNo = refNo;
        t.date = date;
        t.account = account.number;
        t.type = type;
        t.amount = amount;
        t.balanceAfter = account.balance;
        t.narration = narration;
        t.serviceCode = serviceCode;
        t.counterAccount = counterAccount;
        transactions.add(t);
        return t;
    }

    // ---------------------------------------------------------------- SMS

    /** Puts an SMS for mobile in the outbox; otp (may be null) is the code it carries. */
    public Sms sendSms(String mobile, String text, String otp) {
        Sms sms = new Sms();
        sms.mobile = mobile;
        sms.text = text;
        sms.otp = otp;
        sms.time = LocalDateTime.now();
        outbox.add(sms);
        return sms;
    }

    /** The branch gives c a new branch token, sent to c's mobile ("Branch Token is sent to ..."); a flow takes it once. */
    public void issueBranchToken(Customer c) {
        c.branchToken = Crypto.randomDigits(6);
        sendSms(c.mobile, c.branchToken + " is your Branch Token for mobile banking. Do not share it with anyone.", c.branchToken);
    }

    /** The last OTP sent to mobile, or null: what a test reads instead of a phone. */
    public String lastOtp(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Sms sms = outbox.get(i);
            if (sms.mobile.equals(mobile) && sms.otp != null) {
                return sms.otp;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- seed

    public Customer addCustomer(String userId, String name, String mobile, String email, String mpin, String tpin) {
        Customer c = new Customer();
        c.userId = userId.toUpperCase();
        c.name = name;
        c.mobile = mobile;
        c.email = email;
        c.mpin = mpin;
        c.tpin = tpin;
        customers.put(c.userId, c);
        issueBranchToken(c);
        return c;
    }

    public Account addAccount(String number, Customer owner, String schemeType, String schemeCode, String schemeDesc,
                              String openingBalance) {
        Account a = new Account();
        a.number = number;
        a.userId = owner.userId;
        a.name = owner.name;
        a.schemeType = schemeType;
        a.schemeCode = schemeCode;
        a.schemeDesc = schemeDesc;
        accounts.put(number, a);
        BigDecimal opening = new BigDecimal(openingBalance);
        if (opening.signum() > 0) {
            post(a, "C", opening, "Opening balance", "OPEN", "", nextRef(), LocalDateTime.now().minusDays(30));
        } else if (opening.signum() < 0) {
            post(a, "D", opening.negate(), "Loan disbursed", "OPEN", "", nextRef(), LocalDateTime.now().minusDays(30));
        }
        return a;
    }

    public Payee addPayee(Customer owner, String nickName, String name, String accountNo, String ifsc, String type) {
        Payee p = new Payee();
        p.id = nextId();
        p.userId = owner.userId;
        p.nickName = nickName;
        p.name = name;
        p.accountNo = accountNo;
        p.ifsc = ifsc;
        p.type = type;
        payees.add(p);
        return p;
    }

    public Card addCard(Account account, String number, YearMonth expiry) {
        Card c = new Card();
        c.number = number;
        c.userId = account.userId;
        c.account = account.number;
        c.expiry = expiry;
        cards.add(c);
        return c;
    }

    public Holiday addHoliday(LocalDate date, String description, String state) {
        Holiday h = new Holiday();
        h.date = date;
        h.description = description;
        h.state = state;
        holidays.add(h);
        return h;
    }

    public Promo addPromo(String type, String position, String name, String title, String link) {
        Promo p = new Promo();
        p.type = type;
        p.position = position;
        p.name = name;
        p.title = title;
        p.link = link;
        promos.add(p);
        return p;
    }

    /** A small bank to start from: five customers, their accounts, payees and offers. */
    public static Bank seeded() {
        Bank bank = new Bank();
        Customer anita = bank.addCustomer("ANITA01", "Anita Rao", "9800000001", "anita@example.com", "111111", "222222");
        anita.addr1 = "12 Lake View Road";
        anita.addr2 = "Indiranagar";
        anita.city = "Bengaluru";
        anita.state = "KARNATAKA";
        anita.pin = "560038";
        anita.pan = "ABCPR1234F";
        anita.dob = "14-03-1985";
        anita.securityAnswers.put("1", "blue");
        anita.securityAnswers.put("2", "mysuru");
        anita.gender = "F";
        anita.aadhaar = "987654321012";
        anita.voterId = "KAR1234567";
        anita.ckycId = "60012345678901";
        anita.fatherName = "Mohan Rao";
        anita.motherName = "Lakshmi Rao";
        anita.limitSlab = "GOLDBOUQ";
        anita.sgbGrams = new BigDecimal("20");
        Account anitaSb = bank.addAccount("100100000001", anita, "SBA", "SBGEN", "Savings Bank General", "250920.00");
        bank.addCard(anitaSb, "6521000000001234", YearMonth.now().plusMonths(1));
        bank.addCard(anitaSb, "4214000000004321", YearMonth.now().plusYears(4)).category = "VIRTUAL";
        Card credit = bank.addCard(anitaSb, "5326000000007788", YearMonth.now().plusYears(3));
        credit.category = "CREDIT";
        credit.account = "700100000001"; // the card's own account, where its bill is paid
        bank.addAccount("100200000001", anita, "CAA", "CAGEN", "Current Account", "75000.00");

        Customer ravi = bank.addCustomer("RAVI02", "Ravi Kumar", "9800000002", "ravi@example.com", "333333", "444444");
        ravi.addr1 = "4 Temple Street";
        ravi.city = "Kochi";
        ravi.state = "KERALA";
        ravi.pin = "682001";
        ravi.pan = "BCDPK2345G";
        ravi.dob = "02-11-1990";
        ravi.securityAnswers.put("1", "green");
        ravi.gender = "M";
        ravi.aadhaar = "876543210923";
        ravi.dlNumber = "KL0720110012345";
        ravi.fatherName = "Suresh Kumar";
        ravi.spouseName = "Divya Kumar";
        Account raviSb = bank.addAccount("100100000002", ravi, "SBA", "SBGEN", "Savings Bank General", "12450.50");
        bank.addCard(raviSb, "6521000000005678", YearMonth.now().plusYears(3));
        // His card paid at a shop two days ago (a POS debit, what a card payment's dispute is raised on): 12000.50 after it.
        bank.post(raviSb, "D", new BigDecimal("450.00"), "POS 6521XXXXXXXX5678 Fresh Mart Kochi", "POS", "", bank.nextRef(),
                LocalDateTime.now().minusDays(2));
        bank.addAccount("300100000002", ravi, "LAA", "LAHSG", "Housing Loan", "-850000.00");

        Customer meera = bank.addCustomer("MEERA03", "Meera Nair", "9800000003", "meera@example.com", "555555", "666666");
        meera.city = "Chennai";
        meera.state = "TAMIL NADU";
        meera.pin = "600004";
        meera.dob = "21-07-1962";
        meera.gender = "F";
        meera.kycDue = true;
        Account nre = bank.addAccount("100100000003", meera, "SBA", "SBNRE", "Savings NRE", "5400.00");
        nre.nre = true;

        // A customer whose account number has the bank's full 16 digits (what the add-payee screen looks up).
        Customer kiran = bank.addCustomer("KIRAN04", "Kiran Shah", "9800000004", "kiran@example.com", "777777", "888888");
        // Her card sits on that account: set MPIN after login takes a 16-digit account, then the card.
        bank.addCard(bank.addAccount("1001000000000004", kiran, "SBA", "SBGEN", "Savings Bank General", "30000.00"),
                "6521000000000004", YearMonth.now().plusYears(2));

        // A customer on the lite home.
        Customer lata = bank.addCustomer("LATA05", "Lata Menon", "9800000005", "lata@example.com", "999999", "121212");
        lata.lite = true;
        bank.addAccount("100100000005", lata, "SBA", "SBGEN", "Savings Bank General", "8000.00");

        bank.addPayee(anita, "Ravi", "Ravi Kumar", "100100000002", IFSC_PREFIX + "000001", "TP");
        bank.addPayee(anita, "Landlord", "S Mehta", "50100012345678", "OTHR0001234", "NEFT");
        bank.addPayee(ravi, "Anita", "Anita Rao", "100100000001", IFSC_PREFIX + "000001", "TP");

        int year = LocalDate.now().getYear();
        bank.addHoliday(LocalDate.of(year, 1, 26), "Republic Day", "");
        bank.addHoliday(LocalDate.of(year, 8, 15), "Independence Day", "");
        bank.addHoliday(LocalDate.of(year, 10, 2), "Gandhi Jayanti", "");
        bank.addHoliday(LocalDate.of(year, 11, 1), "Kannada Rajyotsava", "KARNATAKA");
        bank.addHoliday(LocalDate.of(year, 9, 5), "Thiruvonam", "KERALA");

        bank.addPromo("HOME", "BOTTOM", "home_offer", "Zero fee transfers this month", "");
        bank.addPromo("HOME", "MIDDLE", "home_card", "Apply for a secured credit card", "");
        bank.addPromo("MIRROR_HISTORY", "BOTTOM", "history_offer", "Save more with recurring deposits", "");
        bank.addPromo("MINI_DETAILS", "BOTTOM", "details_offer", "Pay bills in two taps", "");
        bank.addPromo("MOBILE_PAY", "BOTTOM", "recharge_offer", "Cashback on recharges", "");
        bank.addPromo("FASTAGPAY", "BOTTOM", "fastag_offer", "Top up your FASTag", "");
        bank.addPromo("LIMIT_ENHANCE", "BOTTOM", "limit_offer", "Raise your transfer limits", "");
        bank.addPromo("PRELOGIN", "TOP", "welcome", "Welcome to " + BANK_NAME, "");
        BillsPart.seed(bank);
        RechargePart.seed(bank); // her savings: 250000.00 after the water bill and the top-up
        return bank;
    }
}
