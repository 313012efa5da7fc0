package com.jalnolin.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnolin.BankingBaseFragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.ConfirmPinDialog;
import com.jalnolin.PinEntryDialog;
import com.jalnolin.PinEntryDialog2;
import com.jalnolin.PreLoginFragment;
import com.jalnolin.jkbmpay.DisclaimerDialog;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.PermissionDialog;
import com.jalnolin.jkbmpay.PreLogin;
import com.jalnolin.jkbmpay.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.bank.BankServer;

/**
 * Tests' helper: one bank stand-in for the whole test run (the app keeps the server's address for the life of the
 * process, as ApiServiceProvider does), and the program's start behind the gate up to the screen it opens.
 */
public final class AppStart {
    public static final String DEVICE_ID = "5f1c2a9be03d4e71";
    private static BankServer bank;

    private AppStart() {
    }

    /**
     * This sandbox's bank. A test class with shadows of its own runs in a sandbox of its own, with its own bank, and
     * the setting is one for the whole JVM: so each call points the app at the bank of the sandbox it runs in.
     */
    public static synchronized BankServer bank() throws IOException {
        if (bank == null) {
            bank = BankServer.start(0);
        }
        System.setProperty("jkbmpay.baseUrl", bank.baseUrl());
        System.setProperty("jkbmpay.publicKey", bank.publicKeyBase64());
        return bank;
    }

    /** The row at a position of a list, laid out as on a phone; laid out again while a late reply redraws the list. */
    public static View row(RecyclerView rows, int position) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
            rows.layout(0, 0, 1080, rows.getMeasuredHeight());
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                return holder.itemView;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + position + " in the list");
    }

    /** A finger's tap on the text a laid-out row shows: the touch goes to the row's view under the text that takes it. */
    public static void touchText(View row, View text) {
        BankingBaseFragment.lastClickTime = 0;
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        float x = text.getWidth() / 2f, y = text.getHeight() / 2f;
        for (View v = text; v != row; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Waits until done holds, ten seconds at most, letting the main looper run. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits a tap's debounce, then taps the view. The screens' and the confirm sheet's debounces are
     * static and keep a time of an earlier test's clock, so they start afresh.
     */
    public static void tap(View root, int id) {
        BankingBaseFragment.lastClickTime = 0;
        ConfirmPinDialog.lastClickTime = 0;
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a PIN on PinEntryDialog2's keypad, whose digits are shuffled, by the keys that show them. */
    public static void typeOnKeypad(View keypad, String pin) {
        PinEntryDialog2.lastClickTime = 0;
        for (char digit : pin.toCharArray()) {
            for (int key : new int[]{R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
                    R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9}) {
                if (String.valueOf(((TextView) keypad.findViewById(key)).getText()).equals(String.valueOf(digit))) {
                    keypad.findViewById(key).performClick();
                }
            }
        }
    }

    /**
     * Starts OnBoarding on a phone with the given Android id, goes behind the gate, accepts the disclaimer and the
     * permission prompts, and returns the Intent of the screen the start opens (null if none within ten seconds).
     */
    public static Intent start(String deviceId) throws Exception {
        bank();
        // The app's tap debounces are static, while each test's clock starts anew.
        CommonActivity.lastClickTime = 0;
        BankingBaseFragment.lastClickTime = 0;
        PermissionDialog.lastClickTime = 0;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        OnBoarding activity = Robolectric.buildActivity(OnBoarding.class).setup().get();
        activity.onSecureProceed();
        ShadowLooper.idleMainLooper();
        // The dynamic-link lookup before the disclaimer completes on another thread.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("DISCLAIMER") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        View disclaimer = ((DisclaimerDialog) activity.getSupportFragmentManager().findFragmentByTag("DISCLAIMER")).getView();
        tap(disclaimer, R.id.checkboxHide);
        tap(disclaimer, R.id.btnProceed);
        View permission = ((PermissionDialog) activity.getSupportFragmentManager().findFragmentByTag("LOCATION_PERMISSION")).getView();
        tap(permission, R.id.btn_allow);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 200; i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next; // an Intent without a component is the system's permission prompt, answered above
            }
        }
        return null;
    }

    /**
     * Starts the app on a device registered to userId and returns PreLogin, built from the Intent the start returns.
     * The phone keeps the device id it was registered with (as registration leaves it).
     */
    public static PreLogin preLogin(String deviceId, String userId) throws Exception {
        CommonActivity.saveEncDin(RuntimeEnvironment.getApplication(), deviceId);
        bank().registerDevice(deviceId, userId);
        Intent next = start(deviceId);
        assertEquals(PreLogin.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PreLogin.class, next).setup().get();
    }

    /**
     * Enters the MPIN (tapping login when no MPIN dialog is open) and waits for the reply (fails without one); returns
     * the started activity's Intent, or null when the reply is an error.
     */
    public static Intent login(PreLogin activity, String mpin) throws Exception {
        PinEntryDialog pin = (PinEntryDialog) activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
        if (pin == null) {
            PreLoginFragment start = (PreLoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            start.binding.actionButton.performClick(); // the layout's login button (binding_6) has no id
            ShadowLooper.idleMainLooper();
            pin = (PinEntryDialog) activity.getSupportFragmentManager().findFragmentByTag("LOGIN");
        }
        pin.mpinView.setText(mpin);
        Dialog before = ShadowDialog.getLatestDialog();
        PinEntryDialog.lastClickTime = 0; // the dialog's debounce keeps a time of an earlier test's clock
        tap(pin.getView(), R.id.btn_submit);
        // The reply either opens the home screen (the login screen finishes) or shows its error.
        BooleanSupplier replied = () -> activity.isFinishing() || ShadowDialog.getLatestDialog() != before;
        waitFor(replied);
        if (!replied.getAsBoolean()) {
            throw new AssertionError("no reply to the login");
        }
        return shadowOf(activity).getNextStartedActivity();
    }
}
