/*
 * Picasso callback target for action-image notifications. When the image loads or fails, it drops
 * itself from MyFcmListenerService.loadingTargets and hands the same owner, body and builder to a
 * fresh ImageNotificationTarget, which posts the notification. The builder already carries the
 * OnBoarding content intent set by showActionImageNotification.
 */
package com.jalnolin.jkbmpay.firebase;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ActionImageTarget implements Target {

    public final MyFcmListenerService owner;
    public final String body;
    public final NotificationCompat.Builder builder;

    public ActionImageTarget(final MyFcmListenerService owner, final String body, final NotificationCompat.Builder builder) {
        this.owner = owner;
        this.body = body;
        this.builder = builder;
    }

    /**
     * The loaded image is added and the notification posted as ImageNotificationTarget does.
     */
    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        MyFcmListenerService.loadingTargets.remove(this);
        // The new target was never added to loadingTargets, so its own removal there finds
        // nothing.
        new ImageNotificationTarget(owner, body, builder).onBitmapLoaded(bitmap, from);
    }

    /**
     * A failed load posts the notification without the image, as ImageNotificationTarget does.
     */
    @Override
    public void onBitmapFailed(Exception e, final Drawable errorDrawable) {
        MyFcmListenerService.loadingTargets.remove(this);
        new ImageNotificationTarget(owner, body, builder).onBitmapFailed(e, errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

}
