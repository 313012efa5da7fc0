/*
 * Declares showing, dismissing and state queries for a popup list.
 */
package com.jalnolin;

import android.widget.ListView;

public interface ListPopupWindow2 {
    public void dismiss();
    public void show();
    public boolean isShowing();
    public ListView getListView();
}
