/*
 * Stand-in for the bank's server (the real one can't be had): term deposits, opened from and
 * closed to the customer's own accounts, their rates and calculators; loans against deposits,
 * loan interest certificates, the loan summary and pre-offered loans; gold loan renewal and the
 * pre-approved personal and car loans (a loan account opened and credited).
 *   getAccDetailDeposit  ACNT_NUMBER, SUB_TYPE (FD|RD) -> AvailBal, SCHEMELIST, nominee and
 *                        guardian relations (GUARDLIST, NOMINEELIST), addressTypeList.
 *   getFdRoiDetails / getRdRoiDetails  DEP_AMT, SCHM_CODE, MONTHS, DAYS -> ROI, MATDATE,
 *                        DEP_AMT, INTEREST_AMT, MATURITY_AMT (from the rate table for the term).
 *   validateService FDOPEN / RDOPEN  the deposit amount moves from ACNT_NUMBER into a new deposit
 *                        account (Bank.deposits keeps its terms).
 *   getFDMaximoElgAcnts  FRMAC: the resident savings and current accounts a Maximo deposit (above
 *                        INR 15,00,000) may be opened from; getAccDetailDeposit with MAXIMO_FLAG Y
 *                        offers the Maximo scheme, its terms (MaximoMonths), payouts and PAN_AVL.
 *   checkForm60Eligibility  DEPOSIT_AMT -> nextAction: ALLOW (PAN on record, or INR 50,000 or less),
 *                        FORM60REQ (this year's Form 60 on record: its declaration is agreed) or
 *                        MASTERDTLS (a Form 60 is to be filled, KycPart's submitForm60); termsAndCondition.
 *   validateService FDMXOPEN  the Maximo deposit opened as FDOPEN opens a deposit.
 *   getDepositAccountList  the customer's open deposits (depositList).
 *   checkDepositClosure / checkRDMockClosure  ACNT_NUMBER -> INT_RATE, EFF_INT_PCNT, AMT_TO_CR:
 *                        interest for the days held; before maturity at the rate for those days
 *                        less the premature closure penalty.
 *   validateService FDCLOSE / RDCLOSE  principal and interest are credited to the repayment
 *                        account and the deposit account is closed (refused while a loan is held on it).
 *   getDepositRate       the rate table (DEPTYPE, DEPLIST); depositCalculator  EMI of a deposit.
 *   getFSLDEnq           DEPOSIT_ACNT_NUM -> MATURITY_AMT (the most that can be lent on it: 90% of
 *                        principal and interest to date), TENOR_TD (months left), interest, depType.
 *   getFSLDInterest      DEP_SCHEME_CODE, INTEREST -> interest: the loan rate, the deposit's plus 1%.
 *   validateService FSLDOPEN  a loan account is opened, TRAN_AMOUNT credited to ACNT_NUMBER and
 *                        held on the deposit (lien) until the loan is repaid.
 *   getFinYearList       SERVICE_CODE HLINTCERT: the financial years of the housing loans (from the
 *                        first) to this one; HLPVINTCERT: this year; as finYear "2026-2027|...".
 *   getInterestCertificate  SERVICE_CODE, ACNT_NUMBER, FIN_DATE: the interest on the housing loan's
 *                        outstanding in that year (to date, or to the year's end when provisional),
 *                        sent to the customer (a notice in the SMS outbox); INTCERT / TDSCERT: the
 *                        interest a savings account or deposit earned in it and the tax deducted.
 *   genProvIntCertificate  ACNT_NUMBER (a loan): this year's provisional interest certificate.
 *   getLoanSummary       AVLBAL: the total of the customer's loan balances (negative: owed).
 *   checkPreOfferedLoan  offers computed from the customer's accounts: a loan on each open deposit
 *                        (its lendable amount) and a personal loan on a savings balance; each
 *                        productUrl is its product page, served under the base URL (offers/).
 *   preOfferedLoanStatus the loans taken on those offers (loanStatus: amount, date, tenure, EMI).
 *   getGoldRenewOSDtls   GOLD_ACNT_NUMBER (a gold loan, LAGL...) -> the loan's term (sanctionLimit,
 *                        interestRate, dueDate), the interest outstanding since it was drawn or last
 *                        renewed, the renewal fee, what renewal costs (netPaymentAmt) and its new term.
 *   validateService GOLDRENEWREQ  the interest and fee are debited to ACNT_NUMBER and the loan renewed
 *                        for a year at the card rate; getGoldRenewStatus lists the renewals (statusDtls).
 *   checkICICIUserKYCcomplied  ACCOUNT_NUMBER -> the pre-approved personal loan offered on the customer's
 *                        savings (ROI, MIN/MAX_AMOUNT, MIN/MAX_TENOR, fee, jobTypeList); KYC_REDIRECT when KYC is due.
 *   getLoanEmiDetails    LOAN_AMT, LOAN_TENURE, ROI -> INSTAL_AMT; getAmortChart LOAN_AMOUNT, TENURE, ROI ->
 *                        amortStructList (each month's instalment, principal, interest, outstanding);
 *                        getICICIKeyStatement -> keyFactStatement (HTML: EMI, interest, fee, APR);
 *                        validatePPC PPC_CODE: the referring staff member's code.
 *   validateService PRELOANREQ  ACNT_NUMBER, SANC_AMT, SANC_TENURE: a loan account is opened and the
 *                        amount, less the processing fee, credited to ACNT_NUMBER.
 *   getBranchlist        BRN_DESC -> BRNDTLS, the bank's branches (code, name, phone, e-mail, address).
 *   getPreLoanEmiDetails UUID_REQ (the car loan offered this session by checkLoanEligibility),
 *                        ACCOUNT_NUMBER, AMOUNT, TENOR, ROI -> installmentAmt; the terms are kept.
 *   submitPreMobiLoanReq UUID_REQ, ACCOUNT_NUMBER, VEHICLE_TYPE, BRANCH_EMAIL, CONFIRM_REQ 1..3 (stepped
 *                        as validateService PRECARLOAN): the car loan account opened on those terms and
 *                        the amount credited to ACCOUNT_NUMBER -> successMessage, reference_number, request_date.
 *   getDreamCategory     the goals a customer saves for (CATLIST, SCATLIST); goalBasedCalculator
 *                        TXN_AMT, MONTHS, CUSTTYPE -> ROI, RDAMT (monthly instalment reaching the
 *                        goal), INTAMT (the interest part of it).
 */
