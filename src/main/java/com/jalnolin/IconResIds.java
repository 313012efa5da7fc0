/*
 * Holds two drawable resource ids as constants for other code.
 */
package com.jalnolin;

import com.jalnolin.jkbmpay.R;

public final class IconResIds {
    public static final int iconPrimary  = R.drawable.icn_faq_singleorg;
    public static final int iconSecondary = R.drawable.icn_faq_singleorg_wht;
}
