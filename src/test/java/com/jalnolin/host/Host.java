package com.jalnolin.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnolin.shield.ShieldApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (build/start): runs the app under Robolectric from its manifest's launcher and
 * reads commands on standard input, one a line; after each it prints what the screen shows now.
 * The bank's server stand-in (stubs/server) runs in this process and the app is pointed at it.
 * Commands: show | tap ID-or-TEXT | type ID-or-"HINT" TEXT | back | wait MS | behind-gate | registered USERID | sim MOBILE
 * | choose ID TEXT | touch ID-or-TEXT [end] | long ID-or-TEXT | push KEY=VALUE;KEY=VALUE... | notification | wifi SSID [secure]
 * | photo FILE | location LAT LON [PLACE] | quit (registered: the phone keeps its device id and the bank has it
 * registered to USERID, as registration leaves them; sim: the phone holds a SIM of that number, whose SMS app sends
 * what the app hands it on to the bank, and the bank's SMS to that number arrive; a second sim makes it a dual-SIM
 * phone; photo: the picture its gallery and camera give; location: where it is; ID:N is the N-th view of that id;
 * tap TITLE also picks an item of the screen's options menu).
 * As a phone does, the host is online, starts the manifest's content providers with the app, starts the services the
 * app starts, returns a finished screen's result to the screen that asked for it, tells a WebView's client that its
 * page finished, answers a pick of an image (gallery) or a photo (camera), and reports its location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {ShadowPhoneWebView.class, Places.class, ShadowPhoneImageDecoder.class}) // a common phone's screen
