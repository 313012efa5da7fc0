package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.Complaints;
import com.jalnolin.jkbmpay.GlobalApp;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.bank.Bank;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Grievances: a complaint raised on the Complaints screen is listed with its status; feedback is kept by the bank. */
@RunWith(RobolectricTestRunner.class)
public class GrievanceTest {
    private static final String DEVICE = "9a1e7c0b2d4f6002";
    private final List<FragmentActivity> opened = new ArrayList<>();

    @After
    public void putBack() {
        for (FragmentActivity a : opened) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        AppState.loggedIn = false;
    }

    private <T extends FragmentActivity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The message of the dialog shown after before, once it appears. */
    static String messageAfter(Dialog before) throws InterruptedException {
        AccountsTest.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    @Test
    public void aGrievanceRaisedOnTheComplaintsScreenIsListedWithItsStatus() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333"));
        BankingBaseFragment.lastClickTime = 0;
        Complaints complaints = open(Complaints.class, new Intent(RuntimeEnvironment.getApplication(), Complaints.class));

        ComplaintFragment form = find(complaints, ComplaintFragment.class);
        form.emailEditText.setText("ravi@example.com");
        form.descriptionEditText.setText("Cannot see my loan account in the app");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(form.getView(), R.id.btn_submit);
        String registered = messageAfter(before);
        assertTrue(registered, registered.startsWith("Your grievance has been registered with reference number GRV"));
        String ref = registered.replaceAll(".* (GRV\\d+)\\.$", "$1");

        ((ViewPager) complaints.findViewById(R.id.viewPager)).setCurrentItem(2);
        GrievanceTabFragment status = find(complaints, GrievanceTabFragment.class);
        AppStart.tap(status.getView(), R.id.btn_submit); // no type chosen: the non-financial grievances
        AccountsTest.waitFor(() -> shadowOf(complaints).peekNextStartedActivity() != null);
        Intent list = shadowOf(complaints).getNextStartedActivity();
        assertEquals("ODRNONFINANCIAL", list.getStringExtra("OPEN"));

        PostLanding host = open(PostLanding.class, list);
        GrievanceStatusFragment grievances = (GrievanceStatusFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(ref, grievances.items.get(0).getReferenceNo());
        assertEquals("Cannot see my loan account in the app", grievances.items.get(0).getDescription());

        RecyclerView rows = grievances.getView().findViewById(R.id.recycleView);
        AppStart.tap(AppStart.row(rows, 0), R.id.check_button);
        AccountsTest.waitFor(() -> grievances.items.get(0).getStatus() != null);
        assertEquals("Pending", grievances.items.get(0).getStatus());
    }

    /** The payment disputeSheet made, and the complaints screen it opened. */
    private Bank.Transfer paid;
    private Complaints complaints;

    /** RAVI02 pays, picks the day's debits on the complaints' first tab and opens the dispute sheet of that payment. */
    private ComplaintSheet disputeSheet(String amount, String narration, String code) throws Exception {
        paid = AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account("100100000002"), "100100000001", new BigDecimal(amount), narration, code);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333"));
        BankingBaseFragment.lastClickTime = 0;
        Complaints tabs = complaints = open(Complaints.class, new Intent(RuntimeEnvironment.getApplication(), Complaints.class));

        ComplaintsTab1Fragment day = find(tabs, ComplaintsTab1Fragment.class);
        day.debitAccountInput.setText("100100000002");
        day.tranDateInput.setText(paid.date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        AppStart.tap(day.getView(), R.id.btn_submit);
        AccountsTest.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        PostLanding host = open(PostLanding.class, shadowOf(tabs).getNextStartedActivity());
        FinancialGrievanceFragment debits = (FinancialGrievanceFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(paid.refNo, debits.items.get(debits.items.size() - 1).getTranId());

        RecyclerView rows = debits.getView().findViewById(R.id.recycleView);
        AppStart.tap(AppStart.row(rows, debits.items.size() - 1), R.id.check_button);
        return (ComplaintSheet) host.getSupportFragmentManager().findFragmentByTag("SHOW_DATE_PICKER");
    }

    @Test
    public void aCardPaymentsDisputeOffersTheReasonsOfWhereTheCardWasUsed() throws Exception {
        ComplaintSheet sheet = disputeSheet("450", "Card at a shop", "POS");
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.tran_type).getVisibility());
        assertEquals("Amount debited but purchase not completed", sheet.reasonList.get(0).get("NAME"));
        AppStart.tap(sheet.getView(), R.id.option2); // bought online
        assertEquals("C", sheet.transactionType);
        assertEquals("Amount debited twice", sheet.reasonList.get(0).get("NAME"));
    }

