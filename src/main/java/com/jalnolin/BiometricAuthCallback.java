/*
 * Handles biometric prompt outcomes for a HomeFragment. A rejected attempt shows a short toast in
 * the fragment's activity, and success asks the fragment to request a service. Errors go only to
 * the base callback and show no message.
 */
package com.jalnolin;

import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final HomeFragment homeFragment;

    public BiometricAuthCallback(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        Toast.makeText(homeFragment.getActivity(), "Authentication failed", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // The "registerToken" request is made only after a successful biometric match.
        homeFragment.requestService("registerToken");

    }
}
