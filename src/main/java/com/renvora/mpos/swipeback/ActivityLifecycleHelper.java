/*
 * Keeps a static list of activities that are created and not yet destroyed, in creation order. It
 * is fed by the callbacks that build() returns. getTopActivity gives the most recently created
 * live activity, which need not be the one in front.
 */
package com.renvora.mpos.swipeback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stack of open screens, oldest first, kept from the Activity lifecycle callbacks.
 */
public class ActivityLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so all instances share a single stack.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    /**
     * The callbacks to register when the application starts; the stack starts empty.
     */
    public static Application.ActivityLifecycleCallbacks build() {
        // Registering again through build() drops every entry kept so far.
        ACTIVITIES.clear();
        return new ActivityLifecycleHelper();
    }

    public static List<Activity> getActivities() {
        // A copy, so callers can iterate while activities are created or destroyed.
        return new ArrayList<>(ACTIVITIES);
    }

    public static Activity getTopActivity() {
        // null when no activity is alive.
        return ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ACTIVITIES.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroyed activity leaves from any position, so closing a middle screen keeps the
        // others in order.
        ACTIVITIES.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
