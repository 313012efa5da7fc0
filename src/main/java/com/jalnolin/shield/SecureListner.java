package com.jalnolin.shield;

public interface SecureListner {
    void onSecureProceed();
}
