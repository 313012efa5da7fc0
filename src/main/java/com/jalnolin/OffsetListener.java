package com.jalnolin;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout offset listener that reports only changes of state: EXPANDED at offset 0,
 * COLLAPSED at the full scroll range, IDLE in between.
 */
public abstract class OffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public enum OffsetState { EXPANDED, COLLAPSED, IDLE }

    public OffsetState currentState = OffsetState.IDLE;

    public abstract void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state);

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        OffsetState state = verticalOffset == 0 ? OffsetState.EXPANDED
                : Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() ? OffsetState.COLLAPSED : OffsetState.IDLE;
        if (state != currentState) {
            currentState = state;
            onOffsetChanged(appBarLayout, state);
        }
    }
}
