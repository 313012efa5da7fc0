package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.NetworkCapabilities;

import com.jalnolin.AppState;
import com.jalnolin.host.AppStart;
import com.jalnolin.host.Wifi;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** The bill service polls the bank for the logged-in customer's due bills and hands them to AppState. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static final String DEVICE = "5e7c1a2b3d4f6071";
    private Service service;

    @After
    public void putBack() {
        if (service != null) {
            service.timer.cancel();
        }
        AppState.dueBillsRequestPending = false;
        AppState.dueList = null;
    }

    private static JSONArray awaitDueList() throws InterruptedException {
        for (int i = 0; i < 200 && AppState.getBillDueList() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        return AppState.getBillDueList();
    }

    @Test
    public void whileItsFlagIsSetThePollFillsTheDueListOnce() throws Exception {
        AppStart.start(DEVICE);
        assertTrue(AppStart.bank().loginDevice(AppState.getImeiNumber(), "ANITA01")); // the session the start opened
        Wifi.online(NetworkCapabilities.TRANSPORT_WIFI);
        AppState.dueList = null;

        AppState.dueBillsRequestPending = true;
        service = Robolectric.buildService(Service.class).create().startCommand(0, 1).get();
        JSONArray due = awaitDueList();

        assertFalse("one request per flag", AppState.dueBillsRequestPending);
        assertNotNull("the due list arrived", due);
        assertEquals(2, due.size());
        assertEquals("Airtel Postpaid", ((JSONObject) due.get(0)).get("BILLER_SHORT_NAME"));
        assertEquals("599.00", ((JSONObject) due.get(0)).get("NET_BILL_AMOUNT"));
        assertEquals("BESCOM", ((JSONObject) due.get(1)).get("BILLER_SHORT_NAME"));
    }
}
