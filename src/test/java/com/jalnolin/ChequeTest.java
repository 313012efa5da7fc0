package com.jalnolin;

import static com.jalnolin.host.AppStart.tap;
import static com.jalnolin.host.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Cheques, through the screens their menu entries open. */
@RunWith(RobolectricTestRunner.class)
public class ChequeTest {

    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void tearDown() {
        shown.forEach(c -> c.pause().stop().destroy());
        shown.clear();
    }

    private PostLanding open(String code) {
        tearDown();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", code).putExtra("TITLE", code);
        ActivityController<PostLanding> c = Robolectric.buildActivity(PostLanding.class, intent).setup();
        shown.add(c);
        return c.get();
    }

    private static Fragment screen(PostLanding activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : String.valueOf(text.getText());
    }

    /** Confirms the sheet, enters the MPIN, submits; returns the screen shown afterwards. */
    private static Fragment confirmWithMpin(PostLanding host, String mpin) throws Exception {
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        ConfirmPinDialog sheet = (ConfirmPinDialog) host.getSupportFragmentManager().findFragmentByTag("CONFIRM");
        tap(sheet.getView(), R.id.btn_submit);
        TextView submit = sheet.getView().findViewById(R.id.btn_submit);
        waitFor(() -> submit.getText().toString().equals(host.getString(R.string.lblsubmit)));
        sheet.mpinView.setText(mpin);
        tap(sheet.getView(), R.id.btn_submit);
        waitFor(() -> screen(host) instanceof StatusFragment);
        return screen(host);
    }

    /** Asks for a cheque book of the tab's leaves (0: 25, 1: 50), delivered at the branch; returns the screen after the MPIN. */
    private static Fragment requestChequeBook(ChequeBookRequestFragment request, int leavesTab) throws Exception {
        request.tabLayout.getTabAt(leavesTab).select();
        request.addressTypeGroup.check(R.id.option1); // delivered at the branch
        tap(request.getView(), R.id.btn_proceed);
        return confirmWithMpin((PostLanding) request.getActivity(), "111111");
    }

    /** Opens the cheque book request and waits for its form. */
    private ChequeBookRequestFragment chequeBookForm() throws Exception {
        ChequeBookRequestFragment request = (ChequeBookRequestFragment) screen(open("CHQBKREQ"));
        waitFor(() -> request.proceedButton.getVisibility() == View.VISIBLE);
        return request;
    }

    /** Asks for a stop of the leaves; returns the stop screen's host. */
    private PostLanding stop(String chequeNo, String leaves) {
        PostLanding host = open("STPCHQREQ");
        StopChequeFragment stop = (StopChequeFragment) screen(host);
        stop.edt_chequeno.setText(chequeNo);
        stop.edt_noleaf.setText(leaves);
        stop.option1.setChecked(true);
        tap(stop.getView(), R.id.btn_proceed);
        return host;
    }

