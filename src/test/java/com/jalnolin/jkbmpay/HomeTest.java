package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalnolin.AppState;
import com.jalnolin.HomeFragment;
import com.jalnolin.host.AppStart;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** After a real login the home screen shows the customer, its start-up requests are answered, and a tile opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theHomeScreenShowsTheCustomerAndATileOpensItsScreenThroughPostLanding() throws Exception {
        AppStart.bank().inBank(bank -> {
            try {
                return bank.transfer(bank.account("100100000002"), "100100000001", new BigDecimal("100"), "Rent", "TPFT");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        AppState.flagC = false; // an earlier test's transaction leaves the home refresh due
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

        View tile = AppStart.row(fragment.bankingMenu, 0); // the Accounts tile
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        tile.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostLanding.class.getName(), open.getComponent().getClassName());
        assertEquals("ACC_LAND", open.getStringExtra("OPEN"));
    }
}
