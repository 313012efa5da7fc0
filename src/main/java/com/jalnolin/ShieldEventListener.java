package com.jalnolin;

public interface ShieldEventListener {
    void onWifiServiceEvent(Boolean isInsecureWifi);
}
