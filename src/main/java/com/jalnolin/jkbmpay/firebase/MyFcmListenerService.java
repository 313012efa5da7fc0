/*
 * Receives Firebase Cloud Messaging messages and turns each into a system notification on one
 * shared channel, provided the preference read by getStoredToken is absent or equals Y ignoring
 * case. A payload with notification_data is parsed as JSON and shown as an action notification.
 * Otherwise, title, body, action, URL and image are gathered from the data map, with fallbacks to
 * the notification payload, and their combination picks one show method. Text notifications are
 * posted at once. Image notifications prepare a builder and then post to the main looper to start
 * a Picasso load; its Target, kept in loadingTargets, finishes and posts the notification.
 */
package com.jalnolin.jkbmpay.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnolin.jkbmpay.OnBoarding;
import com.jalnolin.jkbmpay.R;
import androidx.core.app.NotificationCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public final class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Incremented by the action and URL notifications and by nextNotificationId; notification ids
     * do not come from it.
     */
    public static int notificationCount = 0;

    /**
     * Every builder and every created channel in this service and its targets uses this id and
     * name, so all notifications share a single channel.
     */
    public String channelId = "JKBmPay";
    public String channelName = "BANKING";
    /**
     * Used both as the SharedPreferences file name and as the key read inside that file.
     */
    public static String prefKey = "PREF_FCMNOTIFYREG";
    /**
     * Last value read by getStoredToken, overwritten on every call.
     */
    public static String storedToken;

    /** Picasso holds a Target weakly; each is kept here until its image loads or fails. */
    static final Set<Target> loadingTargets = new HashSet<>();

    public static int randomNotificationId() {
        return generateRandomId();
    }

    /**
     * Returns the count before incrementing, so the first call yields 0 and leaves the count at 1.
     */
    public static int nextNotificationId() {
        return notificationCount++;
    }

    /**
     * Being static synchronized, it locks on the class. It returns null when the key has never
     * been written, and a null result lets onMessageReceived proceed the same as Y.
     */
    public static synchronized String getStoredToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefKey, MODE_PRIVATE);
        storedToken = preferences.getString(prefKey, null);

        return storedToken;
    }

    /**
     * Builds six random decimal digits and parses them, so results range from 0 to 999999 and
     * leading zeros vanish. For example, drawing 0, 4, 7, 1, 2, 0 gives 047120, which parses to
     * 47120.
     */
    public static int generateRandomId() {
        Random random = new SecureRandom();
        String digits = "0123456789";

        StringBuilder sb = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            sb.append(digits.charAt(random.nextInt(digits.length())));
        }

        return Integer.parseInt(sb.toString());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notifications appear only when the preference is missing or equals Y in any case, such
        // as y. Any other stored value drops the message.
        if (getStoredToken(this) == null || getStoredToken(this).equalsIgnoreCase("Y")) {

            // A notification_data entry takes over the whole message: its JSON supplies title and
            // body, and the raw JSON string itself becomes the NOTIFY extra.
            if (remoteMessage.getData().containsKey("notification_data")) {
                JSONParser jsonParser = new JSONParser();

                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.parse(remoteMessage.getData().get("notification_data"));

                    // String.valueOf turns a missing key into the text null rather than a null
                    // reference.
                    String title = String.valueOf(jsonObject.get("title"));
                    String message = String.valueOf(jsonObject.get("body"));

                    // Malformed JSON, or a top level that is not an object, throws inside the try,
                    // and the message is then dropped without a notification.
                    showActionNotification(title, message, remoteMessage.getData().get("notification_data"));
                } catch (Exception ignore) {
                }
            } else {
                // Data-map values win over the notification payload; title and message fall back
                // to an empty string when neither source has them.
                String title = remoteMessage.getData().containsKey("title") ? remoteMessage.getData().get("title") : (remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : "");
                String message = remoteMessage.getData().containsKey("body") ? remoteMessage.getData().get("body") : (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : "");
                // Action, url and image count as absent when missing or blank after trimming; for
                // example, an action of three spaces becomes null. Image also falls back to the
                // notification payload's image URL.
                String action = remoteMessage.getData().containsKey("action") && !remoteMessage.getData().get("action").trim().equalsIgnoreCase("") ? remoteMessage.getData().get("action") : null;
                String url = remoteMessage.getData().containsKey("URL") && !remoteMessage.getData().get("URL").trim().equalsIgnoreCase("") ? remoteMessage.getData().get("URL") : null;
                String image = remoteMessage.getData().containsKey("image") && !remoteMessage.getData().get("image").trim().equalsIgnoreCase("") ? remoteMessage.getData().get("image") : ((remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null && !String.valueOf(remoteMessage.getNotification().getImageUrl()).equals("") ? String.valueOf(remoteMessage.getNotification().getImageUrl()) : null));

                // Each of the first five branches needs action or url, or both, to be null. With
                // both set, none match, so the message shows the notification payload image if
                // there is one and otherwise a simple notification, and action and url are
                // dropped.
                if (action != null && url == null && image == null) {
                    showActionNotification(title, message, action);
                } else if (action == null && url != null && image == null) {
                    showUrlNotification(title, message, url);
                } else if (action != null && url == null && image != null) {
                    showActionImageNotification(title, message, action, image);
                } else if (action == null && url != null && image != null) {
                    showUrlImageNotification(title, message, url, image);
                } else if (action == null && url == null && image != null) {
                    showImageNotification(title, message, image);
                } else if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null) {
                    showRemoteImageNotification(title, message, remoteMessage);
                } else {
                    showSimpleNotification(title, message);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The refreshed token goes only to the superclass; nothing here writes the preference that
        // getStoredToken reads.
        super.onNewToken(token);
    }

    /**
     * Posts at once, with no image load, a notification that opens OnBoarding carrying action as
     * the NOTIFY extra. FLAG_ACTIVITY_CLEAR_TOP brings an existing OnBoarding instance forward by
     * closing the activities above it in its task.
     */
    public final void showActionNotification(String title, String message, String action) {

        Intent intent = new Intent(this, OnBoarding.class);
        intent.putExtra("NOTIFY", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Extras do not take part in PendingIntent matching, so a random request code keeps each
        // notification's NOTIFY value separate.
        PendingIntent contentIntent = PendingIntent.getActivity(this, generateRandomId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.action_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The channel is built on each call; creating one whose id already exists does not add a
        // second channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(message);

        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        // A fresh random id per call means a new notification normally sits beside earlier ones
        // instead of replacing them.
        notificationManager.notify(generateRandomId(), notification);

        notificationCount++;
    }

    /**
     * Prepares a notification that opens OnBoarding with the NOTIFY extra, and leaves the body
     * text and style to ActionImageTarget once the image is fetched.
     */
    public final void showActionImageNotification(String title, String message, String action, String image) {

        Intent intent = new Intent(this, OnBoarding.class);
        intent.putExtra("NOTIFY", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent, so
        // earlier action-image notifications also receive this NOTIFY value.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.action_notification)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Picasso's into(Target) must run on the main thread, while FCM delivers messages on a
        // background thread, so the load is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            loadActionImage(image, message, builder);
        });
    }

    public final void showUrlImageNotification(String title, String message, String url, String image) {

        Intent bigIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Request code 0 with no update flag reuses an existing PendingIntent for an equal intent.
        // A different URL changes the intent data, so each distinct URL gets its own
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, bigIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.action_notification)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        new Handler(Looper.getMainLooper()).post(() -> {
            loadExpandedImage(image, message, builder);
        });
    }

    /**
     * Text-only counterpart of showUrlImageNotification: built and posted at once, with the
     * launcher icon as the large icon and the full message as expanded text.
     */
    public final void showUrlNotification(String title, String message, String url) {

        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.action_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(message);

        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(generateRandomId(), notification);

        notificationCount++;
    }

    /**
     * Posts a text notification with no content intent under the fixed id 0, so each simple
     * notification replaces the previous simple one. Any exception is recorded to Crashlytics
     * instead of propagating.
     */
    public final void showSimpleNotification(String title, String message) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.action_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true);

            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(message);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(0, notification);
        } catch (Exception ex) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(ex);
        }
    }

    /**
     * Used when the data map gives no matching combination but the notification payload has an
     * image URL. The builder has no content intent, and loadRemoteImage later reads that URL from
     * the captured message.
     */
    public final void showRemoteImageNotification(String title, String message, RemoteMessage remoteMessage) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.action_notification)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);


        new Handler(Looper.getMainLooper()).post(() -> {
            loadRemoteImage(remoteMessage, message, builder);
        });
    }

    /**
     * Image-only notification with no content intent; ImageNotificationTarget supplies the picture
     * or, on failure, the body as content text.
     */
    public final void showImageNotification(String title, String message, String  image) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setSmallIcon(R.drawable.action_notification)
                .setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);

        new Handler(Looper.getMainLooper()).post(() -> {
            loadIconImage(image, message, builder);
        });
    }

    /**
     * Reached only through showRemoteImageNotification, whose caller checked that
     * getNotification() and its image URL are non-null.
     */
    private void loadRemoteImage(RemoteMessage remoteMessage, String message, NotificationCompat.Builder builder) {
        Target target = new RemoteImageTarget(MyFcmListenerService.this, message, builder);
        // The target is added before into() because a memory-cache hit makes Picasso call
        // onBitmapLoaded inside into(). Adding afterwards would leave that already finished target
        // in the set for good.
        loadingTargets.add(target);
        Picasso.get().load(remoteMessage.getNotification().getImageUrl()).into(target);
    }

    private void loadIconImage(String  image, String message, NotificationCompat.Builder builder) {
        Target target = new ImageNotificationTarget(MyFcmListenerService.this, message, builder);
        // Added before loading, for the same reason as in loadRemoteImage.
        loadingTargets.add(target);
        Picasso.get().load(image).into(target);
    }

    private void loadActionImage(String  image, String message, NotificationCompat.Builder builder) {
        Target target = new ActionImageTarget(MyFcmListenerService.this, message, builder);
        loadingTargets.add(target);
        Picasso.get().load(image).into(target);
    }

    private void loadExpandedImage(String  image, String message, NotificationCompat.Builder builder) {
        Target target = new ExpandedImageTarget(MyFcmListenerService.this, message, builder);
        loadingTargets.add(target);
        Picasso.get().load(image).into(target);
    }

}
