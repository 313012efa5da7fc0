package com.pelvinex.mvisa.tlvparser;

/**
 * What QrCodeParser gives back: the parsed values, or null with an error text when the payload
 * is not a well-formed QR code.
 */
public class QrCodeParserResponse {
    private final QrCodeData qrCodeData;
    private final String errorMessage;

    public QrCodeParserResponse(QrCodeData qrCodeData, String errorMessage) {
        this.qrCodeData = qrCodeData;
        this.errorMessage = errorMessage;
    }

    public QrCodeData getQrCodeData() {
        return qrCodeData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