    @Test
    public void aDisputeSheetShownWhileTheScreenIsRecreatedClosesOnItsCancel() throws Exception {
        ComplaintSheet sheet = disputeSheet("450", "Card at a shop", "POS");
        sheet.requireActivity().recreate(); // as on a rotation: the system makes the screen and its sheet anew
        ShadowLooper.idleMainLooper();
        FragmentActivity again = (FragmentActivity) ShadowDialog.getLatestDialog().getOwnerActivity(); // the screen made anew
        opened.add(again);
        ComplaintSheet made = (ComplaintSheet) again.getSupportFragmentManager().findFragmentByTag("SHOW_DATE_PICKER");
        assertTrue(made != sheet && made.getDialog().isShowing());
        ComplaintSheet.lastClickTime = 0;
        AppStart.tap(made.getView(), R.id.btn_cancel);
        ShadowLooper.idleMainLooper();
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("SHOW_DATE_PICKER"));
        assertTrue(find(again, FinancialGrievanceFragment.class) != null);
    }

    @Test
    public void theStatusSearchsDateRangeShownWhileTheScreenIsRecreatedCloses() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333"));
        BankingBaseFragment.lastClickTime = 0;
        Complaints screen = open(Complaints.class, new Intent(RuntimeEnvironment.getApplication(), Complaints.class));
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        GrievanceTabFragment status = find(screen, GrievanceTabFragment.class);
        status.option1.setChecked(true); // the financial complaints
        AppStart.tap(status.getView(), R.id.btn_submit);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("SHOW_DATE_PICKER"));
        screen.recreate(); // as on a rotation: the system makes the screen and its sheet anew
        ShadowLooper.idleMainLooper();
        FragmentActivity again = (FragmentActivity) GlobalApp.currentActivity2; // the screen made anew
        opened.add(again);
        assertTrue(again != screen && find(again, GrievanceTabFragment.class) != null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("SHOW_DATE_PICKER"));
    }

    @Test
    public void aDisputeRaisedOnADebitIsListedInTheComplaintsStatus() throws Exception {
        ComplaintSheet sheet = disputeSheet("700", "Deposit refund", "TPFT");
        String today = paid.date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        sheet.remarksInput.setText("Refund sent twice");
        ComplaintSheet.lastClickTime = 0;
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(sheet.getView(), R.id.btn_submit);
        String registered = messageAfter(before);
        assertTrue(registered, registered.startsWith("Your complaint has been registered with case number ODR"));

        ((ViewPager) complaints.findViewById(R.id.viewPager)).setCurrentItem(2);
        GrievanceTabFragment status = find(complaints, GrievanceTabFragment.class);
        status.option1.setChecked(true); // the financial complaints
        AppStart.tap(status.getView(), R.id.btn_submit);
        DateRangeDialog range = (DateRangeDialog) complaints.getSupportFragmentManager().findFragmentByTag("SHOW_DATE_PICKER");
        range.startDateEdit.setText(today);
        range.endDateEdit.setText(today);
        range.accountSpinner.setSelection(range.accountNumbers.indexOf("100100000002"));
        DateRangeBottomSheet.lastClickTime = 0;
        AppStart.tap(range.getView(), R.id.btn_submit);
        AccountsTest.waitFor(() -> shadowOf(complaints).peekNextStartedActivity() != null);
        Intent list = shadowOf(complaints).getNextStartedActivity();
        assertEquals("ODRSTAUS", list.getStringExtra("OPEN"));
        ComplaintsStatusFragment cases = (ComplaintsStatusFragment) open(PostLanding.class, list).getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(registered.replaceAll(".* (ODR\\d+)\\.$", "$1"), cases.complaints.get(0).getId());
        assertEquals("Refund sent twice", cases.complaints.get(0).getRemarks()); // the remarks typed
        assertEquals("700.00", cases.complaints.get(0).getDescription()); // the amount column
    }

    @Test
    public void aDebitReportedAsFraudIsNoLongerOfferedForReport() throws Exception {
        Bank.Transfer paid = AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account("100100000002"), "200100000099", new BigDecimal("950"), "Unknown payee", "TPFT");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333"));
        BankingBaseFragment.lastClickTime = 0;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "FRAUD_REPORT").putExtra("TITLE", "Report fraud");
        PostLanding host = open(PostLanding.class, open);
        FraudTranListFragment list = (FraudTranListFragment) host.getSupportFragmentManager().findFragmentById(R.id.main_container);
        list.accountInput.setText("100100000002");
        list.dateField.setText(paid.date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))); // a full date fetches the day's debits
        AccountsTest.waitFor(() -> list.transactions.stream().anyMatch(t -> paid.refNo.equals(t.getTranId())));
        int row = 0;
        while (!paid.refNo.equals(list.transactions.get(row).getTranId())) row++;
        View debit = AppStart.row(list.recyclerView, row);
        AppStart.touchText(debit, debit.findViewById(R.id.txtParticulars)); // the row, by its text
        Intent detail = shadowOf(host).getNextStartedActivity();

        FraudTxnDetailsFragment report = (FraudTxnDetailsFragment) open(PostLanding.class, detail).getSupportFragmentManager().findFragmentById(R.id.main_container);
        report.binding.secondaryButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String reported = messageAfter(confirm);
        assertTrue(reported, reported.startsWith("The transaction has been reported as fraud. Reference number FRD"));

        list.dateField.setText("");
        list.dateField.setText(paid.date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        AccountsTest.waitFor(() -> list.transactions.stream().noneMatch(t -> paid.refNo.equals(t.getTranId())));
        assertTrue(list.transactions.stream().noneMatch(t -> paid.refNo.equals(t.getTranId())));
    }
}