    @Test
    public void stoppedChequeShowsStoppedInItsStatusUntilRevoked() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        PostLanding host = stop("100003", "2");
        Fragment result = confirmWithMpin(host, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertTrue(result.getArguments().getString("MSG_DESC").startsWith("Stop payment recorded for 2 cheque leaf(s) from 100003"));

        PostLanding statusHost = open("CHEQUE_STATUS");
        ChequeStatusFragment status = (ChequeStatusFragment) screen(statusHost);
        status.chequeNoEdit.setText("100002");
        status.noLeafEdit.setText("3");
        tap(status.getView(), R.id.btn_proceed);
        waitFor(() -> statusHost.getSupportFragmentManager().findFragmentByTag("REVIEW") != null);
        assertEquals("Unpaid", status.chequeDetails.get(0).get("ChqStatus"));
        assertEquals("100003", status.chequeDetails.get(1).get("CHEQUE_NUMBER"));
        assertEquals("Stopped", status.chequeDetails.get(1).get("ChqStatus"));
        assertEquals("Stopped", status.chequeDetails.get(2).get("ChqStatus"));

        // A leaf already stopped is refused at the first step.
        Dialog before = ShadowDialog.getLatestDialog();
        stop("100004", "1");
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Cheque 100004 is already stopped", message(ShadowDialog.getLatestDialog()));

        PostLanding revokeHost = open("REVOKECHQREQ");
        ChequeRevokeFragment revoke = (ChequeRevokeFragment) screen(revokeHost);
        revoke.chequeNoEdit.setText("100003");
        tap(revoke.getView(), R.id.btn_proceed);
        assertEquals("S", confirmWithMpin(revokeHost, "111111").getArguments().getString("STATUS"));
        PostLanding again = open("CHEQUE_STATUS");
        ChequeStatusFragment after = (ChequeStatusFragment) screen(again);
        after.chequeNoEdit.setText("100003");
        after.noLeafEdit.setText("2");
        tap(after.getView(), R.id.btn_proceed);
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("REVIEW") != null);
        assertEquals("Unpaid", after.chequeDetails.get(0).get("ChqStatus"));
        assertEquals("Stopped", after.chequeDetails.get(1).get("ChqStatus"));
    }

    /** Waits for the activity to start a screen that matches, and returns its Intent. */
    private static Intent started(android.app.Activity activity, java.util.function.Predicate<Intent> wanted) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void chequeStatusOpenedFromANotificationTappedWhileLoggedInIsAnswered() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");
        // The notification's tap starts the app again with its action; behind the gate it goes to the home.
        ActivityController<OnBoarding> boarding = Robolectric.buildActivity(OnBoarding.class,
                new Intent(RuntimeEnvironment.getApplication(), OnBoarding.class).putExtra("NOTIFY", "CHEQUE_STATUS")).setup();
        shown.add(boarding);
        boarding.get().onSecureProceed();
        Intent home = started(boarding.get(), i -> i.getComponent() != null);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup();
        shown.add(homeScreen);
        Intent open = started(homeScreen.get(), i -> "CHEQUE_STATUS".equals(i.getStringExtra("OPEN")));
        ActivityController<PostLanding> statusScreen = Robolectric.buildActivity(PostLanding.class, open).setup();
        shown.add(statusScreen);
        PostLanding statusHost = statusScreen.get();
        ChequeStatusFragment status = (ChequeStatusFragment) screen(statusHost);
        status.chequeNoEdit.setText("100001");
        status.noLeafEdit.setText("1");
        tap(status.getView(), R.id.btn_proceed);
        waitFor(() -> statusHost.getSupportFragmentManager().findFragmentByTag("REVIEW") != null);
        assertEquals("Unpaid", status.chequeDetails.get(0).get("ChqStatus"));
    }

    @Test
    public void stopReasonTappedReadsOnTheConfirmAndTheReceipt() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        PostLanding host = open("STPCHQREQ");
        StopChequeFragment stop = (StopChequeFragment) screen(host);
        stop.edt_chequeno.setText("100015");
        stop.edt_noleaf.setText("1");
        tap(stop.getView(), R.id.option2);
        tap(stop.getView(), R.id.option3); // a second choice replaces the first
        tap(stop.getView(), R.id.btn_proceed);
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
        View reason = AppStart.row(host.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView().findViewById(R.id.recycleView), 3);
        assertEquals("Reason", ((TextView) reason.findViewById(R.id.keylabel)).getText().toString());
        assertEquals("Other reason", ((TextView) reason.findViewById(R.id.keyvalues)).getText().toString());

        Fragment result = confirmWithMpin(host, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        View receipt = AppStart.row(result.getView().findViewById(R.id.recycleView), 3);
        assertEquals("Reason", ((TextView) receipt.findViewById(R.id.keylabel)).getText().toString());
        assertEquals("Other reason", ((TextView) receipt.findViewById(R.id.keyvalues)).getText().toString());
    }

    @Test
    public void chequesDepositedIntoTheAccountAreListedInClearing() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        PostLanding host = open("CHEQUE_CLEARING");
        ChequeClearanceFragment clearing = (ChequeClearanceFragment) screen(host);
        waitFor(() -> clearing.debitAccountInput.getText().length() > 0);
        assertEquals("100100000001", clearing.debitAccountInput.getText().toString().replace(" ", ""));
        tap(clearing.getView(), R.id.btn_continue);
        waitFor(() -> clearing.filterButton.getVisibility() == View.VISIBLE);
        assertEquals(2, clearing.cheques.size());
        assertEquals("482913", clearing.cheques.get(0).getChequeNumber());
        assertEquals("45000.00", clearing.cheques.get(0).getAmount());
        assertTrue(clearing.cheques.get(0).getRemarks().endsWith("drawn on Coastal Cooperative Bank"));
        assertEquals("Outward Clearing", clearing.cheques.get(1).getType());
    }

    @Test
    public void chequeBookRequestIsKeptAndListedAsRecent() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        ChequeBookRequestFragment request = chequeBookForm();
        int before = request.chequeBooks.size();
        String account = request.debitAcEdit.getText().toString().replace(" ", "");
        Fragment result = requestChequeBook(request, 0);
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertEquals("Your request for a cheque book of 25 leaves is placed", result.getArguments().getString("MSG_DESC"));

        ChequeBookRequestFragment again = chequeBookForm();
        assertEquals(before + 1, again.chequeBooks.size());
        assertEquals(account, again.chequeBooks.get(0).getAccountNumber());
        assertEquals("25", again.chequeBooks.get(0).getNoOfLeaves());
        assertEquals("B", again.chequeBooks.get(0).getDeliveryType());
    }

    @Test
    public void aRecentChequeBookRepeatedTakesItsLeavesBackIntoTheForm() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        assertEquals("S", requestChequeBook(chequeBookForm(), 1).getArguments().getString("STATUS")); // 50 leaves

        ChequeBookRequestFragment again = chequeBookForm();
        waitFor(() -> again.accountPager.getVisibility() == View.VISIBLE);
        assertEquals("50", again.chequeBooks.get(0).getNoOfLeaves());
        again.tabLayout.getTabAt(0).select();
        View form = again.getView();
        form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        form.layout(0, 0, 1080, form.getMeasuredHeight());
        TextView repeat = again.accountPager.findViewById(R.id.repeat); // the newest request's page
        assertEquals("Repeat", repeat.getText().toString());
        View page = repeat;
        while (page.getParent() != again.accountPager) {
            page = (View) page.getParent();
        }
        AppStart.touchText(page, repeat);
        waitFor(() -> again.tabLayout.getSelectedTabPosition() == 1);
        assertEquals("50", again.noOfLeaves);
        assertEquals(1, again.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void smsAlertsSubscribedShowOnTheSwitchUntilUnsubscribed() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        PostLanding host = open("SMS_ALERTS");
        SmsAlertFragment alerts = (SmsAlertFragment) screen(host);
        waitFor(() -> alerts.debitAcInput.getText().length() > 0);
        long until = System.currentTimeMillis() + 1000; // the status reply (unsubscribed) leaves no trace on screen
        waitFor(() -> System.currentTimeMillis() > until);
        alerts.alertSwitch.setChecked(true);
        tap(alerts.getView(), R.id.btn_proceed);
        assertEquals("S", confirmWithMpin(host, "111111").getArguments().getString("STATUS"));

        PostLanding again = open("SMS_ALERTS");
        SmsAlertFragment shown = (SmsAlertFragment) screen(again);
        waitFor(() -> shown.alertSwitch.isChecked());
        shown.alertSwitch.setChecked(false);
        tap(shown.getView(), R.id.btn_proceed);
        assertEquals("S", confirmWithMpin(again, "111111").getArguments().getString("STATUS"));
        assertTrue(screen(again).getArguments().getString("MSG_DESC").startsWith("SMS alerts unsubscribed"));
    }

    @Test
    public void chequeRegisteredForPositivePayIsFoundByItsEnquiry() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        PostLanding host = open("POSPAYREQ");
        waitFor(() -> screen(host).getChildFragmentManager().getFragments().size() == 2);
        PosPayChequeFragment form = (PosPayChequeFragment) screen(host).getChildFragmentManager().getFragments().get(0);
        waitFor(() -> form.tranCodeDetails != null);
        form.chequeNoField.setText("100011");
        form.micrCodeField.setText("110051002");
        form.tranCodeField.setText("10");
        form.amountField.setText("75000");
        form.payeeNameField.setText("Suresh Traders");
        form.issueDateField.setText("10-12-2026");
        tap(form.getView(), R.id.btn_submit);
        Fragment result = confirmWithMpin(host, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertEquals("Cheque 100011 is registered for positive pay", result.getArguments().getString("MSG_DESC"));

        PostLanding again = open("POSPAYREQ");
        waitFor(() -> screen(again).getChildFragmentManager().getFragments().size() == 2);
        PositivePayFragment enquiry = (PositivePayFragment) screen(again).getChildFragmentManager().getFragments().get(1);
        enquiry.chequeNoEdit.setText("100011");
        tap(enquiry.getView(), R.id.btn_submit);
        waitFor(() -> !enquiry.cheques.isEmpty());
        assertEquals("Suresh Traders", enquiry.cheques.get(0).getSecond());
        assertEquals("75000.00", enquiry.cheques.get(0).getThird());
    }

    @Test
    public void lockerAllottedAtABranchIsListedAsTheCustomers() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");

        PostLanding host = open("LOCKER_DETAILS");
        LockerDetailsFragment2 details = (LockerDetailsFragment2) screen(host);
        waitFor(() -> details.tabAdapter.getCount() == 2);
        int before = details.appliedLockers.size();
        LockerDetailsFragment vault = (LockerDetailsFragment) details.tabAdapter.getItem(0);
        waitFor(() -> vault.getView() != null);
        vault.cityEdit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        Intent picker = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("LOCKER", picker.getStringExtra("TYPE"));
        org.robolectric.Shadows.shadowOf(host).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("DATA", "Kochi"));
        waitFor(() -> !vault.lockers.isEmpty());
        assertEquals("0002", vault.solId);
        assertEquals("S-101", vault.lockers.get(0).getBenName());
        waitFor(() -> vault.recyclerView.findViewHolderForAdapterPosition(1) != null);
        View medium = vault.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        AppStart.touchText(medium, medium.findViewById(R.id.txtlockerNum)); // a finger on the locker's number
        assertEquals(View.VISIBLE, vault.proceedButton.getVisibility());
        tap(vault.getView(), R.id.btn_proceed);

        Fragment result = confirmWithMpin(host, "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertTrue(result.getArguments().getString("MSG_DESC").startsWith("Locker M-201 (Medium) is allotted at Marine Drive"));

        LockerDetailsFragment2 again = (LockerDetailsFragment2) screen(open("LOCKER_DETAILS"));
        waitFor(() -> again.tabAdapter.getCount() == 2);
        assertEquals(before + 1, again.appliedLockers.size());
        assertEquals("M-201", again.appliedLockers.get(before).getBenName());
        assertEquals("Medium", again.appliedLockers.get(before).getServiceCode());
    }

    @Test
    public void aLockersCityIsPickedByTappingItsNameInTheCityList() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");
        PostLanding host = open("LOCKER_DETAILS");
        LockerDetailsFragment2 details = (LockerDetailsFragment2) screen(host);
        waitFor(() -> details.tabAdapter.getCount() == 2);
        LockerDetailsFragment vault = (LockerDetailsFragment) details.tabAdapter.getItem(0);
        waitFor(() -> vault.getView() != null);
        vault.cityEdit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        Intent picker = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<?> below = shown.get(0);
        below.pause().stop(); // the list covers the form

        ActivityController<PostLanding> cities = Robolectric.buildActivity(PostLanding.class, picker).setup();
        shown.add(cities);
        androidx.recyclerview.widget.RecyclerView list = cities.get().findViewById(R.id.recycleView);
        View kochi = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && kochi == null; i++) {
            View row = AppStart.row(list, i);
            if (((TextView) row.findViewById(R.id.cityName)).getText().toString().equals("Kochi")) kochi = row;
        }
        AppStart.touchText(kochi, kochi.findViewById(R.id.cityName));
        waitFor(() -> cities.get().isFinishing());
        org.robolectric.shadows.ShadowActivity picked = org.robolectric.Shadows.shadowOf(cities.get());
        below.restart().resume();
        org.robolectric.Shadows.shadowOf(host).receiveResult(picker, picked.getResultCode(), picked.getResultIntent());
        assertEquals("Kochi", vault.cityEdit.getText().toString());
        waitFor(() -> !vault.lockers.isEmpty());
        assertEquals("0002", vault.solId);
    }

    @Test
    public void whatsappBankingSwitchedOffStaysOff() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");
        com.google.android.material.switchmaterial.SwitchMaterial toggle = screen(open("WHATSAPP_BANK")).getView().findViewById(R.id.sw_switch);
        assertTrue(toggle.isChecked());
        Dialog before = ShadowDialog.getLatestDialog();
        toggle.setChecked(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("WhatsApp Banking is disabled for 9800000001", message(ShadowDialog.getLatestDialog()));

        com.google.android.material.switchmaterial.SwitchMaterial again = screen(open("WHATSAPP_BANK")).getView().findViewById(R.id.sw_switch);
        Dialog shown = ShadowDialog.getLatestDialog();
        again.setChecked(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != shown);
        assertEquals("WhatsApp Banking is already disabled for you", message(ShadowDialog.getLatestDialog()));
        assertTrue(again.isChecked());
    }

    @Test
    public void aLoanAskedForFromTheLoansMenuIsKeptOnce() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "CRMREQ")
                .putExtra("TITLE", "Apply").putExtra("TYPE", "CAT1").putExtra("PRODUCT", "Vehicle Loan");
        ActivityController<PostLanding> c = Robolectric.buildActivity(PostLanding.class, intent).setup();
        shown.add(c);
        OpenAccountFragment form = (OpenAccountFragment) screen(c.get());
        waitFor(() -> "VL01".equals(form.productCode));
        tap(form.getView(), R.id.btn_proceed);
        Fragment result = confirmWithMpin(c.get(), "111111");
        assertEquals("S", result.getArguments().getString("STATUS"));
        assertEquals("Your request for Vehicle Loan is placed; the branch will call you on 9800000001", result.getArguments().getString("MSG_DESC"));

        ActivityController<PostLanding> again = Robolectric.buildActivity(PostLanding.class, intent).setup();
        shown.add(again);
        OpenAccountFragment second = (OpenAccountFragment) screen(again.get());
        waitFor(() -> "VL01".equals(second.productCode));
        Dialog before = ShadowDialog.getLatestDialog();
        tap(second.getView(), R.id.btn_proceed);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Your request for Vehicle Loan is already with us"));
    }
}
