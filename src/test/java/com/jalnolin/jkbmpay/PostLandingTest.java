package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.AppState;
import com.jalnolin.NamedValue;
import com.jalnolin.NotificationFragment;
import com.jalnolin.NotificationFragment2;
import com.jalnolin.PaymentResultEvent;
import com.jalnolin.ServiceRequestEvent;
import com.jalnolin.ServiceSearchFragment;
import com.jalnolin.StatusFragment;
import com.jalnolin.host.AppStart;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** PostLanding, the host of the screens after login: the result screen, logout, session expiry, OPEN codes, back. */
@RunWith(RobolectricTestRunner.class)
public class PostLandingTest {
    private static final String DEVICE = "a1b2c3d4e5f60001";
    private PostLanding host;

    @After
    public void putBack() {
        if (host != null && EventBus.getDefault().isRegistered(host)) {
            EventBus.getDefault().unregister(host); // EventBus outlives the test's activity
        }
        AppState.loggedIn = false;
        AppState.statusFlag = "";
    }

    /** A session via INITNAT (logged in at the bank when asked), the app's login flag, and PostLanding opened on code. */
    private PostLanding open(String code, boolean loggedInAtBank, String... extras) throws Exception {
        assertNotNull(AppStart.start(DEVICE));
        if (loggedInAtBank) {
            AppStart.bank().loginDevice(AppState.getImeiNumber(), "ANITA01"); // the app's device id: Android id + time
        }
        AppState.loggedIn = true;
        return launch(code, extras);
    }

    private PostLanding launch(String code, String... extras) {
        putBack();
        AppState.loggedIn = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", code).putExtra("TITLE", code);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        host = Robolectric.buildActivity(PostLanding.class, intent).setup().get();
        return host;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void press(int button) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static void post(String status, String head, String additional) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        HashMap<String, String> row = new HashMap<>();
        row.put("KEY", "Amount");
        row.put("VALUE", "1500.00");
        rows.add(row);
        EventBus.getDefault().postSticky(new PaymentResultEvent("FUNDTRF_OWNACC", status, head, "Ref 500000001234", rows, true, additional, null));
    }

