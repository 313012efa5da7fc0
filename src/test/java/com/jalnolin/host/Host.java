package com.jalnolin.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (build/start): runs the app under Robolectric from its manifest's launcher and
 * reads commands on standard input, one a line; after each it prints what the screen shows now.
 * The bank's server stand-in (stubs/server) runs in this process and the app is pointed at it.
 * Commands: show | tap ID-or-TEXT | type ID TEXT | back | wait MS | behind-gate | registered USERID | sim MOBILE | quit
 * (registered: the phone keeps its device id and the bank has it registered to USERID, as registration leaves them;
 * sim: the phone holds a SIM of that number, whose SMS app sends what the app hands it on to the bank).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a common phone's screen
public class Host {
    private final PrintStream out = System.out;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        AppStart.bank();
        Context app = ApplicationProvider.getApplicationContext();
        // The simulated phone's identity, as a real device has one.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, AppStart.DEVICE_ID);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        start(main);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            out.println("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit": return;
                    case "show": break;
                    case "tap": tap(line.substring(4).trim()); break;
                    case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": back(); break;
                    case "wait": waitFor(Long.parseLong(w[1])); break;
                    case "behind-gate": top().getClass().getMethod("onSecureProceed").invoke(top()); break;
                    case "registered": registered(w[1]); break;
                    case "sim": sim(w[1]); break;
                    default: out.println("unknown command: " + w[0]);
                }
            } catch (Throwable t) {
                out.println("error: " + t);
            }
            settle();
            show();
        }
    }

    /** The device's user allows what the app asks for on the system's permission prompt. */
    private void answerPermissionRequest() {
        if (stack.isEmpty()) return;
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        int[] grants = new int[request.requestedPermissions.length];
        shadowOf(top().getApplication()).grantPermissions(request.requestedPermissions);
        out.println("permission granted: " + String.join(", ", request.requestedPermissions));
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        ShadowLooper.idleMainLooper();
    }

    private org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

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
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The activity the new one covers stops, as on a phone.
        if (!stack.isEmpty() && !top().isFinishing()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private void settle() throws Exception {
        ShadowLooper.idleMainLooper();
        answerPermissionRequest();
        for (int i = 0; i < 10 && !stack.isEmpty(); i++) {
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                if (next != null && Intent.ACTION_SENDTO.equals(next.getAction()) && simNumber != null) {
                    AppStart.bank().receiveSms(simNumber, next.getStringExtra("sms_body"));
                    out.println("sms sent from " + simNumber + " to " + next.getData().getSchemeSpecificPart() + ": " + next.getStringExtra("sms_body"));
                } else if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    out.println("intent (outside the app): " + next);
                }
                break;
            }
            out.println("started: " + next.getComponent().getClassName());
            start(next);
            ShadowLooper.idleMainLooper();
        }
        boolean uncovered = false;
        while (stack.size() > 1 && top().isFinishing()) {
            Activity done = stack.pop().get();
            uncovered = true;
            try { // its result goes to the activity that started it for one, as on a phone
                shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
            }
        }
        // The activity a finished one covered comes back, as on a phone.
        if (uncovered && !top().isFinishing()) stack.peek().restart().resume();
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

    private void collect(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), into);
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

    private View find(String key) {
        for (View root : windows()) {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) if (key.equals(idName(v))) return v;
            for (View v : views) {
                if (v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
                    View c = v;
                    while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
                    return c != null && c.isClickable() ? c : v;
                }
            }
        }
        throw new IllegalArgumentException("no visible view " + key);
    }

    private void tap(String key) {
        View v = find(key);
        if (!v.isEnabled()) throw new IllegalStateException(key + " is not enabled");
        v.performClick();
    }

    private void registered(String userId) throws Exception {
        com.jalnolin.CommonActivity.saveEncDin(top(), AppStart.DEVICE_ID);
        AppStart.bank().registerDevice(AppStart.DEVICE_ID, userId);
    }

    private String simNumber;

    private void sim(String mobile) {
        simNumber = mobile;
        shadowOf(top().getSystemService(android.telephony.SubscriptionManager.class)).setActiveSubscriptionInfos(
                org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1)
                        .setCarrierName("Acme Tel").setNumber(mobile).buildSubscriptionInfo());
    }

    private void back() {
        Activity a = top();
        if (a instanceof androidx.activity.ComponentActivity) {
            ((androidx.activity.ComponentActivity) a).getOnBackPressedDispatcher().onBackPressed();
        } else {
            a.onBackPressed();
        }
    }

    private void type(String key, String text) {
        View v = find(key);
        ((EditText) v).setText(text);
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
            collect(roots.get(r), views);
            for (View v : views) {
                String id = idName(v);
                String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).trim() : "";
                if (id.isEmpty() && text.isEmpty()) continue;
                if (!id.isEmpty() && id.matches("(content|action_bar_root|statusBarBackground|navigationBarBackground|parentPanel|topPanel|contentPanel|buttonPanel|scrollView|customPanel|custom|title_template|textSpacerNoButtons|textSpacerNoTitle|scrollIndicatorUp|scrollIndicatorDown|spacer)") && text.isEmpty()) continue;
                sb.append("  ").append(v.getClass().getSimpleName());
                if (!id.isEmpty()) sb.append(" #").append(id);
                if (!text.isEmpty()) sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
                if (v.isClickable() || v instanceof EditText) sb.append(v.isEnabled() ? " [enabled]" : " [disabled]");
                sb.append('\n');
            }
        }
        out.print(sb);
        out.flush();
    }
}
