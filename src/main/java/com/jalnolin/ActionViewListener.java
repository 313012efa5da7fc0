/*
 * Deprecated callback pair invoked when an action view collapses or expands.
 */
package com.jalnolin;

@Deprecated
public interface ActionViewListener {
    void onActionViewCollapsed();

    void onActionViewExpanded();
}
