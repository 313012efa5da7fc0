package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.PreLogin;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.bank.DematPart;
import stub.bank.InvestPart;
import stub.bank.SgbPart;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Investments and insurance: PMJJBY enrolment, Atal Pension Yojana, the KSFE chit registration. */
@RunWith(RobolectricTestRunner.class)
public class InvestTest {
    private static final String DEVICE = "d3905175a1c0e00c";
    private PostLanding host;
    private BigDecimal before;
    private BigDecimal raviBefore;
    private int transactions;
    private BigDecimal gramsHeld;

    @Before
    public void keepBank() throws Exception {
        AppStart.bank().inBank(b -> {
            gramsHeld = b.customer("ANITA01").sgbGrams;
            before = b.account(savings(b)).balance;
            raviBefore = b.account("100100000002").balance;
            transactions = b.transactions.size();
            return null;
        });
    }

    @After
    public void putBack() throws Exception {
        if (host != null && EventBus.getDefault().isRegistered(host)) {
            EventBus.getDefault().unregister(host);
        }
        AppState.loggedIn = false;
        AppStart.bank().inBank(b -> {
            b.account(savings(b)).balance = before;
            b.account("100100000002").balance = raviBefore;
            InvestPart.apySubscribers(b).clear();
            b.transactions.subList(transactions, b.transactions.size()).clear();
            InvestPart.enrolments(b).clear();
            InvestPart.ksfeRegistrations(b).clear();
            b.customer("ANITA01").sgbGrams = gramsHeld;
            SgbPart.bonds(b).clear();
            for (String pis : InvestPart.pisAccounts(b).keySet()) {
                b.accounts.remove(pis);
            }
            InvestPart.pisAccounts(b).clear();
            b.customer("MEERA03").pan = "";
            DematPart.demats(b).clear();
            return null;
        });
    }

    private static String savings(stub.bank.Bank b) {
        return b.accountsOf("ANITA01").stream().filter(a -> "SBA".equals(a.schemeType)).findFirst().get().number;
    }

    /** Logs ANITA01 in and opens the scheme screen as the home menu's scheme dialog does (OPEN code, FEATURE scheme). */
    private View open(String code) throws Exception {
        return openAs("ANITA01", "111111", code);
    }

    private View openAs(String user, String mpin, String code) throws Exception {
        PreLogin pre = AppStart.preLogin(DEVICE, user);
        AppStart.login(pre, mpin);
        return show(code);
    }

