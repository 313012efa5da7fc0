package com.jalnolin;

/**
 * Receives the one-time code that IncomingSms reads from an SMS, so the screen can fill it in.
 */
public interface ServerCallback {

    void onOtpReceived(String code);
}
