/*
 * A SpinnerAdapter that can also set and return the theme used for its drop-down views.
 */
package com.jalnolin;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

public interface ThemedSpinnerAdapter extends SpinnerAdapter {
    
    public void setDropDownViewTheme(Resources.Theme theme);
    
    public Resources.Theme getDropDownViewTheme();
    
}
