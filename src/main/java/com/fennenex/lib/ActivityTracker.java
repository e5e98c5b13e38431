/*
 * Keeps one eagerly created list of activities; tracking an activity also applies the status-bar
 * setting to its window and passes the activity to ContextHolder.
 */
package com.fennenex.lib;

import android.app.Activity;

import java.util.Vector;

public final class ActivityTracker {

    private Vector activities;
    public static ActivityTracker instance;

    static {
        instance = new ActivityTracker();
    }

    private ActivityTracker() {
        activities = new Vector();
    }

    public final Vector getActivities() {
        return activities;
    }

    public final void trackActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        // Runs on every call, even for an activity already listed, so window flag 1024 always
        // follows the current setting.
        if (SettingsStore.getInstance(activity).isStatusBarVisible()) {
            activity.getWindow().clearFlags(1024);
        } else {
            activity.getWindow().addFlags(1024);
        }
        ContextHolder.setActivity(activity);
    }

    public final void untrackActivity(Activity activity) {
        activities.remove(activity);
    }
}
