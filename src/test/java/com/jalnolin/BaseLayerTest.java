package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The base layer under real screens: a reply's error state reaching the screen (AccountItemFragment2 on
 * BankingBaseFragment/AppFragment), an expired session, and the sticky events PostLanding turns into screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    private static final String DEVICE = "b81d4f20c6e9a357";
    private boolean loggedIn;
    private JSONObject settings;
    private Calendar lastSync;
    private long lastClickTime;
    private static final List<ActivityController<PostLanding>> opened = new ArrayList<>();

    @Before
    public void keep() {
        loggedIn = AppState.loggedIn;
        settings = AppState.setSettings.getData();
        lastSync = AppState.lastSync;
        lastClickTime = BankingBaseFragment.lastClickTime;
        BankingBaseFragment.lastClickTime = 0; // a new process: the tap debounce starts afresh on this test's clock
    }

    @After
    public void putBack() {
        AppState.loggedIn = loggedIn;
        AppState.setSettings.load(settings);
        AppState.lastSync = lastSync;
        BankingBaseFragment.lastClickTime = lastClickTime;
        for (ActivityController<PostLanding> controller : opened) {
            controller.pause().stop(); // unregisters it from the bus
        }
        opened.clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void aFailedReplyReachesTheScreensErrorStateAndNotItsBalance() throws Exception {
        AccountItemFragment2 screen = balanceScreen("ANITA01", "100100000002"); // Ravi's account

        tapBalance(screen);

        assertEquals("Invalid account number", message(ShadowDialog.getLatestDialog()));
        assertTrue(screen.hasError());
        assertTrue(screen.isFinalResponse());
        assertEquals(View.VISIBLE, screen.balanceCard.getVisibility());
        assertEquals("", String.valueOf(screen.availableBalanceText.getText()));
    }

    @Test
    public void anExpiredSessionIsShownAndEndsAtTheStart() throws Exception {
        AccountItemFragment2 screen = balanceScreen(null, "100100000001"); // the bank's session is not logged in
        String token = AppState.getDeviceToken();
        try {
            tapBalance(screen); // the bank's "Session Expired!!!" ends the app's session too
            AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Session Expired! Please LOGIN again", message(expired));
            assertFalse(AppState.loggedIn);
            expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals("", AppState.getDeviceToken());
            Intent next = shadowOf(screen.getActivity()).getNextStartedActivity();
            assertEquals(OnBoarding.class.getName(), next.getComponent().getClassName());
        } finally {
            AppState.setDeviceToken(token);
        }
    }

    @Test
    public void postLandingTurnsAStickyServiceRequestEventIntoAScreenOrAResult() throws Exception {
        PostLanding host = postLanding();

        EventBus.getDefault().postSticky(new ServiceRequestEvent("FEEDBACK"));
        ShadowLooper.idleMainLooper();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FeedbackFragment);
        assertNull(EventBus.getDefault().getStickyEvent(ServiceRequestEvent.class));

        EventBus.getDefault().postSticky(new ServiceRequestEvent("OWN_ACCOUNT@@@100100000001"));
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("100100000001", shadowOf(host).getResultIntent().getStringExtra("DATA"));
        assertTrue(host.isFinishing());
    }

    /** PostLanding on a started session (logged in as userId when not null) showing one account's balance card. */
    private static AccountItemFragment2 balanceScreen(String userId, String account) throws Exception {
        AppStart.start(DEVICE);
        if (userId != null) {
            assertTrue(AppStart.bank().loginDevice(AppState.getImeiNumber(), userId));
        }
        AppState.loggedIn = true;
        JSONObject item = new JSONObject();
        item.put("AC_NO_FORMATTED", account);
        item.put("SCHEME_TYPE", "SBA");
        item.put("SCHEME_DESC", "Savings Bank");
        JSONArray accounts = new JSONArray();
        accounts.add(item);
        JSONObject settings = new JSONObject();
        settings.put("FRMAC", accounts);
        AppState.setSettings.load(settings);

        PostLanding host = postLanding();
        AccountItemFragment2 screen = AccountItemFragment2.newInstance(host, 0, 1f);
        host.replaceFragment(screen);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static PostLanding postLanding() {
        AppState.loggedIn = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostLanding.class).putExtra("OPEN", "LANGUAGE");
        ActivityController<PostLanding> controller = Robolectric.buildActivity(PostLanding.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Taps the balance card and waits for the reply's dialog (five seconds at most). */
    private static void tapBalance(AccountItemFragment2 screen) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(screen.getView(), R.id.balance);
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : String.valueOf(text.getText());
    }
}
