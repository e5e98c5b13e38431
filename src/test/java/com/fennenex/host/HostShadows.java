package com.fennenex.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of a run under Robolectric: TabActivity, TabHost and TabSpec stay real, and
 * LocalActivityManager starts each tab's activity through Robolectric, as the device would.
 */
public final class HostShadows {

    private HostShadows() {
    }

    /**
     * Managed dialogs as the device shows them: created with their content installed, and
     * prepared each time they are shown (registered for every test in robolectric.properties).
     */
    @Implements(Activity.class)
    public static class DeviceDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // @Direct calls Activity's own method, not ShadowActivity's, so the managed dialog is
            // created and prepared as on a device.
            return reflector(ActivityDialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(ActivityDialogs.class, activity).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(ActivityDialogs.class, activity).removeDialog(id);
        }
    }

    /** Activity's own dialog methods. */
    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    /** Leaves TabActivity real (an Activity's shadow, as the activity controller needs). */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends DeviceDialogs {
    }

    /** Leaves TabHost real (a ViewGroup's shadow, as View's constructor needs). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Leaves TabHost.TabSpec real. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Starts each child activity with Robolectric and answers from what it started. As the device's
     * LocalActivityManager (one activity at a time), the tab that is left is paused, a tab shown
     * again is resumed (not rebuilt), and the group's resume, pause, stop and destroy reach its tabs.
     */
    @Implements(LocalActivityManager.class)
    public static class ChildActivities {
        /**
         * Insertion order, so stop and destroy reach the tabs in the order they were started.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private final Set<String> stopped = new HashSet<>();
        private String currentId;
        private boolean resumed; // the group's state, which its current tab follows

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // Choosing the current tab again does nothing but return its window: no pause, no
            // resume.
            if (!id.equals(currentId)) {
                // In a paused group the current tab is already paused, so it is not paused twice.
                if (resumed && currentId != null) {
                    started.get(currentId).pause();
                }
                currentId = id;
                if (!started.containsKey(id)) {
                    // Built up to postCreate without saved state; resume is left to resumeCurrent,
                    // which runs only while the group is resumed.
                    started.put(id, Robolectric.buildActivity(classOf(intent), intent).create().start().postCreate(null));
                }
                if (resumed) {
                    resumeCurrent();
                }
            }
            return getCurrentActivity().getWindow();
        }

        private void resumeCurrent() {
            // A stopped tab goes through restart before resume, as on the device.
            if (stopped.remove(currentId)) {
                started.get(currentId).restart();
            }
            started.get(currentId).resume();
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (currentId != null) {
                resumeCurrent();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            resumed = false;
            if (currentId != null) {
                // The tab's isFinishing() during onPause then reports the group's finishing.
                ReflectionHelpers.setField(getCurrentActivity(), "mFinished", finishing);
                started.get(currentId).pause();
            }
        }

        @Implementation
        protected void dispatchStop() {
            for (Map.Entry<String, ActivityController<? extends Activity>> child : started.entrySet()) {
                // add returns false for a tab already stopped, so stop is called only once per
                // tab.
                if (stopped.add(child.getKey())) {
                    child.getValue().stop();
                }
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> child : started.values()) {
                // Lets each tab's onDestroy see whether the group is finishing.
                ReflectionHelpers.setField(child.get(), "mFinished", finishing);
                child.destroy();
            }
            // Emptied so that a later startActivity builds the tabs anew.
            started.clear();
            stopped.clear();
            currentId = null;
        }

        @Implementation
        protected Activity getActivity(String id) {
            // An id never started gives null, as on the device.
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : getActivity(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> classOf(Intent intent) {
            try {
                // The intent must name its component explicitly; an implicit intent fails here.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
