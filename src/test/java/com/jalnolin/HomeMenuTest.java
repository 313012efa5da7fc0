package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.host.AppStart;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.HomeActivityLite;
import com.jalnolin.jkbmpay.LcWebView;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
    public void scanAndPayFromTheHomeOpensTheScanner() throws Exception {
        AppStart.start("7a3e90c14d2b6f58");
        AppState.loggedIn = true;
        try {
            assertEquals("UPI_SCANPAY", openService("ANITA01", "SCANPAY").getStringExtra("OPEN"));
        } finally {
            AppState.loggedIn = false;
            shown.forEach(ActivityController::destroy);
        }
    }

    @Test
    public void theScanStripOfACustomerOnUpiOpensTheScanner() throws Exception {
        AppStart.start("7a3e90c14d2b6f58");
        AppState.loggedIn = true;
        AppStart.bank().inBank(b -> b.vpas.put("anita@acme", "100100000001"));
        try {
            AppStart.bank().loginDevice(AppState.getImeiNumber(), "ANITA01");
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            shown.add(controller);
            HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            while (shadowOf(controller.get()).getNextStartedActivity() != null) {
                // screens the home screen opened by itself
            }
            AppStart.tap(home.getView(), R.id.scanLayout);
            Intent[] upi = new Intent[1];
            AppStart.waitFor(() -> (upi[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
            assertEquals("UPI_HOME", upi[0].getStringExtra("OPEN")); // her VPA: the UPI landing, which goes on to the scanner
            ActivityController<PostLanding> landing = Robolectric.buildActivity(PostLanding.class, upi[0]).setup();
            assertEquals("UPI_SCANPAY", shadowOf(landing.get()).getNextStartedActivity().getStringExtra("OPEN"));
            landing.pause().stop().destroy();
        } finally {
            AppStart.bank().inBank(b -> b.vpas.remove("anita@acme"));
            AppState.loggedIn = false;
            shown.forEach(ActivityController::destroy);
        }
    }

    /** LATA05's phone opens the lite home at login; taps its grid entry at the position and returns the screen it starts. */
    private static Intent tapLiteEntry(int position, int sheetEntry) throws Exception {
        Intent next = AppStart.login(AppStart.preLogin("2c6e8a0b4d1f3957", "LATA05"), "999999");
        assertEquals(HomeActivityLite.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeActivityLite> controller = Robolectric.buildActivity(HomeActivityLite.class, next).setup();
        HomeActivityLite activity = controller.get();
        try {
            HomeFragment2 home = (HomeFragment2) activity.getSupportFragmentManager().getFragments().get(0);
            AppStart.row(home.binding.menuGrid, position).performClick();
            ShadowLooper.idleMainLooper();
            if (sheetEntry > 0) {
                MenuBottomSheet sheet = (MenuBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("SHOW_BOTTOM_MENU");
                ((ViewGroup) sheet.getView()).getChildAt(sheetEntry).performClick();
                ShadowLooper.idleMainLooper();
            }
            return shadowOf(activity).getNextStartedActivity();
        } finally {
            controller.pause().stop().destroy();
            AppState.loggedIn = false;
        }
    }

    @Test
    public void theLiteHomesTransferSheetOpensTheTransferPicked() throws Exception {
        Intent open = tapLiteEntry(0, 2); // Transfer, then its second entry
        assertEquals("FUNDTRF_OWNACC", open.getStringExtra("OPEN"));
        assertEquals("Own Account Transfer", open.getStringExtra("TITLE"));
    }

    @Test
    public void theLiteHomesSettingsOpensTheAppModeChoice() throws Exception {
        assertEquals("CHANGE_MODE", tapLiteEntry(5, 0).getStringExtra("OPEN"));
    }

    @Test
    public void theLiteHomesSheetShownWhileTheHomeIsRecreatedCloses() throws Exception {
        Intent next = AppStart.login(AppStart.preLogin("2c6e8a0b4d1f3957", "LATA05"), "999999");
        ActivityController<HomeActivityLite> controller = Robolectric.buildActivity(HomeActivityLite.class, next).setup();
        try {
            HomeFragment2 home = (HomeFragment2) controller.get().getSupportFragmentManager().getFragments().get(0);
            AppStart.row(home.binding.menuGrid, 0).performClick(); // Transfer
            ShadowLooper.idleMainLooper();
            controller.recreate(); // as on a rotation: the system makes the home and its sheet anew
            ShadowLooper.idleMainLooper();
            assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SHOW_BOTTOM_MENU"));
        } finally {
            controller.pause().stop().destroy();
            AppState.loggedIn = false;
        }
    }

    @Test
    public void theInsuranceDialogShownWhileTheHomeIsRecreatedCloses() throws Exception {
        HomeActivity home = anitasHome("7a3e90c14d2b6f5e");
        try {
            AppStart.tap(home.getWindow().getDecorView(), R.id.moreRequest); // Cards and Cheques: More offers
            RecyclerView services = home.findViewById(R.id.menuRequest);
            for (int i = 0; ; i++) {
                View row = AppStart.row(services, i);
                if (String.valueOf(((TextView) row.findViewById(R.id.menuTitle)).getText()).equals("PMSBY")) {
                    row.performClick();
                    break;
                }
            }
            ShadowLooper.idleMainLooper();
            assertTrue(home.getSupportFragmentManager().findFragmentByTag("PDD") instanceof InsuranceSchemeDialog);
            shown.get(0).recreate(); // as on a rotation
            ShadowLooper.idleMainLooper();
            assertNull(shown.get(0).get().getSupportFragmentManager().findFragmentByTag("PDD"));
        } finally {
            AppState.loggedIn = false;
            shown.forEach(ActivityController::destroy);
        }
    }

    @Test
    public void anInternetBankingUserGeneratedShowsItsNameAndTheHomeOffersToManageIt() throws Exception {
        HomeActivity home = anitasHome("7a3e90c14d2b6f59");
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

    @Test
    public void aRecentTransferOnTheHomeIsRepeatedWithItsAmount() throws Exception {
        String ref = AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account("100100000001"), "100100000002", new java.math.BigDecimal("654"), "Repeat me", "TPACTRF").refNo;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Intent loggedIn = AppStart.login(AppStart.preLogin("7a3e90c14d2b6f5a", "ANITA01"), "111111");
        AppState.sessionDataStale = AppState.homeDataStale = false; // as a fresh start leaves them: the home's first resume asks for the repeat list
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, loggedIn).setup();
        shown.add(controller);
        HomeActivity home = controller.get();
        List<ActivityController<PostLanding>> screens = new ArrayList<>();
        try {
            ArrayList<RecentItem> recents = ((HomeFragment) home.getSupportFragmentManager().getFragments().get(0)).recentItems;
            AppStart.waitFor(() -> recents.stream().anyMatch(r -> "100100000002".equals(r.getBenAccount()))); // the home's own request
            int ravi = 0;
            while (!"100100000002".equals(recents.get(ravi).getBenAccount())) {
                ravi++; // the payees paid lately, Ravi among them
            }
            View recent = AppStart.row(home.findViewById(R.id.repeatTran), ravi);
            assertEquals("100100000002", String.valueOf(((TextView) recent.findViewById(R.id.recentAccount)).getText()));
            AppStart.touchText(recent, recent.findViewById(R.id.recentName));
            AppStart.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            screens.add(Robolectric.buildActivity(PostLanding.class, shadowOf(home).getNextStartedActivity()).setup());
            PostLanding repeat = screens.get(0).get();
            int at = 0;
            while (!ref.equals(AppState.pendingNotices.get(at).getAddress())) {
                at++; // the transfers to this payee, the one made above among them
            }
            View payment = AppStart.row(((MirrorRepeatFragment) repeat.getSupportFragmentManager().getFragments().get(0)).recyclerView, at);
            AppStart.tap(payment, R.id.btn_pay);
            screens.add(Robolectric.buildActivity(PostLanding.class, shadowOf(repeat).getNextStartedActivityForResult().intent).setup());
            View form = screens.get(1).get().getSupportFragmentManager().getFragments().get(0).getView();
            AppStart.waitFor(() -> ((TextView) form.findViewById(R.id.edt_amount)).length() > 0);
            assertTrue(String.valueOf(((TextView) form.findViewById(R.id.edt_amount)).getText()).startsWith("654"));
        } finally {
            AppState.loggedIn = false;
            screens.forEach(screen -> screen.pause().stop().destroy()); // a started screen leaves the event bus when it stops
            shown.forEach(ActivityController::destroy);
        }
    }

    /** ANITA01 logged in on a phone with this device id: her home screen. */
    private HomeActivity anitasHome(String deviceId) throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                AppStart.login(AppStart.preLogin(deviceId, "ANITA01"), "111111")).setup();
        shown.add(controller);
        return controller.get();
    }

    @Test
    public void theHomesTravelSectionOpensTheHotelsPinAndItsPage() throws Exception {
        HomeActivity home = anitasHome("7a3e90c14d2b6f5b");
        try {
            View hotel = AppStart.row(home.findViewById(R.id.menuticketing), 0);
            assertEquals("Hotel", String.valueOf(((TextView) hotel.findViewById(R.id.menuTitle)).getText()));
            assertTrue(hotel.isShown()); // the Travel section is on the home
            while (shadowOf(home).getNextStartedActivity() != null) {
                // screens the home screen opened by itself
            }
            hotel.performClick();
            ShadowLooper.idleMainLooper();
            View keypad = home.getSupportFragmentManager().findFragmentByTag("PIN_DIALOG").getView();
            AppStart.typeOnKeypad(keypad, "111111");
            AppStart.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null); // getToken's reply
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(LcWebView.class.getName(), page.getComponent().getClassName());
            assertEquals("HOTEL", page.getStringExtra("SERVICE_CODE"));
            assertTrue(page.getStringExtra("URL").contains("travel/hotel?token="));
        } finally {
            AppState.loggedIn = false;
            shown.forEach(ActivityController::destroy);
        }
    }

    @Test
    public void aPayeeAddedFromThePayeeListIsOnTheFundTransferTabWhenTheListIsLeft() throws Exception {
        HomeActivity home = anitasHome("7a3e90c14d2b6f5c");
        List<ActivityController<PostLanding>> screens = new ArrayList<>();
        try {
            HomeFundTransferFragment tab = (HomeFundTransferFragment) home.getSupportFragmentManager().getFragments().get(1);
            AppStart.waitFor(() -> !tab.payeeList.isEmpty()); // the tab's own request
            AppState.transactionListsStale = false; // as the home's first resume leaves it
            AppStart.tap(tab.getView(), R.id.payeeList);
            ShadowActivity.IntentForResult listed = shadowOf(home).getNextStartedActivityForResult();
            screens.add(Robolectric.buildActivity(PostLanding.class, listed.intent).setup());
            PostLanding list = screens.get(0).get();
            AppStart.waitFor(() -> list.findViewById(R.id.lbladdPayee) != null && list.findViewById(R.id.lbladdPayee).getHeight() > 0);
            AppStart.touchText(list.getWindow().getDecorView(), list.findViewById(R.id.lbladdPayee)); // Add Payee
            screens.get(0).pause().stop();
            screens.add(Robolectric.buildActivity(PostLanding.class, shadowOf(list).getNextStartedActivity()).setup());
            PostLanding add = screens.get(1).get();
            View form = add.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof IntraBankPayeeFragment).findFirst().get().getView();
            ((com.google.android.material.tabs.TabLayout) form.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick(); // Contact Number
            ((TextView) form.findViewById(R.id.edt_creditMobContact)).setText("9800000005");
            AppStart.waitFor(() -> "Lata Menon".equals(String.valueOf(((TextView) form.findViewById(R.id.edt_benf_name)).getText())));
            ((TextView) form.findViewById(R.id.edt_benf_nick)).setText("Lata");
            AppStart.tap(add.getWindow().getDecorView(), R.id.btn_submit);
            AppStart.waitFor(() -> add.getSupportFragmentManager().findFragmentByTag("CONFIRM") != null);
            View sheet = add.getSupportFragmentManager().findFragmentByTag("CONFIRM").getView();
            AppStart.tap(sheet, R.id.btn_submit);
            AppStart.waitFor(() -> sheet.findViewById(R.id.pinLayout).getVisibility() == View.VISIBLE);
            ((TextView) sheet.findViewById(R.id.mpinView)).setText("111111");
            ((TextView) sheet.findViewById(R.id.otpView)).setText(AppStart.bank().lastOtp("9800000001"));
            AppStart.tap(sheet, R.id.btn_submit);
            AppStart.waitFor(() -> add.findViewById(R.id.btn_homenew) != null);
            AppStart.tap(add.getWindow().getDecorView(), R.id.btn_homenew); // Home: back to the payee list
            assertTrue(add.isFinishing());
            screens.get(1).pause().stop();
            screens.get(0).restart().resume();
            AppStart.tap(list.getWindow().getDecorView(), R.id.back); // the list's back: to the Fund Transfer tab
            // the list's result reaches the tab by the code it asked with (the add screen, also PostLanding, was started since)
            shadowOf(home).callOnActivityResult(listed.requestCode, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            AppStart.waitFor(() -> tab.payeeList.stream().anyMatch(p -> p.getCode().startsWith("Lata@@@")));
            assertTrue(tab.payeeList.stream().anyMatch(p -> p.getCode().startsWith("Lata@@@")));
        } finally {
            AppStart.bank().inBank(b -> b.payees.removeIf(p -> p.nickName.equals("Lata")));
            AppState.loggedIn = false;
            screens.forEach(screen -> screen.pause().stop().destroy());
            shown.forEach(ActivityController::destroy);
        }
    }

    @Test
    public void aRecentImpsOnTheFundTransferTabIsRepeatedWithItsPayeesIfsc() throws Exception {
        AppStart.bank().inBank(b -> {
            try {
                return b.transfer(b.account("100100000001"), "50100012345678", new java.math.BigDecimal("800"), "Deposit", "IMPSP2AQTRF").refNo;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }); // an instant transfer to the landlord's account at another bank
        HomeActivity home = anitasHome("7a3e90c14d2b6f5d");
        try {
            HomeFundTransferFragment tab = (HomeFundTransferFragment) home.getSupportFragmentManager().getFragments().get(1);
            AppStart.waitFor(() -> tab.repeatTxns.stream().anyMatch(r -> "50100012345678".equals(r.getBeneficiaryAccount()))); // the tab's own request
            int landlord = 0;
            while (!"50100012345678".equals(tab.repeatTxns.get(landlord).getBeneficiaryAccount())) {
                landlord++; // the accounts paid lately, the landlord's among them
            }
            androidx.recyclerview.widget.RecyclerView recents = AppStart.row(tab.recyclerView, 0).findViewById(R.id.repeatTran); // the shortcuts row's recent transfers
            View recent = AppStart.row(recents, landlord);
            while (shadowOf(home).getNextStartedActivity() != null) {
                // screens the home screen opened by itself
            }
            AppStart.tap(recent, R.id.payeeLayout);
            AppStart.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null); // getRepeatTxnDtl's reply
            Intent repeat = shadowOf(home).getNextStartedActivity();
            assertEquals("MIRROR_REPEAT", repeat.getStringExtra("OPEN"));
            assertEquals("50100012345678", repeat.getStringExtra("AC_NUMBER"));
            assertEquals("OTHR0001234", repeat.getStringExtra("IFSC_CODE"));
        } finally {
            AppState.loggedIn = false;
            shown.forEach(ActivityController::destroy);
        }
    }
}
