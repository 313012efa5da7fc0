package com.jalnolin.jkbmpay.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.android.internal.telephony.GsmAlphabet;
import com.jalnolin.AppState;
import com.jalnolin.RegistrationEvent;
import com.jalnolin.jkbmpay.PreLogin;
import com.jalnolin.jkbmpay.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    /** The SMS retriever's broadcast to the app, as Play services sends it when the bank's SMS arrives. */
    private static void smsRetrieved(String message) {
        Context app = ApplicationProvider.getApplicationContext();
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.getPackageName()).putExtras(extras));
        ShadowLooper.idleMainLooper();
    }

    /** A delivered SMS (3GPP TS 23.040 SMS-DELIVER PDU) from an alphanumeric sender, as the phone broadcasts it. */
    private static void smsReceived(String sender, String body) throws Exception {
        byte[] from = GsmAlphabet.stringToGsm7BitPacked(sender);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric
        pdu.write(from, 1, from.length - 1);
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit
        pdu.write(new byte[]{0x52, 0x20, 0x11, 0x21, 0x30, 0x00, 0x00}, 0, 7); // time stamp
        pdu.write(text, 0, text.length); // length in septets, then the text
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", new Object[]{pdu.toByteArray()});
        extras.putString("format", "3gpp");
        Context app = ApplicationProvider.getApplicationContext();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").setPackage(app.getPackageName()).putExtras(extras));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void retrievedOtpFillsTheOtpScreenOnShow() {
        ActivityController<PreLogin> controller = Robolectric.buildActivity(PreLogin.class).setup();
        PreLogin activity = controller.get();
        EventBus.getDefault().postSticky(new RegistrationEvent("OTP", ""));
        ShadowLooper.idleMainLooper();
        PinView otp = activity.findViewById(R.id.otpView);

        smsRetrieved("<#> 482913 is the OTP for your FORGOT_PASS request. Do not share it with anyone. FA+9qCX9VSu");
        assertEquals("482913", String.valueOf(otp.getText()));

        controller.pause();
        smsRetrieved("<#> 777111 is the OTP for your FORGOT_PASS request.");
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

            smsReceived("VM-FRAUDS", "Your OTP is 555000");
            assertEquals("", String.valueOf(otp.getText()));
            smsReceived("AX-JKBANK", "305718 is the OTP for your FORGOT_PASS request.");
            assertEquals("305718", String.valueOf(otp.getText()));
            controller.pause().stop().destroy();
        } finally {
            AppState.networkOk = networkOk;
        }
    }
}
