/*
 * Collects a list of intents for a back stack of activities and starts them together.
 * addFromActivity finds the parent intent of a source activity: it asks the activity first if it
 * implements ParentIntentProvider, otherwise it asks ActivityIntentUtils. addComponentStack then
 * puts that parent's own ancestors ahead of it, so the list runs from root to top. startActivities
 * adds flags to a copy of the first intent and launches the whole array; if that launch fails, it
 * starts only the top intent.
 */
package com.jalnolin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import androidx.core.content.ContextCompat;

public final class ActivityStackBuilder implements Iterable<Intent> {
    /**
     * Order matters: index 0 is the root of the stack and the last element is the activity shown
     * on top.
     */
    public final ArrayList<Intent> intents = new ArrayList<>();
    public final Context context;

    public ActivityStackBuilder(Context context) {
        this.context = context;
    }

    public static ActivityStackBuilder create(Context context) {
        return new ActivityStackBuilder(context);
    }

    public ActivityStackBuilder addIntent(Intent nextIntent) {
        this.intents.add(nextIntent);
        return this;
    }

    public ActivityStackBuilder addFromActivity(Activity sourceActivity) {
        Intent parent;
        // A parent supplied by the activity itself wins; the lookup below runs only when there is
        // none or it is null.
        if (sourceActivity instanceof ParentIntentProvider) {
            parent = ((ParentIntentProvider) sourceActivity).getParentIntent();
        } else {
            parent = null;
        }

        if (parent == null) {
            parent = ActivityIntentUtils.getParentIntent(sourceActivity);
        }

        if (parent != null) {
            ComponentName target = parent.getComponent();
            // An intent without an explicit component is resolved through the package manager, so
            // the ancestor walk has a component to start from.
            if (target == null) {
                target = parent.resolveActivity(this.context.getPackageManager());
            }

            this.addComponentStack(target);
            this.addIntent(parent);
        }

        return this;
    }

    public ActivityStackBuilder addComponentStack(ComponentName activityName) {
        // insertPos stays fixed, so each ancestor found goes in front of the previous one. For a
        // chain C to B to A, B is inserted at n, then A at n, giving [..., A, B].
        int insertPos = this.intents.size();

        try {
            for (Intent verify = ActivityIntentUtils.getParentIntent(this.context, activityName); verify != null; verify = ActivityIntentUtils.getParentIntent(this.context, verify.getComponent())) {
                this.intents.add(insertPos, verify);
            }

            return this;
        } catch (PackageManager.NameNotFoundException e) {
            // A component the package manager cannot find is rethrown as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public void startActivities() {
        this.startActivities(null);
    }

    public void startActivities(Bundle options) {
        if (this.intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
        } else {
            Intent[] intents = this.intents.toArray(new Intent[0]);
            // A copy is flagged, so the stored first intent keeps its original flags.
            intents[0] = new Intent(intents[0]).addFlags(268484608);
            // If ContextCompat.startActivities reports failure, only the top intent is started,
            // with one extra flag added.
            if (!ContextCompat.startActivities(this.context, intents, options)) {
                Intent topIntent = new Intent(intents[intents.length - 1]);
                topIntent.addFlags(268435456);
                this.context.startActivity(topIntent);
            }

        }
    }

    @Deprecated
    @Override
    public Iterator<Intent> iterator() {
        // Returns the live list's iterator, so remove() on it changes the builder.
        return this.intents.iterator();
    }

    public interface ParentIntentProvider {
        Intent getParentIntent();
    }
}
