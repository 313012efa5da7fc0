/*
 * Completes an image notification once Picasso finishes. A loaded bitmap becomes the expanded
 * picture, with the body as summary text; a failure falls back to the body as plain content text.
 * Both paths then register the owner's channel and post the builder's notification under a random
 * six-digit id. The class is used directly by showImageNotification and as the shared handler
 * behind the action, expanded and remote targets. Picasso errors and exceptions thrown while
 * posting are recorded to Crashlytics.
 */
package com.jalnolin.jkbmpay.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.core.app.NotificationCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageNotificationTarget implements Target {

    public final MyFcmListenerService owner;
    public final String body;
    public final NotificationCompat.Builder builder;

    public ImageNotificationTarget(final MyFcmListenerService owner, final String body, final NotificationCompat.Builder builder) {
        this.owner = owner;
        this.body = body;
        this.builder = builder;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        // Removing the strong reference held in loadingTargets lets this target be collected after
        // the callback returns.
        MyFcmListenerService.loadingTargets.remove(this);
        try {
            final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            style.setSummaryText(body);
            builder.setStyle(style);
            post();

        } catch (Exception ex) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(ex);
        }
    }

    /**
     * A failed load posts the notification with the body as its text, without the image, and records
     * the error.
     */
    @Override
    public void onBitmapFailed(Exception e, final Drawable errorDrawable) {
        MyFcmListenerService.loadingTargets.remove(this);
        try {
            if (e != null) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            builder.setContentText(body);
            post();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Creates the channel and posts the builder's notification.
     */
    private void post() {
        final NotificationManager notificationManager = (NotificationManager) owner.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not add a second one, so every post
        // shares the owner's single channel.
        NotificationChannel channel = new NotificationChannel(owner.channelId, owner.channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(body);

        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        // Each post draws a fresh id from generateRandomId, between 0 and 999999, so a new
        // notification normally sits beside earlier ones instead of replacing them.
        notificationManager.notify(MyFcmListenerService.randomNotificationId(), builder.build());

        MyFcmListenerService.nextNotificationId();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

}
