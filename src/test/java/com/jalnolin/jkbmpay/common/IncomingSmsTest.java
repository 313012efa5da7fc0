package com.jalnolin.jkbmpay.common;

import static org.junit.Assert.assertEquals;

import com.jalnolin.AppState;
import com.jalnolin.RegistrationEvent;
import com.jalnolin.host.Sms;
import com.jalnolin.jkbmpay.PreLogin;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    @Test
    public void retrievedOtpFillsTheOtpScreenOnShow() {
        ActivityController<PreLogin> controller = Robolectric.buildActivity(PreLogin.class).setup();
        PreLogin activity = controller.get();
        EventBus.getDefault().postSticky(new RegistrationEvent("OTP", ""));
        ShadowLooper.idleMainLooper();
        PinView otp = activity.findViewById(R.id.otpView);

        Sms.retrieved("<#> 482913 is the OTP for your FORGOT_PASS request. Do not share it with anyone. FA+9qCX9VSu");
        assertEquals("482913", String.valueOf(otp.getText()));

        controller.pause();
        Sms.retrieved("<#> 777111 is the OTP for your FORGOT_PASS request.");
        assertEquals("an OTP screen no longer shown is not filled", "482913", String.valueOf(otp.getText()));
        controller.stop().destroy();
    }

    @Test
    public void withSmsPermissionTheBanksSmsFillsTheOtpScreen() throws Exception {
        Boolean networkOk = AppState.networkOk;
        AppState.networkOk = true; // the screens then read SMS themselves (RECEIVE_SMS) instead of the retriever
        try {
            ActivityController<PreLogin> controller = Robolectric.buildActivity(PreLogin.class).setup();
            EventBus.getDefault().postSticky(new RegistrationEvent("OTP", ""));
            ShadowLooper.idleMainLooper();
            PinView otp = controller.get().findViewById(R.id.otpView);

            Sms.received("VM-FRAUDS", "Your OTP is 555000");
            assertEquals("", String.valueOf(otp.getText()));
            Sms.received("AX-JKBANK", "305718 is the OTP for your FORGOT_PASS request.");
            assertEquals("305718", String.valueOf(otp.getText()));
            controller.pause().stop().destroy();
        } finally {
            AppState.networkOk = networkOk;
        }
    }
}
