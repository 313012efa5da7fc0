/*
 * Keeps a ViewGroup together with a pending Runnable, and records the holder as a tag on that
 * group.
 */
package com.jalnolin;

import android.view.ViewGroup;

public class GroupRunnableHolder {
    public ViewGroup group;
    public Runnable pendingRunnable;

    public static GroupRunnableHolder getFromGroup(ViewGroup viewGroup) {
        return (GroupRunnableHolder) viewGroup.getTag(ResourceIds.holderTag);
    }

    public static void setOnGroup(ViewGroup viewGroup, GroupRunnableHolder groupRunnableHolder) {
        viewGroup.setTag(ResourceIds.holderTag, groupRunnableHolder);
    }

    public void runPending() {
        // Runs the task only if this holder is still the one tagged on the group, so a holder that
        // has been replaced never runs its stale task; a null task is skipped.
        if (getFromGroup(this.group) == this) {
            Runnable runnable = this.pendingRunnable;
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
