package com.jalnolin.jkbmpay.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnolin.jkbmpay.OnBoarding;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    private MyFcmListenerService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // The system creates the manifest's providers at process start; Picasso's gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalnolin.jkbmpay.com.squareup.picasso");
        service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        notifications = (NotificationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void receive(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage.Builder("bank@fcm.googleapis.com").setData(data).build());
    }

    /** The notification posted, waiting up to five seconds for an image to load. */
    private Notification posted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // lets Picasso's batch delay pass too
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            if (!all.isEmpty()) {
                return all.get(0);
            }
            System.gc(); // Picasso holds its target weakly: the notification must not hang on luck
            Thread.sleep(50);
        }
        return null;
    }

    private static Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void actionMessageNotifiesAndItsTapOpensOnBoardingWithTheAction() throws Exception {
        receive("title", "Bill due", "body", "Your electricity bill is due", "action", "BILLPAY");

        Notification n = posted();
        assertEquals("Bill due", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your electricity bill is due", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tapOf(n);
        assertEquals(OnBoarding.class.getName(), tap.getComponent().getClassName());
        assertEquals("BILLPAY", tap.getStringExtra("NOTIFY"));
    }

    @Test
    public void eachActionNotificationsTapOpensItsOwnAction() throws Exception {
        receive("title", "Bill due", "body", "Your electricity bill is due", "action", "BILLPAY");
        receive("title", "Card", "body", "Your card is ready", "action", "CARDS");

        posted();
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(2, all.size());
        for (Notification n : all) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            assertEquals(title, "Card".equals(title) ? "CARDS" : "BILLPAY", tapOf(n).getStringExtra("NOTIFY"));
        }
    }

    @Test
    public void notificationDataCarriesTitleBodyAndItselfAsTheAction() throws Exception {
        String json = "{\"title\":\"UPI\",\"body\":\"Collect request\",\"notification_type\":\"UPI_COLLECT\"}";
        receive("notification_data", json);

        Notification n = posted();
        assertEquals("UPI", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(json, tapOf(n).getStringExtra("NOTIFY"));
    }

    @Test
    public void urlMessageTapOpensTheUrl() throws Exception {
        receive("title", "Offer", "body", "New rates", "URL", "https://offers.example/rates");

        Intent tap = tapOf(posted());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("https://offers.example/rates"), tap.getData());
    }

    @Test
    public void imageMessageIsPostedOnceItsImageLoads() throws Exception {
        File image = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "offer.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        receive("title", "Festive offer", "body", "Cashback on cards", "action", "CARDS", "image", Uri.fromFile(image).toString());

        Notification n = posted();
        assertNotNull("notification after the image loaded", n);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Cashback on cards", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals("CARDS", tapOf(n).getStringExtra("NOTIFY"));
    }

    @Test
    public void notificationsSwitchedOffShowNothing() throws Exception {
        service.getSharedPreferences(MyFcmListenerService.prefKey, Context.MODE_PRIVATE).edit()
                .putString(MyFcmListenerService.prefKey, "N").commit();
        receive("title", "T", "body", "B", "action", "X");
        assertNull(posted());
    }
}
