package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Fees, donations and PFMS, through the screens their menu entries open. */
@RunWith(RobolectricTestRunner.class)
public class FeesTest {

    private final List<ActivityController<?>> shown = new ArrayList<>();

    /** Closes the screens shown so far, as leaving them does (they stop taking the bus's results). */
    private void closeShown() {
        shown.forEach(c -> c.pause().stop().destroy());
        shown.clear();
    }

    @After
    public void tearDown() {
        closeShown();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void tap(View root, int id) {
        BankingBaseFragment.lastClickTime = 0;
        ConfirmPinDialog.lastClickTime = 0;
        AppStart.tap(root, id);
    }

    private PostLanding open(Intent intent) {
        closeShown();
        ActivityController<PostLanding> c = Robolectric.buildActivity(PostLanding.class, intent).setup();
        shown.add(c);
        return c.get();
    }

    private PostLanding open(String code) {
        return open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", code).putExtra("TITLE", code));
    }

    private static Fragment screen(PostLanding activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Confirms the sheet, enters the MPIN, submits; returns the screen shown afterwards. */
    private static Fragment confirmWithMpin(PostLanding activity, String mpin) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog sheet = (ConfirmPinDialog) activity.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        tap(sheet.getView(), R.id.btn_submit);
        TextView submit = sheet.getView().findViewById(R.id.btn_submit);
        waitFor(() -> submit.getText().toString().equals(activity.getString(R.string.lblsubmit)));
        sheet.mpinView.setText(mpin);
        tap(sheet.getView(), R.id.btn_submit);
        waitFor(() -> screen(activity) instanceof StatusFragment);
        return screen(activity);
    }

    private static RecyclerView listed(View root) throws InterruptedException {
        RecyclerView list = root.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void donationToATrustIsPaidWithItsCertificateAndListedInTheHistory() throws Exception {
        AppStart.login(AppStart.preLogin("b2c3d4e5f6071829", "ANITA01"), "111111");

        PostLanding trusts = open("DONATION");
        DonationListFragment list = (DonationListFragment) screen(trusts);
        assertTrue(listed(list.getView()).getAdapter().getItemCount() >= 2);
        list.onAction("SUBMIT", "0"); // the first trust's row
        PostLanding payScreen = open(shadowOf(trusts).getNextStartedActivity());
        DonationPaymentFragment pay = (DonationPaymentFragment) screen(payScreen);
        waitFor(() -> pay.availableBalanceText.getText().length() > 0);
        String debit = pay.debitAccountEdit.getText().toString().replace(" ", "");
        BigDecimal before = AppStart.bank().inBank(b -> b.account(debit).balance);
        BigDecimal trust = AppStart.bank().inBank(b -> b.account("200900000001").balance);
        pay.amountEdit.setText("501");
        tap(pay.getView(), R.id.btn_proceed);
        Fragment result = confirmWithMpin(payScreen, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertTrue(result.getArguments().getString("ADDITIONAL").contains("Received with thanks INR 501.00"));
        assertEquals(before.subtract(new BigDecimal("501")), AppStart.bank().inBank(b -> b.account(debit).balance));
        assertEquals(trust.add(new BigDecimal("501")), AppStart.bank().inBank(b -> b.account("200900000001").balance));

        PostLanding historyScreen = open("DONATION_HISTORY");
        View history = screen(historyScreen).getView();
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        ((TextView) history.findViewById(R.id.edt_fromDate)).setText(today);
        ((TextView) history.findViewById(R.id.edt_uptoDate)).setText(today);
        tap(history, R.id.btn_submit);
        View row = listed(history).getChildAt(0);
        assertEquals("Sri Lakshmi Temple Trust", ((TextView) row.findViewById(R.id.txttrust_name)).getText().toString());
    }

    @Test
    public void pfmsBatchOfTheAgencyAccountIsListedAndApprovedFromItsDetails() throws Exception {
        AppStart.login(AppStart.preLogin("c3d4e5f607182930", "ANITA01"), "111111");

        PostLanding batches = open("PFMS");
        PfmsBatchFragment list = (PfmsBatchFragment) screen(batches);
        waitFor(() -> list.debitSpinner.getAdapter() != null && list.debitSpinner.getAdapter().getCount() > 1);
        for (int i = 0; i < list.debitSpinner.getAdapter().getCount(); i++) {
            if (((SpinnerItem) list.debitSpinner.getAdapter().getItem(i)).getDescription().equals("Current Account")) {
                list.debitSpinner.setSelection(i); // the agency's account
            }
        }
        View row = listed(list.getView()).getChildAt(0);
        assertTrue(row.isShown());
        list.onAction("SUBMIT", "0");
        PostLanding detailScreen = open(shadowOf(batches).getNextStartedActivity());
        PfmsBatchDetailsFragment details = (PfmsBatchDetailsFragment) screen(detailScreen);
        assertEquals("Rural Water Mission", details.agencyNameView.getText().toString());
        String batch = details.batchNoView.getText().toString();
        BigDecimal agency = AppStart.bank().inBank(b -> b.account("100200000001").balance);
        BigDecimal meera = AppStart.bank().inBank(b -> b.account("100100000003").balance);

        tap(details.getView(), R.id.btn_approve);
        Fragment result = confirmWithMpin(detailScreen, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertEquals(agency.subtract(new BigDecimal("10500")), AppStart.bank().inBank(b -> b.account("100200000001").balance));
        assertEquals(meera.add(new BigDecimal("4500")), AppStart.bank().inBank(b -> b.account("100100000003").balance));
        assertTrue(result.getArguments().getString("MSG_DESC").contains("Batch " + batch + " approved"));
    }
}
