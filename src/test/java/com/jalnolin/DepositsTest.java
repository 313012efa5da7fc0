package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.Calculator;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.ServiceLanding;
import com.jalnolin.jkbmpay.PreLogin;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.bank.Bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Deposits and loans: a fixed deposit opened from savings, closed with interest, rates, calculator, loans. */
@RunWith(RobolectricTestRunner.class)
public class DepositsTest {
    private static final String DEVICE = "d3905175a1c0e001";
    private static final String SAVINGS = "100100000001";
    private PostLanding host;
    private final Map<String, BigDecimal> before = new HashMap<>();
    private int transactions;
    private int sms;

    @Before
    public void keepBank() throws Exception {
        AppStart.bank().inBank(b -> {
            b.accounts.forEach((number, a) -> before.put(number, a.balance));
            transactions = b.transactions.size();
            sms = b.outbox.size();
            return null;
        });
    }

    @After
    public void putBack() throws Exception {
        if (host != null && EventBus.getDefault().isRegistered(host)) {
            EventBus.getDefault().unregister(host);
        }
        AppState.loggedIn = false;
        AppState.loanAccounts = null;
        AppState.goldRenewAccounts = null;
        AppState.releaseTag = "";
        AppState.setDefaultAccountNumber("");
        AppStart.bank().inBank(b -> {
            b.accounts.keySet().retainAll(before.keySet());
            b.deposits.keySet().retainAll(before.keySet());
            before.forEach((number, balance) -> b.account(number).balance = balance);
            b.accounts.values().forEach(a -> a.held = BigDecimal.ZERO);
            b.transactions.subList(transactions, b.transactions.size()).clear();
            b.outbox.subList(sms, b.outbox.size()).clear();
            return null;
        });
    }

    private void open(String code) throws Exception {
        openAs("ANITA01", "111111", code);
    }

    /** Logs user in on a registered phone and opens PostLanding on the OPEN code, as the menus do. */
    private void openAs(String user, String mpin, String code) throws Exception {
        PreLogin pre = AppStart.preLogin(DEVICE, user);
        AppStart.login(pre, mpin);
        BankingBaseFragment.lastClickTime = 0;
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", code).putExtra("TITLE", code)).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    private Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Taps Confirm on the confirm sheet, waits for the PIN entry, enters the MPIN, submits and waits for the result screen. */
    private void confirmWithPin(String pin) throws Exception {
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText(pin);
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> screen() instanceof StatusFragment);
    }

    /** The first row of a list, laid out. */
    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(0);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static BigDecimal balance(String account) throws Exception {
        return AppStart.bank().inBank(b -> b.account(account).balance);
    }

    /** A 20000 one-year cumulative deposit of ANITA01 at 6.80%, opened daysAgo, repaid to her savings. */
    private static String seedDeposit(int daysAgo) throws Exception {
        return AppStart.bank().inBank(b -> {
            Bank.Account a = b.addAccount("500000000777", b.customer("ANITA01"), "TDA", "FDCUM", "Cumulative Fixed Deposit", "20000.00");
            Bank.Deposit d = new Bank.Deposit();
            d.account = a.number;
            d.principal = a.balance;
            d.rate = new BigDecimal("6.80");
            d.compound = true;
            d.opened = LocalDate.now().minusDays(daysAgo);
            d.maturity = d.opened.plusYears(1);
            d.repayAccount = SAVINGS;
            b.deposits.put(a.number, d);
            return a.number;
        });
    }

