/*
 * A broadcast receiver that pulls a six-digit one-time code out of an incoming SMS and hands it to
 * the statically registered ServerCallback. register stores the callback in a static field shared
 * by every receiver instance, so it must run before a message arrives. onReceive takes one of two
 * paths based on AppState.isNetworkOk: the SMS Retriever broadcast when that is false, or raw PDUs
 * from a sender containing a fixed tag when it is true. On either path the code is delivered only
 * while one of five screens reports itself visible, resumed or active.
 */
package com.jalnolin.jkbmpay.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jalnolin.AppState;
import com.jalnolin.ChangeQuestionFragment;
import com.jalnolin.ConfirmPinDialog;
import com.jalnolin.ForgotMpinFragment;
import com.jalnolin.EmailOtpFragment;
import com.jalnolin.OtpFragment;
import com.jalnolin.ServerCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class IncomingSms extends BroadcastReceiver {

    /**
     * Static, so it outlives the receiver instance created for each broadcast and stays set until
     * register is called again.
     */
    public static ServerCallback listener;
    /**
     * Overwritten for each message, so the receiver keeps no history of earlier codes.
     */
    public String code = "";
    public static String sender;

    public static void register(ServerCallback callback, String senderId) {
        listener = callback;
        sender = senderId;
    }

    /**
     * Returns the first run of six consecutive digits, so 'Code 482913 valid' gives 482913. A
     * longer digit run yields its first six digits, and a message with no match gives an empty
     * string.
     */
    public static String extractCode(String message) {
        Pattern p = Pattern.compile("(\\d{6})");
        Matcher m = p.matcher(message);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    public void onReceive(Context context, Intent intent) {
        if (!AppState.isNetworkOk()) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                String smsMessage = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                // Only a SUCCESS status is handled; any other status, such as a timeout, falls
                // through without action.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        code = extractCode(smsMessage);
                        /**
                         * NEW SMS RECEIVED
                         * **/
                        if (StringUtils.isNumeric(code)) {
                            // isNumeric is false for the empty string, so a message with no code
                            // notifies nobody. The screen checks run in a fixed order and at most
                            // one branch fires, so the listener gets the code once even if several
                            // screens claim to be active.
                            if (listener != null && OtpFragment.isScreenVisible()) {
                                listener.onOtpReceived(code);
                            } else if (listener != null && EmailOtpFragment.isResumed) {
                                listener.onOtpReceived(code);
                            } else if (listener != null && ForgotMpinFragment.isResumed) {
                                listener.onOtpReceived(code);
                            } else if (listener != null && ConfirmPinDialog.isResumed) {
                                listener.onOtpReceived(code);
                            } else if (listener != null && ChangeQuestionFragment.isActive()) {
                                listener.onOtpReceived(code);
                            }
                        }
                        break;
                }
            }
        }
        else {
            // Read the code from incoming SMS messages sent by the bank's sender ID
            Bundle data = intent.getExtras();
            if (data != null) {
                // Reads the pdus and format extras of an incoming-SMS broadcast, decoding each
                // byte-array pdu into an SmsMessage.
                Object[] pdus = (Object[]) data.get("pdus");
                if (pdus != null) {
                    SmsMessage[] sms = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        String format = data.getString("format");
                        sms[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                        String sender = sms[i].getOriginatingAddress();
                        // Messages from other senders are ignored. Every matching message in one
                        // broadcast is processed, so the listener can be notified more than once
                        // if several parts contain a code.
                        if (sender.contains("JKBANK")) {
                            code = extractCode(sms[i].getMessageBody());
                            /**
                             * NEW SMS RECEIVED
                             * **/
                            if (StringUtils.isNumeric(code)) {
                                if (listener != null && OtpFragment.isScreenVisible()) {
                                    listener.onOtpReceived(code);
                                } else if (listener != null && EmailOtpFragment.isResumed) {
                                    listener.onOtpReceived(code);
                                } else if (listener != null && ForgotMpinFragment.isResumed) {
                                    listener.onOtpReceived(code);
                                } else if (listener != null && ConfirmPinDialog.isResumed) {
                                    listener.onOtpReceived(code);
                                } else if (listener != null && ChangeQuestionFragment.isActive()) {
                                    listener.onOtpReceived(code);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
