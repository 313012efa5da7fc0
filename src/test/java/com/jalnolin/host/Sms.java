package com.jalnolin.host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.android.internal.telephony.GsmAlphabet;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

/** Tests' and the host's helper: an SMS reaches the phone, as its system and Play services broadcast it. */
public final class Sms {
    private Sms() {
    }

    /** The SMS retriever's broadcast to the app, as Play services sends it when the bank's SMS arrives. */
    public static void retrieved(String message) {
        Context app = ApplicationProvider.getApplicationContext();
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.getPackageName()).putExtras(extras));
        ShadowLooper.idleMainLooper();
    }

    /** A delivered SMS (3GPP TS 23.040 SMS-DELIVER PDU) from an alphanumeric sender, as the phone broadcasts it. */
    public static void received(String sender, String body) throws Exception {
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
}
