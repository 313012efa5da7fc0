package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.bank.Bank;

/** Accounts and statements of the logged-in customer: details, mini statement, the statement of a range of days. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static final String DEVICE = "acc0a11c0b7e5001";
    private final List<FragmentActivity> opened = new ArrayList<>();
    private final List<ActivityController<PostLanding>> hosts = new ArrayList<>();

    @After
    public void putBack() {
        for (FragmentActivity a : opened) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        AppState.loggedIn = false;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private <T extends Fragment> T open(Intent intent, Class<T> type) {
        hosts.add(Robolectric.buildActivity(PostLanding.class, intent).setup());
        PostLanding host = hosts.get(hosts.size() - 1).get();
        opened.add(host);
        return type.cast(host.getSupportFragmentManager().findFragmentById(R.id.main_container));
    }

    /** Logs ANITA01 in and opens the accounts landing as the home's Accounts tile does. */
    private AccountLandingFragment accountsLanding() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111"));
        BankingBaseFragment.lastClickTime = 0;
        return open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "ACC_LAND").putExtra("TITLE", "Accounts"), AccountLandingFragment.class);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void theAccountDetailShowsTheAccountAndItsStatementListsTheBanksTransactionsOfTheDays() throws Exception {
        Bank.Transfer rent = AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account("100100000001"), "100100000002", new BigDecimal("1500"), "Rent to Ravi", "TPFT");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111"));
        BankingBaseFragment.lastClickTime = 0;

        // As the home screen's account card opens it
        AccountDetailFragment detail = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "ACC_DETAILS").putExtra("TITLE", "Savings Bank General")
                .putExtra("SELECTED_ACC", "100100000001|SBA|Savings Bank General"), AccountDetailFragment.class);
        waitFor(() -> !detail.miniTransactions.isEmpty());
        View root = detail.getView();
        assertEquals("100100000001", text(root, R.id.value1));
        assertEquals("Anita Rao", text(root, R.id.acc_name));
        assertEquals("Rent to Ravi", detail.miniTransactions.get(0).getNarration()); // newest first

        AppStart.tap(root, R.id.btn_submit);
        StatementRequestDialog dialog = (StatementRequestDialog) detail.getActivity().getSupportFragmentManager().findFragmentByTag("REQUEST_STMT");
        dialog.tranTypeEdit.setText("DEBIT");
        StatementRequestDialog.lastClickTime = 0;
        AppStart.tap(dialog.getView(), R.id.btn_submit);
        waitFor(() -> shadowOf(detail.getActivity()).peekNextStartedActivity() != null);

        Intent statement = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals("REQUEST_STMT", statement.getStringExtra("OPEN"));
        StatementFragment list = open(statement, StatementFragment.class);
        List<String> debits = AppStart.bank().inBank(b -> { // the account's debits of the last 30 days, oldest first
            List<String> refs = new ArrayList<>();
            b.transactionsOf("100100000001").stream().filter(t -> "D".equals(t.type)
                    && !t.date.toLocalDate().isBefore(java.time.LocalDate.now().minusDays(30))).forEach(t -> refs.add(t.refNo));
            return refs;
        });
        List<String> listed = new ArrayList<>();
        list.transactions.forEach(t -> listed.add(t.getReference()));
        assertEquals(debits, listed);
        TransactionEntry last = list.transactions.get(list.transactions.size() - 1);
        assertEquals(rent.refNo, last.getReference());
        assertEquals("Rent to Ravi", last.getName());
        assertEquals("1500.00", last.getAmount());
        RecyclerView rows = list.getView().findViewById(R.id.recycleViewMiniState);
        AppStart.tap(AppStart.row(rows, list.transactions.size() - 1), R.id.mainlayout);

        Intent tapped = shadowOf(list.getActivity()).getNextStartedActivity(); // the transaction's detail
        TransactionDetailFragment txn = open(tapped, TransactionDetailFragment.class);
        assertEquals("Rent to Ravi", String.valueOf(txn.narrationView.getText()));
        assertEquals("Debit", String.valueOf(txn.tranTypeView.getText()));
        assertEquals("` 1500.00", String.valueOf(txn.trnAmountView.getText()));
    }

    @Test
    public void theAccountsLandingShowsABalanceAndMakesAnAccountPrimary() throws Exception {
        String primary = AppState.defaultAccountNumber;
        try {
            AccountLandingFragment landing = accountsLanding();
            PostLanding host = (PostLanding) landing.getActivity();
            assertEquals("Savings (" + AppStart.bank().inBank(b -> b.accountsOf("ANITA01").stream().filter(a -> "SBA".equals(a.schemeType)).count()) + ")",
                    String.valueOf(landing.viewPager.getAdapter().getPageTitle(0)));
            AccountTabFragment savings = null;
            for (Fragment f : landing.getChildFragmentManager().getFragments()) {
                if (f instanceof AccountTabFragment && "SBA".equals(f.getArguments().getString("type"))) savings = (AccountTabFragment) f;
            }
            AccountTabFragment tab = savings;
            int i = 0;
            while (!"100100000001".equals(tab.accounts.get(i).getField4().replace(" ", ""))) i++;
            final int at = i;

            RecyclerView rows = tab.recyclerView;
            View row = AppStart.row(rows, at);
            String available = AppStart.bank().inBank(b -> { // a lien: available is less than the balance
                b.account("100100000001").held = new BigDecimal("1000");
                return Bank.format(b.account("100100000001").available());
            });
            AppStart.tap(row, R.id.showBal);
            waitFor(() -> tab.accounts.get(at).isFlag2());
            assertEquals("` " + BankingBaseFragment.formatAmount(available), text(AppStart.row(rows, at), R.id.avlbalance));
            String total = AppStart.bank().inBank(b -> Bank.format(b.accountsOf("ANITA01").stream() // what the tab lists
                    .filter(a -> "SBA".equals(a.schemeType)).map(Bank.Account::available).reduce(BigDecimal.ZERO, BigDecimal::add)));
            AppStart.tap(tab.getView(), R.id.showBalButton);
            assertEquals("` " + BankingBaseFragment.formatAmount(total), String.valueOf(tab.totalBalance.getText()));

            AppStart.tap(row, R.id.asLayout);
            AccountServicesDialog services = (AccountServicesDialog) host.getSupportFragmentManager().findFragmentByTag("CATEGORY");
            AccountServicesDialog.lastClickTime = 0;
            AppStart.tap(services.getView(), R.id.setPrimary);
            waitFor(() -> tab.accounts.get(at).isFlag1());
            assertTrue(tab.accounts.get(at).isFlag1()); // marked primary once the bank has it

            AppStart.tap(AppStart.row(rows, at), R.id.asLayout); // the month's average balance
            AccountServicesDialog.lastClickTime = 0;
            AppStart.tap(((AccountServicesDialog) host.getSupportFragmentManager().findFragmentByTag("CATEGORY")).getView(), R.id.periodickyc);
            waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("abc") != null);
            AmbDialog average = (AmbDialog) host.getSupportFragmentManager().findFragmentByTag("abc");
            assertEquals(": 100100000001", String.valueOf(average.accNumberValue.getText()));
            assertEquals(": " + java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.US)).toUpperCase(),
                    String.valueOf(average.monthValue.getText()));
            assertTrue(String.valueOf(average.accAmountValue.getText()).startsWith(": \u20B9 "));
        } finally {
            AppState.defaultAccountNumber = primary;
            AppStart.bank().inBank(b -> b.account("100100000001").held = BigDecimal.ZERO);
        }
    }

    @Test
    public void theAccountServicesSheetShownWhileTheAccountsLandingIsRecreatedCloses() throws Exception {
        AccountLandingFragment landing = accountsLanding();
        AccountTabFragment tab = (AccountTabFragment) landing.getChildFragmentManager().getFragments().get(0);
        AppStart.tap(AppStart.row(tab.recyclerView, 0), R.id.asLayout);
        assertNotNull(landing.getActivity().getSupportFragmentManager().findFragmentByTag("CATEGORY"));
        hosts.get(hosts.size() - 1).recreate(); // as on a rotation: the system makes the screen and its sheet anew
        ShadowLooper.idleMainLooper();
        opened.add(hosts.get(hosts.size() - 1).get());
        assertNull(hosts.get(hosts.size() - 1).get().getSupportFragmentManager().findFragmentByTag("CATEGORY"));
    }

    @Test
    public void afterATransferTheAccountsTabTotalsTheBanksNewBalance() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111"));
        BigDecimal moved = new BigDecimal("1500");
        String after = AppStart.bank().inBank(b -> { // savings to current, as an own-account transfer moves it
            b.account("100100000001").balance = b.account("100100000001").balance.subtract(moved);
            b.account("100200000001").balance = b.account("100200000001").balance.add(moved);
            return Bank.format(b.account("100100000001").available());
        });
        AppState.sessionDataStale = true; // as a transfer's result leaves it: the home refreshes its data when shown again
        org.robolectric.android.controller.ActivityController<com.jalnolin.jkbmpay.HomeActivity> home =
                Robolectric.buildActivity(com.jalnolin.jkbmpay.HomeActivity.class).setup();
        try {
            waitFor(() -> String.valueOf(AppState.setSettings.getData().get("FRMAC")).contains("\"AVLBAL\":\"" + after + "\""));
            AccountLandingFragment landing = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                    .putExtra("OPEN", "ACC_LAND").putExtra("TITLE", "Accounts"), AccountLandingFragment.class);
            AccountTabFragment savings = null;
            for (Fragment f : landing.getChildFragmentManager().getFragments()) {
                if (f instanceof AccountTabFragment && "SBA".equals(f.getArguments().getString("type"))) savings = (AccountTabFragment) f;
            }
            AppStart.tap(savings.getView(), R.id.showBalButton);
            String total = AppStart.bank().inBank(b -> Bank.format(b.accountsOf("ANITA01").stream()
                    .filter(a -> "SBA".equals(a.schemeType)).map(Bank.Account::available).reduce(BigDecimal.ZERO, BigDecimal::add)));
            assertEquals("` " + BankingBaseFragment.formatAmount(total), String.valueOf(savings.totalBalance.getText()));
        } finally {
            home.pause().stop().destroy();
            AppStart.bank().inBank(b -> {
                b.account("100100000001").balance = b.account("100100000001").balance.add(moved);
                b.account("100200000001").balance = b.account("100200000001").balance.subtract(moved);
                return null;
            });
        }
    }

    @Test
    public void anAccountsTabOpensAFixedDepositWithTheBanksSchemes() throws Exception {
        AccountLandingFragment landing = accountsLanding();
        AppStart.tap(landing.getChildFragmentManager().getFragments().get(0).getView(), R.id.openAccButton);
        DepositOpenFragment deposit = open(shadowOf(landing.getActivity()).getNextStartedActivityForResult().intent, DepositOpenFragment.class);
        waitFor(() -> deposit.schemeSpinnerItems.size() > 1);
        assertEquals("Cumulative Fixed Deposit", deposit.schemeSpinnerItems.get(1).getName()); // "Select", then the bank's FD schemes
        View root = deposit.getView();
        root.findViewById(R.id.edt_dep_scheme).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((android.widget.Spinner) root.findViewById(R.id.dep_schemeSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((TextView) root.findViewById(R.id.edt_depositamount)).setText("20000");
        ((TextView) root.findViewById(R.id.edt_month)).setText("12");
        ((android.widget.CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        AppStart.tap(root, R.id.btn_proceed);
        waitFor(() -> deposit.getActivity().getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        assertNotNull(deposit.getActivity().getSupportFragmentManager().findFragmentByTag("CONFIRM")); // the opening's confirm sheet
    }

    /** The accounts tab's fixed deposit form, its scheme picked and 20000 for 12 months typed in. */
    private DepositOpenFragment depositForm() throws Exception {
        AccountLandingFragment landing = accountsLanding();
        AppStart.tap(landing.getChildFragmentManager().getFragments().get(0).getView(), R.id.openAccButton);
        DepositOpenFragment deposit = open(shadowOf(landing.getActivity()).getNextStartedActivityForResult().intent, DepositOpenFragment.class);
        waitFor(() -> deposit.schemeSpinnerItems.size() > 1);
        View root = deposit.getView();
        root.findViewById(R.id.edt_dep_scheme).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((Spinner) root.findViewById(R.id.dep_schemeSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((TextView) root.findViewById(R.id.edt_depositamount)).setText("20000");
        ((TextView) root.findViewById(R.id.edt_month)).setText("12");
        ((CompoundButton) root.findViewById(R.id.switch_addnominee)).setChecked(true);
        waitFor(() -> text(root, R.id.edt_nominnecity).length() > 0); // India, a state and its city
        return deposit;
    }

    @Test
    public void aNomineeAndGuardianMovedFromIndiaToCountriesWithoutStatesGoWithoutAStateOrCity() throws Exception {
        DepositOpenFragment deposit = depositForm();
        View root = deposit.getView();
        ((Spinner) root.findViewById(R.id.nom_countrySpinner)).setSelection(1); // UNITED ARAB EMIRATES: no state to pick
        ((TextView) root.findViewById(R.id.edt_nomineename)).setText("Riya Kumar");
        ((TextView) root.findViewById(R.id.edt_nomineeaddress)).setText("4 Al Wasl Road, Dubai");
        ((TextView) root.findViewById(R.id.edt_nomineedob)).setText("02-11-2015");
        ((CompoundButton) root.findViewById(R.id.switch_minor)).setChecked(true);
        waitFor(() -> text(root, R.id.edt_guardiancity).length() > 0); // India, a state and its city
        ((Spinner) root.findViewById(R.id.guardian_CountrySPinner)).setSelection(2); // UNITED KINGDOM: no state to pick
        ((TextView) root.findViewById(R.id.edt_guardianname)).setText("Ravi Kumar");
        ((TextView) root.findViewById(R.id.edt_guardianaddress)).setText("12 Baker Street, London");
        ((android.widget.CheckBox) root.findViewById(R.id.termsCondition)).setChecked(true);
        ShadowLooper.idleMainLooper();
        AppStart.tap(root, R.id.btn_proceed);
        waitFor(() -> deposit.getActivity().getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        assertNotNull(deposit.getActivity().getSupportFragmentManager().findFragmentByTag("CONFIRM"));
        JSONObject sent = deposit.addRequestParams("validateService", new JSONObject());
        assertEquals("AE GB", sent.get("NOMINEE_COUNTRY") + " " + sent.get("GUARDIAN_COUNTRY"));
        assertEquals("", "" + sent.get("NOMINEE_STATE") + sent.get("NOMINEE_CITY") + sent.get("GUARDIAN_STATE") + sent.get("GUARDIAN_CITY"));
    }

    @Test
    public void theAccountStatementScreenMailsTheStatementOfTheChosenDays() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111"));
        BankingBaseFragment.lastClickTime = 0;
        AccountStatementFragment form = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "AC_STMT").putExtra("TITLE", "Account Statement"), AccountStatementFragment.class);
        String account = String.valueOf(form.debitAcEdit.getText()).replace(" ", "");
        long count = AppStart.bank().inBank(b -> b.transactionsOf(account).stream()
                .filter(t -> !t.date.toLocalDate().isBefore(java.time.LocalDate.now().minusDays(30))).count());
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(form.getView(), R.id.btn_submit); // the last 30 days, as the screen starts
        String mailed = GrievanceTest.messageAfter(before);
        assertTrue(mailed, mailed.startsWith("The statement of account " + account + " from "));
        assertTrue(mailed, mailed.contains("(" + count + " transactions)"));
    }
}