package stub.bank;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DepositsPart implements Part {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** Term from (days), rate percent a year; senior citizens (60 and above) get SENIOR more. */
    static final long[] SLAB_DAYS = {7, 46, 180, 365, 730, 1095};
    static final String[] SLAB_RATE = {"3.50", "4.75", "6.00", "6.80", "7.00", "6.50"};
    static final String[] SLAB_TEXT = {"7 days to 45 days", "46 days to 179 days", "180 days to 364 days",
            "1 year to less than 2 years", "2 years to less than 3 years", "3 years to 10 years"};
    static final BigDecimal SENIOR = new BigDecimal("0.50");
    /** Months and rate of each loan lent against a deposit, by loan account. */
    private final Map<String, Object[]> loanTenures = new HashMap<>();
    /** Gold loan renewals in order: account, date, principal, rate, new due date. */
    private final List<Object[]> goldRenewals = new ArrayList<>();
    private Registry registry;
    static final BigDecimal PENALTY = new BigDecimal("1.00");

    /** Schemes: code, name, type, payout, min amount, max amount, min days, max days, compound, renewal. */
    static final String[][] SCHEMES = {
            {"FDCUM", "Cumulative Fixed Deposit", "FD", "On Maturity", "1000", "10000000", "7", "3650", "Y", "Y"},
            {"FDQIP", "Fixed Deposit Quarterly Interest", "FD", "Quarterly", "10000", "10000000", "180", "3650", "N", "Y"},
            {"FDTAX", "Tax Saver Deposit", "FD", "On Maturity", "1000", "150000", "1826", "1826", "Y", "N"},
            {"RDGEN", "Recurring Deposit", "RD", "On Maturity", "500", "100000", "180", "3650", "Y", "N"},
            {"FDMAX", "Maximo Fixed Deposit", "FD", "On Maturity", "1500001", "100000000", "7", "3650", "Y", "Y"},
    };
    /** The Maximo scheme (offered only with MAXIMO_FLAG Y) and its terms in months. */
    static final String MAXIMO = "FDMAX";
    static final String[] MAXIMO_MONTHS = {"12", "24", "36"};
    /** Deposits above this need a PAN or a Form 60. */
    static final BigDecimal PAN_LIMIT = new BigDecimal("50000");

    @Override
    public void register(Registry registry) {
        this.registry = registry;
        registry.method("getAccDetailDeposit", this::getAccDetailDeposit);
        registry.method("getFdRoiDetails", this::getRoiDetails);
        registry.method("getRdRoiDetails", this::getRoiDetails);
        registry.method("getDepositAccountList", this::getDepositAccountList);
        registry.method("checkDepositClosure", this::checkClosure);
        registry.method("checkRDMockClosure", this::checkClosure);
        registry.method("getDepositRate", this::getDepositRate);
        registry.method("depositCalculator", this::depositCalculator);
        registry.method("getDreamCategory", this::getDreamCategory);
        registry.method("goalBasedCalculator", this::goalBasedCalculator);
        registry.serviceCode("FDOPEN", new Open("FD"));
        registry.serviceCode("RDOPEN", new Open("RD"));
        registry.method("getFDMaximoElgAcnts", this::getFdMaximoElgAcnts);
        registry.method("checkForm60Eligibility", this::checkForm60Eligibility);
        registry.serviceCode("FDMXOPEN", new Open("FD"));
        registry.method("getFSLDEnq", this::getFSLDEnq);
        registry.method("getFSLDInterest", this::getFSLDInterest);
        registry.serviceCode("FSLDOPEN", new LoanAgainstDeposit(loanTenures));
        registry.method("checkPreOfferedLoan", this::checkPreOfferedLoan);
        registry.method("preOfferedLoanStatus", this::preOfferedLoanStatus);
        registry.method("getFinYearList", this::getFinYearList);
        registry.method("getInterestCertificate", this::getInterestCertificate);
        registry.method("genProvIntCertificate", this::genProvIntCertificate);
        registry.method("getLoanSummary", this::getLoanSummary);
        registry.serviceCode("FDCLOSE", new Close());
        registry.serviceCode("RDCLOSE", new Close());
        registry.method("getGoldRenewOSDtls", this::getGoldRenewOSDtls);
        registry.method("getGoldRenewStatus", this::getGoldRenewStatus);
        registry.serviceCode("GOLDRENEWREQ", new GoldRenewal());
        registry.method("checkICICIUserKYCcomplied", this::checkPreApprovedKyc);
        registry.method("getLoanEmiDetails", this::getLoanEmiDetails);
        registry.method("getAmortChart", this::getAmortChart);
        registry.method("getICICIKeyStatement", this::getKeyStatement);
        registry.method("validatePPC", this::validatePpc);
        registry.serviceCode("PRELOANREQ", new PreApprovedLoan());
        registry.method("getBranchlist", this::getBranchlist);
        registry.method("getPreLoanEmiDetails", this::getPreLoanEmiDetails);
        registry.method("submitPreMobiLoanReq", this::submitPreMobiLoanReq);
        registry.serviceCode("PRECARLOAN", new CarLoan());
    }

    // ---------------------------------------------------------------- rates and interest

    static boolean senior(Bank.Customer c) {
        try {
            return ChronoUnit.YEARS.between(LocalDate.parse(c.dob, DAY), LocalDate.now()) >= 60;
        } catch (Exception e) {
            return false;
        }
    }

    /** The card rate for a term of days (zero below the shortest term). */
    static BigDecimal rate(long days, boolean senior) {
        BigDecimal rate = BigDecimal.ZERO;
        for (int i = 0; i < SLAB_DAYS.length; i++) {
            if (days >= SLAB_DAYS[i]) {
                rate = new BigDecimal(SLAB_RATE[i]);
            }
        }
        return rate.signum() > 0 && senior ? rate.add(SENIOR) : rate;
    }

    /** Interest on principal for days: compounded quarterly, or simple. */
    static BigDecimal interest(BigDecimal principal, BigDecimal rate, long days, boolean compound) {
        if (days <= 0 || rate.signum() <= 0) {
            return BigDecimal.ZERO.setScale(2);
        }
        if (!compound) {
            return Bank.money(principal.multiply(rate).multiply(BigDecimal.valueOf(days))
                    .divide(BigDecimal.valueOf(36500), 10, RoundingMode.HALF_UP));
        }
        return compounded(principal, rate, days / (365.0 / 4));
    }

    /** Interest on principal compounded quarterly for a number of quarters (a part quarter pro rata). */
    static BigDecimal compounded(BigDecimal principal, BigDecimal rate, double quarters) {
        double factor = Math.pow(1 + rate.doubleValue() / 400, quarters) - 1;
        return Bank.money(principal.multiply(new BigDecimal(factor, MathContext.DECIMAL64)));
    }

    static String[] scheme(String code, String type) throws BankException {
        for (String[] s : SCHEMES) {
            if (s[0].equalsIgnoreCase(code) && s[2].equalsIgnoreCase(type)) {
                return s;
            }
        }
        throw new BankException("Please select a valid scheme");
    }

    /** MONTHS and DAYS of the request as a maturity date from today, checked against the scheme. */
    static LocalDate maturity(Request r, String[] scheme) throws BankException {
        int months;
        int days;
        try {
            months = r.has("MONTHS") ? Integer.parseInt(r.str("MONTHS")) : 0;
            days = r.has("DAYS") ? Integer.parseInt(r.str("DAYS")) : 0;
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid deposit period");
        }
        LocalDate maturity = LocalDate.now().plusMonths(months).plusDays(days);
        long term = ChronoUnit.DAYS.between(LocalDate.now(), maturity);
        if (months < 0 || days < 0 || term < Long.parseLong(scheme[6]) || term > Long.parseLong(scheme[7])) {
            throw new BankException("Deposit period for " + scheme[1] + " must be from " + scheme[6] + " to "
                    + scheme[7] + " days");
        }
        return maturity;
    }

    static BigDecimal checkedAmount(Request r, String key, String[] scheme) throws BankException {
        BigDecimal amount = r.amount(key);
        if (amount.compareTo(new BigDecimal(scheme[4])) < 0 || amount.compareTo(new BigDecimal(scheme[5])) > 0) {
            throw new BankException("Deposit amount for " + scheme[1] + " must be from INR " + scheme[4]
                    + " to INR " + scheme[5]);
        }
        return amount;
    }

    // ---------------------------------------------------------------- opening

    JSONObject getAccDetailDeposit(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        String type = r.str("SUB_TYPE").isEmpty() ? "FD" : r.str("SUB_TYPE");
        JSONObject reply = new JSONObject();
        reply.put("errorMessage", null); // the screen reads any errorMessage here as a refusal
        reply.put("AvailBal", Bank.format(a.available()));
        reply.put("GUARDLIST", "F@@@Father~M@@@Mother~G@@@Legal Guardian");
        reply.put("NOMINEELIST", "S@@@Spouse~F@@@Father~M@@@Mother~C@@@Child~B@@@Sibling");
        JSONArray addressTypes = new JSONArray();
        addressTypes.add(addressType("H", "Home"));
        addressTypes.add(addressType("O", "Office"));
        reply.put("addressTypeList", addressTypes);
        boolean maximo = "Y".equals(r.str("MAXIMO_FLAG"));
        if (maximo) {
            Bank.Customer c = r.customer();
            reply.put("PAN_AVL", c.pan.isEmpty() ? "N" : "Y");
            reply.put("FORM60_REQ", c.pan.isEmpty() ? "Y" : "N");
            reply.put("ASHRAYA_FLG", "N");
            reply.put("DOB", c.dob);
            JSONArray payouts = new JSONArray();
            payouts.add(row("PAYOUT", scheme(MAXIMO, "FD")[3]));
            reply.put("PAYOUTLIST", payouts);
            JSONArray months = new JSONArray();
            for (String m : MAXIMO_MONTHS) {
                months.add(row("months", m));
            }
            reply.put("MaximoMonths", months);
        }
        JSONArray schemes = new JSONArray();
        for (String[] s : SCHEMES) {
            if (!s[2].equalsIgnoreCase(type) || maximo != MAXIMO.equals(s[0])) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("CODE", s[0]);
            o.put("NAME", s[1]);
            o.put("MIN_AMT", s[4]);
            o.put("MAX_AMT", s[5]);
            o.put("MULTI_AMT", "1");
            o.put("MIN_MONTHS", String.valueOf(Long.parseLong(s[6]) / 30));
            o.put("MAX_MONTHS", String.valueOf(Long.parseLong(s[7]) / 30));
            o.put("MIN_DAYS", s[6]);
            o.put("MAX_DAYS", s[7]);
            o.put("ASH_FLG", "N");
            o.put("PAYOUT", s[3]);
            o.put("CLOSURE", "Y");
            o.put("CUST_TYPE", r.str("CUST_TYPE"));
            o.put("RENEWAL", s[9]);
            o.put("GL_CODE", s[0]);
            o.put("DAYS_REQ", "RD".equals(s[2]) ? "N" : "Y");
            o.put("NOM_REQ", "Y");
            schemes.add(o);
        }
        reply.put("SCHEMELIST", schemes);
        return reply;
    }

    JSONObject getFdMaximoElgAcnts(Request r) throws BankException {
        Bank.Customer c = r.customer();
        List<Bank.Account> resident = HomePart.residentAccounts(r);
        JSONArray accounts = new JSONArray();
        for (Object o : (JSONArray) LoginPart.sessionData(r.bank, c).get("FRMAC")) {
            if (resident.stream().anyMatch(a -> a.number.equals(((JSONObject) o).get("AC_NO")))) {
                accounts.add(o);
            }
        }
        if (accounts.isEmpty()) {
            throw new BankException("You have no resident savings or current account to open a Maximo deposit from");
        }
        JSONObject reply = new JSONObject();
        reply.put("FRMAC", accounts);
        return reply;
    }

    JSONObject checkForm60Eligibility(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String fy = KycPart.finYear(LocalDate.now());
        JSONObject reply = new JSONObject();
        if (!c.pan.isEmpty() || r.amount("DEPOSIT_AMT").compareTo(PAN_LIMIT) <= 0) {
            reply.put("nextAction", "ALLOW");
        } else if (KycPart.form60s.stream().anyMatch(f -> f[0].equals(c.userId) && f[1].equals(fy))) {
            reply.put("nextAction", "FORM60REQ");
            reply.put("termsAndCondition", "I declare that the Form 60 I submitted for " + fy
                    + " stands for this deposit and that I have not been allotted a PAN.");
        } else {
            reply.put("nextAction", "MASTERDTLS");
            reply.put("termsAndCondition", "I declare that I have not been allotted a PAN, and that what I state in"
                    + " Form 60 for " + fy + " is true; a deposit above INR 50,000 needs a PAN or Form 60.");
        }
        return reply;
    }

    private static JSONObject addressType(String code, String desc) {
        JSONObject o = new JSONObject();
        o.put("addressCode", code);
        o.put("addressDesc", desc);
        return o;
    }

    JSONObject getRoiDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        String type = r.method.equalsIgnoreCase("getRdRoiDetails") ? "RD" : "FD";
        String[] scheme = scheme(r.str("SCHM_CODE"), type);
        BigDecimal amount = checkedAmount(r, "DEP_AMT", scheme);
        LocalDate maturity = maturity(r, scheme);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), maturity);
        BigDecimal rate = rate(days, senior(c));
        BigDecimal interest;
        BigDecimal deposited;
        if ("RD".equals(type)) {
            // Each monthly instalment earns interest for the months left to maturity.
            long months = Math.max(1, ChronoUnit.MONTHS.between(LocalDate.now(), maturity));
            deposited = amount.multiply(BigDecimal.valueOf(months));
            interest = BigDecimal.ZERO;
            for (long i = 0; i < months; i++) {
                LocalDate paid = LocalDate.now().plusMonths(i);
                interest = interest.add(interest(amount, rate, ChronoUnit.DAYS.between(paid, maturity), true));
            }
        } else {
            deposited = amount;
            interest = interest(amount, rate, days, "Y".equals(scheme[8]));
        }
        JSONObject reply = new JSONObject();
        reply.put("ROI", rate.toPlainString());
        reply.put("MATDATE", maturity.format(DAY));
        reply.put("DEP_AMT", Bank.format(amount));
        reply.put("INTEREST_AMT", Bank.format(interest));
        reply.put("MATURITY_AMT", Bank.format(deposited.add(interest)));
        return reply;
    }

    private static JSONObject row(String... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /** FDOPEN / RDOPEN: the (first) deposit amount moves from ACNT_NUMBER into a new deposit account. */
    static class Open implements ServiceCode {
        private final String type;

        Open(String type) {
            this.type = type;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "TRAN_AMOUNT", "SCHM_CODE", "MONTHS", "DAYS"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            if (!"SBA".equals(from.schemeType) && !"CAA".equals(from.schemeType)) {
                throw new BankException("Please select a savings or current account");
            }
            String[] scheme = scheme(r.str("SCHM_CODE"), type);
            BigDecimal amount = checkedAmount(r, "TRAN_AMOUNT", scheme);
            maturity(r, scheme);
            if (from.available().compareTo(amount) < 0) {
                throw new BankException("Insufficient Balance");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Customer c = r.customer();
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            String[] scheme = scheme(r.str("SCHM_CODE"), type);
            LocalDate maturity = maturity(r, scheme);
            Bank.Account account = r.bank.addAccount(String.format("5%011d", r.bank.nextId()), c,
                    "RD".equals(type) ? "RDA" : "TDA", scheme[0], scheme[1], "0");
            Bank.Transfer t;
            try {
                t = r.bank.transfer(from, account.number, r.amount("TRAN_AMOUNT"), scheme[1] + " " + account.number, r.str("SERVICE_CODE"));
            } catch (BankException e) {
                r.bank.accounts.remove(account.number);
                throw e;
            }
            Bank.Deposit d = new Bank.Deposit();
            d.account = account.number;
            d.type = type;
            d.schemeCode = scheme[0];
            d.principal = t.debit.amount;
            d.opened = LocalDate.now();
            d.maturity = maturity;
            d.rate = rate(ChronoUnit.DAYS.between(d.opened, maturity), senior(c));
            d.compound = "Y".equals(scheme[8]);
            d.repayAccount = from.number;
            d.payout = scheme[3];
            d.renew = "Y".equals(r.str("RENEW"));
            d.nominee = "Y".equals(r.str("NOMIN")) ? r.str("NOMINEE_NAME") : "";
            r.bank.deposits.put(d.account, d);
            String message = "Deposit account " + account.number + " opened successfully";
            JSONObject reply = CommonPart.receipt(t, message);
            reply.put("RefNo", t.refNo + " ~ " + message); // the screen shows all after " ~ "; the id goes as Transaction ID
            reply.put("Deposit Account No", account.number);
            reply.put("Depositor Name", c.name);
            reply.put("Account opening date", d.opened.format(DAY));
            reply.put("Scheme Description", scheme[1]);
            reply.put("Interest Rate", d.rate.toPlainString());
            reply.put("Deposit Amount", Bank.format(d.principal));
            reply.put("Nominee Required", d.nominee.isEmpty() ? "N" : "Y");
            if (!d.nominee.isEmpty()) {
                reply.put("Nominee Name", d.nominee);
            }
            reply.put("Mode of Operation", "SELF");
            reply.put("Transaction ID", String.valueOf(t.txnId));
            return reply;
        }
    }

    // ---------------------------------------------------------------- closing

    static Bank.Deposit openDeposit(Request r) throws BankException {
        Bank.Account a = r.ownAccount("ACNT_NUMBER");
        Bank.Deposit d = r.bank.deposits.get(a.number);
        if (d == null || !"ACTIVE".equals(a.status)) {
            throw new BankException("Please select an open deposit account");
        }
        return d;
    }

    /** Effective rate on closing today: the contracted rate at maturity, else the rate for the days held less the penalty. */
    static BigDecimal effectiveRate(Bank.Deposit d, Bank.Customer c) {
        if (!LocalDate.now().isBefore(d.maturity)) {
            return d.rate;
        }
        BigDecimal rate = rate(ChronoUnit.DAYS.between(d.opened, LocalDate.now()), senior(c)).subtract(PENALTY);
        return rate.signum() > 0 ? rate : BigDecimal.ZERO;
    }

    static BigDecimal closingInterest(Bank.Deposit d, Bank.Customer c, BigDecimal principal) {
        LocalDate end = LocalDate.now().isBefore(d.maturity) ? LocalDate.now() : d.maturity;
        return interest(principal, effectiveRate(d, c), ChronoUnit.DAYS.between(d.opened, end), d.compound);
    }

    JSONObject getDepositAccountList(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            Bank.Deposit d = r.bank.deposits.get(a.number);
            if (d == null || !"ACTIVE".equals(a.status)) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("accNo", a.number);
            o.put("schmType", a.schemeType);
            o.put("schmDesc", a.schemeDesc);
            o.put("schmCode", a.schemeCode);
            o.put("acntBalance", Bank.format(a.balance));
            o.put("acctName", a.name);
            o.put("modeOfOperCode", "SELF");
            o.put("maturityDt", d.maturity.format(DAY));
            o.put("maturityAmt", Bank.format(d.principal.add(interest(d.principal, d.rate,
                    ChronoUnit.DAYS.between(d.opened, d.maturity), d.compound))));
            o.put("depositAmt", Bank.format(a.balance));
            o.put("repayAccNo", d.repayAccount);
            o.put("accOpenDt", d.opened.format(DAY));
            list.add(o);
        }
        JSONObject reply = new JSONObject();
        reply.put("depositList", list);
        return reply;
    }

    /** An open deposit that nothing is held on (a loan against it must be repaid first). */
    static Bank.Deposit closableDeposit(Request r) throws BankException {
        Bank.Deposit d = openDeposit(r);
        if (r.bank.account(d.account).held.signum() > 0) {
            throw new BankException("The deposit is held for a loan against it. Please repay the loan first.");
        }
        return d;
    }

    JSONObject checkClosure(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Deposit d = closableDeposit(r);
        BigDecimal principal = r.bank.account(d.account).balance;
        JSONObject reply = new JSONObject();
        reply.put("INT_RATE", d.rate.toPlainString());
        reply.put("EFF_INT_PCNT", effectiveRate(d, c).toPlainString());
        reply.put("AMT_TO_CR", Bank.format(principal.add(closingInterest(d, c, principal))));
        reply.put("DEP_AMT", Bank.format(principal));
        reply.put("ACNT_OPEN_DATE", d.opened.format(DAY));
        reply.put("MATURITY_DATE", d.maturity.format(DAY));
        return reply;
    }

    /** FDCLOSE / RDCLOSE: principal and interest to the repayment account, the deposit account closed. */
    static class Close implements ServiceCode {
        @Override
        public JSONObject check(Request r) throws BankException {
            closableDeposit(r);
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            Bank.Customer c = r.customer();
            Bank.Deposit d = closableDeposit(r);
            Bank.Account deposit = r.bank.account(d.account);
            Bank.Account repay = r.bank.account(d.repayAccount);
            if (repay == null || !"ACTIVE".equals(repay.status)) {
                throw new BankException("The repayment account is not active");
            }
            BigDecimal principal = deposit.balance;
            BigDecimal interest = closingInterest(d, c, principal);
            String ref = r.bank.nextRef();
            LocalDateTime now = LocalDateTime.now();
            String text = "Closure of deposit " + deposit.number;
            Bank.Txn debit = r.bank.post(deposit, "D", principal, text, r.str("SERVICE_CODE"), repay.number, ref, now);
            r.bank.post(repay, "C", principal.add(interest), text, r.str("SERVICE_CODE"), deposit.number, ref, now);
            deposit.status = "CLOSED";
            String message = "Deposit closed. INR " + Bank.format(principal.add(interest)) + " credited to " + repay.number;
            JSONObject reply = new JSONObject();
            reply.put("TranDate", now.format(Bank.TRAN_DATE));
            reply.put("RefNo", ref + " ~ " + message + "@@@" + debit.id);
            reply.put("successMessage", message);
            reply.put("INTEREST_AMT", Bank.format(interest));
            return reply;
        }
    }

    // ---------------------------------------------------------------- rates and calculator

    JSONObject getDepositRate(Request r) throws BankException {
        r.customer();
        String[][] groups = {{"GEN", "General"}, {"SNR", "Senior Citizen"}, {"NRE", "NRE"}};
        String effective = LocalDate.now().withDayOfMonth(1).format(DAY);
        JSONArray types = new JSONArray();
        JSONArray rates = new JSONArray();
        int best = 0;
        for (int i = 1; i < SLAB_RATE.length; i++) {
            if (new BigDecimal(SLAB_RATE[i]).compareTo(new BigDecimal(SLAB_RATE[best])) > 0) {
                best = i;
            }
        }
        for (String[] group : groups) {
            types.add(row("DC", group[0], "DD", group[1]));
            for (int i = 0; i < SLAB_DAYS.length; i++) {
                rates.add(row("DC", group[0], "DD", SLAB_TEXT[i], "DR", rate(SLAB_DAYS[i], "SNR".equals(group[0])).toPlainString(),
                        "CC", "INDIAN RUPEE", "RD", effective, "REC", i == best ? "Y" : "N"));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("DEPTYPE", types);
        reply.put("DEPLIST", rates);
        return reply;
    }

    /** SCHM_CODE FD|RD, TXN_AMT, MONTHS, ROI -> EMI "deposited@@@interest@@@total@@@deposited@@@interest". */
    JSONObject depositCalculator(Request r) throws BankException {
        BigDecimal amount = r.amount("TXN_AMT");
        BigDecimal rate = r.amount("ROI");
        int months;
        try {
            months = new BigDecimal(r.str("MONTHS")).intValue();
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid tenure");
        }
        if (months <= 0 || months > 120) {
            throw new BankException("Please enter a valid tenure");
        }
        BigDecimal deposited;
        BigDecimal interest = BigDecimal.ZERO;
        if ("RD".equalsIgnoreCase(r.str("SCHM_CODE"))) {
            deposited = amount.multiply(BigDecimal.valueOf(months));
            for (int i = 0; i < months; i++) {
                interest = interest.add(compounded(amount, rate, (months - i) / 3.0));
            }
        } else {
            deposited = amount;
            interest = compounded(amount, rate, months / 3.0);
        }
        JSONObject reply = new JSONObject();
        reply.put("EMI", Bank.format(deposited) + "@@@" + Bank.format(interest) + "@@@" + Bank.format(deposited.add(interest))
                + "@@@" + Bank.format(deposited) + "@@@" + Bank.format(interest));
        return reply;
    }

    JSONObject getDreamCategory(Request r) throws BankException {
        r.customer();
        String[][] goals = {{"HOME", "Dream Home", "DOWN", "Down payment", "INTR", "Interiors"},
                {"EDU", "Education", "SCH", "School fees", "HIGH", "Higher studies"},
                {"TRVL", "Travel", "DOM", "Holiday in India", "INTL", "Holiday abroad"}};
        JSONArray categories = new JSONArray();
        JSONObject subCategories = new JSONObject();
        for (String[] goal : goals) {
            categories.add(row("CAT", goal[0], "CNAME", goal[1]));
            JSONArray subs = new JSONArray();
            for (int i = 2; i < goal.length; i += 2) {
                subs.add(row("SCAT", goal[i], "SCNAME", goal[i + 1]));
            }
            subCategories.put(goal[0], subs);
        }
        JSONArray subList = new JSONArray();
        subList.add(subCategories);
        JSONObject reply = new JSONObject();
        reply.put("CATLIST", categories);
        reply.put("SCATLIST", subList);
        return reply;
    }

    /** The monthly recurring deposit that grows to TXN_AMT in MONTHS at the card rate. */
    JSONObject goalBasedCalculator(Request r) throws BankException {
        r.customer();
        BigDecimal target = r.amount("TXN_AMT");
        int months;
        try {
            months = Integer.parseInt(r.str("MONTHS"));
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid tenure");
        }
        if (months <= 0 || months > 120) {
            throw new BankException("Please enter a valid tenure");
        }
        LocalDate start = LocalDate.now();
        LocalDate maturity = start.plusMonths(months);
        BigDecimal rate = rate(ChronoUnit.DAYS.between(start, maturity), "S".equalsIgnoreCase(r.str("CUSTTYPE")));
        // What one rupee a month grows to; the instalment is the target over it, rounded up.
        BigDecimal perRupee = BigDecimal.ZERO;
        for (int i = 0; i < months; i++) {
            perRupee = perRupee.add(BigDecimal.ONE).add(interest(new BigDecimal("100"), rate,
                    ChronoUnit.DAYS.between(start.plusMonths(i), maturity), true).movePointLeft(2));
        }
        BigDecimal instalment = target.divide(perRupee, 0, RoundingMode.CEILING);
        JSONObject reply = new JSONObject();
        reply.put("ROI", rate.toPlainString());
        reply.put("RDAMT", Bank.format(instalment));
        reply.put("INTAMT", Bank.format(target.subtract(instalment.multiply(BigDecimal.valueOf(months))).max(BigDecimal.ZERO)));
        return reply;
    }

    // ---------------------------------------------------------------- loan against a deposit

    static final BigDecimal LOAN_MARGIN = new BigDecimal("0.90");
    static final BigDecimal LOAN_SPREAD = new BigDecimal("1.00");

    static Bank.Deposit lienDeposit(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.bank.account(r.str("DEPOSIT_ACNT_NUM"));
        Bank.Deposit d = a == null ? null : r.bank.deposits.get(a.number);
        if (d == null || !a.userId.equals(c.userId) || !"ACTIVE".equals(a.status)) {
            throw new BankException("Please select an open deposit account");
        }
        return d;
    }

    /** The most that can be lent on the deposit now, less what is already held on it. */
    static BigDecimal loanLimit(Request r, Bank.Deposit d) {
        Bank.Account a = r.bank.account(d.account);
        BigDecimal accrued = interest(a.balance, d.rate, ChronoUnit.DAYS.between(d.opened, LocalDate.now()), d.compound);
        return a.balance.add(accrued).multiply(LOAN_MARGIN).subtract(a.held).setScale(0, RoundingMode.DOWN);
    }

    JSONObject getFSLDEnq(Request r) throws BankException {
        Bank.Deposit d = lienDeposit(r);
        r.ownAccount("ACNT_NUMBER");
        long months = ChronoUnit.MONTHS.between(LocalDate.now(), d.maturity);
        if (months < 1) {
            throw new BankException("The deposit matures within a month; a loan can't be given on it");
        }
        BigDecimal limit = loanLimit(r, d);
        if (limit.signum() <= 0) {
            throw new BankException("The deposit is already held for a loan");
        }
        JSONObject reply = new JSONObject();
        reply.put("MATURITY_AMT", limit.toPlainString());
        reply.put("TENOR_TD", String.valueOf(months));
        reply.put("interest", d.rate.toPlainString());
        reply.put("depType", r.bank.account(d.account).nre ? "N" : "D");
        return reply;
    }

    JSONObject getFSLDInterest(Request r) throws BankException {
        r.customer();
        BigDecimal depositRate = r.amountOrZero("INTEREST");
        if (depositRate.signum() <= 0) {
            throw new BankException("Interest rate of the deposit is not available");
        }
        JSONObject reply = new JSONObject();
        reply.put("interest", depositRate.add(LOAN_SPREAD).toPlainString());
        return reply;
    }

    /** FSLDOPEN: a loan account lent against the deposit, the amount credited and held on the deposit. */
    static class LoanAgainstDeposit implements ServiceCode {
        private final Map<String, Object[]> tenures;

        LoanAgainstDeposit(Map<String, Object[]> tenures) {
            this.tenures = tenures;
        }

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "DEPOSIT_ACNT_NUM", "TRAN_AMOUNT", "INSTALLMENT"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Deposit d = lienDeposit(r);
            Bank.Account to = r.ownAccount("ACNT_NUMBER");
            if (!"SBA".equals(to.schemeType) && !"CAA".equals(to.schemeType)) {
                throw new BankException("Please select a savings or current account");
            }
            if (r.amount("TRAN_AMOUNT").compareTo(loanLimit(r, d)) > 0) {
                throw new BankException("Loan amount cannot be more than INR " + loanLimit(r, d).toPlainString());
            }
            int months;
            try {
                months = Integer.parseInt(r.str("INSTALLMENT"));
            } catch (NumberFormatException e) {
                throw new BankException("Please enter a valid loan tenure");
            }
            if (months < 1 || LocalDate.now().plusMonths(months).isAfter(d.maturity)) {
                throw new BankException("The loan must be repaid by the deposit's maturity on " + d.maturity.format(DAY));
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Deposit d = lienDeposit(r);
            Bank.Account to = r.ownAccount("ACNT_NUMBER");
            BigDecimal amount = Bank.money(r.amount("TRAN_AMOUNT"));
            BigDecimal rate = d.rate.add(LOAN_SPREAD);
            Bank.Account loan = r.bank.addAccount(String.format("3%011d", r.bank.nextId()), r.customer(), "LAA", "LADEP",
                    "Loan against deposit " + d.account, "0");
            String ref = r.bank.nextRef();
            LocalDateTime now = LocalDateTime.now();
            Bank.Txn debit = r.bank.post(loan, "D", amount, "Loan disbursed", r.str("SERVICE_CODE"), to.number, ref, now);
            r.bank.post(to, "C", amount, "Loan against deposit " + d.account, r.str("SERVICE_CODE"), loan.number, ref, now);
            Bank.Account deposit = r.bank.account(d.account);
            deposit.held = deposit.held.add(amount);
            tenures.put(loan.number, new Object[]{Integer.parseInt(r.str("INSTALLMENT")), rate});
            String message = "Loan of INR " + Bank.format(amount) + " credited to " + to.number;
            JSONObject reply = new JSONObject();
            reply.put("TranDate", now.format(Bank.TRAN_DATE));
            reply.put("RefNo", ref + " ~ " + message + "@@@" + loan.number + "@@@" + rate.toPlainString());
            reply.put("successMessage", message);
            reply.put("Transaction ID", String.valueOf(debit.id));
            return reply;
        }
    }

    // ---------------------------------------------------------------- housing loan certificates

    static final BigDecimal HOUSING_RATE = new BigDecimal("8.50");

    static LocalDate yearStart(LocalDate day) {
        return LocalDate.of(day.getMonthValue() >= 4 ? day.getYear() : day.getYear() - 1, 4, 1);
    }

    static String yearText(LocalDate start) {
        return start.getYear() + "-" + (start.getYear() + 1);
    }

    /** The day the loan was first drawn (its first transaction), else today. */
    static LocalDate loanStart(Bank bank, Bank.Account loan) {
        return bank.transactionsOf(loan.number).stream().map(t -> t.date.toLocalDate()).min(LocalDate::compareTo)
                .orElse(LocalDate.now());
    }

    JSONObject getFinYearList(Request r) throws BankException {
        Bank.Customer c = r.customer();
        LocalDate current = yearStart(LocalDate.now());
        LocalDate first = current;
        if (!"HLPVINTCERT".equalsIgnoreCase(r.str("SERVICE_CODE"))) {
            for (Bank.Account a : r.bank.accountsOf(c.userId)) {
                if ("LAA".equals(a.schemeType) && a.schemeCode.startsWith("LAHS")) {
                    LocalDate start = yearStart(loanStart(r.bank, a));
                    first = start.isBefore(first) ? start : first;
                }
            }
        }
        StringBuilder years = new StringBuilder();
        for (LocalDate y = current; !y.isBefore(first); y = y.minusYears(1)) {
            years.append(years.length() == 0 ? "" : "|").append(yearText(y));
        }
        JSONObject reply = new JSONObject();
        reply.put("finYear", years.toString());
        return reply;
    }

    JSONObject getInterestCertificate(Request r) throws BankException {
        Bank.Account loan = r.ownAccount("ACNT_NUMBER");
        String code = r.str("SERVICE_CODE").toUpperCase();
        boolean earned = code.equals("INTCERT") || code.equals("TDSCERT");
        if (!earned && (!"LAA".equals(loan.schemeType) || !loan.schemeCode.startsWith("LAHS"))) {
            throw new BankException("Please select a housing loan account");
        }
        LocalDate from;
        try {
            from = LocalDate.of(Integer.parseInt(r.str("FIN_DATE").split("-")[0]), 4, 1);
        } catch (RuntimeException e) {
            throw new BankException("Please select a financial year");
        }
        if (earned) {
            return earnedCertificate(r, loan, from, code.equals("TDSCERT"));
        }
        return certificate(r, loan, from, "HLPVINTCERT".equalsIgnoreCase(r.str("SERVICE_CODE")), HOUSING_RATE);
    }

    static final BigDecimal TDS_RATE = new BigDecimal("0.10");
    static final BigDecimal TDS_FREE_INTEREST = new BigDecimal("40000");

    /**
     * The interest a savings account (on its balance) or a deposit (on its principal) earned in the year from
     * from (to date), and the tax deducted on it (10% of interest over INR 40000), sent to the customer.
     */
    static JSONObject earnedCertificate(Request r, Bank.Account account, LocalDate from, boolean tds) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Deposit d = r.bank.deposits.get(account.number);
        if (d == null && !"SBA".equals(account.schemeType)) {
            throw new BankException("Please select a savings or deposit account");
        }
        LocalDate start = d != null && d.opened != null && d.opened.isAfter(from) ? d.opened : from;
        LocalDate end = from.plusYears(1).isBefore(LocalDate.now()) ? from.plusYears(1) : LocalDate.now();
        end = d != null && d.maturity != null && d.maturity.isBefore(end) ? d.maturity : end;
        if (from.isAfter(LocalDate.now()) || !end.isAfter(start)) {
            throw new BankException("No interest was earned on account " + account.number + " in " + yearText(from));
        }
        long days = ChronoUnit.DAYS.between(start, end);
        BigDecimal interest = d == null ? interest(account.balance.max(BigDecimal.ZERO), KycPart.SAVINGS_RATE.movePointRight(2), days, false)
                : interest(d.principal, d.rate, days, d.compound);
        BigDecimal tax = interest.compareTo(TDS_FREE_INTEREST) > 0 ? Bank.money(interest.multiply(TDS_RATE)) : BigDecimal.ZERO.setScale(2);
        String what = (tds ? "TDS certificate" : "Interest certificate") + " of account " + account.number + " for "
                + yearText(from) + ": interest INR " + Bank.format(interest) + ", tax deducted INR " + Bank.format(tax);
        r.bank.sendSms(c.mobile, what + ", sent to " + c.email, null);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", what + ". It has been sent to your registered e-mail.");
        reply.put("INTEREST_AMT", Bank.format(interest));
        reply.put("TDS_AMT", Bank.format(tax));
        return reply;
    }

    JSONObject genProvIntCertificate(Request r) throws BankException {
        Bank.Account loan = r.ownAccount("ACNT_NUMBER");
        if (!"LAA".equals(loan.schemeType)) {
            throw new BankException("Sorry, No records found");
        }
        return certificate(r, loan, yearStart(LocalDate.now()), true,
                loan.schemeCode.startsWith("LAHS") ? HOUSING_RATE : PERSONAL_RATE);
    }

    /** The interest on the loan's outstanding at rate in the year from from (to its end when provisional), sent to the customer. */
    static JSONObject certificate(Request r, Bank.Account loan, LocalDate from, boolean provisional, BigDecimal rate)
            throws BankException {
        Bank.Customer c = r.customer();
        LocalDate to = from.plusYears(1);
        LocalDate start = loanStart(r.bank, loan);
        if (from.isAfter(LocalDate.now()) || !to.isAfter(start)) {
            throw new BankException("No interest was charged on loan " + loan.number + " in " + yearText(from));
        }
        LocalDate end = provisional || to.isBefore(LocalDate.now()) ? to : LocalDate.now();
        long days = ChronoUnit.DAYS.between(start.isAfter(from) ? start : from, end);
        BigDecimal interest = interest(loan.balance.negate().max(BigDecimal.ZERO), rate, days, false);
        String what = (provisional ? "Provisional interest certificate" : "Interest certificate") + " of loan "
                + loan.number + " for " + yearText(from) + ": interest INR " + Bank.format(interest);
        r.bank.sendSms(c.mobile, what + ", sent to " + c.email, null);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", what + ". It has been sent to your registered e-mail.");
        reply.put("INTEREST_AMT", Bank.format(interest));
        return reply;
    }

    // ---------------------------------------------------------------- pre-offered loans

    static final BigDecimal PERSONAL_RATE = new BigDecimal("10.50");
    static final BigDecimal PERSONAL_MIN_BALANCE = new BigDecimal("50000");

    JSONObject checkPreOfferedLoan(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray offers = new JSONArray();
        BigDecimal savings = BigDecimal.ZERO;
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            Bank.Deposit d = r.bank.deposits.get(a.number);
            if (d != null && "ACTIVE".equals(a.status) && loanLimit(r, d).signum() > 0) {
                offers.add(row("productName", "Loan against Deposit " + a.number, "eligibleAmount", loanLimit(r, d).toPlainString(),
                        "productUrl", r.baseUrl + PRODUCT_PAGES + "loan-against-deposit.html", "proposedRate", d.rate.add(LOAN_SPREAD).toPlainString()));
            } else if ("SBA".equals(a.schemeType) && "ACTIVE".equals(a.status)) {
                savings = savings.add(a.available());
            }
        }
        if (savings.compareTo(PERSONAL_MIN_BALANCE) >= 0) {
            BigDecimal eligible = savings.multiply(new BigDecimal("2")).min(new BigDecimal("500000")).setScale(-3, RoundingMode.DOWN);
            offers.add(row("productName", "Pre-approved Personal Loan", "eligibleAmount", eligible.toPlainString(),
                    "productUrl", r.baseUrl + PRODUCT_PAGES + "personal-loan.html", "proposedRate", PERSONAL_RATE.toPlainString()));
        }
        JSONObject reply = new JSONObject();
        reply.put("offers", offers);
        return reply;
    }

    /** Where the offers' product pages are, under the stand-in's base URL (BankServer serves them). */
    static final String PRODUCT_PAGES = "offers/";

    /** The product page of an offer (productUrl), with the bank's terms, or null. */
    static String productPage(String name) {
        String title;
        String terms;
        if ("personal-loan.html".equals(name)) {
            title = "Pre-approved Personal Loan";
            terms = "Up to twice your savings balance (at most INR 500000) at " + PERSONAL_RATE
                    + "% a year, for savings of INR " + PERSONAL_MIN_BALANCE + " or more.";
        } else if ("loan-against-deposit.html".equals(name)) {
            title = "Loan against Deposit";
            terms = "Up to " + LOAN_MARGIN.movePointRight(2).toBigInteger() + "% of your deposit with its interest, at the deposit's rate plus "
                    + LOAN_SPREAD + "% a year.";
        } else {
            return null;
        }
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + terms + "</p><p>"
                + Bank.BANK_NAME + "</p></body></html>";
    }

    /** Equal monthly instalment of amount over months at rate percent a year. */
    static BigDecimal emi(BigDecimal amount, BigDecimal rate, int months) {
        double i = rate.doubleValue() / 1200;
        double emi = i == 0 ? amount.doubleValue() / months
                : amount.doubleValue() * i * Math.pow(1 + i, months) / (Math.pow(1 + i, months) - 1);
        return Bank.money(BigDecimal.valueOf(emi));
    }

    JSONObject preOfferedLoanStatus(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            Object[] terms = loanTenures.get(a.number);
            if (terms == null || r.bank.transactionsOf(a.number).isEmpty()) {
                continue;
            }
            Bank.Txn disbursal = r.bank.transactionsOf(a.number).get(0);
            int months = (Integer) terms[0];
            BigDecimal rate = (BigDecimal) terms[1];
            list.add(row("disbursal_amount", Bank.format(disbursal.amount), "disbursal_date", disbursal.date.toLocalDate().format(DAY),
                    "disbursal_tenure", months + " Months", "emi_amount", Bank.format(emi(disbursal.amount, rate, months)),
                    "status", a.balance.signum() < 0 ? "Disbursed" : "Closed"));
        }
        JSONObject reply = new JSONObject();
        reply.put("loanStatus", list);
        return reply;
    }

    JSONObject getLoanSummary(Request r) throws BankException {
        Bank.Customer c = r.customer();
        BigDecimal total = BigDecimal.ZERO;
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if ("LAA".equals(a.schemeType) && "ACTIVE".equals(a.status)) {
                total = total.add(a.balance);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("AVLBAL", Bank.format(total));
        return reply;
    }

    // ---------------------------------------------------------------- gold loan renewal

    static final BigDecimal GOLD_RATE = new BigDecimal("9.00");
    static final BigDecimal GOLD_FEE_RATE = new BigDecimal("0.0025");
    static final BigDecimal GOLD_MIN_FEE = new BigDecimal("100.00");
    static final int GOLD_TENURE = 12;

    Bank.Account goldLoan(Request r) throws BankException {
        Bank.Account loan = r.bank.account(r.str("GOLD_ACNT_NUMBER"));
        if (loan == null || !loan.userId.equals(r.customer().userId) || !HomePart.isGoldLoan(loan)
                || !"ACTIVE".equals(loan.status)) {
            throw new BankException("Please select a gold loan account");
        }
        return loan;
    }

    /** The loan's current term: from (drawn or last renewed), due date, rate. */
    Object[] goldTerm(Bank bank, Bank.Account loan) {
        Object[] term = null;
        for (Object[] renewal : goldRenewals) {
            if (renewal[0].equals(loan.number)) {
                term = new Object[]{renewal[1], renewal[4], renewal[3]};
            }
        }
        LocalDate start = loanStart(bank, loan);
        return term != null ? term : new Object[]{start, start.plusMonths(GOLD_TENURE), GOLD_RATE};
    }

    /** Principal, interest outstanding, fee and their total (what renewal costs) of a gold loan. */
    BigDecimal[] goldDues(Bank bank, Bank.Account loan) {
        Object[] term = goldTerm(bank, loan);
        BigDecimal principal = loan.balance.negate().max(BigDecimal.ZERO);
        BigDecimal interest = interest(principal, (BigDecimal) term[2],
                ChronoUnit.DAYS.between((LocalDate) term[0], LocalDate.now()), false);
        BigDecimal fee = Bank.money(principal.multiply(GOLD_FEE_RATE)).max(GOLD_MIN_FEE);
        return new BigDecimal[]{principal, interest, fee, interest.add(fee)};
    }

    JSONObject getGoldRenewOSDtls(Request r) throws BankException {
        Bank.Account loan = goldLoan(r);
        Object[] term = goldTerm(r.bank, loan);
        BigDecimal[] dues = goldDues(r.bank, loan);
        JSONObject reply = new JSONObject();
        reply.put("sanctionLimit", dues[0].toPlainString());
        reply.put("interestRate", ((BigDecimal) term[2]).toPlainString());
        reply.put("dueDate", ((LocalDate) term[1]).format(DAY));
        reply.put("principalOutstandingAmt", dues[0].toPlainString());
        reply.put("interestOutstandingAmt", dues[1].toPlainString());
        reply.put("renewalFee", dues[2].toPlainString());
        reply.put("totalAmtTobePaid", dues[3].toPlainString());
        reply.put("netPaymentAmt", dues[3].toPlainString());
        reply.put("refundAmount", "0.00");
        reply.put("totalAmtToReceive", "0.00");
        reply.put("renewalIntRate", GOLD_RATE.toPlainString());
        reply.put("renewalMaturityDate", LocalDate.now().plusMonths(GOLD_TENURE).format(DAY));
        reply.put("renewalTenure", String.valueOf(GOLD_TENURE));
        reply.put("renewalAmount", dues[0].toPlainString());
        reply.put("renewalRPG", "");
        reply.put("tcUrl", "");
        return reply;
    }

    JSONObject getGoldRenewStatus(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray list = new JSONArray();
        for (Object[] renewal : goldRenewals) {
            Bank.Account loan = r.bank.account((String) renewal[0]);
            if (loan != null && loan.userId.equals(c.userId)) {
                list.add(row("accountNumber", loan.number, "renewAmount", ((BigDecimal) renewal[2]).toPlainString(),
                        "renewRate", ((BigDecimal) renewal[3]).toPlainString(), "renewTenure", GOLD_TENURE + " Months",
                        "renewMaturityDate", ((LocalDate) renewal[4]).format(DAY), "status", "Renewed", "statusFlag", "0"));
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No Records Found!");
        }
        JSONObject reply = new JSONObject();
        reply.put("statusDtls", list);
        return reply;
    }

    /** GOLDRENEWREQ: the interest outstanding and the fee paid from ACNT_NUMBER; the loan runs a year more. */
    class GoldRenewal implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "GOLD_ACNT_NUMBER", "TRAN_AMOUNT"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account loan = goldLoan(r);
            Bank.Account from = r.ownAccount("ACNT_NUMBER");
            BigDecimal due = goldDues(r.bank, loan)[3];
            if (r.amount("TRAN_AMOUNT").compareTo(due) != 0) {
                throw new BankException("The amount due for renewal is now INR " + Bank.format(due) + ". Please try again");
            }
            if (from.available().compareTo(due) < 0) {
                throw new BankException("Insufficient Balance");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Bank.Account loan = goldLoan(r);
            BigDecimal principal = goldDues(r.bank, loan)[0];
            Bank.Transfer t = r.bank.transfer(r.ownAccount("ACNT_NUMBER"), "GOLDLOAN-INTEREST", r.amount("TRAN_AMOUNT"),
                    "Gold loan renewal " + loan.number, r.str("SERVICE_CODE"));
            LocalDate due = LocalDate.now().plusMonths(GOLD_TENURE);
            goldRenewals.add(new Object[]{loan.number, LocalDate.now(), principal, GOLD_RATE, due});
            return CommonPart.receipt(t, "Gold loan " + loan.number + " renewed till " + due.format(DAY));
        }
    }

    // ---------------------------------------------------------------- pre-approved personal loan

    static final BigDecimal PERSONAL_MIN_AMOUNT = new BigDecimal("10000");
    static final BigDecimal PERSONAL_FEE_PERCENT = new BigDecimal("1.00");
    static final BigDecimal PERSONAL_MIN_FEE = new BigDecimal("500.00");
    static final int PERSONAL_MIN_TENOR = 12;
    static final int PERSONAL_MAX_TENOR = 60;
    /** Staff who may refer a loan (referral id, name). */
    static final String[][] STAFF = {{"10021", "Branch 0001 loans desk"}, {"10045", "Branch 0002 loans desk"}};

    /** Savings balance on which the personal loan is offered. */
    static BigDecimal savingsOf(Request r, Bank.Customer c) {
        BigDecimal savings = BigDecimal.ZERO;
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if ("SBA".equals(a.schemeType) && "ACTIVE".equals(a.status) && r.bank.deposits.get(a.number) == null) {
                savings = savings.add(a.available());
            }
        }
        return savings;
    }

    /** The personal loan still offered: twice the savings (to INR 5 lakh) less personal loans outstanding. */
    static BigDecimal personalLimit(Request r, Bank.Customer c) {
        BigDecimal savings = savingsOf(r, c);
        if (savings.compareTo(PERSONAL_MIN_BALANCE) < 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal owed = BigDecimal.ZERO;
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if ("LAPPL".equals(a.schemeCode) && "ACTIVE".equals(a.status)) {
                owed = owed.add(a.balance.negate());
            }
        }
        return savings.multiply(new BigDecimal("2")).min(new BigDecimal("500000")).subtract(owed)
                .setScale(-3, RoundingMode.DOWN).max(BigDecimal.ZERO).setScale(0);
    }

    JSONObject checkPreApprovedKyc(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
        if (c.kycDue) {
            JSONObject reply = new JSONObject();
            reply.put("responseCode", "F");
            reply.put("errorMessage", "Your KYC is due for updation. Please update your KYC to avail the pre-approved loan.");
            reply.put("KYC_REDIRECT", "Y");
            return reply;
        }
        BigDecimal limit = personalLimit(r, c);
        if (limit.compareTo(PERSONAL_MIN_AMOUNT) < 0) {
            throw new BankException("Sorry, there is no pre-approved loan offer for you now");
        }
        JSONObject reply = new JSONObject();
        reply.put("CIF_ID", c.userId);
        reply.put("EMAIL_ID", c.email);
        reply.put("ROI", PERSONAL_RATE.toPlainString());
        reply.put("MIN_AMOUNT", PERSONAL_MIN_AMOUNT.toPlainString());
        reply.put("MAX_AMOUNT", limit.toPlainString());
        reply.put("MIN_TENOR", String.valueOf(PERSONAL_MIN_TENOR));
        reply.put("MAX_TENOR", String.valueOf(PERSONAL_MAX_TENOR));
        reply.put("BRANCH_CODE", a.solId);
        reply.put("MIN_PROCESS_FEE", PERSONAL_MIN_FEE.toPlainString());
        reply.put("PROCESS_FEE_PERENT", PERSONAL_FEE_PERCENT.toPlainString());
        reply.put("link", "");
        reply.put("summary", "Pre-approved personal loan up to INR " + limit.toPlainString() + " at " + PERSONAL_RATE + "% a year");
        reply.put("terms", "The loan is repaid in equal monthly instalments from account " + a.number + ".");
        JSONArray jobs = new JSONArray();
        for (String job : new String[]{"Salaried", "Self Employed", "Professional", "Retired"}) {
            jobs.add(row("jobType", job));
        }
        reply.put("jobTypeList", jobs);
        return reply;
    }

    /** Amount and months of a personal loan request, checked against the offer. */
    static Object[] personalTerms(Request r, String amountKey, String tenureKey) throws BankException {
        Bank.Customer c = r.customer();
        BigDecimal amount = r.amount(amountKey);
        BigDecimal limit = personalLimit(r, c);
        if (amount.compareTo(PERSONAL_MIN_AMOUNT) < 0 || amount.compareTo(limit) > 0) {
            throw new BankException("Loan amount must be between INR " + PERSONAL_MIN_AMOUNT + " and INR " + limit);
        }
        int months;
        try {
            months = Integer.parseInt(r.str(tenureKey).trim());
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid loan tenure");
        }
        if (months < PERSONAL_MIN_TENOR || months > PERSONAL_MAX_TENOR) {
            throw new BankException("Loan tenure must be between " + PERSONAL_MIN_TENOR + " and " + PERSONAL_MAX_TENOR + " months");
        }
        return new Object[]{Bank.money(amount), months};
    }

    static BigDecimal processingFee(BigDecimal amount) {
        return Bank.money(amount.multiply(PERSONAL_FEE_PERCENT).movePointLeft(2)).max(PERSONAL_MIN_FEE);
    }

    JSONObject getLoanEmiDetails(Request r) throws BankException {
        r.ownAccount("ACCOUNT_NUMBER");
        Object[] terms = personalTerms(r, "LOAN_AMT", "LOAN_TENURE");
        JSONObject reply = new JSONObject();
        reply.put("INSTAL_AMT", Bank.format(emi((BigDecimal) terms[0], PERSONAL_RATE, (Integer) terms[1])));
        reply.put("LOAN_AMT", Bank.format((BigDecimal) terms[0]));
        return reply;
    }

    JSONObject getAmortChart(Request r) throws BankException {
        Object[] terms = personalTerms(r, "LOAN_AMOUNT", "TENURE");
        BigDecimal outstanding = (BigDecimal) terms[0];
        int months = (Integer) terms[1];
        BigDecimal emi = emi(outstanding, PERSONAL_RATE, months);
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= months; i++) {
            BigDecimal interest = Bank.money(outstanding.multiply(PERSONAL_RATE).divide(new BigDecimal("1200"), 10, RoundingMode.HALF_UP));
            BigDecimal principal = i == months ? outstanding : emi.subtract(interest);
            outstanding = outstanding.subtract(principal);
            rows.add(row("flowDate", LocalDate.now().plusMonths(i) + "T00:00:00", "instlAmt", principal.add(interest).toPlainString(),
                    "princAmt", principal.toPlainString(), "intAmt", interest.toPlainString(),
                    "princOutStandingAmt", outstanding.toPlainString()));
        }
        JSONObject reply = new JSONObject();
        reply.put("amortStructList", rows);
        return reply;
    }

    JSONObject getKeyStatement(Request r) throws BankException {
        Object[] terms = personalTerms(r, "LOAN_AMOUNT", "TENURE");
        BigDecimal amount = (BigDecimal) terms[0];
        int months = (Integer) terms[1];
        BigDecimal emi = emi(amount, PERSONAL_RATE, months);
        BigDecimal interest = emi.multiply(BigDecimal.valueOf(months)).subtract(amount);
        BigDecimal fee = processingFee(amount);
        JSONObject reply = new JSONObject();
        reply.put("keyFactStatement", "<html><body><h3>Key Fact Statement</h3><table>"
                + "<tr><td>Loan amount</td><td>INR " + Bank.format(amount) + "</td></tr>"
                + "<tr><td>Tenure</td><td>" + months + " months</td></tr>"
                + "<tr><td>Interest rate</td><td>" + PERSONAL_RATE + "% a year, fixed</td></tr>"
                + "<tr><td>Monthly instalment</td><td>INR " + Bank.format(emi) + "</td></tr>"
                + "<tr><td>Total interest</td><td>INR " + Bank.format(interest) + "</td></tr>"
                + "<tr><td>Processing fee</td><td>INR " + Bank.format(fee) + "</td></tr>"
                + "<tr><td>Net amount credited</td><td>INR " + Bank.format(amount.subtract(fee)) + "</td></tr>"
                + "</table></body></html>");
        return reply;
    }

    JSONObject validatePpc(Request r) throws BankException {
        r.customer();
        for (String[] staff : STAFF) {
            if (staff[0].equalsIgnoreCase(r.str("PPC_CODE").trim())) {
                JSONObject reply = new JSONObject();
                reply.put("successMessage", "Referred by " + staff[1]);
                return reply;
            }
        }
        throw new BankException("Invalid Referral ID");
    }

    /** PRELOANREQ: the personal loan account opened, the amount less the fee credited to ACNT_NUMBER. */
    class PreApprovedLoan implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACNT_NUMBER", "SANC_AMT", "SANC_TENURE"};
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            Bank.Account to = r.ownAccount("ACNT_NUMBER");
            if (!"SBA".equals(to.schemeType) && !"CAA".equals(to.schemeType)) {
                throw new BankException("Please select a savings or current account");
            }
            personalTerms(r, "SANC_AMT", "SANC_TENURE");
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Object[] terms = personalTerms(r, "SANC_AMT", "SANC_TENURE");
            BigDecimal amount = (BigDecimal) terms[0];
            BigDecimal fee = processingFee(amount);
            Bank.Account to = r.ownAccount("ACNT_NUMBER");
            Bank.Account loan = r.bank.addAccount(String.format("3%011d", r.bank.nextId()), r.customer(), "LAA", "LAPPL",
                    "Pre-approved Personal Loan", "0");
            String ref = r.bank.nextRef();
            LocalDateTime now = LocalDateTime.now();
            Bank.Txn debit = r.bank.post(loan, "D", amount, "Loan disbursed", r.str("SERVICE_CODE"), to.number, ref, now);
            r.bank.post(to, "C", amount, "Personal loan " + loan.number, r.str("SERVICE_CODE"), loan.number, ref, now);
            r.bank.post(to, "D", fee, "Processing fee, loan " + loan.number, r.str("SERVICE_CODE"), loan.number, ref, now);
            loanTenures.put(loan.number, new Object[]{terms[1], PERSONAL_RATE});
            String message = "Loan of INR " + Bank.format(amount) + " credited to " + to.number + " (loan account "
                    + loan.number + ", processing fee INR " + Bank.format(fee) + ")";
            JSONObject reply = new JSONObject();
            reply.put("TranDate", now.format(Bank.TRAN_DATE));
            reply.put("RefNo", ref + " ~ " + message);
            reply.put("successMessage", message);
            reply.put("Transaction ID", String.valueOf(debit.id));
            return reply;
        }
    }

    // ---------------------------------------------------------------- pre-approved car loan

    /** Session keys: the car loan offer's uuid (kept by HomePart's checkLoanEligibility) and the terms chosen. */
    static final String CAR_LOAN_UUID = "home.carLoanUuid";
    static final String CAR_LOAN_TERMS = "deposits.carLoanTerms";
    static final String[] CAR_LOAN_RATES = {"8.75", "10.50"};

    JSONObject getBranchlist(Request r) throws BankException {
        r.customer();
        JSONArray list = new JSONArray();
        for (InfoPart.Place p : new InfoPart().places) {
            if (!p.atm && p.addr1.toLowerCase().contains(r.str("BRN_DESC").trim().toLowerCase())) {
                list.add(row("BRANCH_CODE", p.code, "BRANCH_NAME", p.addr1, "BRANCH_PHONE", p.phone, "BRANCH_EMAIL", p.email,
                        "ADDR1", p.addr1, "ADDR2", p.addr2));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("BRNDTLS", list);
        return reply;
    }

    static void carLoanOffer(Request r) throws BankException {
        Object uuid = r.session.data.get(CAR_LOAN_UUID);
        if (uuid == null || !uuid.equals(r.str("UUID_REQ"))) {
            throw new BankException("The pre-approved car loan offer has expired. Please check your eligibility again");
        }
    }

    JSONObject getPreLoanEmiDetails(Request r) throws BankException {
        carLoanOffer(r);
        Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
        BigDecimal amount = r.amount("AMOUNT");
        if (amount.compareTo(new BigDecimal("100000")) < 0 || amount.compareTo(a.available().multiply(new BigDecimal("5"))
                .min(HomePart.CAR_LOAN_CAP)) > 0) {
            throw new BankException("Loan amount is not within the amount offered");
        }
        int months;
        try {
            months = Integer.parseInt(r.str("TENOR"));
        } catch (NumberFormatException e) {
            throw new BankException("Please select a tenure");
        }
        if (months < 12 || months > 84 || !java.util.Arrays.asList(CAR_LOAN_RATES).contains(r.str("ROI"))) {
            throw new BankException("Please select a tenure and vehicle type offered");
        }
        BigDecimal rate = new BigDecimal(r.str("ROI"));
        r.session.data.put(CAR_LOAN_TERMS, new Object[]{r.str("UUID_REQ"), Bank.money(amount), months, rate});
        JSONObject reply = new JSONObject();
        reply.put("installmentAmt", Bank.format(emi(amount, rate, months)));
        return reply;
    }

    JSONObject submitPreMobiLoanReq(Request r) throws BankException {
        r.fields.put("SERVICE_CODE", "PRECARLOAN");
        return registry.method("validateService").handle(r);
    }

    /** PRECARLOAN: the car loan account opened on the terms priced this session, the amount credited. */
    class CarLoan implements ServiceCode {

        @Override
        public String[] keyFields() {
            return new String[]{"ACCOUNT_NUMBER", "UUID_REQ", "VEHICLE_TYPE"};
        }

        Object[] terms(Request r) throws BankException {
            carLoanOffer(r);
            Object[] terms = (Object[]) r.session.data.get(CAR_LOAN_TERMS);
            if (terms == null || !terms[0].equals(r.str("UUID_REQ"))) {
                throw new BankException("Please calculate the EMI first");
            }
            if (!terms[3].equals(new BigDecimal("N".equals(r.str("VEHICLE_TYPE")) ? CAR_LOAN_RATES[0] : CAR_LOAN_RATES[1]))) {
                throw new BankException("Please calculate the EMI for the vehicle type chosen");
            }
            return terms;
        }

        @Override
        public JSONObject check(Request r) throws BankException {
            terms(r);
            Bank.Account to = r.ownAccount("ACCOUNT_NUMBER");
            if (to.nre || !"SBA".equals(to.schemeType) && !"CAA".equals(to.schemeType)) {
                throw new BankException("Please select a resident savings or current account");
            }
            return new JSONObject();
        }

        @Override
        public JSONObject execute(Request r) throws BankException {
            check(r);
            Object[] terms = terms(r);
            BigDecimal amount = (BigDecimal) terms[1];
            Bank.Account to = r.ownAccount("ACCOUNT_NUMBER");
            Bank.Account loan = r.bank.addAccount(String.format("3%011d", r.bank.nextId()), r.customer(), "LAA", "LACAR",
                    "N".equals(r.str("VEHICLE_TYPE")) ? "Car Loan (new vehicle)" : "Car Loan (used vehicle)", "0");
            String ref = r.bank.nextRef();
            LocalDateTime now = LocalDateTime.now();
            r.bank.post(loan, "D", amount, "Loan disbursed", "PRECARLOAN", to.number, ref, now);
            r.bank.post(to, "C", amount, "Car loan " + loan.number, "PRECARLOAN", loan.number, ref, now);
            loanTenures.put(loan.number, new Object[]{terms[2], terms[3]});
            r.session.data.remove(CAR_LOAN_TERMS);
            r.session.data.remove(CAR_LOAN_UUID);
            JSONObject reply = new JSONObject();
            reply.put("successMessage", "Car loan of INR " + Bank.format(amount) + " credited to " + to.number
                    + " (loan account " + loan.number + ")");
            reply.put("reference_number", ref);
            reply.put("request_date", now.format(Bank.TRAN_DATE));
            return reply;
        }
    }
}
