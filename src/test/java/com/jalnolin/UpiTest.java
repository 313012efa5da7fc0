package com.jalnolin;

import static com.jalnolin.host.AppStart.tap;
import static com.jalnolin.host.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.HomeActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** UPI: a VPA registered at the bank from the home screen's UPI entry, money sent to a VPA, the UPI history. */
@RunWith(RobolectricTestRunner.class)
public class UpiTest {

    private final List<ActivityController<?>> shown = new ArrayList<>();

    /** Closes the screens shown so far, as leaving them does (they stop taking the bus's results). */
    private void closeShown() {
        shown.forEach(c -> c.pause().stop().destroy());
        shown.clear();
    }

    @After
    public void tearDown() throws Exception {
        closeShown();
        AppStart.bank().inBank(b -> {
            b.vpas.clear();
            b.upiAccounts.clear();
            return null;
        });
    }

    private PostLanding open(Intent intent) {
        closeShown();
        ActivityController<PostLanding> c = Robolectric.buildActivity(PostLanding.class, intent).setup();
        shown.add(c);
        return c.get();
    }

    private static Fragment fragment(PostLanding activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Confirms the sheet, enters the MPIN, submits; returns the screen shown afterwards. */
    private static Fragment confirmWithMpin(PostLanding activity, String mpin) throws Exception {
        waitFor(() -> fragment(activity, "CONFIRM") != null);
        ConfirmPinDialog sheet = (ConfirmPinDialog) fragment(activity, "CONFIRM");
        tap(sheet.getView(), R.id.btn_submit);
        TextView submit = sheet.getView().findViewById(R.id.btn_submit);
        waitFor(() -> submit.getText().toString().equals(activity.getString(R.string.lblsubmit)));
        sheet.mpinView.setText(mpin);
        tap(sheet.getView(), R.id.btn_submit);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof StatusFragment);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The home screen with a menu tile tapped. */
    private HomeActivity homeTile(String code) throws Exception {
        closeShown();
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        shown.add(c);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        while (shadowOf(c.get()).getNextStartedActivity() != null) {
            // screens the home screen opened by itself
        }
        ((HomeFragment) c.get().getSupportFragmentManager().getFragments().get(0)).onResult(new ResponseData(code, code, null, "", ""));
        return c.get();
    }

    private Intent homeUpi() throws Exception {
        return started(homeTile("UPI_HOME"));
    }

    /** The home's PDD tile and one of its services (0 bill pay, 1 beneficiaries, 2 history). */
    private Intent homePdd(int service) throws Exception {
        HomeActivity home = homeTile("PDD_ELECTRICITY");
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PDD");
        ((androidx.appcompat.app.AlertDialog) chooser.getDialog()).getListView().performItemClick(null, service, service);
        return started(home);
    }

    /** Waits for a dialog other than the last one and taps its button. */
    private static void answerDialog(Dialog before, int which) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** The screen an activity started next, waited for. */
    private static Intent started(android.app.Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the first row of a list of UPI accounts, then proceeds. */
    private static void pickAccount(PostLanding activity) {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        tap(list.getChildAt(0), R.id.materialCardView);
        tap(activity.findViewById(R.id.main_container), R.id.btn_proceed);
    }

    @Test
    public void deregisterFromTheUpiLanding() throws Exception {
        AppStart.login(AppStart.preLogin("b2c3d4e5f6071829", "ANITA01"), "111111");
        AppStart.bank().inBank(b -> b.vpas.put("anita@acme", "100100000001"));
        PostLanding landing = open(homeUpi());
        Dialog before = ShadowDialog.getLatestDialog();
        tap(landing.findViewById(R.id.main_container), R.id.fifthCard);
        answerDialog(before, DialogInterface.BUTTON_POSITIVE);
        assertEquals("S", confirmWithMpin(landing, "111111").getArguments().getString("STATUS"));
        assertTrue(AppStart.bank().inBank(b -> b.vpas.isEmpty()));
    }

    @Test
    public void addAnAccountToUpiThenMakeItPrimary() throws Exception {
        AppStart.login(AppStart.preLogin("c3d4e5f60718293a", "ANITA01"), "111111");
        AppStart.bank().inBank(b -> b.vpas.put("anita@acme", "100100000001"));

        // The landing's add-account tile lists the current account, not yet on UPI; it is added.
        PostLanding landing = open(homeUpi());
        tap(landing.findViewById(R.id.main_container), R.id.thirdCard);
        PostLanding accounts = open(started(landing));
        Dialog before = ShadowDialog.getLatestDialog();
        pickAccount(accounts);
        answerDialog(before, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("S", confirmWithMpin(accounts, "111111").getArguments().getString("STATUS"));
        assertTrue(AppStart.bank().inBank(b -> b.upiAccounts.contains("100200000001")));

        // Send money now offers to change the primary account; the VPA moves onto the current account.
        Intent upi = homeUpi();
        assertEquals("Y", upi.getStringExtra("SET_PRIMARY_FLG"));
        PostLanding pay = open(new Intent(upi).putExtra("OPEN", "UPI_SENDMONEY"));
        tap(pay.findViewById(R.id.main_container), R.id.secondaryButton);
        PostLanding primary = open(started(pay));
        pickAccount(primary);
        waitFor(primary::isFinishing);
        assertEquals("100200000001", AppStart.bank().inBank(b -> b.vpas.get("anita@acme")));
        assertTrue(AppStart.bank().inBank(b -> b.upiAccounts.contains("100100000001")));
    }

    @Test
    public void aPaymentAfterThePrimaryAccountChangedIsCheckedOnTheNewAccount() throws Exception {
        AppStart.login(AppStart.preLogin("293a4b5c6d7e8f90", "ANITA01"), "111111");
        AppStart.bank().inBank(b -> {
            b.vpas.put("anita@acme", "100200000001");
            b.vpas.put("ravi@acme", "100100000002");
            return b.upiAccounts.add("100100000001");
        });

        // From send money the VPA moves onto the savings account, and the screen comes back to it.
        PostLanding payScreen = open(new Intent(homeUpi()).putExtra("OPEN", "UPI_SENDMONEY"));
        UpiSendMoneyFragment form = (UpiSendMoneyFragment) payScreen.getSupportFragmentManager().findFragmentById(R.id.main_container);
        tap(form.getView(), R.id.secondaryButton);
        Intent list = started(payScreen);
        ActivityController<?> below = shown.get(0);
        below.pause().stop(); // the list covers send money
        ActivityController<PostLanding> accounts = Robolectric.buildActivity(PostLanding.class, list).setup();
        pickAccount(accounts.get());
        waitFor(accounts.get()::isFinishing);
        accounts.pause().stop().destroy(); // a finished screen takes no more of the bus's results
        below.restart().resume();
        shadowOf(payScreen).receiveResult(list, shadowOf(accounts.get()).getResultCode(), shadowOf(accounts.get()).getResultIntent());
        waitFor(() -> form.accountNumber.equals("100100000001"));

        // More than the current account holds, well within the savings account now paying.
        View pay = form.getView();
        ((TextView) pay.findViewById(R.id.edt_payeeID)).setText("ravi@acme");
        tap(pay, R.id.tertiaryButton);
        waitFor(() -> pay.findViewById(R.id.primaryButton).isShown());
        ((TextView) pay.findViewById(R.id.amountInput)).setText("90000");
        ((TextView) pay.findViewById(R.id.thirdInput)).setText("Car share");
        BigDecimal savings = AppStart.bank().inBank(b -> b.account("100100000001").balance);
        tap(pay, R.id.primaryButton);
        waitFor(() -> fragment(payScreen, "CONFIRM") != null);
        ConfirmPinDialog sheet = (ConfirmPinDialog) fragment(payScreen, "CONFIRM");
        tap(sheet.getView(), R.id.btn_submit);
        TextView submit = sheet.getView().findViewById(R.id.btn_submit);
        waitFor(() -> submit.getText().toString().equals(payScreen.getString(R.string.lblsubmit)));
        sheet.mpinView.setText("111111");
        ((TextView) sheet.getView().findViewById(R.id.otpView)).setText(AppStart.bank().lastOtp("9800000001")); // above the OTP limit
        tap(sheet.getView(), R.id.btn_submit);
        waitFor(() -> payScreen.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof StatusFragment);
        assertEquals("S", payScreen.getSupportFragmentManager().findFragmentById(R.id.main_container).getArguments().getString("STATUS"));
        assertEquals(savings.subtract(new BigDecimal("90000")), AppStart.bank().inBank(b -> b.account("100100000001").balance));
    }

    @Test
    public void registerVpaSendMoneyAndSeeItInTheHistory() throws Exception {
        AppStart.login(AppStart.preLogin("a1b2c3d4e5f60718", "ANITA01"), "111111");

        // No VPA yet: the home's UPI entry opens the registration with the bank's handle.
        Intent reg = homeUpi();
        assertEquals("UPI_REGISTRATION", reg.getStringExtra("OPEN"));
        PostLanding regScreen = open(reg);
        UpiRegistrationFragment form = (UpiRegistrationFragment) regScreen.getSupportFragmentManager().findFragmentById(R.id.main_container);
        waitFor(() -> form.debitAcEdit.getText().length() > 0);
        form.vpaEdit.setText("anita.rao");
        tap(form.getView(), R.id.btn_proceed);
        assertEquals("S", confirmWithMpin(regScreen, "111111").getArguments().getString("STATUS"));
        assertEquals("100100000001", AppStart.bank().inBank(b -> b.vpas.get("anita.rao@acme")));

        // Now the entry opens UPI with her VPA; she pays Ravi's VPA.
        AppStart.bank().inBank(b -> b.vpas.put("ravi@acme", "100100000002"));
        Intent upi = homeUpi();
        assertEquals("UPI_HOME", upi.getStringExtra("OPEN"));
        assertEquals("anita.rao@acme", upi.getStringExtra("VPA"));
        PostLanding payScreen = open(new Intent(upi).putExtra("OPEN", "UPI_SENDMONEY"));
        View pay = payScreen.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        ((TextView) pay.findViewById(R.id.edt_payeeID)).setText("ravi@acme");
        tap(pay, R.id.tertiaryButton);
        waitFor(() -> pay.findViewById(R.id.primaryButton).isShown());
        ((TextView) pay.findViewById(R.id.amountInput)).setText("1500");
        ((TextView) pay.findViewById(R.id.thirdInput)).setText("Rent share");
        BigDecimal anita = AppStart.bank().inBank(b -> b.account("100100000001").balance);
        BigDecimal ravi = AppStart.bank().inBank(b -> b.account("100100000002").balance);
        tap(pay, R.id.primaryButton);
        assertEquals("S", confirmWithMpin(payScreen, "111111").getArguments().getString("STATUS"));
        assertEquals(anita.subtract(new BigDecimal("1500")), AppStart.bank().inBank(b -> b.account("100100000001").balance));
        assertEquals(ravi.add(new BigDecimal("1500")), AppStart.bank().inBank(b -> b.account("100100000002").balance));

        // The UPI history lists the payment.
        PostLanding history = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "UPI_TRANSACTIONS").putExtra("TITLE", "UPI"));
        RecyclerView list = history.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(0);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.tranName)).getText().toString());
        assertEquals("` 1500", ((TextView) row.findViewById(R.id.tranAmount)).getText().toString());

        // Its details ask the bank where the payment stands.
        tap(row, R.id.mainLayout);
        PostLanding details = open(started(history));
        Dialog before = ShadowDialog.getLatestDialog();
        tap(details.findViewById(R.id.main_container), R.id.btn_fetchStatus);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        String tracking = String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        assertTrue(tracking, tracking.contains("INR 1500.00 to ravi@acme") && tracking.endsWith("is SUCCESS, credited to Ravi Kumar."));
    }

    /** Pays the VPA from the send money screen with the MPIN. */
    private void sendMoney(Intent upi, String payee, String amount) throws Exception {
        PostLanding payScreen = open(new Intent(upi).putExtra("OPEN", "UPI_SENDMONEY"));
        View pay = payScreen.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        ((TextView) pay.findViewById(R.id.edt_payeeID)).setText(payee);
        tap(pay, R.id.tertiaryButton);
        waitFor(() -> pay.findViewById(R.id.primaryButton).isShown());
        ((TextView) pay.findViewById(R.id.amountInput)).setText(amount);
        ((TextView) pay.findViewById(R.id.thirdInput)).setText("Share " + amount);
        tap(pay, R.id.primaryButton);
        assertEquals("S", confirmWithMpin(payScreen, "111111").getArguments().getString("STATUS"));
    }

    @Test
    public void aHistoryOfTwoPaymentsListsBothAndARowOpensByItsText() throws Exception {
        AppStart.login(AppStart.preLogin("0718293a4b5c6d7e", "ANITA01"), "111111");
        AppStart.bank().inBank(b -> {
            b.vpas.put("anita@acme", "100100000001");
            return b.vpas.put("ravi@acme", "100100000002");
        });
        Intent upi = homeUpi();
        sendMoney(upi, "ravi@acme", "120");
        sendMoney(upi, "ravi@acme", "80");

        // Newest first, then the row that loads more.
        PostLanding history = open(new Intent(upi).putExtra("OPEN", "UPI_TRANSACTIONS"));
        RecyclerView list = history.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        View loadMore = AppStart.row(list, list.getAdapter().getItemCount() - 1);
        assertEquals(history.getString(R.string.more), ((TextView) loadMore.findViewById(R.id.loadMore)).getText().toString());
        View older = AppStart.row(list, 1);
        assertEquals("` 120", ((TextView) older.findViewById(R.id.tranAmount)).getText().toString());
        AppStart.touchText(older, older.findViewById(R.id.tranName));
        Intent details = started(history);
        assertEquals("UPI_TRAN_DTLS", details.getStringExtra("OPEN"));
        assertEquals("120.00", details.getStringExtra("AMOUNT"));
        assertEquals("Ravi Kumar", details.getStringExtra("PAYEE_NAME"));
    }

    @Test
    public void scannedUpiQrOpensSendMoneyForItsPayee() throws Exception {
        AppStart.login(AppStart.preLogin("e5f60718293a4b5c", "ANITA01"), "111111");
        AppStart.bank().inBank(b -> b.vpas.put("ravi@acme", "100100000002"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The host has no camera: CameraX fails to start, as the screen allows for, and the QR text is handed on below.
        androidx.camera.lifecycle.ProcessCameraProvider.configureInstance(androidx.camera.core.CameraXConfig.Builder
                .fromConfig(androidx.camera.camera2.Camera2Config.defaultConfig())
                .setCameraFactoryProvider((c, thread, selector, timeout, config, specs) -> {
                    throw new androidx.camera.core.InitializationException(new IllegalStateException("no camera"));
                }).setCameraProviderInitRetryPolicy(androidx.camera.core.RetryPolicy.NEVER).build());
        PostLanding scan = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "UPI_SCANPAY").putExtra("TITLE", "Scan"));
        UpiScanFragment scanner = (UpiScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.main_container);
        scanner.handleScanText("upi://pay?pa=ravi@acme&pn=Ravi&am=250.00&tn=Lunch%20share&cu=INR"); // as the camera hands it on
        Intent pay = started(scan);
        assertEquals("UPI_SENDMONEY", pay.getStringExtra("OPEN"));
        assertEquals("ravi@acme", pay.getStringExtra("PAYEE_UPI"));
        assertEquals("Ravi Kumar", pay.getStringExtra("PAYEE_NAME"));
        assertEquals("250.00", pay.getStringExtra("PAYEE_AMOUNT"));
        assertEquals("N", pay.getStringExtra("PAYEE_AMOUNT_FLAG"));
        assertEquals("Lunch share", pay.getStringExtra("PAYEE_NOTE"));
    }

    @Test
    public void pddBeneficiaryIsAddedListedAndDeleted() throws Exception {
        AppStart.login(AppStart.preLogin("f60718293a4b5c6d", "ANITA01"), "111111");

        // None yet: the list opens empty; its add button opens the form, which fetches the bill and adds its consumer.
        PostLanding list = open(homePdd(1));
        tap(list.findViewById(R.id.main_container), R.id.submitButton);
        PostLanding add = open(started(list));
        View form = add.findViewById(R.id.main_container);
        android.widget.Spinner type = form.findViewById(R.id.pddtypeSpinner);
        type.setSelection(1, false); // Jammu
        type.measure(0, 0);
        type.layout(0, 0, 500, 100);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        ((TextView) form.findViewById(R.id.edt_custCode)).setText("JMU1234567");
        ((TextView) form.findViewById(R.id.edt_confirmcustCode)).setText("JMU1234567");
        ((TextView) form.findViewById(R.id.edt_nickName)).setText("Home");
        tap(form, R.id.btn_proceed);
        assertEquals("S", confirmWithMpin(add, "111111").getArguments().getString("STATUS"));

        // Listed from the home's tile; deleted with the MPIN.
        list = open(homePdd(1));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("JMU1234567", ((TextView) rows.getChildAt(0).findViewById(R.id.txtAccID)).getText().toString());
        tap(rows.getChildAt(0), R.id.deleteLayout);
        ShadowLooper.idleMainLooper();
        View keypad = fragment(list, "PIN_DIALOG").getView();
        AppStart.typeOnKeypad(keypad, "111111");
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(AppStart.bank().inBank(b -> b.payeesOf("ANITA01").stream().noneMatch(p -> "PDD".equals(p.type))));
    }

    @Test
    public void pddBillIsFetchedAndPaidToTheDepartment() throws Exception {
        AppStart.login(AppStart.preLogin("d4e5f60718293a4b", "ANITA01"), "111111");
        PostLanding payScreen = open(new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "PDD_INSTANT_PAY").putExtra("TITLE", "PDD").putExtra("ACCID", "JMU1234567").putExtra("PDDTYPE", "J"));
        PddBillPayFragment pdd = (PddBillPayFragment) payScreen.getSupportFragmentManager().findFragmentById(R.id.main_container);
        View pay = pdd.getView();
        waitFor(() -> ((TextView) pay.findViewById(R.id.tvBalance)).getText().length() > 0);
        tap(pay, R.id.btnFetch);
        waitFor(() -> pay.findViewById(R.id.layoutPayment).isShown());
        ((TextView) pay.findViewById(R.id.edt_amount)).setText("1000");
        ((TextView) pay.findViewById(R.id.edtRemarks)).setText("December bill");
        String debit = ((TextView) pay.findViewById(R.id.edtAccount)).getText().toString().replace(" ", "");
        BigDecimal before = AppStart.bank().inBank(b -> b.account(debit).balance);
        tap(pay, R.id.btnPay);
        assertEquals("S", confirmWithMpin(payScreen, "111111").getArguments().getString("STATUS"));
        assertEquals(before.subtract(new BigDecimal("1000")), AppStart.bank().inBank(b -> b.account(debit).balance));

        // The bill due is lowered by what was paid.
        PostLanding again = open(new Intent(payScreen.getIntent()));
        View next = again.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        waitFor(() -> ((TextView) next.findViewById(R.id.tvBalance)).getText().length() > 0);
        tap(next, R.id.btnFetch);
        waitFor(() -> next.findViewById(R.id.layoutPayment).isShown());
        assertEquals(":  ` 200", ((TextView) next.findViewById(R.id.tvBillAmount)).getText().toString());

        // The home's PDD history lists the payment; its row opens the details the bank keeps.
        PostLanding history = open(homePdd(2));
        RecyclerView list = history.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        tap(list.getChildAt(0), R.id.mainLayout);
        Intent details = started(history);
        assertEquals("PDD_TRAN_DTLS", details.getStringExtra("OPEN"));
        assertEquals("1000.00", details.getStringExtra("AMOUNT"));
        assertEquals("JMU1234567", details.getStringExtra("PAYEEUPI"));
        assertEquals("Anita Rao", details.getStringExtra("PAYEE_NAME"));
        assertEquals(debit, details.getStringExtra("ACC"));
    }
}