    private View show(String code) {
        BankingBaseFragment.lastClickTime = 0;
        if (host != null && EventBus.getDefault().isRegistered(host)) {
            EventBus.getDefault().unregister(host);
        }
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", code).putExtra("TITLE", "PMJJBY").putExtra("FEATURE", "PMJJBY")).setup().get();
        return screen().getView();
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

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void enrolsInPmjjbyPayingThePremiumFromSavings() throws Exception {
        View root = open("PMJJBYREQ");
        AppStart.tap(root, R.id.submitButton);
        await(() -> root.findViewById(R.id.enrollFormLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.enrollFormLayout).getVisibility());
        assertEquals("anita@example.com", text(root, R.id.emailInput)); // the login's customer details
        type(root, R.id.nomineeNameInput, "Ravi Rao");
        type(root, R.id.nomineeRelationInput, "Spouse");
        type(root, R.id.nomineeAddressInput, "12 MG Road");
        AppStart.tap(root, R.id.submitButton);

        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText("111111");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> screen() instanceof StatusFragment);
        assertTrue(screen() instanceof StatusFragment);

        AppStart.bank().inBank(b -> {
            assertEquals(before.subtract(new BigDecimal("436.00")), b.account(savings(b)).balance);
            InvestPart.Enrolment e = InvestPart.enrolments(b).get("PMJJBY/" + savings(b));
            assertEquals("Ravi Rao", e.nominee);
            return null;
        });

        // enrolled once: a second enrolment's inquiry keeps the form closed
        View again = show("PMJJBYREQ");
        Dialog shown = ShadowDialog.getLatestDialog();
        AppStart.tap(again, R.id.submitButton);
        String told = GrievanceTest.messageAfter(shown);
        assertTrue(told, told.contains("is enrolled in PMJJBY"));
        assertEquals(View.GONE, again.findViewById(R.id.enrollFormLayout).getVisibility());
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void thePmjjbyFormShowsTheCustomersMobileNumberAsHerPhone() throws Exception {
        View root = open("PMJJBYREQ");
        AppStart.tap(root, R.id.submitButton);
        await(() -> root.findViewById(R.id.enrollFormLayout).getVisibility() == View.VISIBLE);
        assertEquals("9800000001", text(root, R.id.phoneInput));
    }

    @Test
    public void anNriRegistersForTheKsfeChitWithTheOtpsSentToHisMobileAndEmail() throws Exception {
        View root = openAs("MEERA03", "555555", "KSFE");
        await(() -> text(root, R.id.edt_debitAc).length() > 0);
        AppStart.tap(root, R.id.btn_continue);
        await(() -> text(root, R.id.edt_name).length() > 0);
        assertEquals("Meera Nair", text(root, R.id.edt_name));
        type(root, R.id.edt_passportNo, "Z1234567");
        type(root, R.id.edt_passportExpiry, "31-12-2030");
        type(root, R.id.edt_custemail, "meera.nair@example.org");
        type(root, R.id.edt_userId, "meera62");
        type(root, R.id.edt_expariateId, "784-1962-1234567-1");
        AppStart.tap(root, R.id.btn_otp);
        await(() -> root.findViewById(R.id.edt_mobileOTP).getVisibility() == View.VISIBLE);
        type(root, R.id.edt_mobileOTP, AppStart.bank().lastOtp("9800000003"));
        type(root, R.id.edt_mailOTP, AppStart.bank().lastOtp("meera.nair@example.org"));
        AppStart.tap(root, R.id.btn_proceed);
        await(() -> screen() instanceof StatusFragment);
        assertTrue(screen() instanceof StatusFragment);
        String custId = AppStart.bank().inBank(b -> InvestPart.ksfeRegistrations(b).get("MEERA03"));
        assertTrue(custId, custId.startsWith("KSFE"));
    }

    @Test
    public void aSaverJoinsAtalPensionYojanaPayingTheFirstContributionForHisAge() throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333");
        BankingBaseFragment.lastClickTime = 0;
        // As the home opens it after ApyCheckAge: Ravi is 36.
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "APYPAY").putExtra("TITLE", "APY").putExtra("AGE", "36").putExtra("CUST_NAME", "Ravi Kumar")
                .putExtra("CUST_EMAIL_ID", "ravi@example.com").putExtra("CUST_MOBILE_NUM", "9800000002")).setup().get();
        View root = screen().getView();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // the income-tax payer notice, confirmed
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(() -> text(root, R.id.edt_panNumber).length() > 0 && text(root, R.id.avlbalance).length() > 0);
        AppStart.tap(root, R.id.pen2);
        AppStart.tap(root, R.id.btn_calculate);
        await(() -> text(root, R.id.edt_contAmount).length() > 0);
        // INR 2000 a month from 60: the corpus (340000) grows from 393 a month over 24 years at 8%.
        assertEquals("` 393.00", text(root, R.id.edt_contAmount));
        type(root, R.id.edt_spousename, "Divya Kumar");
        type(root, R.id.edt_nomineename, "Divya Kumar");
        type(root, R.id.edt_nomrelation, "SPOUSE");
        ((android.widget.CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        confirm.onAction("OPEN", "1"); // the sheet's terms ticked
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText("333333");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> screen() instanceof StatusFragment);
        assertTrue(screen() instanceof StatusFragment);
        AppStart.bank().inBank(b -> {
            assertEquals(raviBefore.subtract(new BigDecimal("393.00")), b.account("100100000002").balance);
            assertEquals("Divya Kumar", InvestPart.apySubscribers(b).get("100100000002")[4]);
            return null;
        });
    }

    /** Logs ANITA01 in and takes the home menu's gold bond entry; returns the intent of the bond screen it opens. */
    private Intent goldBondScreen() throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111");
        // The home menu's entry: getCustBasicdtls, then getSGBKYCDetails opens the bond screen.
        org.robolectric.android.controller.ActivityController<com.jalnolin.jkbmpay.HomeActivity> home =
                Robolectric.buildActivity(com.jalnolin.jkbmpay.HomeActivity.class).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        while (org.robolectric.Shadows.shadowOf(home.get()).getNextStartedActivity() != null) {
            // screens the home opened by itself
        }
        ((HomeFragment) home.get().getSupportFragmentManager().getFragments().get(0)).onAction("SOVGOLDBOND", "");
        Intent[] next = new Intent[1];
        await(() -> (next[0] = org.robolectric.Shadows.shadowOf(home.get()).getNextStartedActivity()) != null);
        home.pause().stop().destroy();
        assertEquals("SOVGOLDBOND", next[0].getStringExtra("OPEN"));
        BankingBaseFragment.lastClickTime = 0;
        return next[0];
    }

    @Test
    public void theGoldBondsNomineeChoiceShowsOrHidesTheNomineeCard() throws Exception {
        host = Robolectric.buildActivity(PostLanding.class, goldBondScreen()).setup().get();
        View root = ((GoldTabsFragment) screen()).pagerAdapter.getItem(0).getView();
        await(() -> text(root, R.id.avlbalance).length() > 0);
        View card = root.findViewById(R.id.nomineeCardLay);
        AppStart.tap(root, R.id.option2); // no nominee
        assertEquals(View.GONE, card.getVisibility());
        AppStart.tap(root, R.id.option1); // a nominee after all
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(((android.widget.RadioButton) root.findViewById(R.id.option1)).isChecked());
        assertFalse(((android.widget.RadioButton) root.findViewById(R.id.option2)).isChecked());
    }

    @Test
    public void goldBondsBoughtFromTheHomeMenuAreDebitedAndListedWithTheHoldings() throws Exception {
        Intent[] next = {goldBondScreen()};
        host = Robolectric.buildActivity(PostLanding.class, next[0]).setup().get();
        View root = ((GoldTabsFragment) screen()).pagerAdapter.getItem(0).getView();
        await(() -> text(root, R.id.avlbalance).length() > 0 && text(root, R.id.edt_nominnecity).length() > 0);
        assertEquals("` 6,263", text(root, R.id.txtrateperGram));
        type(root, R.id.edt_dematAccount, "12345678901234"); // NSDL: IN and 14 digits
        type(root, R.id.edt_gram, "2");
        AppStart.tap(root, R.id.btn_submit);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText("111111");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> screen() instanceof StatusFragment);
        assertEquals("Successful!!", text(screen().getView(), R.id.status_title));
        AppStart.bank().inBank(b -> {
            assertEquals(before.subtract(new BigDecimal("12526.00")), b.account(savings(b)).balance);
            assertEquals(gramsHeld.add(new BigDecimal("2")), b.customer("ANITA01").sgbGrams);
            return null;
        });

        // The holdings tab lists the bond applied for.
        EventBus.getDefault().unregister(host);
        host = Robolectric.buildActivity(PostLanding.class, next[0]).setup().get();
        SovereignGoldBondsFragment holdings = (SovereignGoldBondsFragment) ((GoldTabsFragment) screen()).pagerAdapter.getItem(1);
        await(() -> holdings.bonds.size() > 0);
        assertEquals("2", holdings.bonds.get(0).getThird());
        assertEquals("12526.00", holdings.bonds.get(0).getSecond());
    }

    @Test
    public void aDematNumberIsTakenForADepositoryTheBankGivesNoPatternFor() throws Exception {
        Intent intent = goldBondScreen();
        for (Object depository : AppState.depositoryList) {
            ((org.json.simple.JSONObject) depository).remove("depositoryRegex"); // the bank's list without patterns
        }
        host = Robolectric.buildActivity(PostLanding.class, intent).setup().get();
        View root = ((GoldTabsFragment) screen()).pagerAdapter.getItem(0).getView();
        await(() -> text(root, R.id.avlbalance).length() > 0 && text(root, R.id.edt_nominnecity).length() > 0);
        type(root, R.id.edt_dematAccount, "12345678901234"); // NSDL: IN and 14 digits
        type(root, R.id.edt_gram, "1");
        AppStart.tap(root, R.id.btn_submit);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        assertTrue("the demat number was refused", host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theGoldBondReceiptShowsTheBondsReferenceAsItsReferenceId() throws Exception {
        host = Robolectric.buildActivity(PostLanding.class, goldBondScreen()).setup().get();
        View root = ((GoldTabsFragment) screen()).pagerAdapter.getItem(0).getView();
        await(() -> text(root, R.id.avlbalance).length() > 0 && text(root, R.id.edt_nominnecity).length() > 0);
        type(root, R.id.edt_dematAccount, "12345678901234");
        type(root, R.id.edt_gram, "1");
        AppStart.tap(root, R.id.btn_submit);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText("111111");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> screen() instanceof StatusFragment);
        String refNo = AppStart.bank().inBank(b -> SgbPart.bonds(b).get(SgbPart.bonds(b).size() - 1).refNo);
        String shown = null;
        for (java.util.Map<String, String> row : (java.util.List<java.util.Map<String, String>>) screen().getArguments().getSerializable("SUMMARY")) {
            if ((host.getString(R.string.reference_id) + ":").equals(row.get("LABEL"))) {
                shown = row.get("VALUE");
            }
        }
        assertEquals(refNo, shown);
    }

    @Test
    public void anNriOpensAPisSavingsAccountLinkedToHisNreAccountWithTheOtp() throws Exception {
        AppStart.bank().inBank(b -> b.customer("MEERA03").pan = "AKQPN6621M"); // the PIS KYC asks for a PAN on record
        View root = openAs("MEERA03", "555555", "PIS_OPEN");
        await(() -> host.getSupportFragmentManager().findFragmentByTag("PISDIALOG") != null);
        PisDialog notice = (PisDialog) host.getSupportFragmentManager().findFragmentByTag("PISDIALOG");
        AppStart.tap(notice.getView(), R.id.btn_ok);
        assertEquals("meera@example.com", text(root, R.id.txtemailID));
        assertEquals("Coastal Securities Ltd", text(root, R.id.edt_broker));
        ((android.widget.CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog confirm = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> confirm.getView().findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
        confirm.mpinView.setText("555555");
        confirm.otpView.setText(AppStart.bank().lastOtp("9800000003"));
        AppStart.tap(confirm.getView(), R.id.btn_submit);
        await(() -> screen() instanceof StatusFragment);
        assertTrue(screen() instanceof StatusFragment);
        AppStart.bank().inBank(b -> {
            String pis = InvestPart.pisAccounts(b).keySet().iterator().next();
            assertEquals("100100000003", InvestPart.pisAccounts(b).get(pis)[0]);
            assertEquals("MEERA03", b.account(pis).userId);
            assertTrue(b.account(pis).nre);
            return null;
        });
    }

    @Test
    public void aResidentOpensAnNsdlDematAccountFromTheHomeMenuOnHerBankKyc() throws Exception {
        AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // screens the home opened by itself
        }
        // the home's NSDL_ACNT_OPEN entry: chkDematAccEligibility, then getDematElgAccounts open the screen
        ((HomeFragment) home.get().getSupportFragmentManager().getFragments().get(0)).requestService("chkDematAccEligibility");
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(home.get()).getNextStartedActivity()) != null);
        home.pause().stop().destroy();
        BankingBaseFragment.lastClickTime = 0;
        host = Robolectric.buildActivity(PostLanding.class, next[0]).setup().get();
        View root = screen().getView();
        await(() -> text(root, R.id.edt_debitAc).length() > 0);
        assertEquals("100100000001", text(root, R.id.edt_debitAc));
        AppStart.tap(root, R.id.btn_proceed);
        await(() -> host.getSupportFragmentManager().findFragmentByTag("NSDL") != null);
        AppStart.tap(((Fragment) host.getSupportFragmentManager().findFragmentByTag("NSDL")).getView(), R.id.btn_continue);
        Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(host).getNextStartedActivity()) != null);
        DematPart.Demat d = AppStart.bank().inBank(b -> DematPart.dematsOf(b, "ANITA01").get(0));
        assertEquals("100100000001", d.account);
        assertTrue(d.number.startsWith("IN"));
        assertTrue(String.valueOf(page[0].getData()), String.valueOf(page[0].getData())
                .endsWith("NSDLUrlProcessor?refNum=" + d.orderRef + "&aesKey=" + d.aesKey));
    }

    @Test
    public void aDematAccountInTheAccountListShowsItsHoldingsAndTheirValue() throws Exception {
        AppStart.bank().inBank(b -> {
            DematPart.Demat d = new DematPart.Demat();
            d.number = "IN30000112345678";
            d.userId = "ANITA01";
            d.account = "100100000001";
            d.holdings.put("INE000A01011", new String[]{"ACME INDUSTRIES LTD", "40", "312.50"});
            return DematPart.demats(b).put(d.number, d);
        });
        AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111");
        BankingBaseFragment.lastClickTime = 0;
        host = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "ACC_LAND").putExtra("TITLE", "Accounts").putExtra("TYPE", "DEMAT")).setup().get();
        AccountTabFragment tab = null;
        for (Fragment f : screen().getChildFragmentManager().getFragments()) {
            if ("DEMAT".equals(f.getArguments().getString("type"))) tab = (AccountTabFragment) f;
        }
        tab.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        tab.recyclerView.layout(0, 0, 1080, tab.recyclerView.getMeasuredHeight());
        AppStart.tap(tab.recyclerView.findViewHolderForAdapterPosition(0).itemView, R.id.accountLayout);
        Intent details = shadowOf(host).getNextStartedActivity();
        EventBus.getDefault().unregister(host);
        host = Robolectric.buildActivity(PostLanding.class, details).setup().get();
        AccountDetailFragment detail = (AccountDetailFragment) screen();
        await(() -> detail.holdings.size() > 0 && detail.detailValue1.getText().length() > 0);
        assertEquals("IN30000112345678", String.valueOf(detail.detailValue1.getText()));
        assertEquals("NSDL", String.valueOf(detail.detailValue4.getText()));
        assertEquals("ACME INDUSTRIES LTD", detail.holdings.get(0).getIsinName());
        assertTrue(String.valueOf(detail.detailValue3.getText()), String.valueOf(detail.detailValue3.getText()).contains("12,500"));
    }
}
