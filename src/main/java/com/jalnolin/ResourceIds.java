package com.jalnolin;

import com.jalnolin.jkbmpay.R;

/**
 * Style ids from the app's R class, gathered as constants for use across the package.
 */
public final class ResourceIds {
    public static final int FILES_STYLE = R.style.lc_files;
    public static final int RECEIVER_THEME = R.style.lc_ReceiverTheme;
    public static final int SENDER_THEME = R.style.lc_SenderTheme;
    public static final int ERROR_RECEIVER_THEME = R.style.lc_ErrorReceiverTheme;
}
