package com.jalnolin;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of layout home_fragment_lite, one field per view the screen uses.
 */
public abstract class HomeFragmentBinding extends ViewDataBinding {
    @NonNull public final TextView firstActionView;
    @NonNull public final TextView headerText;
    @NonNull public final RecyclerView menuGrid;
    @NonNull public final TextView notificationBadge;
    @NonNull public final TextView secondActionView;
    @NonNull public final TextView userNameText;

    public HomeFragmentBinding(Object bindingComponent, View root, int localFieldCount,
            TextView firstActionView,
            TextView headerText,
            RecyclerView menuGrid,
            TextView notificationBadge,
            TextView secondActionView,
            TextView userNameText) {
        super(bindingComponent, root, localFieldCount);
        this.firstActionView = firstActionView;
        this.headerText = headerText;
        this.menuGrid = menuGrid;
        this.notificationBadge = notificationBadge;
        this.secondActionView = secondActionView;
        this.userNameText = userNameText;
    }
}
