/*
 * Keeps style and drawable resource ids as constants for use elsewhere.
 */
package com.jalnolin;

import com.jalnolin.jkbmpay.R;

public final class ResourceIds {
    public static final int FILES_STYLE = R.style.lc_files;
    public static final int RECEIVER_THEME = R.style.lc_ReceiverTheme;
    public static final int SENDER_THEME = R.style.lc_SenderTheme;
    public static final int ERROR_RECEIVER_THEME = R.style.lc_ErrorReceiverTheme;
    /**
     * These two are fixed literal ints, unlike the four style ids above, which are read from R.
     */
    public static final int firstDrawableId = 2131231464;
    public static final int secondDrawableId = 2131231465;
}
