package com.jalnolin;

import static com.jalnolin.host.AppStart.tap;
import static com.jalnolin.host.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;
import com.jalnolin.jkbmpay.SchoolFeeSelection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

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
    public void tearDown() throws Exception {
        closeShown();
        // FileProvider keeps the folders of the first share for the JVM, but each test has its own
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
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
        RecyclerView trustRows = listed(list.getView());
        assertTrue(trustRows.getAdapter().getItemCount() >= 2);
        View first = AppStart.row(trustRows, 0);
        AppStart.touchText(first, first.findViewById(R.id.donName)); // the first trust's row, by its name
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

    /** Picks the row named name on the selection screen the fee screen opened, and hands its result back. */
    private static void pick(PostLanding host, String name) throws InterruptedException {
        Intent asked = started(host, SchoolFeeSelection.class);
        ActivityController<SchoolFeeSelection> c = Robolectric.buildActivity(SchoolFeeSelection.class, asked).setup();
        RecyclerView list = c.get().recycleView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.billerName)).getText())) {
                CommonActivity.lastClickTime = 0;
                list.getChildAt(i).findViewById(R.id.billerLayout).performClick();
            }
        }
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(c.get()).getResultIntent());
        c.pause().stop().destroy();
    }

    /** The next screen of the class the app started for a result (others started before are passed over). */
    private static Intent started(Activity host, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                found[0] = next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private PostLanding next(PostLanding host) throws InterruptedException {
        return open(started(host, PostLanding.class));
    }

    /** Opens fee payment as its menu entry does, picks state, institution and fee type, and proceeds. */
    private PostLanding feeType(String state, String institution, String type) throws InterruptedException {
        PostLanding start = open("SCLFEEPAY");
        pick(start, state);
        tap(screen(start).getView(), R.id.btn_instmodify);
        pick(start, institution);
        tap(screen(start).getView(), R.id.btn_payTypemodify);
        pick(start, type);
        tap(screen(start).getView(), R.id.btn_proceed);
        return next(start);
    }

    /** The account's balance; zero for an institution's account the bank opens on its first fee. */
    private static BigDecimal balance(String account) throws Exception {
        return AppStart.bank().inBank(b -> b.account(account) == null ? new BigDecimal("0.00") : b.account(account).balance);
    }

    @Test
    public void onlineFeeIsPaidFromSavingsToTheInstitution() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        PostLanding payScreen = feeType("Karnataka", "Mysuru Public School", "Admission Fee");
        FeePaymentFragment2 pay = (FeePaymentFragment2) screen(payScreen);
        waitFor(() -> pay.avlBalanceText.getText().length() > 0);
        String debit = pay.debitAcInput.getText().toString().replace(" ", "");
        BigDecimal before = balance(debit), school = balance("200800000001");
        pay.studentIdInput.setText("MPS2040");
        pay.studentNameInput.setText("Kavya Rao");
        pay.amountInput.setText("1500");
        pay.remarksInput.setText("Admission");
        tap(pay.getView(), R.id.btn_proceed);
        Fragment result = confirmWithMpin(payScreen, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertEquals(before.subtract(new BigDecimal("1500")), balance(debit));
        assertEquals(school.add(new BigDecimal("1500")), balance("200800000001"));
    }

    @Test
    public void schoolFeeOfAStudentIsPaidAndShownPaidWithItsReceipt() throws Exception {
        AppStart.login(AppStart.preLogin("d4e5f60718293a4b", "ANITA01"), "111111");

        PostLanding studentScreen = feeType("Karnataka", "Mysuru Public School", "School Fees");
        FeeStudentDetailsFragment student = (FeeStudentDetailsFragment) screen(studentScreen);
        student.studentIdInput.setText("MPS1021");
        student.dobInput.setText("14-06-2013");
        tap(student.getView(), R.id.btn_proceed);
        Intent dashboard = started(studentScreen, PostLanding.class);
        PostLanding dashScreen = open(dashboard);
        FeeDashboardFragment dash = (FeeDashboardFragment) screen(dashScreen);
        waitFor(() -> dash.dueAvailable);
        assertEquals("Arjun Rao", dash.studentNameText.getText().toString());
        tap(dash.getView(), R.id.btn_pay_now);

        PostLanding termsScreen = next(dashScreen);
        FeePaymentFragment3 terms = (FeePaymentFragment3) screen(termsScreen);
        RecyclerView rows = terms.feeRecyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        tap(rows.getChildAt(0), R.id.detailLayout); // Term 1, the first by priority
        BigDecimal total = new BigDecimal(terms.totalText.getText().toString().replace("`", "").replace(",", "")).setScale(2);
        tap(terms.getView(), R.id.btn_confirm);

        PostLanding confirmScreen = next(termsScreen);
        FeePaymentConfirmFragment confirm = (FeePaymentConfirmFragment) screen(confirmScreen);
        waitFor(() -> confirm.availableBalanceText.getText().length() > 0);
        String debit = confirm.debitAccountInput.getText().toString().replace(" ", "");
        BigDecimal before = balance(debit), school = balance("200800000001");
        tap(confirm.getView(), R.id.btn_confirm);
        Fragment result = confirmWithMpin(confirmScreen, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertEquals(before.subtract(total), balance(debit));
        assertEquals(school.add(total), balance("200800000001"));

        PostLanding againScreen = open(dashboard);
        FeeDashboardFragment again = (FeeDashboardFragment) screen(againScreen);
        waitFor(() -> again.studentNameText.getText().length() > 0);
        tap(again.getView(), R.id.btn_transaction_enquiry);
        FeeBookDialog enquiry = (FeeBookDialog) againScreen.getSupportFragmentManager().findFragmentByTag("ENQUIRY");
        enquiry.dateEdit.setText(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        enquiry.installmentEdit.setText("Term 1");
        FeeBookDialog.lastClickTime = 0;
        AppStart.tap(enquiry.getView(), R.id.btn_submit);
        Intent payments = started(againScreen, PostLanding.class);
        tap(again.getView(), R.id.btn_fee_dashboard);
        PostLanding historyScreen = next(againScreen);
        FeeDashboardFragment2 history = (FeeDashboardFragment2) screen(historyScreen);
        assertEquals("1", history.paidCount.getText().toString());
        View paidRow = AppStart.row(history.historyRecycler, 0);
        AppStart.touchText(paidRow, paidRow.findViewById(R.id.month)); // the paid installment's row, by its text
        PostLanding detailScreen = next(historyScreen);
        FeeTransactionDetailsFragment detail = (FeeTransactionDetailsFragment) screen(detailScreen);
        assertEquals("Yes", detail.paid.getText().toString());
        while (shadowOf(detailScreen).getNextStartedActivity() != null) {
            // screens started earlier in the test
        }
        tap(detail.getView(), R.id.shareLay);
        BankingBaseFragment.lastClickTime = 0; // the receipt opens on the reply, which debounces too
        waitFor(() -> shadowOf(detailScreen).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(detailScreen).getNextStartedActivity().getType());
        String pdf = new String(java.nio.file.Files.readAllBytes(new java.io.File(detailScreen.getCacheDir(), "JKBmPay/Receipt.pdf").toPath()));
        assertTrue(pdf.contains("Arjun Rao") && pdf.contains("Term 1") && pdf.contains(detail.tranId.getText()));

        TranItem payment = ((FeeTranEnquiryFragment) screen(open(payments))).transactions.get(0);
        assertEquals(detail.tranId.getText() + " Success", payment.getId() + " " + payment.getStatus());
    }
}
