/*
 * Declares one method that takes the container ViewGroup and returns an instance of m.
 */
package com.jalnolin;

import android.view.ViewGroup;

import androidx.fragment.app.m;

public interface FragmentFactory {
    m createFragment(ViewGroup container);
}
