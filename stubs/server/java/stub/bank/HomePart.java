/*
 * Stand-in for the bank's server (the real one can't be had): the checks the home screen's menu
 * sends before it opens a screen, each answered from the logged-in customer's state (accounts by
 * scheme type, residence, PAN, age from the date of birth, KYC status, cards and loans):
 *   ApyCheckAge              pension scheme: resident savings account, age 18 to 40 -> AGE, nomlist.
 *   chkDematAccEligibility   demat opening: PAN and a resident account -> pan, _refNum, bannerAvl,
 *                            bannerList; getDematElgAccounts -> acntList.
 *   checkForEligibility      remittance abroad: PAN and resident accounts -> ELIGIBLE_ACCOUNTS, PAN,
 *                            SOLID; getFORPayeeLanding -> BENDTLS (payees abroad), RTDTLS (sent).
 *   getKYCDetailsNew         the identity documents on record (masked), the address and the names of
 *                            relatives.
 *   getSGBKYCDetails         gold bonds: PAN, the tranche on sale (respFrom T when closed), the grams
 *                            held (totalGrams) and the most one may hold (totalSGBGrams), the lists of
 *                            the bond's form (states, depositories, countries as the screen reads them).
 *   chkMoneybloomSrvcAvail   mutual funds: PAN and complied KYC -> TOKEN of a new investment session;
 *                            createWMSUserSession / normalizeWMSSession open and close that session.
 *   getGoldRenewAcntList     gold loans due for renewal -> AcntDtls (respFrom A when none).
 *   getLoanAcnts             housing loans for the interest certificate -> acntList.
 *   checkLoanEligibility     pre-approved car loan on ACCOUNT_NUMBER from age and balance.
 *   checkPFMSEligiblity      PFMS batches: a current account.
 *   fetchExpiringCards       cards expiring within three months -> accntlist by account.
 *   checkLEUserKYCcomplied   limit enhancement: complied KYC (else KYC_REDIRECT Y) -> existingSlab;
 *                            getLimitEnhElgAcnts -> the accounts whose limits may be raised.
 *   checkAsbaEligibility     IPO bids (ASBA): complied KYC, PAN, resident account;
 *                            getAccountDetailAsba -> url, payload.
 */