    @Test
    public void aFixedDepositOpensFromSavingsWithTheMoneyMovedIntoANewDepositAccount() throws Exception {
        open("FIXED_DEPOSIT");
        View root = screen().getView();
        await(() -> text(root, R.id.avlbalance).length() > 0);
        // The scheme field fills its picker on touch; the user then picks the first scheme.
        root.findViewById(R.id.edt_dep_scheme).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((Spinner) root.findViewById(R.id.dep_schemeSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(root, R.id.edt_depositamount, "20000");
        type(root, R.id.edt_month, "12");
        AppStart.tap(root, R.id.option2); // closed at maturity rather than renewed
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        confirmWithPin("111111");

        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertEquals(before.get(SAVINGS).subtract(new BigDecimal("20000")), balance(SAVINGS));
        Bank.Deposit deposit = AppStart.bank().inBank(b -> b.deposits.values().stream()
                .filter(d -> !before.containsKey(d.account)).findFirst().orElse(null));
        assertEquals(new BigDecimal("20000.00"), balance(deposit.account));
        assertEquals(SAVINGS, deposit.repayAccount);
        assertEquals(LocalDate.now().plusMonths(12), deposit.maturity);
        assertFalse(deposit.renew);
        assertTrue(text(screen().getView(), R.id.status_message).contains(deposit.account));
    }

    @Test
    public void aDepositSetToCloseAtMaturityStaysSoWhenAnotherRenewableSchemeIsChosen() throws Exception {
        open("FIXED_DEPOSIT");
        View root = screen().getView();
        await(() -> text(root, R.id.avlbalance).length() > 0);
        root.findViewById(R.id.edt_dep_scheme).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Spinner schemes = root.findViewById(R.id.dep_schemeSpinner);
        schemes.setSelection(1);
        ShadowLooper.idleMainLooper();
        AppStart.tap(root, R.id.option2); // closed at maturity rather than renewed
        schemes.setSelection(2); // then the quarterly-interest deposit, also renewable
        ShadowLooper.idleMainLooper();
        type(root, R.id.edt_depositamount, "20000");
        type(root, R.id.edt_month, "12");
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        confirmWithPin("111111");

        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertFalse(AppStart.bank().inBank(b -> b.deposits.values().stream()
                .filter(d -> !before.containsKey(d.account)).findFirst().get().renew));
    }

    @Test
    public void aDepositsNomineeTakesHerCountryStateAndCityFromTheBanksLists() throws Exception {
        open("FIXED_DEPOSIT");
        View root = screen().getView();
        await(() -> text(root, R.id.avlbalance).length() > 0);
        root.findViewById(R.id.edt_dep_scheme).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((Spinner) root.findViewById(R.id.dep_schemeSpinner)).setSelection(1);
        type(root, R.id.edt_depositamount, "20000");
        type(root, R.id.edt_month, "12");
        ((CompoundButton) root.findViewById(R.id.switch_addnominee)).setChecked(true);
        await(() -> text(root, R.id.edt_nominnecity).length() > 0);
        assertEquals("INDIA", text(root, R.id.edt_nomineecountry));
        ((Spinner) root.findViewById(R.id.nom_stateSpinner)).setSelection(4);
        await(() -> text(root, R.id.edt_nomineestate).equals("KERALA") && text(root, R.id.edt_nominnecity).equals("Kochi"));
        type(root, R.id.edt_nomineename, "Ravi Kumar");
        type(root, R.id.edt_nomineeaddress, "4 Temple Street");
        type(root, R.id.edt_nomineepincode, "682001");
        type(root, R.id.edt_nomineedob, "02-11-1990");
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        confirmWithPin("111111");

        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertEquals("Ravi Kumar", AppStart.bank().inBank(b -> b.deposits.values().stream()
                .filter(d -> !before.containsKey(d.account)).findFirst().get().nominee));
    }

    @Test
    public void aDepositClosedBeforeMaturityPaysPrincipalAndPenalisedInterestIntoItsRepaymentAccount() throws Exception {
        String fd = seedDeposit(200);
        open("FDCLOSE");
        View root = screen().getView();
        await(() -> text(root, R.id.edt_debitAc).replace(" ", "").equals(fd));
        AppStart.tap(root, R.id.btn_continue);
        await(() -> text(root, R.id.closeAmt).length() > 0);
        // 200 days held: the 180-364 day rate (6.00) less the 1.00 penalty.
        assertEquals("5.00 %", text(root, R.id.effIntRate));
        BigDecimal shown = new BigDecimal(text(root, R.id.closeAmt).replace("`", "").replace(",", "").trim());
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        confirmWithPin("111111");

        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertTrue(shown.compareTo(new BigDecimal("20000")) > 0);
        assertEquals(0, before.get(SAVINGS).add(shown).compareTo(balance(SAVINGS)));
        assertEquals("CLOSED", AppStart.bank().inBank(b -> b.account(fd).status));
        assertEquals(0, balance(fd).signum());
    }

    @Test
    public void theDepositCalculatorShowsQuarterlyCompoundedInterest() throws Exception {
        open("NOTIFICATION"); // logs in; the calculator opens from the home menu over it
        Calculator calculator = Robolectric.buildActivity(Calculator.class,
                new Intent(RuntimeEnvironment.getApplication(), Calculator.class).putExtra("TYPE", "EMI")).setup().get();
        View root = calculator.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((RadioButton) root.findViewById(R.id.fixed)).setChecked(true);
        type(root, R.id.edt_amt_deposit, "100000");
        type(root, R.id.edt_intrate, "8");
        type(root, R.id.edt_tenure, "12");
        AppStart.tap(root, R.id.btn_continue);
        await(() -> text(root, R.id.totalint).length() > 0);
        // Four quarters at 2%: 100000 x (1.02^4 - 1).
        assertEquals("` 8243.22", text(root, R.id.totalint));
        assertEquals("` 108243.22", text(root, R.id.totalamt));
    }

    @Test
    public void aDreamAndWhatItIsSavedForArePickedByTappingTheirNames() throws Exception {
        open("DREAM");
        DreamFragment dreams = (DreamFragment) screen();
        await(() -> dreams.dreamCategories.size() > 2);
        View travel = AppStart.row(dreams.productRecycler, 2);
        AppStart.touchText(travel, travel.findViewById(R.id.dreamName));
        assertEquals("TRVL", dreams.selectedCategory);
        await(() -> dreams.subCategories.size() > 1 && "DOM".equals(dreams.subCategories.get(0).getSubCategory()));
        View abroad = AppStart.row(dreams.subRecycler, 1);
        AppStart.touchText(abroad, abroad.findViewById(R.id.desc));
        assertEquals("INTL", dreams.selectedSubCategory);
    }

    @Test
    public void theGoalCalculatorAsksForATargetWhenNoneIsSet() throws Exception {
        open("DREAM");
        await(() -> ((DreamFragment) screen()).dreamCategories.size() > 0);
        type(screen().getView(), R.id.edt_depositamount, ""); // the bar left at zero, the amount cleared
        AppStart.tap(screen().getView(), R.id.btn_continue);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please set your target Amount", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void theGoalCalculatorAsksTheSeniorCitizensRateOnceSeniorIsPicked() throws Exception {
        open("NOTIFICATION"); // logs in; the calculator opens over it
        ServiceLanding landing = Robolectric.buildActivity(ServiceLanding.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceLanding.class).putExtra("OPEN", "GOAL")).setup().get();
        View root = landing.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        AppStart.tap(root, R.id.normal);
        AppStart.tap(root, R.id.senior); // she changes her mind: the general choice goes
        AppStart.tap(root, R.id.btn_continue);
        await(() -> text(root, R.id.rateInterest).length() > 0);
        // Six months (the least) at the 180-364 day rate, 6.00, and the senior citizens' 0.50 more.
        assertEquals("6.50", text(root, R.id.rateInterest));
    }

    @Test
    public void theDepositCalculatorCountsARecurringDepositOnceItIsChosenOverAFixedOne() throws Exception {
        open("NOTIFICATION");
        Calculator calculator = Robolectric.buildActivity(Calculator.class,
                new Intent(RuntimeEnvironment.getApplication(), Calculator.class).putExtra("TYPE", "EMI")).setup().get();
        View root = calculator.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((RadioButton) root.findViewById(R.id.fixed)).setChecked(true);
        ((RadioButton) root.findViewById(R.id.recurring)).setChecked(true); // the customer changes her mind
        type(root, R.id.edt_amt_deposit, "1000");
        type(root, R.id.edt_intrate, "8");
        type(root, R.id.edt_tenure, "12");
        AppStart.tap(root, R.id.btn_continue);
        await(() -> text(root, R.id.deposit).length() > 0);
        assertEquals("` 12000", text(root, R.id.deposit)); // twelve monthly instalments
    }

    @Test
    public void theInterestRateLinkOpensTheBanksDepositRates() throws Exception {
        open("DREAM");
        View root = screen().getView();
        await(() -> ((DreamFragment) screen()).dreamCategories.size() > 0);
        AppStart.tap(root, R.id.lblinterestRate);
        Intent[] rates = new Intent[1];
        await(() -> (rates[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("DEPOSIT", rates[0].getStringExtra("OPEN"));
        ServiceLanding landing = Robolectric.buildActivity(ServiceLanding.class, rates[0]).setup().get();
        RecyclerView list = landing.findViewById(R.id.recycleView);
        row(list);
        assertEquals(6, list.getAdapter().getItemCount()); // the general rates, one row a term
        assertEquals("1 year to less than 2 years", text(list.getChildAt(3), R.id.tenure));
        assertEquals("6.80 %", text(list.getChildAt(3), R.id.intRate));
    }

    @Test
    public void aLoanAgainstADepositIsCreditedToSavingsAndHeldOnTheDeposit() throws Exception {
        String fd = seedDeposit(100);
        open("FSLDOPEN");
        View root = screen().getView();
        await(() -> text(root, R.id.edt_creditAc).length() > 0);
        AppStart.tap(root, R.id.btn_continue);
        await(() -> text(root, R.id.edt_amt_loan).length() > 0);
        type(root, R.id.edt_amt_loan, "10000");
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        confirmWithPin("111111");
        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertEquals(before.get(SAVINGS).add(new BigDecimal("10000")), balance(SAVINGS));
        assertEquals(new BigDecimal("10000.00"), AppStart.bank().inBank(b -> b.account(fd).held));

        // The pre-offered loans screen: the deposit's offer less the held amount, and the loan taken in its status tab.
        EventBus.getDefault().unregister(host);
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "PREOFFERED_LOAN").putExtra("TITLE", "Loans")).setup().get();
        ViewPager pager = screen().getView().findViewById(R.id.viewPager);
        RecyclerView offers = pager.getChildAt(0).findViewById(R.id.recycleView);
        await(() -> offers.getAdapter().getItemCount() > 0);
        assertEquals("Loan against Deposit " + fd, text(row(offers), R.id.txtProductName));
        pager.setCurrentItem(1);
        RecyclerView status = pager.getChildAt(1).findViewById(R.id.recycleView);
        await(() -> status.getAdapter().getItemCount() > 0);
        assertEquals("Disbursed", text(row(status), R.id.txtStatus));
    }

    @Test
    public void theHousingLoanInterestCertificateIsSentWithTheInterestForTheYear() throws Exception {
        // The home screen keeps the getLoanAcnts reply before it opens the certificate screen.
        JSONObject loan = new JSONObject();
        loan.put("accountNumber", "300100000002");
        JSONArray loans = new JSONArray();
        loans.add(loan);
        JSONObject reply = new JSONObject();
        reply.put("acntList", loans);
        AppState.setLoanAccounts(reply);
        openAs("RAVI02", "333333", "HLINTCERT");
        View root = screen().getView();
        await(() -> text(root, R.id.edt_finYear).length() > 0 && text(root, R.id.edt_debitAc).length() > 0);
        ((RadioButton) root.findViewById(R.id.option1)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // 850000 outstanding at 8.50% for the 30 days since the loan was drawn.
        String message = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
        assertTrue(message, message.contains("loan 300100000002 for " + text(root, R.id.edt_finYear) + ": interest INR 5938.36"));
    }

    @Test
    public void aTdsCertificateOfTheSavingsAccountIsSentWithItsInterestAndTax() throws Exception {
        PreLogin pre = AppStart.preLogin(DEVICE, "ANITA01");
        AppStart.login(pre, "111111");
        BankingBaseFragment.lastClickTime = 0;
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "CERTIFICATE").putExtra("TITLE", "TDS Certificate").putExtra("TYPE", "TDSCERT")).setup().get();
        View root = screen().getView();
        await(() -> text(root, R.id.edt_finyear).length() > 0 && text(root, R.id.edt_debitAc).length() > 0);
        assertEquals(SAVINGS, text(root, R.id.edt_debitAc).replace(" ", ""));
        AppStart.tap(root, R.id.btn_proceed);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String message = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
        assertTrue(message, message.startsWith("TDS certificate of account " + SAVINGS + " for " + text(root, R.id.edt_finyear) + ": interest INR "));
    }

    @Test
    public void theLoansScreenShowsWhatIsOwedOnTheLoans() throws Exception {
        openAs("RAVI02", "333333", "LOAN");
        View root = screen().getView();
        AppStart.tap(root, R.id.btn_amount);
        await(() -> text(root, R.id.tvamount).length() > 0);
        assertEquals("- ` 850000", text(root, R.id.tvamount).replace(",", "").replace(".00", ""));
    }

    @Test
    public void aFingerOnTheLoanAgainstDepositTileOpensItsForm() throws Exception {
        openAs("RAVI02", "333333", "LOAN");
        View root = screen().getView();
        AppStart.touchText(root, root.findViewById(R.id.lblloanAgainDeposit));
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertTrue("the tile took no touch", next != null);
        assertEquals("FSLDOPEN", next.intent.getStringExtra("OPEN"));
    }

    @Test
    public void aProvisionalCertificateIsSentForALoanAccount() throws Exception {
        openAs("RAVI02", "333333", "PROV_CERTIFICATE");
        View root = screen().getView();
        await(() -> text(root, R.id.accountEditText).length() > 0);
        AppStart.tap(root, R.id.generateButton);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String message = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
        assertTrue(message, message.startsWith("Provisional interest certificate of loan 300100000002"));
    }

    @Test
    public void aGoldLoanIsRenewedPayingItsInterestAndFeeFromSavings() throws Exception {
        // The home keeps the getGoldRenewAcntList reply before it opens the renewal screen.
        JSONObject loan = new JSONObject();
        loan.put("accountName", "Anita Rao");
        loan.put("goldAccountNumber", AppStart.bank().inBank(b -> b.addAccount("300300000001", b.customer("ANITA01"),
                "LAA", "LAGLD", "Gold Loan", "-50000.00").number));
        JSONArray loans = new JSONArray();
        loans.add(loan);
        AppState.setGoldRenewAccounts(loans);
        open("GOLDRENEWREQ");
        GoldRenewalFragment2 renewal = (GoldRenewalFragment2) ((GoldRenewalFragment) screen()).pagerAdapter.getItem(0);
        View root = renewal.getView();
        await(() -> text(root, R.id.avlbalance).length() > 0 && text(root, R.id.txtdueAmount).length() > 0);
        // 30 days' interest at 9% on 50000 (369.86) and the 0.25% fee (125.00).
        assertEquals(" ` 494.86", text(root, R.id.txtdueAmount));
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_submit);
        confirmWithPin("111111");
        assertEquals(before.get(SAVINGS).subtract(new BigDecimal("494.86")), balance(SAVINGS));

        EventBus.getDefault().unregister(host);
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "GOLDRENEWREQ")).setup().get();
        RecyclerView history = ((GoldRenewalFragment) screen()).pagerAdapter.getItem(1).getView().findViewById(R.id.recycleView);
        await(() -> history.getAdapter().getItemCount() > 0);
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void aPreApprovedPersonalLoanIsOpenedAndCreditedLessItsFeeAfterTheKeyFacts() throws Exception {
        open("PRELOANREQ");
        View root = screen().getView();
        await(() -> text(root, R.id.rateInterest).length() > 0);
        assertEquals("10.50%", text(root, R.id.rateInterest));
        type(root, R.id.edt_amt_loan, "100000");
        type(root, R.id.edt_tenure, "24");
        ((Spinner) root.findViewById(R.id.jobTypeSpinner)).setSelection(1, false);
        await(() -> text(root, R.id.edt_jobtype).equals("Salaried"));
        AppStart.tap(root, R.id.btn_proceed);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals("PRELOANTERMS", next[0].getStringExtra("OPEN"));
        EventBus.getDefault().unregister(host);
        host = Robolectric.buildActivity(PostLanding.class, next[0]).setup().get();
        View terms = screen().getView();
        AppStart.tap(terms, R.id.txtstatement);
        await(() -> String.valueOf(AppState.releaseTag).contains("Key Fact"));
        // 100000 over 24 months at 10.50%: EMI 4637.60, fee 1% (1000.00).
        assertTrue(AppState.releaseTag, AppState.releaseTag.contains("Monthly instalment</td><td>INR 4637.60"));
        ((CheckBox) terms.findViewById(R.id.termsCondition1)).setChecked(true);
        AppStart.tap(terms, R.id.btn_proceed);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ((ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM")).onAction("OPEN", "1"); // the sheet's terms ticked
        confirmWithPin("111111");

        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertEquals(before.get(SAVINGS).add(new BigDecimal("99000.00")), balance(SAVINGS));
        assertEquals(new BigDecimal("-100000.00"), AppStart.bank().inBank(b -> b.accountsOf("ANITA01").stream()
                .filter(a -> "LAPPL".equals(a.schemeCode)).findFirst().get().balance));
    }

    @Test
    public void proceedOnTheKeyFactStatementGoesBackToTheLoanTerms() throws Exception {
        AppState.releaseTag = "<html><body>Key Fact Statement</body></html>"; // as the terms screen keeps it
        open("PRELOANKEYFACTSTMNT");
        AppStart.tap(screen().getView(), R.id.btn_proceed);
        assertTrue("Proceed left the statement open", host.isFinishing());
    }

    @Test
    public void goldBondsTakenFromTheLoansScreenOfferTheBanksDepositories() throws Exception {
        AppState.depositoryList = null; // a new session: no bond screen opened yet
        open("LOAN");
        ((LoanFragment) screen()).requestService("getCustBasicdtls"); // its gold bond entry
        await(() -> host.getSupportFragmentManager().findFragmentByTag("SOVEREIGN") != null);
        while (shadowOf(host).getNextStartedActivityForResult() != null) { } // the login's own starts
        AppStart.tap(host.getSupportFragmentManager().findFragmentByTag("SOVEREIGN").getView(), R.id.btn_continue);
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(() -> (next[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
        assertEquals("SOVGOLDBOND", next[0].intent.getStringExtra("OPEN"));
        EventBus.getDefault().unregister(host);
        host = Robolectric.buildActivity(PostLanding.class, next[0].intent).setup().get();
        View root = ((GoldTabsFragment) screen()).pagerAdapter.getItem(0).getView();
        await(() -> text(root, R.id.avlbalance).length() > 0);
        assertEquals("NSDL", text(root, R.id.edt_depositoryName));
    }

    /** ANITA01's car loan offer, opened from the home as its car loan entry does, with her accounts and branches loaded. */
    private PreApprovedCarLoanFragment openCarLoan() throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111");
        AppState.setDefaultAccountNumber(SAVINGS); // her primary account, the one the offer is checked on
        // The home's car loan entry checks the offer (checkLoanEligibility) and opens the screen with it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // screens the home opened by itself
        }
        ((HomeFragment) home.get().getSupportFragmentManager().getFragments().get(0)).requestService("checkLoanEligibility");
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(home.get()).getNextStartedActivity()) != null);
        home.pause().stop().destroy();
        BankingBaseFragment.lastClickTime = 0;
        host = Robolectric.buildActivity(PostLanding.class, next[0]).setup().get();
        PreApprovedCarLoanFragment loan = (PreApprovedCarLoanFragment) screen();
        await(() -> loan.branchEdit.getAdapter() != null && text(loan.getView(), R.id.edt_debitAc).length() > 0);
        return loan;
    }

    @Test
    public void aCarLoansTenureIsPickedOnItsTabsAndItsEmiFollows() throws Exception {
        View root = openCarLoan().getView();
        type(root, R.id.edt_availing_amount, "500000");
        com.google.android.material.tabs.TabLayout tenures = root.findViewById(R.id.tabLayout);
        tenures.getTabAt(2).view.performClick(); // "60 Months"
        ShadowLooper.idleMainLooper();
        assertEquals("60 Months", String.valueOf(tenures.getTabAt(2).getText()));
        AppStart.tap(root, R.id.btn_plans);
        await(() -> text(root, R.id.emi).length() > 0);
        // 500000 over 60 months at 8.75%.
        assertEquals("` 10,318.62", text(root, R.id.emi));
    }

    @Test
    public void aPreApprovedCarLoanIsOpenedAtTheChosenBranchAndCreditedToSavings() throws Exception {
        PreApprovedCarLoanFragment loan = openCarLoan();
        View root = loan.getView();
        type(root, R.id.edt_availing_amount, "500000");
        AppStart.tap(root, R.id.btn_plans);
        await(() -> text(root, R.id.emi).length() > 0);
        // 500000 over 36 months at 8.75%.
        assertEquals("` 15,841.75", text(root, R.id.emi));
        loan.branchEdit.setText("Acme Savings, MG Road");
        ListView suggestions = new ListView(host);
        suggestions.setAdapter((ListAdapter) loan.branchEdit.getAdapter());
        loan.branchEdit.getOnItemClickListener().onItemClick(suggestions, null, 0, 0); // the first branch picked
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        confirmWithPin("111111");

        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertEquals(before.get(SAVINGS).add(new BigDecimal("500000")), balance(SAVINGS));
        assertEquals(new BigDecimal("-500000.00"), AppStart.bank().inBank(b -> b.accountsOf("ANITA01").stream()
                .filter(a -> "LACAR".equals(a.schemeCode)).findFirst().get().balance));
    }

    @Test
    public void aMaximoDepositWithoutAPanIsOpenedAfterItsForm60() throws Exception {
        String savings = "1001000000000004";
        AppStart.bank().inBank(b -> b.account(savings).balance = new BigDecimal("2000000.00"));
        openAs("KIRAN04", "777777", "FDMXOPEN");
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CHEQUE") != null);
        AppStart.tap(host.getSupportFragmentManager().findFragmentByTag("CHEQUE").getView(), R.id.close); // the rates notice
        View root = screen().getView();
        await(() -> text(root, R.id.avlbalance).length() > 0 && text(root, R.id.edt_month).length() > 0);
        type(root, R.id.edt_depositamount, "1600000");
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        // No PAN and no Form 60 on record: the form opens after the notice.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        type(root, R.id.edt_father_name, "Mahesh Shah");
        type(root, R.id.edt_agri_inc, "50000");
        type(root, R.id.edt_non_agri_inc, "150000");
        AppStart.tap(root, R.id.btn_proceedform);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CHEQUE") != null);
        View terms = host.getSupportFragmentManager().findFragmentByTag("CHEQUE").getView();
        ((CheckBox) terms.findViewById(R.id.checkboxHide)).setChecked(true);
        AppStart.tap(terms, R.id.agree);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText("777777");
        type(confirm.getView(), R.id.otpView, AppStart.bank().lastOtp("9800000004"));
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> screen() instanceof StatusFragment);

        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        assertEquals(new BigDecimal("400000.00"), balance(savings));
        Bank.Deposit deposit = AppStart.bank().inBank(b -> b.deposits.values().stream()
                .filter(d -> !before.containsKey(d.account)).findFirst().orElse(null));
        assertEquals("FDMAX", deposit.schemeCode);
        assertEquals(new BigDecimal("1600000.00"), balance(deposit.account));
        assertEquals(LocalDate.now().plusMonths(12), deposit.maturity);
        // Listed with her deposits afterwards (the closing screen's deposit list).
        EventBus.getDefault().unregister(host);
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "FDCLOSE")).setup().get();
        View list = screen().getView();
        await(() -> text(list, R.id.edt_debitAc).replace(" ", "").equals(deposit.account));
        assertEquals(deposit.account, text(list, R.id.edt_debitAc).replace(" ", ""));
    }

    @Test
    public void aDepositWithoutAPanAsksForTheAmountWhenItIsLeftBlank() throws Exception {
        openAs("KIRAN04", "777777", "FDMXOPEN");
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CHEQUE") != null);
        AppStart.tap(host.getSupportFragmentManager().findFragmentByTag("CHEQUE").getView(), R.id.close); // the rates notice
        View root = screen().getView();
        await(() -> text(root, R.id.avlbalance).length() > 0 && text(root, R.id.edt_month).length() > 0);
        ((CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Deposit Amount Cannot be blank", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }
}
