package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnolin.AppState;
import com.jalnolin.CommonActivity;
import com.jalnolin.HomeFragment;
import com.jalnolin.PinEntryDialog;
import com.jalnolin.PreLoginFragment;
import com.jalnolin.ServiceItem;
import com.jalnolin.ServiceSearchFragment;
import com.jalnolin.host.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.bank.Bank;

/** A registered device logs in on PreLogin with its MPIN (doLogin at the bank's stand-in) and lands on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void unlock() throws Exception {
        AppStart.bank().inBank(bank -> {
            Bank.Customer c = bank.customer("RAVI02");
            c.mpinTries = 0;
            c.mpinBlocked = false;
            c.mpinToSet = false;
            return null;
        });
        AppState.loggedIn = false;
        shown.forEach(screen -> screen.pause().stop().destroy()); // no screen stays on the event bus
    }

    static PreLogin preLogin() throws Exception {
        return AppStart.preLogin(DEVICE, "RAVI02");
    }

    static Intent login(PreLogin activity, String mpin) throws Exception {
        return AppStart.login(activity, mpin);
    }

    /** The message of the app's error dialog on screen. */
    static String error() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void theRightMpinOpensTheHomeScreenLoggedIn() throws Exception {
        Intent home = login(preLogin(), "333333");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(AppState.isSessionActive());
        assertEquals("RAVI02", AppState.getCustomerId());
        assertEquals(2, ((org.json.simple.JSONArray) AppState.setSettings.getData().get("FRMAC")).size());
    }

    /**
     * Logs the customer in on the phone and opens the home screen; the first call starts the app, later ones register
     * the phone to the next customer and log in from a new login screen.
     */
    private HomeFragment home(String userId, String mpin) throws Exception {
        PreLogin pre;
        if (AppState.getImeiNumber().equals(DEVICE)) {
            AppStart.bank().registerDevice(DEVICE, userId);
            pre = Robolectric.buildActivity(PreLogin.class).setup().get();
        } else {
            pre = AppStart.preLogin(DEVICE, userId);
        }
        Intent home = login(pre, mpin);
        ActivityController<HomeActivity> activity = Robolectric.buildActivity(HomeActivity.class, home).setup();
        shown.add(activity);
        return (HomeFragment) activity.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** The codes of the search list's entries. */
    private List<String> searchList() {
        ActivityController<PostLanding> search = Robolectric.buildActivity(PostLanding.class, new Intent(RuntimeEnvironment.getApplication(), PostLanding.class)
                .putExtra("OPEN", "SEARCH").putExtra("TITLE", "Search")).setup();
        shown.add(search);
        List<String> codes = new ArrayList<>();
        for (ServiceItem item : ((ServiceSearchFragment) search.get().getSupportFragmentManager().findFragmentById(R.id.main_container)).menuItems) {
            codes.add(item.getChequeNumber());
        }
        return codes;
    }

    @Test
    public void theLoginReplysSwitchesShowTheEntriesTheBankOffersHerAndHideTheOthers() throws Exception {
        HomeFragment anita = home("ANITA01", "111111"); // a resident with cards
        assertEquals(View.VISIBLE, anita.getView().findViewById(R.id.scanLayout).getVisibility());
        assertTrue(searchList().containsAll(List.of("PDD_INSTANT_PAY", "FORM15GH", "CARDLESS_CASH", "VIRTUAL_ATM_REQ", "REVOKECHQREQ")));

        HomeFragment meera = home("MEERA03", "555555"); // an NRI with an NRE account only, no card
        assertEquals(View.GONE, meera.getView().findViewById(R.id.scanLayout).getVisibility());
        List<String> hers = searchList();
        assertTrue(hers.contains("REVOKECHQREQ"));
        assertFalse(hers.contains("PDD_INSTANT_PAY") || hers.contains("FORM15GH") || hers.contains("CARDLESS_CASH") || hers.contains("VIRTUAL_ATM_REQ"));
    }

    @Test
    public void theMpinStateListsChangeMpinOrAsksHerToSetAnMpinFirst() throws Exception {
        home("RAVI02", "333333");
        assertTrue(searchList().contains("CHANGE_MPIN"));

        AppStart.bank().inBank(bank -> bank.customer("RAVI02").mpinToSet = true);
        HomeFragment home = home("RAVI02", "333333");
        assertFalse(searchList().contains("CHANGE_MPIN"));
        home.onAction("OPEN_SERVICE", "REVOKECHQREQ");
        ShadowLooper.idleMainLooper();
        assertTrue(error().startsWith("You need to create an MPIN"));
    }

    @Test
    public void aWrongMpinIsRefusedWithTheTriesLeftAndRepeatedOnesLockIt() throws Exception {
        PreLogin activity = preLogin();

        assertNull(login(activity, "123456"));
        assertEquals("Invalid MPIN. 2 attempts left.", error());
        assertFalse(AppState.isSessionActive());
        assertNull(login(activity, "123456"));
        assertNull(login(activity, "123456"));
        assertTrue(error().toUpperCase().contains("MPIN HAS BEEN BLOCKED"));

        assertNull(login(activity, "333333"));
        assertTrue(error().toUpperCase().contains("MPIN IS LOCKED"));
        assertFalse(AppState.isSessionActive());
        assertFalse(activity.isFinishing());
    }
}
