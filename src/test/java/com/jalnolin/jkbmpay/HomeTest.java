package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.AccountItemFragment;
import com.jalnolin.AppState;
import com.jalnolin.BankingBaseFragment;
import com.jalnolin.HomeFragment;
import com.jalnolin.HomeFundTransferFragment;
import com.jalnolin.host.AppStart;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * After a real login the home screen shows the customer, its start-up requests are answered, and on a phone-sized
 * screen a finger's tap on a tile, on a recent transfer, on a Fund Transfer shortcut, on a Pay Bills category and on a
 * search result opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a common phone's screen, as the start command's
public class HomeTest {

    /** Taps the view as a finger does: scrolled into view, a touch at its centre goes to the window. */
    private static void touch(View label) {
        label.requestRectangleOnScreen(new Rect(0, 0, label.getWidth(), label.getHeight()), true);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        BankingBaseFragment.lastClickTime = 0;
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float x = at[0] + label.getWidth() / 2f;
        float y = at[1] + label.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        label.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        label.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The laid-out view under root that shows the text. */
    private static View shown(View root, String text) {
        View found = find(root, text);
        if (found == null) throw new AssertionError(text + " is not shown");
        return found;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theHomeScreenShowsTheCustomerAndItsTilesShortcutsAndSearchResultsOpenTheirScreens() throws Exception {
        AppStart.bank().inBank(bank -> {
            try {
                return bank.transfer(bank.account("100100000002"), "100100000001", new BigDecimal("100"), "Rent", "TPFT");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        AppState.sessionDataStale = AppState.homeDataStale = false; // an earlier test's transaction leaves the home refresh due
        AppState.transactionListsStale = true; // and the transfer above the repeat list, as a transfer screen leaves it
        AppState.homeSettings.setRepeatTxns(null); // and an earlier test's home its customer's repeat list
        Intent home = LoginTest.login(LoginTest.preLogin(), "333333");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        HomeFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) fragment = (HomeFragment) f;
        }
        for (int i = 0; i < 100 && (AppState.homeSettings.getRepeatTxns() == null || AppState.homeSettings.getRepeatTxns().isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertEquals(Service.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName()); // the bill poll
        View root = fragment.getView();
        assertEquals("Ravi Kumar", String.valueOf(((TextView) root.findViewById(R.id.userName)).getText()));
        assertEquals("Customer ID : RAVI02", String.valueOf(((TextView) root.findViewById(R.id.userId)).getText()));
        assertEquals(1, ((ViewPager) root.findViewById(R.id.accountViewPager)).getAdapter().getCount()); // the loan is no page
        assertEquals("100100000001", ((JSONObject) AppState.homeSettings.getRepeatTxns().get(0)).get("BEN_AC"));

        touch(shown(fragment.bankingMenu, "Fixed Deposit")); // a tile of the menu's second row
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostLanding.class.getName(), open.getComponent().getClassName());
        assertEquals("FIXED_DEPOSIT", open.getStringExtra("OPEN"));
        Intent[] next = new Intent[1];
        touch(shown(root.findViewById(R.id.menuUpi), "BHIM UPI")); // the UPI section's first tile: UPI, or its registration
        AppStart.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(next[0].getStringExtra("OPEN").matches("UPI_HOME|UPI_REGISTRATION"));
        BankingBaseFragment.lastClickTime = 0;
        AppStart.row(root.findViewById(R.id.repeatTran), 0).performClick(); // a recent transfer repeats: its past transfers
        AppStart.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("MIRROR_REPEAT", next[0].getStringExtra("OPEN"));
        assertEquals("100100000001", next[0].getStringExtra("AC_NUMBER"));

        ViewPager tabs = activity.findViewById(R.id.viewPager);
        tabs.setCurrentItem(1, false); // the Fund Transfer tab (a tab's own scroll runs only on drawing)
        ShadowLooper.idleMainLooper();
        HomeFundTransferFragment transfers = (HomeFundTransferFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(transfers.getChildFragmentManager().getFragments().get(0) instanceof AccountItemFragment); // its own account cards
        touch(shown(transfers.getView(), "Instant Transfer"));
        assertEquals("FUNDTRF_INSTANT", shadowOf(activity).getNextStartedActivity().getStringExtra("OPEN"));
        tabs.setCurrentItem(2, false); // Pay Bills: a category tile, once the bank's categories arrive
        View bills = activity.getSupportFragmentManager().getFragments().get(2).getView();
        AppStart.waitFor(() -> find(bills, "Water") != null);
        touch(shown(bills, "Water"));
        assertEquals("Water", shadowOf(activity).getNextStartedActivity().getStringExtra("BILL_CATEGORY"));
        tabs.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();

        touch(fragment.getView().findViewById(R.id.search)); // the tab made its view anew
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("SEARCH", search.getStringExtra("OPEN"));
        ActivityController<PostLanding> searching = Robolectric.buildActivity(PostLanding.class, search).setup();
        PostLanding results = searching.get();
        touch(results.findViewById(R.id.edt_search)); // the field reads its voice-input icon on a touch
        ((TextView) results.findViewById(R.id.edt_search)).setText("cheque");
        ShadowLooper.idleMainLooper();
        touch(shown(results.findViewById(R.id.recycleView), "Cheque Status Enquiry"));
        assertEquals("CHEQUE_STATUS", shadowOf(results).getNextStartedActivity().getStringExtra("OPEN"));
        searching.pause().stop().destroy(); // off the event bus, which later tests post to
    }
}
