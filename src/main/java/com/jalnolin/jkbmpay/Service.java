/*
 * Background service that schedules a Timer to tick every two minutes from the moment it is
 * created, unless airplane mode is on at that point. Each tick runs on the Timer thread and posts
 * refreshBills to the handler. refreshBills sends at most one "billdeskViewSpfBills" request each
 * time AppState.dueBillsRequestPending is set and the device is online, clearing the flag before
 * it sends. The server reply comes back through onResult, which may decrypt it and stores a
 * successful DUELIST in AppState.
 */
package com.jalnolin.jkbmpay;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.jalnolin.AppConstants;
import com.jalnolin.AppState;
import com.jalnolin.CryptoUtils;
import com.jalnolin.ResponseCallback;
import com.jalnolin.ServerRequestHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Background poller that asks for bills every two minutes while AppState.dueBillsRequestPending is set. It parses
 * the reply and hands a DUELIST to AppState.
 */
public class Service extends android.app.Service implements ResponseCallback {
    public Handler handler = new Handler();
    public Timer timer = null;

    @Override
    public void onError(String transactionResponse, int errorCode) {

    }

    /**
     * Accepts three reply shapes. A non-blank KEY_DATARESP counts as success straight away and
     * DUELIST is read from the outer object. A non-blank KEY_DATA is AES-decrypted with the device
     * token and parsed again. Otherwise responseCode is read from the plain object. The status
     * starts as "F", and only "S" (in any case) stores the list. An empty reply is ignored, and
     * parse, decrypt or cast errors are discarded.
     */
    @Override
    public void onResult(String transactionResponse, String response) {
        try {
            if (!response.equalsIgnoreCase("")) {

                JSONObject jsonObject = (JSONObject) new JSONParser().parse(response);
                String STATUS = "F";
                if (jsonObject.containsKey(AppConstants.KEY_DATARESP) && !String.valueOf(jsonObject.get(AppConstants.KEY_DATARESP)).trim().equalsIgnoreCase("")) {
                    STATUS = "S";

                } else if (jsonObject.containsKey(AppConstants.KEY_DATA) && !String.valueOf(jsonObject.get(AppConstants.KEY_DATA)).trim().equalsIgnoreCase("")) {
                    CryptoUtils cryptoUtils = new CryptoUtils();
                    String decrypted = cryptoUtils.decryptAes(AppState.getDeviceToken(), String.valueOf(jsonObject.get(AppConstants.KEY_DATA)));
                    jsonObject = (JSONObject) new JSONParser().parse(decrypted);
                    if (jsonObject.containsKey("responseCode")) {
                        // A responseCode that is not a String throws ClassCastException, which the
                        // empty catch absorbs.
                        STATUS = (String) jsonObject.get("responseCode");
                    }

                } else {

                    if (jsonObject.containsKey("responseCode")) {
                        STATUS = (String) jsonObject.get("responseCode");
                    }
                }
                if (STATUS.equalsIgnoreCase("S")) {
                    if(jsonObject.containsKey("DUELIST"))
                    {
                        AppState.setBillDueList((JSONArray) jsonObject.get("DUELIST"));
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts the device as online only when there is an active network whose capabilities include
     * Wi-Fi, cellular, Ethernet or Bluetooth transport; a network with only another transport
     * counts as offline.
     */
    public final Boolean isOnline(Context context) {
        boolean isOnline = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connMgr.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities nwc = connMgr.getNetworkCapabilities(network);
            isOnline = nwc != null && (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || nwc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || nwc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            );
        }
        return isOnline;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context) {
        // Reads the global setting and treats a missing value as 0, meaning off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {

        // When airplane mode is on at creation, no timer is scheduled for this service instance.
        if (isAirplaneModeOn(this) == false) {
            if (timer != null) {
                timer.cancel();
            } else {
                timer = new Timer();
            }
            TimerTask task = new PollTask();

            // poll every two minutes
            timer.scheduleAtFixedRate(task, 0L, 1000L * 60 * 2);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further ticks after the service is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // instance's onCreate schedules the timer again.
        return START_STICKY;
    }

    public class PollTask extends TimerTask {


        private void refreshBills() {

            // The flag is cleared before sending so later ticks do not send a second request, and
            // it is set again if building or sending throws so the next tick retries. When the
            // device is offline the flag stays cleared.
            if (AppState.dueBillsRequestPending) {
                AppState.dueBillsRequestPending = false;

                if (isOnline(Service.this.getApplicationContext())) {
                    JSONObject messageDetails = new JSONObject();
                    try {


                        messageDetails.put("REG_REQD", "0");
                        messageDetails.put("TOKEN", "");

                        // Passing this service as the callback routes the reply to onResult or
                        // onError.
                        ServerRequestHandler requestHandler = new ServerRequestHandler(Service.this);
                        requestHandler.sendRequest("billdeskViewSpfBills", messageDetails);

                    } catch (Exception e) {
                        AppState.dueBillsRequestPending = true;
                    }
                }
            }
        }

        @Override
        public void run() {
            // run() is called on the Timer thread. Posting to the handler, which is created with
            // the service on the main thread, moves refreshBills and its dueBillsRequestPending access onto the
            // main thread.
            getHandler(Service.this).post(this::refreshBills);
        }
    }

    /**
     * Static accessors; PollTask uses getHandler to post back to the main thread.
     */
    public static Handler getHandler(Service service) {
        return service.handler;
    }

    public static Boolean isOnline(Service service, Context context) {
        return service.isOnline(context);
    }
}
