package com.jalnolin;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The result of a payment or request, posted sticky for the host (PostLanding) to open the status
 * screen: the service it came from, status "S"/"F"/"P", heading and text, the summary rows,
 * whether a new request may follow, extra flags, and the receipt rows (may be null).
 */
public class PaymentResultEvent {

    public String next;
    public String status;
    public String msgHead;
    public String msgDesc;
    public ArrayList<HashMap<String, String>> summary;
    public boolean newReq;
    public String additional;
    public ArrayList<HashMap<String, String>> receipt;

    public PaymentResultEvent(String next, String status, String msgHead, String msgDesc,
                              ArrayList<HashMap<String, String>> summary, boolean newReq,
                              String additional, ArrayList<HashMap<String, String>> receipt) {
        this.next = next;
        this.status = status;
        this.msgHead = msgHead;
        this.msgDesc = msgDesc;
        this.summary = summary;
        this.newReq = newReq;
        this.additional = additional;
        this.receipt = receipt;
    }
}
