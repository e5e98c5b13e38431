/*
 * Keeps process-wide static references to an Activity, a Service and a plain Context, which
 * callers set through the setters, and hands out whichever is available. The stored Activity is
 * also used to check whether the current configuration reports a hardware keyboard.
 */
package com.fennenex.lib;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;

public final class ContextHolder {
    private static Activity activity = null;
    private static Service service = null;
    private static Context context = null;
    
    /**
     * Prefers the activity, then the plain context, then the service, and returns null when none
     * has been set.
     */
    public final static Context getAnyContext() {
        if (activity != null) {
            return activity;
        }
        else if (context != null) {
            return context;
        }
        else {
            return service;
        }
    }

    public final static void setActivity(Activity activity) {
        ContextHolder.activity = activity;
    }

    public final static void setService(Service service) {
        ContextHolder.service = service;
    }

    public final static void setContext(Context context) {
        ContextHolder.context = context;
    }

    public final static boolean hasKeyboard() {
        // Without an activity there is no configuration to read, so the answer is false.
        if (activity == null) {
            return false;
        }
        Configuration currentConfig = activity.getResources().getConfiguration();
        return currentConfig.keyboard != Configuration.KEYBOARD_NOKEYS;
    }
}
