/*
 * Wraps the system NotificationManager obtained from the given Context and reports whether this
 * app's notifications are enabled. The two lock objects and the channel-id set are static, so
 * every instance shares the same ones; the set is a plain HashSet.
 */
package com.jalnolin;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class NotificationHelper {

    public final Context context;
    public final NotificationManager notificationManager;

    public static final Object sharedLock = new Object();
    public static Set<String> activeChannelIds = new HashSet<>();
    public static final Object stateLock = new Object();

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper create(Context context) {
        return new NotificationHelper(context);
    }

    public boolean isEnabled() {
        return notificationManager.areNotificationsEnabled();
    }



}