package stub.bank;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HomePart implements Part {

    static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("MM/yy", Locale.US);
    /** Session data key of the open investment (WMS) session's token. */
    static final String WMS_TOKEN = "home.wmsToken";
    static final String DEMAT_REF = "home.dematRef";
    /** Minimum balance for a pre-approved car loan, and the multiple of it offered. */
    static final BigDecimal CAR_LOAN_MIN_BALANCE = new BigDecimal("50000");
    static final BigDecimal CAR_LOAN_CAP = new BigDecimal("2000000");

    @Override
    public void register(Registry registry) {
        registry.method("ApyCheckAge", this::apyCheckAge);
        registry.method("chkDematAccEligibility", this::chkDematAccEligibility);
        registry.method("getDematElgAccounts", this::getDematElgAccounts);
        registry.method("checkForEligibility", this::checkForEligibility);
        registry.method("getFORPayeeLanding", this::getForPayeeLanding);
        registry.method("getKYCDetailsNew", this::getKycDetailsNew);
        registry.method("getSGBKYCDetails", this::getSgbKycDetails);
        registry.method("chkMoneybloomSrvcAvail", this::chkMoneybloomSrvcAvail);
        registry.method("createWMSUserSession", this::createWmsUserSession);
        registry.method("normalizeWMSSession", this::normalizeWmsSession);
        registry.method("getGoldRenewAcntList", this::getGoldRenewAcntList);
        registry.method("getLoanAcnts", this::getLoanAcnts);
        registry.method("checkLoanEligibility", this::checkLoanEligibility);
        registry.method("checkPFMSEligiblity", this::checkPfmsEligibility);
        registry.method("fetchExpiringCards", this::fetchExpiringCards);
        registry.method("checkLEUserKYCcomplied", this::checkLeUserKycComplied);
        registry.method("getLimitEnhElgAcnts", this::getLimitEnhElgAcnts);
        registry.method("checkAsbaEligibility", this::checkAsbaEligibility);
        registry.method("getAccountDetailAsba", this::getAccountDetailAsba);
    }

    // ---------------------------------------------------------------- customer's state

    /** Active savings and current accounts of residents (NRE accounts excluded). */
    static List<Bank.Account> residentAccounts(Request r) throws BankException {
        List<Bank.Account> list = new ArrayList<>();
        for (Bank.Account a : r.bank.accountsOf(r.customer().userId)) {
            if (("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType)) && !a.nre && "ACTIVE".equals(a.status)) {
                list.add(a);
            }
        }
        return list;
    }

    /** Age in whole years from the customer's date of birth, -1 when none is on record. */
    static int age(Bank.Customer c) {
        try {
            return Period.between(LocalDate.parse(c.dob, DOB), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    static void requirePan(Bank.Customer c, String service) throws BankException {
        if (c.pan.isEmpty()) {
            throw new BankException("PAN is not updated in your account. Please update PAN at the branch to use " + service + ".");
        }
    }

    /** A refusal the app answers with its KYC dialog (KYC_REDIRECT Y). */
    static JSONObject kycRedirect(Bank.Customer c) {
        JSONObject reply = new JSONObject();
        reply.put("responseCode", "F");
        reply.put("errorMessage", "Dear " + c.name + ", your KYC is due for updation. Please update your KYC to continue.");
        reply.put("KYC_REDIRECT", "Y");
        return reply;
    }

    static String mask(String value) {
        if (value.length() <= 4) {
            return value;
        }
        return "X".repeat(value.length() - 4) + value.substring(value.length() - 4);
    }

    static JSONObject accountItem(Bank.Account a) {
        JSONObject item = new JSONObject();
        item.put("accountNumber", a.number);
        item.put("accountName", a.name);
        item.put("ACNT_NUMBER", a.number);
        item.put("ACNT_NAME", a.name);
        item.put("SCHEME_CODE", a.schemeCode);
        item.put("SCHEME_TYPE", a.schemeType);
        item.put("SOLID", a.solId);
        item.put("AvailBal", Bank.format(a.available()));
        return item;
    }

    // ---------------------------------------------------------------- pension, demat, remittance

    JSONObject apyCheckAge(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (residentAccounts(r).stream().noneMatch(a -> "SBA".equals(a.schemeType))) {
            throw new BankException("Atal Pension Yojana is available to resident savings account holders only.");
        }
        int age = age(c);
        if (age < 0) {
            throw new BankException("Your date of birth is not updated. Please contact your branch.");
        }
        if (age < 18 || age > 40) {
            throw new BankException("You are not eligible for Atal Pension Yojana. Subscriber age must be between 18 and 40 years (your age: " + age + ").");
        }
        JSONObject reply = new JSONObject();
        reply.put("AGE", String.valueOf(age));
        reply.put("nomlist", relations());
        return reply;
    }

    /** The relations a nominee may have to the customer (nomineeCode, nomineeDesc). */
    static JSONArray relations() {
        JSONArray list = new JSONArray();
        String[][] relations = {{"01", "SPOUSE"}, {"02", "FATHER"}, {"03", "MOTHER"}, {"04", "SON"}, {"05", "DAUGHTER"},
                {"06", "BROTHER"}, {"07", "SISTER"}, {"99", "OTHERS"}};
        for (String[] relation : relations) {
            JSONObject item = new JSONObject();
            item.put("nomineeCode", relation[0]);
            item.put("nomineeDesc", relation[1]);
            list.add(item);
        }
        return list;
    }

    JSONObject chkDematAccEligibility(Request r) throws BankException {
        Bank.Customer c = r.customer();
        requirePan(c, "demat account opening");
        if (residentAccounts(r).isEmpty()) {
            throw new BankException("You have no resident savings or current account to link a demat account to.");
        }
        String ref = r.bank.nextRef();
        r.session.data.put(DEMAT_REF, ref);
        JSONArray banners = new JSONArray();
        for (Bank.Promo promo : r.bank.promos) {
            if ("DEMAT".equals(promo.type)) {
                JSONObject banner = new JSONObject();
                banner.put("IMG_URL", r.baseUrl + "img/" + promo.name + ".png");
                banner.put("IMG_NAME", promo.title);
                banners.add(banner);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("pan", c.pan);
        reply.put("_refNum", ref);
        reply.put("bannerAvl", banners.isEmpty() ? "N" : "Y");
        reply.put("bannerList", banners);
        return reply;
    }

    JSONObject getDematElgAccounts(Request r) throws BankException {
        Object ref = r.session.data.get(DEMAT_REF);
        if (ref == null) {
            throw new BankException("Please check your eligibility for a demat account first.");
        }
        JSONArray list = new JSONArray();
        for (Bank.Account a : residentAccounts(r)) {
            list.add(accountItem(a));
        }
        JSONObject reply = new JSONObject();
        reply.put("acntList", list);
        reply.put("refNum", ref);
        return reply;
    }

    JSONObject checkForEligibility(Request r) throws BankException {
        Bank.Customer c = r.customer();
        List<Bank.Account> accounts = residentAccounts(r);
        if (accounts.isEmpty()) {
            throw new BankException("Remittance abroad is available from resident savings and current accounts only.");
        }
        requirePan(c, "remittance abroad");
        JSONArray list = new JSONArray();
        for (Bank.Account a : accounts) {
            list.add(accountItem(a));
        }
        JSONObject reply = new JSONObject();
        reply.put("ELIGIBLE_ACCOUNTS", list);
        reply.put("PAN", c.pan);
        reply.put("SOLID", accounts.get(0).solId);
        return reply;
    }

    /** Payees abroad (type SWIFT) and the remittances already sent to them. */
    JSONObject getForPayeeLanding(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONArray payees = new JSONArray();
        JSONArray sent = new JSONArray();
        for (Bank.Payee p : r.bank.payeesOf(c.userId)) {
            if (!"SWIFT".equals(p.type)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("BEN_CODE", String.valueOf(p.id));
            item.put("BEN_NAME", p.name);
            item.put("BEN_NICK_NAME", p.nickName);
            item.put("BEN_AC", p.accountNo);
            item.put("SWIFT_CODE", p.ifsc);
            payees.add(item);
            for (Bank.Account a : r.bank.accountsOf(c.userId)) {
                for (Bank.Txn t : r.bank.transactionsOf(a.number)) {
                    if ("D".equals(t.type) && p.accountNo.equals(t.counterAccount)) {
                        JSONObject txn = new JSONObject();
                        txn.put("BEN_CODE", String.valueOf(p.id));
                        txn.put("BEN_NAME", p.name);
                        txn.put("BEN_AC", p.accountNo);
                        txn.put("AMOUNT", Bank.format(t.amount));
                        txn.put("INIT_ON", t.date.format(Bank.TRAN_DATE));
                        txn.put("SRV_CODE", t.serviceCode);
                        sent.add(txn);
                    }
                }
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("BENDTLS", payees);
        reply.put("RTDTLS", sent);
        return reply;
    }

    // ---------------------------------------------------------------- KYC, gold bonds, mutual funds

    JSONObject getKycDetailsNew(Request r) throws BankException {
        Bank.Customer c = r.customer();
        JSONObject reply = new JSONObject();
        reply.put("aadharDisplay", mask(c.aadhaar));
        reply.put("panDisplay", mask(c.pan));
        reply.put("voterIdDisplay", mask(c.voterId));
        reply.put("dlNumDisplay", mask(c.dlNumber));
        reply.put("olddataRefNum", r.bank.nextRef());
        reply.put("oldAadhar", c.aadhaar);
        reply.put("oldPan", c.pan);
        reply.put("oldVoterId", c.voterId);
        reply.put("oldDL", c.dlNumber);
        reply.put("fatherName", c.fatherName);
        reply.put("motherName", c.motherName);
        reply.put("spouseName", c.spouseName);
        reply.put("kycStatus", c.kycDue ? "DUE" : "COMPLIED");
        // the documents and address as the KYC screen lists them
        reply.put("aadharNumber", mask(c.aadhaar));
        reply.put("panNumber", c.pan);
        reply.put("voterID", c.voterId);
        reply.put("drivingLicenseId", c.dlNumber);
        reply.put("custDOB", c.dob);
        reply.put("addressLine1", c.addr1);
        reply.put("addressLine2", c.addr2);
        reply.put("city", c.city);
        reply.put("state", c.state);
        reply.put("country", c.country);
        reply.put("pincode", c.pin);
        return reply;
    }

    JSONObject getSgbKycDetails(Request r) throws BankException {
        Bank.Customer c = r.customer();
        requirePan(c, "Sovereign Gold Bonds");
        LocalDate today = LocalDate.now();
        if (today.isBefore(r.bank.sgbTrancheStart) || today.isAfter(r.bank.sgbTrancheEnd)) {
            JSONObject reply = new JSONObject();
            reply.put("responseCode", "F");
            reply.put("errorMessage", "Subscription for tranche " + r.bank.sgbTrancheNo + " is closed.");
            reply.put("respFrom", "T");
            reply.put("pan", c.pan);
            return reply;
        }
        JSONObject reply = new JSONObject();
        reply.put("pan", c.pan);
        reply.put("emailId", c.email);
        reply.put("dob", c.dob);
        reply.put("applicantGender", c.gender);
        reply.put("applicantCategory", "I".equals(c.custType) ? "INDIVIDUAL" : c.custType);
        reply.put("totalGrams", c.sgbGrams.stripTrailingZeros().toPlainString());
        reply.put("totalSGBGrams", SgbPart.MAX_GRAMS.toPlainString());
        reply.put("trancheNo", r.bank.sgbTrancheNo);
        reply.put("trancheStartDate", r.bank.sgbTrancheStart.format(DOB));
        reply.put("trancheEndDate", r.bank.sgbTrancheEnd.format(DOB));
        reply.put("issuePriceOnline", Bank.format(r.bank.sgbPrice));
        reply.put("relList", relations());
        JSONArray depositories = new JSONArray();
        for (String[] d : SgbPart.DEPOSITORIES) {
            JSONObject item = new JSONObject();
            item.put("depositoryName", d[0]);
            item.put("dematAcntReq", "1");
            item.put("depositoryRegex", d[1]);
            depositories.add(item);
        }
        reply.put("depList", depositories);
        JSONArray states = new JSONArray();
        for (String[] s : PlacesPart.STATES) {
            JSONObject item = new JSONObject();
            item.put("stateCode", s[0]);
            item.put("stateDesc", s[1]);
            item.put("exstateCode", s[2]);
            states.add(item);
        }
        reply.put("stateList", states);
        JSONArray countries = new JSONArray();
        for (String[] each : PlacesPart.COUNTRIES) {
            JSONObject item = new JSONObject();
            item.put("CNTRY_CODE", each[0]);
            item.put("CNTRY_NAME", each[1]);
            item.put("STATE_CODE_REQD", each[2]);
            countries.add(item);
        }
        reply.put("countryList", countries);
        return reply;
    }

    JSONObject chkMoneybloomSrvcAvail(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (c.kycDue) {
            throw new BankException("Your KYC is due for updation. Please update your KYC to invest in mutual funds.");
        }
        requirePan(c, "mutual funds");
        String token = r.bank.nextRef();
        r.session.data.put(WMS_TOKEN, token);
        JSONObject reply = new JSONObject();
        reply.put("TOKEN", token);
        return reply;
    }

    JSONObject createWmsUserSession(Request r) throws BankException {
        r.customer();
        Object token = r.session.data.get(WMS_TOKEN);
        if (token == null) {
            token = r.bank.nextRef();
            r.session.data.put(WMS_TOKEN, token);
        }
        JSONObject reply = new JSONObject();
        reply.put("TOKEN", token);
        return reply;
    }

    /** Ends the investment session the app left (none open is no error). */
    JSONObject normalizeWmsSession(Request r) throws BankException {
        r.customer();
        Object token = r.session.data.remove(WMS_TOKEN);
        JSONObject reply = new JSONObject();
        reply.put("successMessage", token == null ? "" : "Investment session closed.");
        return reply;
    }

    // ---------------------------------------------------------------- loans

    static boolean isGoldLoan(Bank.Account a) {
        return "LAA".equals(a.schemeType) && a.schemeCode.startsWith("LAGL");
    }

    JSONObject getGoldRenewAcntList(Request r) throws BankException {
        JSONArray list = new JSONArray();
        for (Bank.Account a : r.bank.accountsOf(r.customer().userId)) {
            if (isGoldLoan(a) && "ACTIVE".equals(a.status)) {
                JSONObject item = accountItem(a);
                item.put("goldAccountNumber", a.number);
                item.put("balance", Bank.format(a.balance.negate()));
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            JSONObject reply = new JSONObject();
            reply.put("responseCode", "F");
            reply.put("errorMessage", "You have no gold loan accounts due for renewal.");
            reply.put("respFrom", "A");
            return reply;
        }
        JSONObject reply = new JSONObject();
        reply.put("AcntDtls", list);
        return reply;
    }

    JSONObject getLoanAcnts(Request r) throws BankException {
        Bank.Customer c = r.customer();
        boolean housing = "HLINTCERT".equalsIgnoreCase(r.str("SERVICE_CODE"));
        LocalDate today = LocalDate.now();
        int fyStart = today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1;
        JSONArray list = new JSONArray();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if ("LAA".equals(a.schemeType) && (!housing || a.schemeCode.startsWith("LAHS"))) {
                JSONObject item = accountItem(a);
                item.put("finYear", (fyStart - 1) + "-" + fyStart);
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            throw new BankException(housing ? "You have no housing loan accounts." : "You have no loan accounts.");
        }
        JSONObject reply = new JSONObject();
        reply.put("acntList", list);
        return reply;
    }

    JSONObject checkLoanEligibility(Request r) throws BankException {
        Bank.Customer c = r.customer();
        Bank.Account a = r.ownAccount("ACCOUNT_NUMBER");
        if (a.nre || !("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType))) {
            throw new BankException("Pre-approved car loans are offered on resident savings and current accounts only.");
        }
        int age = age(c);
        if (age < 21 || age > 60) {
            throw new BankException("You are not eligible for a pre-approved car loan: applicant age must be between 21 and 60 years.");
        }
        if (a.available().compareTo(CAR_LOAN_MIN_BALANCE) < 0) {
            throw new BankException("You are not eligible for a pre-approved car loan: a balance of at least INR "
                    + Bank.format(CAR_LOAN_MIN_BALANCE) + " is needed in account " + a.number + ".");
        }
        BigDecimal max = a.available().multiply(new BigDecimal("5")).min(CAR_LOAN_CAP)
                .divide(new BigDecimal("1000"), 0, RoundingMode.DOWN).multiply(new BigDecimal("1000"));
        BigDecimal used = max.multiply(new BigDecimal("0.6")).setScale(0, RoundingMode.DOWN);
        String uuid = r.bank.nextRef();
        r.session.data.put("home.carLoanUuid", uuid);
        JSONObject reply = new JSONObject();
        reply.put("newVhclMaxAmt", max.toPlainString());
        reply.put("usedVhclMaxAmt", used.toPlainString());
        reply.put("newVehicleRoi", "8.75");
        reply.put("usedVehicleRoi", "10.50");
        reply.put("uuid", uuid);
        reply.put("email", c.email);
        reply.put("mobno", c.mobile);
        reply.put("intRate", "8.75");
        reply.put("minElgAmt", "100000");
        reply.put("maxElgAmt", max.toPlainString());
        reply.put("minTenor", "12");
        reply.put("maxTenor", "84");
        reply.put("parentSol", a.solId);
        reply.put("pan", c.pan);
        reply.put("productCode", "LACAR");
        reply.put("minProcChrg", "1000");
        reply.put("procFeePercent", "0.50");
        reply.put("termsAndCondition", "The loan is subject to the bank's verification of the vehicle's invoice.");
        reply.put("hint", "Up to INR " + max.toPlainString() + " for a new vehicle");
        return reply;
    }

    // ---------------------------------------------------------------- PFMS, cards, limits, ASBA

    JSONObject checkPfmsEligibility(Request r) throws BankException {
        for (Bank.Account a : r.bank.accountsOf(r.customer().userId)) {
            if ("CAA".equals(a.schemeType) && "ACTIVE".equals(a.status)) {
                JSONObject reply = new JSONObject();
                reply.put("ACNT_NUMBER", a.number);
                return reply;
            }
        }
        throw new BankException("PFMS batch authorisation is available to current account holders only.");
    }

    /** Cards that expire within three months (not yet expired), grouped by their account. */
    JSONObject fetchExpiringCards(Request r) throws BankException {
        Bank.Customer c = r.customer();
        YearMonth now = YearMonth.now();
        JSONArray accounts = new JSONArray();
        int serial = 0;
        for (Bank.Card card : r.bank.cards) {
            if (!card.userId.equals(c.userId) || !"ACTIVE".equals(card.status)
                    || card.expiry.isBefore(now) || card.expiry.isAfter(now.plusMonths(3))) {
                continue;
            }
            JSONObject account = null;
            for (Object each : accounts) {
                if (card.account.equals(((JSONObject) each).get("accno"))) {
                    account = (JSONObject) each;
                }
            }
            if (account == null) {
                account = new JSONObject();
                account.put("accno", card.account);
                account.put("acccards", new JSONArray());
                accounts.add(account);
            }
            JSONObject item = new JSONObject();
            item.put("slNo", String.valueOf(++serial));
            item.put("cardNumber", mask(card.number));
            item.put("expiryMonth", card.expiry.format(EXPIRY));
            item.put("newCardType", card.type);
            item.put("newCardCategory", card.category);
            ((JSONArray) account.get("acccards")).add(item);
        }
        if (accounts.isEmpty()) {
            throw new BankException("None of your cards is due for renewal.");
        }
        JSONObject reply = new JSONObject();
        reply.put("accntlist", accounts);
        return reply;
    }

    JSONObject checkLeUserKycComplied(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (c.kycDue) {
            return kycRedirect(c);
        }
        JSONObject reply = new JSONObject();
        reply.put("existingSlab", c.limitSlab);
        return reply;
    }

    JSONObject getLimitEnhElgAcnts(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (c.kycDue) {
            return kycRedirect(c);
        }
        JSONArray list = new JSONArray();
        for (Bank.Account a : r.bank.accountsOf(c.userId)) {
            if (("SBA".equals(a.schemeType) || "CAA".equals(a.schemeType)) && "ACTIVE".equals(a.status)) {
                list.add(accountItem(a));
            }
        }
        if (list.isEmpty()) {
            throw new BankException("You have no account whose transfer limit can be raised.");
        }
        JSONObject reply = new JSONObject();
        reply.put("ELIGIBLE_ACCOUNTS", list);
        reply.put("existingSlab", c.limitSlab);
        reply.put("CLIENT_IP", r.str("CLIENT_IP"));
        return reply;
    }

    JSONObject checkAsbaEligibility(Request r) throws BankException {
        Bank.Customer c = r.customer();
        if (c.kycDue) {
            return kycRedirect(c);
        }
        requirePan(c, "ASBA");
        if (residentAccounts(r).isEmpty()) {
            throw new BankException("ASBA bids are made from resident savings and current accounts only.");
        }
        return new JSONObject();
    }

    JSONObject getAccountDetailAsba(Request r) throws BankException {
        Bank.Customer c = r.customer();
        List<Bank.Account> accounts = residentAccounts(r);
        if (c.kycDue || c.pan.isEmpty() || accounts.isEmpty()) {
            throw new BankException("You are not eligible for ASBA.");
        }
        String ref = r.bank.nextRef();
        JSONObject reply = new JSONObject();
        reply.put("url", r.baseUrl + "asba");
        reply.put("payload", "ref=" + ref + "&pan=" + c.pan + "&acnt=" + accounts.get(0).number);
        return reply;
    }
}
