/*
 * A FragmentManager subclass that adds no members or overrides.
 */
package com.jalnolin;

import androidx.fragment.app.FragmentManager;

public class CustomFragmentManager extends FragmentManager {
}
