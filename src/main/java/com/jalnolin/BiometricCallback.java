/*
 * Reacts to a BiometricPrompt on behalf of a HomeFragment2. A failed attempt shows a short toast,
 * and success asks that fragment, through HomeFragment2.runAction, to send a registerToken
 * request. Errors go only to the base callback, so the prompt closes with no further action here.
 */
package com.jalnolin;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

public class BiometricCallback extends BiometricPrompt.AuthenticationCallback {

    public final HomeFragment2 homeFragment;

    public BiometricCallback(HomeFragment2 fragment) {
        homeFragment = fragment;
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        Toast.makeText(homeFragment.getActivity(),"Authentication failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        HomeFragment2.runAction(homeFragment, "registerToken");
    }
    @Override
    public void onAuthenticationError(int errCode, @NonNull CharSequence errString) {
        super.onAuthenticationError(errCode, errString);
    }

}
