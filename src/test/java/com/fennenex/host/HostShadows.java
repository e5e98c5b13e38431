package com.fennenex.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part of a run under Robolectric: TabActivity, TabHost and TabSpec stay real, and
 * LocalActivityManager starts each tab's activity through Robolectric, as the device would.
 */
public final class HostShadows {

    private HostShadows() {
    }

    /** Leaves TabActivity real (an Activity's shadow, as the activity controller needs). */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    /** Leaves TabHost real (a ViewGroup's shadow, as View's constructor needs). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Leaves TabHost.TabSpec real. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Starts each child activity with Robolectric and answers from what it started. */
    @Implements(LocalActivityManager.class)
    public static class ChildActivities {
        private final Map<String, Activity> started = new LinkedHashMap<>();
        private String currentId;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Activity child = started.get(id);
            if (child == null) {
                child = Robolectric.buildActivity(classOf(intent), intent)
                        .create().start().postCreate(null).resume().get();
                started.put(id, child);
            }
            currentId = id;
            return child.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return currentId == null ? null : started.get(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> classOf(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
