package com.jalnolin.jkbmpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnolin.AppState;
import com.jalnolin.BankingBaseFragment;
import com.jalnolin.CardVerificationFragment;
import com.jalnolin.CommonActivity;
import com.jalnolin.OtpFragment;
import com.jalnolin.PreLoginFragment;
import com.jalnolin.SetPinFragment;
import com.jalnolin.host.AppStart;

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
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import stub.bank.Bank;

/** A new phone registers (SIM's SMS, debit card, OTP, new MPIN and TPIN) and then logs in with the new MPIN. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String ANDROID_ID = "7e2d9c41b05a3f68";
    private static final String MOBILE = "9800000002";

    /** The event bus is one for the test JVM: screens of earlier tests, never stopped, would take the steps' events. */
    @Before
    public void freshEventBus() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void restore() throws Exception {
        AppStart.bank().inBank(bank -> {
            Bank.Customer c = bank.customer("RAVI02");
            c.mpin = "333333";
            c.tpin = "444444";
            bank.customer("MEERA03").mpin = "555555";
            bank.customer("MEERA03").tpin = "666666";
            bank.devices.keySet().removeIf(id -> id.startsWith(ANDROID_ID));
            return null;
        });
        AppState.loggedIn = false;
    }

    /** Runs the main looper while real time passes until the value is there (ten seconds at most). */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return value.get();
    }

    static Fragment step(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static void tap(android.view.View root, int id) {
        BankingBaseFragment.lastClickTime = 0;
        CommonActivity.lastClickTime = 0;
        AppStart.tap(root, id);
    }

    static void okDialog(String message) throws InterruptedException {
        AlertDialog dialog = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(android.R.id.message);
            return d instanceof AlertDialog && d.isShowing() && text != null && String.valueOf(text.getText()).contains(message)
                    ? (AlertDialog) d : null;
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ActivityController<?> shown;

    /** Opens the started activity; the one it covers stops, as on a phone. */
    <A extends Activity> A open(Class<A> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        if (shown != null) {
            shown.pause().stop();
        }
        ActivityController<A> next = Robolectric.buildActivity(cls, intent).setup();
        shown = next;
        return next.get();
    }

    /** A new phone with a SIM of mobile: its SMS to the bank, the terms, up to the card (or branch token) step. */
    private RegisterActivity registerUpToTheCardStep(String mobile) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("Acme Tel").setNumber(mobile).buildSubscriptionInfo());
        PreLogin pre = open(PreLogin.class, AppStart.start(ANDROID_ID));
        ((PreLoginFragment) pre.getSupportFragmentManager().findFragmentById(R.id.container)).binding.bannerLayout.performClick(); // register this device

        // The phone's SIM sends the bank's text to the bank's number (the SMS app the app opens).
        SilentSMSActivity sms = open(SilentSMSActivity.class, shadowOf(pre).getNextStartedActivity());
        tap(sms.getWindow().getDecorView(), R.id.btn_sms);
        okDialog("redirected to Message inbox");
        Intent composer = await(() -> shadowOf(sms).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        AppStart.bank().receiveSms(mobile, composer.getStringExtra("sms_body"));

        RegisterActivity register = open(RegisterActivity.class, await(() -> shadowOf(sms).getNextStartedActivity()));
        ((android.widget.CheckBox) register.findViewById(R.id.termCheck)).setChecked(true);
        tap(step(register).getView(), R.id.btn_submit);
        await(() -> step(register) instanceof CardVerificationFragment);
        return register;
    }

    /** The OTP sent to mobile, then the new MPIN 135790 and TPIN: the registration completes. */
    private void otpAndPins(RegisterActivity register, String mobile) throws Exception {
        Fragment otp = await(() -> step(register) instanceof OtpFragment ? step(register) : null);
        ((TextView) otp.getView().findViewById(R.id.otpView)).setText(AppStart.bank().lastOtp(mobile));
        tap(otp.getView(), R.id.btn_submit);
        Fragment pins = await(() -> step(register) instanceof SetPinFragment ? step(register) : null);
        for (int id : new int[]{R.id.loginpinView, R.id.confirmloginpinView}) {
            ((TextView) pins.getView().findViewById(id)).setText("135790");
        }
        for (int id : new int[]{R.id.tpinView, R.id.confirmtpinView}) {
            ((TextView) pins.getView().findViewById(id)).setText("246801");
        }
        tap(pins.getView(), R.id.btn_submit);
        okDialog("Registration Completed Successfully!");
    }

    @Test
    public void aNewPhoneRegistersBySmsCardAndOtpThenLogsInWithItsNewMpin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RegisterActivity register = registerUpToTheCardStep(MOBILE);
        Fragment card = step(register);
        ((TextView) card.getView().findViewById(R.id.edt_debitCard)).setText("6521000000005678");
        java.time.YearMonth expiry = AppStart.bank().inBank(b -> b.cards.stream().filter(c -> c.number.equals("6521000000005678")).findFirst().get().expiry);
        ((TextView) card.getView().findViewById(R.id.edt_month)).setText(String.format("%02d", expiry.getMonthValue()));
        ((TextView) card.getView().findViewById(R.id.edt_year)).setText(String.format("%02d", expiry.getYear() % 100));
        ((TextView) card.getView().findViewById(R.id.pinView)).setText("1234");
        tap(card.getView(), R.id.btn_submit);
        otpAndPins(register, MOBILE);
        OnBoarding boot = open(OnBoarding.class, shadowOf(register).getNextStartedActivity());

        String deviceId = CommonActivity.loadEncDin(app);
        assertTrue(deviceId.startsWith(ANDROID_ID));
        assertEquals("RAVI02", AppStart.bank().inBank(b -> b.deviceOwner(deviceId).userId));
        boot.onSecureProceed(); // behind the gate, as the shield does
        PreLogin again = open(PreLogin.class, await(() -> {
            Intent next = shadowOf(boot).getNextStartedActivity();
            return next != null && next.getComponent() != null ? next : null;
        }));
        assertEquals(HomeActivity.class.getName(), AppStart.login(again, "135790").getComponent().getClassName());
    }

    @Test
    public void aCustomerWithoutACardRegistersWithTheBranchTokenTheBankSentHer() throws Exception {
        RegisterActivity register = registerUpToTheCardStep("9800000003");
        Fragment token = step(register);
        ((TextView) token.getView().findViewById(R.id.branchTokenView)).setText(AppStart.bank().inBank(b -> b.customer("MEERA03").branchToken));
        tap(token.getView(), R.id.btn_submit);
        otpAndPins(register, "9800000003");
        assertEquals("MEERA03", AppStart.bank().inBank(b -> b.deviceOwner(CommonActivity.loadEncDin(RuntimeEnvironment.getApplication())).userId));
    }
}
