package com.jalnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.host.AppStart;
import com.jalnolin.host.Places;
import com.jalnolin.jkbmpay.HomeActivity;
import com.jalnolin.jkbmpay.PostLanding;
import com.jalnolin.jkbmpay.location.LocatorService;
import com.jalnolin.jkbmpay.PreServiceLanding;
import com.jalnolin.jkbmpay.ServiceLanding;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The information screens: feedback, the nearest branches and ATMs, contact us, forex rates, bank holidays. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private static final String DEVICE = "1f0c4b7a9e2d6003";
    private final List<FragmentActivity> opened = new ArrayList<>();
    private final String latitude = AppState.latitude, longitude = AppState.longitude;

    @After
    public void putBack() {
        for (FragmentActivity a : opened) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        AppState.loggedIn = false;
        AppState.latitude = latitude;
        AppState.longitude = longitude;
    }

    private <T extends FragmentActivity> T open(Class<T> type, String code) {
        T activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("OPEN", code).putExtra("TITLE", code)).setup().get();
        opened.add(activity);
        return activity;
    }

    private static <T> T screen(FragmentActivity host, Class<T> type) {
        return type.cast(host.getSupportFragmentManager().findFragmentById(R.id.main_container));
    }

    @Test
    public void feedbackIsKeptByTheBank() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "MEERA03"), "555555"));
        BankingBaseFragment.lastClickTime = 0;
        FeedbackFragment feedback = screen(open(PostLanding.class, "FEEDBACK"), FeedbackFragment.class);
        ((RadioButton) feedback.getView().findViewById(R.id.option1)).setChecked(true);
        feedback.descriptionInput.setText("The statement screen is easy to use");
        Dialog before = ShadowDialog.getLatestDialog();
        AppStart.tap(feedback.getView(), R.id.btn_submit);

        assertTrue(GrievanceTest.messageAfter(before).startsWith("Thank you for your feedback"));
        JSONObject kept = AppStart.bank().inBank(b -> b.feedback.get(b.feedback.size() - 1));
        assertEquals("MEERA03", kept.get("USER_ID"));
        assertEquals("FEEDBACK", kept.get("FB_TYPE"));
        assertEquals("The statement screen is easy to use", kept.get("FB_MSG"));
    }

    @Test
    public void theRatingAtLogoutIsSentWithTheChoicesOfTheBanksSurvey() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111")).setup().get();
        opened.add(home);
        AppStart.tap(home.getWindow().getDecorView(), R.id.logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Do you want to LOGOUT"
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog(); // "Hi Anita Rao!": the survey's message and choices
        assertEquals("How likely are you to recommend mPay to your friends?", ((TextView) sheet.findViewById(R.id.txt1)).getText().toString());
        ((android.view.ViewGroup) sheet.findViewById(R.id.chipGrouplikes)).getChildAt(0).performClick();
        ((android.view.ViewGroup) sheet.findViewById(R.id.chipGroupunlikes)).getChildAt(0).performClick();
        sheet.findViewById(R.id.btnSubmit).performClick();

        JSONObject[] rating = new JSONObject[1];
        AccountsTest.waitFor(() -> (rating[0] = latestRating()) != null);
        assertEquals("Quick transfers", rating[0].get("LIKE_SUGGESTION"));
        assertEquals("Faster login", rating[0].get("BETTER_SUGGESTION"));
    }

    /** The bank's latest rating (not a skip) of ANITA01 at a logout, or null. */
    private static JSONObject latestRating() {
        try {
            return AppStart.bank().inBank(b -> b.feedback.stream().filter(f -> "ANITA01".equals(f.get("USER_ID"))
                    && "LOGOUT".equals(f.get("SERVICE_CODE")) && "0".equals(f.get("RATING_SKIP")))
                    .reduce((first, last) -> last).orElse(null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theLocatorListsTheBranchesAndAtmsNearestFirst() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333"));
        AppState.latitude = "9.97"; // as the locator service leaves it, in Kochi
        AppState.longitude = "76.28";
        NearbyLocatorFragment.atmLocations.clear();
        NearbyLocatorFragment.branchLocations.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        PostLanding host = open(PostLanding.class, "NEAR_BY");
        NearbyLocatorFragment locator = screen(host, NearbyLocatorFragment.class);
        AccountsTest.waitFor(() -> locator.viewPager.getAdapter() != null);

        assertEquals(LocatorService.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName()); // a fresh fix
        assertEquals(2, locator.viewPager.getAdapter().getCount());
        assertEquals("Acme Savings, Marine Drive", NearbyLocatorFragment.branchLocations.get(0).getAddress1());
        assertEquals("ATM, Ernakulam South", NearbyLocatorFragment.atmLocations.get(0).getAddress1());
        assertEquals(3, NearbyLocatorFragment.branchLocations.size());
    }

    @Test
    @Config(shadows = Places.class)
    public void theNearbyBranchesAreMeasuredFromWhereThePhoneIs() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "RAVI02"), "333333"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        Places.at(12.9760, 77.6040, "Brigade Road, Bengaluru 560001");
        PostLanding first = open(PostLanding.class, "NEAR_BY");
        // the locator service the screen starts, as the phone starts it; the providers report their fix to it
        ServiceController<LocatorService> locator = Robolectric.buildService(LocatorService.class, shadowOf(first).getNextStartedService()).create();
        Places.report();
        AccountsTest.waitFor(() -> AppState.latitude.equals("12.976"));
        assertEquals("77.604", AppState.longitude);

        NearbyLocatorFragment.atmLocations.clear();
        NearbyLocatorFragment.branchLocations.clear();
        NearbyLocatorFragment nearby = screen(open(PostLanding.class, "NEAR_BY"), NearbyLocatorFragment.class);
        AccountsTest.waitFor(() -> nearby.viewPager.getAdapter() != null);
        locator.destroy();
        assertEquals("Acme Savings, MG Road", NearbyLocatorFragment.branchLocations.get(0).getAddress1());
        assertTrue(Double.parseDouble(NearbyLocatorFragment.branchLocations.get(0).getDistance()) < 1);
    }

    @Test
    public void contactUsBeforeLoginShowsTheBanksContacts() throws Exception {
        assertNotNull(AppStart.start(DEVICE));
        ContactUsFragment contact = screen(open(PreServiceLanding.class, "CONTACT_US"), ContactUsFragment.class);
        AccountsTest.waitFor(() -> contact.contactGroups != null);

        assertEquals(1, contact.contactGroups.size());
        assertEquals("Customer Care", contact.contactGroups.get(0).getTitle());
        assertEquals("P", contact.contactGroups.get(0).getItems().get(0).getSecond());
        assertEquals("1800 425 0001", contact.contactGroups.get(0).getItems().get(0).getThird());
    }

    @Test
    public void theForexScreenShowsTheCardRatesOfTheChosenCurrency() throws Exception {
        assertNotNull(AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111"));
        NamedValue usd = new NamedValue(); // as the service search passes getLeadSubType's FOREX entries
        usd.setLabel("USD");
        usd.setSortKey("US Dollar");
        ArrayList<NamedValue> currencies = new ArrayList<>(java.util.Collections.singletonList(usd));
        ServiceLanding host = Robolectric.buildActivity(ServiceLanding.class, new Intent(RuntimeEnvironment.getApplication(), ServiceLanding.class)
                .putExtra("OPEN", "FOREX").putExtra("TITLE", "Forex").putExtra("OBJ", currencies)).setup().get();
        opened.add(host);
        ForexRateFragment forex = screen(host, ForexRateFragment.class);
        AccountsTest.waitFor(() -> forex.rateRows.size() > 1);

        assertEquals("US Dollar", String.valueOf(forex.currencyInput.getText()));
        assertEquals("TT", forex.rateRows.get(0).get("TYPE"));
        assertTrue(new BigDecimal(forex.rateRows.get(0).get("BUY")).compareTo(new BigDecimal(forex.rateRows.get(0).get("SELL"))) < 0);
        assertEquals("CASH", forex.rateRows.get(2).get("TYPE"));
        assertTrue(forex.rateRows.get(3).get("DATE").startsWith("With effect from : "));
    }
    @Test
    public void theHolidaysOfTheChosenStateAreListedInTheirMonth() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppStart.login(AppStart.preLogin(DEVICE, "ANITA01"), "111111")).setup().get();
        opened.add(home);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens the home screen opened by itself
        }
        RecyclerView tiles = home.findViewById(R.id.menuFinancial);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            View tile = AppStart.row(tiles, i);
            if (((TextView) tile.findViewById(R.id.menuTitle)).getText().toString().equals("Holiday")) {
                tile.performClick();
            }
        }
        Intent[] next = new Intent[1];
        AccountsTest.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        ServiceLanding host = Robolectric.buildActivity(ServiceLanding.class, next[0]).setup().get();
        opened.add(host);
        HolidayFragment holidays = screen(host, HolidayFragment.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the first state
        AccountsTest.waitFor(() -> holidays.stateInput.length() > 0);
        assertEquals("KARNATAKA", holidays.stateInput.getText().toString());

        holidays.calendarView.moveMonth(Calendar.NOVEMBER - Calendar.getInstance().get(Calendar.MONTH)); // as its arrows do
        View first = AppStart.row(holidays.recyclerView, 0);
        assertEquals("Kannada Rajyotsava", ((TextView) first.findViewById(R.id.holyDesc)).getText().toString());
        assertEquals("01-11-" + Calendar.getInstance().get(Calendar.YEAR), ((TextView) first.findViewById(R.id.holyDate)).getText().toString());

        // Another state picked: the shown month's list is that state's (KERALA keeps no holiday in November).
        BankingBaseFragment.lastClickTime = 0;
        long now = android.os.SystemClock.uptimeMillis();
        holidays.stateInput.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        holidays.stateInput.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        android.widget.ListView states = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
        assertEquals("KERALA", holidays.stateInput.getText().toString());
        assertEquals(0, holidays.holidays.size());
    }
}
