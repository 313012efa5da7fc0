package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A home menu entry behind an eligibility check opens its screen only for a customer the bank finds eligible. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private final List<ActivityController<HomeActivity>> shown = new ArrayList<>();

    private Intent openService(String userId, String code) throws Exception {
        AppStart.bank().loginDevice(AppState.getImeiNumber(), userId);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shown.add(controller);
        HomeActivity activity = controller.get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the home screen opened by itself
        }
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        home.onAction("OPEN_SERVICE", code);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void limitEnhancementOpensAfterTheKycCheckAndIsRefusedWhenKycIsDue() throws Exception {
        AppStart.start("7a3e90c14d2b6f58");
        AppState.loggedIn = true;
        try {
            Intent open = openService("ANITA01", "LIMIT_ENHANCE");
            assertEquals("LIMIT_ENHANCE", open.getStringExtra("OPEN"));
            assertEquals("GOLDBOUQ", open.getStringExtra("TYPE")); // her current limit slab, from the check

            assertNull(openService("MEERA03", "LIMIT_ENHANCE"));
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertTrue(String.valueOf(message.getText()).contains("KYC is due"));
        } finally {
            AppState.loggedIn = false;
            shown.forEach(ActivityController::destroy);
        }
    }

    @Test
    public void anInternetBankingUserGeneratedShowsItsNameAndTheHomeOffersToManageIt() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                AppStart.login(AppStart.preLogin("7a3e90c14d2b6f59", "ANITA01"), "111111")).setup();
        shown.add(controller);
        HomeActivity home = controller.get();
        try {
            AppStart.tap(home.getWindow().getDecorView(), R.id.manageIBLayout); // "Generate internet banking user"
            PinEntryDialog pin = (PinEntryDialog) home.getSupportFragmentManager().findFragmentByTag("CONFIRM");
            pin.mpinView.setText("111111");
            PinEntryDialog.lastClickTime = 0;
            AppStart.tap(pin.getView(), R.id.btn_submit);
            AppStart.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("INFO") != null);
            String userName = AppStart.bank().inBank(b -> b.customer("ANITA01").ibUserName);
            View info = home.getSupportFragmentManager().findFragmentByTag("INFO").getView();
            assertEquals(userName, String.valueOf(((TextView) info.findViewById(R.id.txtUserName)).getText()));
            assertEquals(home.getString(R.string.manage_iBank), String.valueOf(((TextView) home.findViewById(R.id.lblmanageIB)).getText()));
        } finally {
            AppState.loggedIn = false;
            AppState.ibRegStatus = "";
            AppStart.bank().inBank(b -> b.customer("ANITA01").ibUserName = "");
            shown.forEach(ActivityController::destroy);
        }
    }
}
