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

/**
 * Completes a notification started by showUrlImageNotification, keeping the URL tap intent already
 * set on builder.
 */
public class ExpandedImageTarget implements Target {

    public final MyFcmListenerService owner;
    public final String body;
    public final NotificationCompat.Builder builder;

    public ExpandedImageTarget(final MyFcmListenerService owner, final String body, final NotificationCompat.Builder builder) {
        this.owner = owner;
        this.body = body;
        this.builder = builder;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        MyFcmListenerService.loadingTargets.remove(this);
        try {
            // builder is shared with the caller and changed here, and it is posted only after the
            // bitmap arrives.
            final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            style.setSummaryText(body);
            builder.setStyle(style);
            final NotificationManager notificationManager = (NotificationManager) owner.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // When the channel already exists, only its name and description are updated.
            NotificationChannel channel = new NotificationChannel(owner.channelId, owner.channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(body);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            // Uses a random ID; nextNotificationId below only bumps the shared counter.
            notificationManager.notify(MyFcmListenerService.randomNotificationId(), builder.build());

            MyFcmListenerService.nextNotificationId();

        } catch (Exception ex) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(ex);
        }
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
