/*
 * Runs a delayed transition on a view group: beginDelayedTransition captures start values now, and
 * the transition plays at the next pre-draw, after the caller has changed the views.
 * startTransition pauses transitions already running on the root and captures start values. A
 * PreDrawListener then captures end values, resumes the paused transitions and plays the new one.
 * Shared state links these steps: sceneRootsPending allows one pending transition per root, and a
 * weakly held map for each thread lists every root's running transitions.
 */
package com.jalnolin;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TransitionManagerUtil {

    /**
     * Used, as a clone, whenever a caller passes null.
     */
    public static Transition defaultTransition = new DefaultTransition();

    /**
     * Each thread has its own map, held only weakly, so the map can be collected once nothing else
     * refers to it; getRunningTransitions then makes a new one.
     */
    public static ThreadLocal<WeakReference<SimpleMap<ViewGroup,
            ArrayList<Transition>>>> runningTransitions;
    /**
     * Roots whose transition is waiting for pre-draw; while a root is listed, further
     * beginDelayedTransition calls on it do nothing until that pre-draw or a detach.
     */
    public static ArrayList<ViewGroup> sceneRootsPending = new ArrayList<ViewGroup>();

    static {
        TransitionManagerUtil.runningTransitions
                = new ThreadLocal<WeakReference<SimpleMap<ViewGroup, ArrayList<Transition>>>>();
    }

    /**
     * Start values have to be captured before the listener is attached and before the caller
     * changes the views, or start and end would be the same. The clone runs, not the instance that
     * was passed in or the default.
     */
    public static void beginDelayedTransition(final ViewGroup sceneRoot, Transition transition) {
        if (!sceneRootsPending.contains(sceneRoot) && ViewClipHelper.isClipEnabled(sceneRoot)) {
            sceneRootsPending.add(sceneRoot);
            if (transition == null) {
                transition = defaultTransition;
            }
            transition = transition.clone();
            TransitionManagerUtil.startTransition(sceneRoot, transition);
            GroupRunnableHolder.setOnGroup(sceneRoot, null);
            TransitionManagerUtil.attachPreDrawListener(sceneRoot, transition);
        }


    }


    /**
     * Returns this thread's map, and creates and stores a new empty one when none exists yet or
     * the old one has been collected.
     */
    public static SimpleMap<ViewGroup, ArrayList<Transition>>
    getRunningTransitions() {
        WeakReference<SimpleMap<ViewGroup, ArrayList<Transition>>> runningTransitions
                = TransitionManagerUtil.runningTransitions.get();
        if (runningTransitions != null) {
            SimpleMap<ViewGroup, ArrayList<Transition>> existing = runningTransitions.get();
            if (existing != null) {
                return existing;
            }
        }
        SimpleMap<ViewGroup, ArrayList<Transition>> transitions
                = new SimpleMap<ViewGroup, ArrayList<Transition>>();
        runningTransitions = new WeakReference<SimpleMap<ViewGroup, ArrayList<Transition>>>(transitions);
        TransitionManagerUtil.runningTransitions.set(runningTransitions);
        return transitions;
    }


    public static void attachPreDrawListener(final ViewGroup sceneRoot, Transition transition) {
        if (transition != null && sceneRoot != null) {
            PreDrawListener listener = new PreDrawListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * Pauses every transition running on the root, captures start values with the flag true, and
     * then runs any pending work GroupRunnableHolder keeps for the root.
     */
    public static void startTransition(final ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitionsList = TransitionManagerUtil.getRunningTransitions().get(sceneRoot);
        if (runningTransitionsList != null && runningTransitionsList.size() > 0) {
            Iterator it = runningTransitionsList.iterator();
            while (it.hasNext()) {
                Transition t = (Transition) it.next();
                t.pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        GroupRunnableHolder fromGroup = GroupRunnableHolder.getFromGroup(sceneRoot);
        if (fromGroup != null) {
            fromGroup.runPending();
        }
    }

    /**
     * Registered both as a pre-draw listener and as an attach-state listener; whichever fires
     * first removes both, so it acts only once.
     */
    public static class PreDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

        public Transition transition;

        public ViewGroup sceneRoot;

        public PreDrawListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        public final void removeListeners() {
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
        }

        /**
         * Returns true so the frame is drawn; if the root is no longer pending, for example after
         * a detach, nothing plays.
         */
        public boolean onPreDraw() {
            this.removeListeners();
            if (sceneRootsPending.remove(this.sceneRoot)) {
                SimpleMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
                Object previousRunningTransitions = runningTransitions.get(this.sceneRoot);
                ArrayList previousTransitions = null;
                if (previousRunningTransitions == null) {
                    previousRunningTransitions = new ArrayList<Transition>();
                    runningTransitions.put(this.sceneRoot, (ArrayList<Transition>) previousRunningTransitions);
                } else if (((ArrayList) previousRunningTransitions).size() > 0) {
                    // Copies the running list before the new transition is added, so only the
                    // transitions that were already running get resumed below.
                    previousTransitions = new ArrayList((Collection) previousRunningTransitions);
                }
                ((ArrayList) previousRunningTransitions).add(this.transition);
                // Takes the transition out of the root's running list when it ends; this listener
                // refers to the map strongly.
                this.transition.addListener(new TransitionListener() {

                    public void onTransitionEnd(Transition transition) {
                        ((ArrayList) runningTransitions.get(PreDrawListener.this.sceneRoot)).remove(transition);
                        transition.removeListener(this);
                    }

                });
                // End values are captured here, after the caller's changes, with the flag false;
                // the paused transitions resume before the new one plays.
                this.transition.captureValues(this.sceneRoot, false);
                if (previousTransitions != null) {
                    for (Object previousTransition : previousTransitions) {
                        ((Transition) previousTransition).resume(this.sceneRoot);
                    }
                }
                this.transition.playTransition(this.sceneRoot);
            }
            return true;
        }

        public void onViewAttachedToWindow(View v) {
        }

        /**
         * If the root detaches before its pre-draw, this drops the pending entry, resumes the
         * transitions startTransition paused, and clears the captured values.
         */
        public void onViewDetachedFromWindow(View v) {
            this.removeListeners();
            sceneRootsPending.remove(this.sceneRoot);
            ArrayList<Transition> runningTransitions = getRunningTransitions().get(this.sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                Iterator it = runningTransitions.iterator();
                while (it.hasNext()) {
                    Transition t = (Transition) it.next();
                    t.resume(this.sceneRoot);
                }
            }
            this.transition.clearValues(true);
        }

    }


}