public class Host {
    private final PrintStream out = System.out;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        AppStart.bank();
        Wifi.online(NetworkCapabilities.TRANSPORT_CELLULAR);
        Context app = ApplicationProvider.getApplicationContext();
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a drop-down selects as a Spinner does
        providers(app);
        // The simulated phone's identity, as a real device has one.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, AppStart.DEVICE_ID);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        start(main, -1);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            String rest = line.substring(w[0].length()).trim();
            try {
                switch (w[0]) {
                    case "quit": return;
                    case "show": break;
                    case "tap": tap(rest); break;
                    case "type": type(rest); break;
                    case "choose": choose(w[1], w.length > 2 ? w[2] : ""); break;
                    case "touch": touch(find(rest.replaceFirst(" end$", "")), rest.endsWith(" end")); break;
                    case "long": find(rest).performLongClick(); break;
                    case "push": push(rest); break;
                    case "notification": notification(); break;
                    case "wifi": Wifi.join(w[1], w.length > 2 && w[2].equals("secure") ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]"); break;
                    case "back": back(); break;
                    case "wait": waitFor(Long.parseLong(w[1])); break;
                    case "behind-gate": ShieldApplication.receiverPending = true; // as DynamicCheck sets it when its checks pass
                        top().getClass().getMethod("onSecureProceed").invoke(top()); break;
                    case "registered": registered(w[1]); break;
                    case "sim": sim(w[1]); break;
                    case "photo": Photos.use(java.nio.file.Paths.get(rest)); break;
                    case "location": Places.at(Double.parseDouble(w[1]), Double.parseDouble(w[2].split("\\s+")[0]),
                            w[2].contains(" ") ? w[2].substring(w[2].indexOf(' ') + 1).trim() : w[1] + ", " + w[2]); break;
                    default: out.println("unknown command: " + w[0]);
                }
            } catch (Throwable t) {
                out.println("error: " + t);
            }
            settle();
            show();
        }
    }

    /** The manifest's content providers start with the app, the higher init order first, as a phone starts them. */
    @SuppressWarnings("unchecked")
    private void providers(Context app) throws Exception {
        ProviderInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(declared, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo info : declared) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** The device's user allows what the app asks for on the system's permission prompt. */
    private void answerPermissionRequest() {
        if (stack.isEmpty()) return;
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        int[] grants = new int[request.requestedPermissions.length];
        shadowOf(top().getApplication()).grantPermissions(request.requestedPermissions);
        out.println("permission granted: " + String.join(", ", request.requestedPermissions));
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        ShadowLooper.idleMainLooper();
    }

    private ShadowActivity.PermissionsRequest answered;

    /** Real time passes (the server answers on other threads) while the main looper runs what is due. */
    private void waitFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.pop());
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.stream().anyMatch(c -> cls.isInstance(c.get()))) {
            while (!cls.isInstance(top())) close(stack.pop());
            close(stack.pop());
        }
        // The activity the new one covers stops, as on a phone.
        if (!stack.isEmpty() && !top().isFinishing()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (requestCode >= 0) askedForResult.put(top(), requestCode);
    }

    /** Screens opened with startActivityForResult, with the request code they were opened with. */
    private final Map<Activity, Integer> askedForResult = new HashMap<>();

    private static void close(ActivityController<? extends Activity> c) {
        if (!c.get().isFinishing()) c.get().finish();
        for (Runnable step : new Runnable[]{c::pause, c::stop, c::destroy}) {
            try {
                step.run();
            } catch (RuntimeException e) {
                // a step the activity has already passed
            }
        }
    }

    private void settle() throws Exception {
        ShadowLooper.idleMainLooper();
        answerPermissionRequest();
        for (int i = 0; i < 10 && !stack.isEmpty(); i++) {
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            Intent next = started == null ? null : shadowOf(top()).getNextStartedActivity(); // the same start, in both lists
            if (next == null || next.getComponent() == null) {
                if (next != null && Intent.ACTION_SENDTO.equals(next.getAction()) && simNumber != null) {
                    AppStart.bank().receiveSms(simNumber, next.getStringExtra("sms_body"));
                    out.println("sms sent from " + simNumber + " to " + next.getData().getSchemeSpecificPart() + ": " + next.getStringExtra("sms_body"));
                } else if (next != null && Photos.answer(top(), next)) {
                    out.println((Intent.ACTION_GET_CONTENT.equals(next.getAction()) ? "gallery: picked a photo for " : "camera: took a photo for ") + top().getClass().getName());
                } else if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    Intent inner = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                    out.println("intent (outside the app): " + next + (inner != next ? " of " + inner : "") + pdf(inner));
                }
                break;
            }
            out.println("started: " + next.getComponent().getClassName());
            start(next, started.requestCode);
            ShadowLooper.idleMainLooper();
        }
        boolean uncovered = false;
        while (stack.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Integer asked = askedForResult.remove(done.get());
            if (asked != null && !top().isFinishing()) {
                // By the screen's own request code: Robolectric's receiveResult finds it by the Intent alone, and
                // a screen that opened another of the same activity in turn has left its code there.
                shadowOf(top()).callOnActivityResult(asked, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
            close(done);
            uncovered = true;
        }
        // The activity a finished one covered comes back, as on a phone.
        if (uncovered && !top().isFinishing()) stack.peek().restart().resume();
        services();
        Places.report();
        deliverSms();
        pageLoads();
        notifications();
        clipboard();
        ShadowLooper.idleMainLooper();
    }

    /** What a PDF the intent hands on holds: its size and pages, as a viewer opens it. */
    private String pdf(Intent handed) {
        if (handed == null || handed.getData() == null || !"application/pdf".equals(handed.getType())) return "";
        try (java.io.InputStream in = top().getContentResolver().openInputStream(handed.getData())) {
            String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
            int pages = text.split("/Type /Page\\b", -1).length - 1;
            return "\n  (" + (text.startsWith("%PDF-") ? "a PDF" : "not a PDF") + " of " + text.length() + " bytes, " + pages + " page(s))";
        } catch (Exception e) {
            return "\n  (its PDF can't be read: " + e + ")";
        }
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** The services the app started are created and started, and those it (or they themselves) stopped are destroyed. */
    @SuppressWarnings("unchecked")
    private void services() throws Exception {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent stopped; (stopped = system.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = services.remove(stopped.getComponent().getClassName());
            if (running != null) out.println("service stopped: " + running.destroy().get().getClass().getName());
        }
        for (Intent started; (started = system.getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                out.println("service started: " + name);
                running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                services.put(name, running);
            }
            running.withIntent(started).startCommand(0, ++startId);
        }
        services.values().removeIf(running -> shadowOf(running.get()).isStoppedBySelf() && running.destroy() != null);
    }

    /** The bank's sender ID, as the app's IncomingSms checks it. */
    private static final String BANK_SENDER = "AX-JKBANK";
    private int smsSeen;

    /** Each SMS the bank sends to the SIM's number arrives on the phone, which shows it. */
    private void deliverSms() throws Exception {
        if (simNumber == null) return;
        List<String> arrived = AppStart.bank().inBank(bank -> {
            List<String> texts = new ArrayList<>();
            for (; smsSeen < bank.outbox.size(); smsSeen++) {
                if (simNumbers.contains(bank.outbox.get(smsSeen).mobile)) texts.add(bank.outbox.get(smsSeen).text);
            }
            return texts;
        });
        for (String text : arrived) {
            out.println("sms received from " + BANK_SENDER + ": " + text);
            Sms.received(BANK_SENDER, text);
            Sms.retrieved(text);
        }
    }

    private final Map<WebView, Boolean> webViews = new WeakHashMap<>();

    /** A WebView's pages load at once and its client hears that they finished. */
    private void pageLoads() {
        for (View root : windows()) {
            List<View> views = new ArrayList<>();
            collect(root, views, false);
            for (View v : views) {
                if (!(v instanceof WebView) || webViews.put((WebView) v, true) != null) continue;
                ShadowWebView web = shadowOf((WebView) v);
                web.performSuccessfulPageLoadClientCallbacks(); // for the pages it loads from now on
                boolean loaded = web.getLastLoadedUrl() != null || web.getLastLoadDataWithBaseURL() != null || web.getLastLoadData() != null;
                if (loaded && web.getWebViewClient() != null) web.getWebViewClient().onPageFinished((WebView) v, web.getLastLoadedUrl());
            }
        }
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && ownerIsTop(d.getContext())) roots.add(d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** A dialog of a finished activity stays "showing" under Robolectric; only the top activity's are on screen. */
    private boolean ownerIsTop(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top();
    }

    private void collect(View v, List<View> into, boolean visibleOnly) {
        if (visibleOnly && v.getVisibility() != View.VISIBLE) return;
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), into, visibleOnly);
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    /** The visible view of that id (ID:N the N-th of that id), else the field of that hint, else the text shown. */
    private View find(String key) {
        List<View> views = new ArrayList<>();
        for (View root : windows()) collect(root, views, true);
        String id = key.replaceAll(":\\d+$", "");
        int n = id.equals(key) ? 1 : Integer.parseInt(key.substring(id.length() + 1));
        for (View v : views) if (id.equals(idName(v)) && --n == 0) return v;
        for (View v : views) if (v instanceof EditText && key.equalsIgnoreCase(String.valueOf(((EditText) v).getHint()).trim())) return v;
        for (View v : views) if (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        throw new IllegalArgumentException("no visible view " + key);
    }

    /** Taps the view, or the row of a list (a dialog's list) holding it, or the clickable view a finger on it touches,
     *  or else the item of the screen's options menu of that title. */
    private void tap(String key) {
        View v;
        try {
            v = find(key);
        } catch (IllegalArgumentException none) {
            if (!menuItem(key)) throw none;
            return;
        }
        for (View c = v; !v.isClickable() && c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        if (!v.isClickable()) v = touched(v);
        if (!v.isEnabled()) throw new IllegalStateException(key + " is not enabled");
        v.performClick();
    }

    /** The user picks the item of that title from the screen's options menu (its action bar or overflow). */
    private boolean menuItem(String title) {
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(top());
        if (!top().onCreateOptionsMenu(menu) || !top().onPrepareOptionsMenu(menu)) return false;
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled() && title.equalsIgnoreCase(String.valueOf(item.getTitle()).trim())) return top().onOptionsItemSelected(item) || true;
        }
        return false;
    }

    /** The clickable view a finger on the middle of the view touches: the topmost one there, nearest to the view. */
    private View touched(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
        for (View holder = v; holder.getParent() instanceof View; ) {
            holder = (View) holder.getParent();
            View hit = null;
            List<View> views = new ArrayList<>();
            collect(holder, views, true);
            for (View c : views) {
                c.getLocationOnScreen(at);
                if (c.isClickable() && x >= at[0] && x < at[0] + c.getWidth() && y >= at[1] && y < at[1] + c.getHeight()) hit = c;
            }
            if (hit != null) return hit;
            if (holder.isClickable()) return holder;
        }
        return v;
    }

    /** Chooses the item of a drop-down (Spinner) that shows the text. */
    private void choose(String key, String text) {
        AdapterView<?> spinner = (AdapterView<?>) find(key);
        SpinnerAdapter items = (SpinnerAdapter) spinner.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            List<View> shown = new ArrayList<>();
            collect(items.getDropDownView(i, null, spinner), shown, true);
            for (View v : shown) {
                if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
                    spinner.setSelection(i);
                    // The Spinner lays out the chosen row and tells its listener, with that row, as on a phone.
                    spinner.measure(View.MeasureSpec.makeMeasureSpec(Math.max(spinner.getWidth(), 1), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(Math.max(spinner.getHeight(), 1), View.MeasureSpec.EXACTLY));
                    spinner.layout(spinner.getLeft(), spinner.getTop(), spinner.getLeft() + spinner.getMeasuredWidth(), spinner.getTop() + spinner.getMeasuredHeight());
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no item " + text + " in " + key);
    }

    /** A finger touches the view, in its middle or at its end (a field's end icon), and lifts (for views that react to
     *  a touch rather than a click). */
    private void touch(View v, boolean end) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = end ? v.getWidth() - 1 : v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0); // raw: on the screen
            event.offsetLocation(-at[0], -at[1]);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A push message with these data keys reaches the app's messaging service, as Firebase delivers it. */
    @SuppressWarnings("unchecked")
    private void push(String keyValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (String pair : keyValues.split(";")) {
            data.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
        }
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo handler = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        ServiceController<? extends Service> service = Robolectric.buildService((Class<? extends Service>) Class.forName(handler.serviceInfo.name)).create();
        ((FirebaseMessagingService) service.get()).onMessageReceived(new RemoteMessage.Builder("bank@fcm.googleapis.com").setData(data).build());
        service.destroy();
    }

    private String clip = "";

    /** What the clipboard holds, when it changes (as the phone's keyboard shows it). */
    private void clipboard() {
        ClipData data = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip();
        String now = data == null || data.getItemCount() == 0 ? "" : String.valueOf(data.getItemAt(0).getText());
        if (!now.equals(clip)) out.println("clipboard: \"" + now + "\"");
        clip = now;
    }

    private final Set<Integer> notified = new HashSet<>();

    /** The phone shows each notification posted. */
    private void notifications() {
        for (StatusBarNotification posted : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (!notified.add(posted.getId())) continue;
            Notification n = posted.getNotification();
            out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** The user taps the newest notification. */
    private void notification() throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        StatusBarNotification newest = null;
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (newest == null || n.getPostTime() >= newest.getPostTime()) newest = n;
        }
        if (newest == null) throw new IllegalStateException("no notification");
        Notification n = newest.getNotification();
        out.println("notification tapped: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(newest.getTag(), newest.getId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        if (!shadowOf(n.contentIntent).isActivity() || tap.getComponent() == null) {
            out.println("intent (outside the app): " + tap);
            return;
        }
        out.println("started: " + tap.getComponent().getClassName());
        start(tap, -1);
    }

    private void registered(String userId) throws Exception {
        com.jalnolin.CommonActivity.saveEncDin(top(), AppStart.DEVICE_ID);
        AppStart.bank().registerDevice(AppStart.DEVICE_ID, userId);
    }

    private String simNumber;
    private final Set<String> simNumbers = new HashSet<>();
    private final List<android.telephony.SubscriptionInfo> sims = new ArrayList<>();

    /** The phone holds one more SIM (a second makes it a dual-SIM phone); the first sends the SMS app's messages. */
    private void sim(String mobile) throws Exception {
        if (simNumber == null) simNumber = mobile;
        simNumbers.add(mobile);
        sims.add(org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(sims.size() + 1)
                .setSimSlotIndex(sims.size()).setCarrierName(sims.isEmpty() ? "Acme Tel" : "Zenith Mobile").setNumber(mobile).buildSubscriptionInfo());
        shadowOf(top().getSystemService(android.telephony.SubscriptionManager.class)).setActiveSubscriptionInfoList(sims);
    }

    private void back() {
        Activity a = top();
        Dialog open = null; // back closes the dialog or sheet on top first, as on a phone
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && ownerIsTop(d.getContext())) open = d;
        if (open != null) {
            open.onBackPressed();
            return;
        }
        if (a instanceof androidx.activity.ComponentActivity) {
            ((androidx.activity.ComponentActivity) a).getOnBackPressedDispatcher().onBackPressed();
        } else {
            a.onBackPressed();
        }
    }

    /** Types into the field named first: an id, or a hint, in quotes where it has spaces ("Account ID" 1234). */
    private void type(String keyAndText) {
        int end = keyAndText.startsWith("\"") ? keyAndText.indexOf('"', 1) : keyAndText.indexOf(' ');
        String key = keyAndText.startsWith("\"") ? keyAndText.substring(1, end) : end < 0 ? keyAndText : keyAndText.substring(0, end);
        ((EditText) find(key)).setText(end < 0 ? "" : keyAndText.substring(end + 1).trim());
    }

    private void fragments(FragmentManager fm, String indent, StringBuilder sb) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded()) continue;
            sb.append(indent).append(f.getClass().getName()).append(f.isVisible() ? "" : " (hidden)").append('\n');
            fragments(f.getChildFragmentManager(), indent + "  ", sb);
        }
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        if (stack.isEmpty() || top().isFinishing()) {
            out.println("== no activity (the app finished)");
            return;
        }
        Activity a = top();
        sb.append("== activity ").append(a.getClass().getName()).append("\n");
        if (a instanceof FragmentActivity) {
            StringBuilder fs = new StringBuilder();
            fragments(((FragmentActivity) a).getSupportFragmentManager(), "   ", fs);
            if (fs.length() > 0) sb.append("fragments:\n").append(fs);
        }
        List<View> roots = windows();
        for (int r = 0; r < roots.size(); r++) {
            sb.append(r < roots.size() - 1 ? "dialog:\n" : "window:\n");
            List<View> views = new ArrayList<>();
            collect(roots.get(r), views, true);
            for (View v : views) {
                String id = idName(v);
                String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).trim() : "";
                String hint = v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null ? String.valueOf(((EditText) v).getHint()).trim() : "";
                if (id.isEmpty() && text.isEmpty() && hint.isEmpty()) continue;
                if (!id.isEmpty() && id.matches("(content|action_bar_root|statusBarBackground|navigationBarBackground|parentPanel|topPanel|contentPanel|buttonPanel|scrollView|customPanel|custom|title_template|textSpacerNoButtons|textSpacerNoTitle|scrollIndicatorUp|scrollIndicatorDown|spacer)") && text.isEmpty()) continue;
                sb.append("  ").append(v.getClass().getSimpleName());
                if (!id.isEmpty()) sb.append(" #").append(id);
                if (!text.isEmpty()) sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
                if (!hint.isEmpty()) sb.append(" (hint \"").append(hint).append("\")");
                if (v.isClickable() || v instanceof EditText) sb.append(v.isEnabled() ? " [enabled]" : " [disabled]");
                sb.append('\n');
            }
        }
        out.print(sb);
        out.flush();
    }
}