    @Test
    public void aPaymentResultShowsTheStatusScreenWithItsResult() throws Exception {
        open("NOTIFICATION", true);
        post("S", "Transaction Successful", "");
        ShadowLooper.idleMainLooper();

        View status = ((StatusFragment) screen()).getView();
        assertEquals("Transaction Successful", text(status, R.id.status_title));
        assertEquals("Ref 500000001234", text(status, R.id.status_message));
        assertEquals(1, ((RecyclerView) status.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.statusTitle).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void theLogoutButtonSendsDoLogoutAndReturnsToOnBoarding() throws Exception {
        open("NOTIFICATION", true);
        AppStart.tap(host.getWindow().getDecorView(), R.id.logout);
        press(DialogInterface.BUTTON_POSITIVE);

        await(() -> host.isFinishing());
        assertEquals(OnBoarding.class.getName(), started().getComponent().getClassName());
        assertFalse(AppStart.bank().session(AppState.getImeiNumber()).loggedIn());
        assertFalse(AppState.loggedIn);
    }

    @Test
    public void aSessionExpiredReplyReturnsToOnBoarding() throws Exception {
        open("NOTIFICATION", false);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(OnBoarding.class.getName(), started().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void theNotificationCodeOpensTheCustomersAlertsAndDeletesOne() throws Exception {
        open("NOTIFICATION", true);
        NotificationFragment2 alerts = (NotificationFragment2) screen();
        int count = AppStart.bank().inBank(b -> b.transactionsOf("100100000001").size() + b.transactionsOf("100200000001").size());
        await(() -> alerts.alertList.size() == count);
        String first = alerts.alertList.get(0).getKind();

        alerts.onAction("DELETE", first);
        press(DialogInterface.BUTTON_POSITIVE);

        await(() -> alerts.alertList.size() == count - 1);
        assertFalse(first.equals(alerts.alertList.get(0).getKind()));
        assertEquals(String.valueOf(count - 1), AppState.setUserLabel);
    }

    @Test
    public void theOffersScreenListsTheAlertsReloadedAfterADelete() throws Exception {
        assertNotNull(AppStart.start(DEVICE));
        AppStart.bank().loginDevice(AppState.getImeiNumber(), "RAVI02"); // his alerts, which no other test deletes
        launch("MOREOFFERS");
        NotificationFragment offers = (NotificationFragment) screen();
        java.util.List<Long> ids = AppStart.bank().inBank(b -> {
            java.util.List<Long> all = new ArrayList<>();
            b.transactionsOf("100100000002").forEach(t -> all.add(t.id));
            b.transactionsOf("300100000002").forEach(t -> all.add(t.id));
            return all;
        });

        offers.onAction("DELETE", String.valueOf(ids.get(0)));
        press(DialogInterface.BUTTON_POSITIVE);

        await(() -> offers.alerts.size() == ids.size() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(ids.size() - 1, offers.recyclerView.getAdapter().getItemCount());
        assertTrue(offers.recyclerView.getAdapter() instanceof NotificationFragment2.AlertAdapter);
    }

    @Test
    public void searchingForexFetchesTheLeadSubTypesAndOpensTheRateScreenWithThem() throws Exception {
        open("SEARCH", true);
        ((ServiceSearchFragment) screen()).onAction("FOREX", "Forex Rates@@@N");

        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = started();
        assertEquals(ServiceLanding.class.getName(), next.getComponent().getClassName());
        assertEquals("FOREX", next.getStringExtra("OPEN"));
        ArrayList<NamedValue> currencies = (ArrayList<NamedValue>) next.getSerializableExtra("OBJ");
        assertEquals("USD", currencies.get(0).getLabel());
        assertEquals("US Dollar", currencies.get(0).getSortKey());
    }

    // ---- rules the routing rests on

    @Test
    public void failedAndPendingResultsShowAsSuch() throws Exception {
        open("NOTIFICATION", true);
        post("F", "Transaction Failed", "FUND_TRF#@#100100000001#@#x#@#01/01/2025 | 10:00 AM#@#y");
        ShadowLooper.idleMainLooper();
        assertEquals("Transaction Failed", text(screen().getView(), R.id.status_title));
        assertEquals(host.getString(R.string.tran_receipt), text(host.getWindow().getDecorView(), R.id.statusTitle));

        post("P", "Transaction Pending", "");
        ShadowLooper.idleMainLooper();
        assertEquals("Transaction Pending", text(screen().getView(), R.id.status_title));
    }

    @Test
    public void withTheNpsFlagLogoutAsksForFeedbackFirstAndTheSkipIsKept() throws Exception {
        open("NOTIFICATION", true);
        AppState.statusFlag = "Y";
        int before = AppStart.bank().inBank(b -> b.feedback.size());
        AppStart.tap(host.getWindow().getDecorView(), R.id.logout);
        press(DialogInterface.BUTTON_POSITIVE);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertFalse(sheet instanceof AlertDialog);
        AppStart.tap(sheet.getWindow().getDecorView(), R.id.tvSkip);

        await(() -> host.isFinishing());
        assertEquals(OnBoarding.class.getName(), started().getComponent().getClassName());
        JSONObject kept = AppStart.bank().inBank(b -> b.feedback.get(b.feedback.size() - 1));
        assertEquals(before + 1, (int) AppStart.bank().inBank(b -> b.feedback.size()));
        assertEquals("1", kept.get("RATING_SKIP"));
        assertFalse(AppStart.bank().session(AppState.getImeiNumber()).loggedIn());
    }

    @Test
    public void backFromChangeModeLogsOutAndEventsReturnOrOpenScreens() throws Exception {
        open("CHANGE_MODE", true);
        AppStart.tap(host.getWindow().getDecorView(), R.id.toolbar);
        await(() -> host.isFinishing());
        assertEquals(OnBoarding.class.getName(), started().getComponent().getClassName());

        launch("NOTIFICATION");
        EventBus.getDefault().postSticky(new ServiceRequestEvent("OFFERS"));
        ShadowLooper.idleMainLooper();
        assertEquals("OffersFragment", screen().getClass().getSimpleName());
        EventBus.getDefault().postSticky(new ServiceRequestEvent("IFSC_SEARCH@@@ACME0000001"));
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("ACME0000001", shadowOf(host).getResultIntent().getStringExtra("DATA"));
        assertTrue(host.isFinishing());
    }
}
