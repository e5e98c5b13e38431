package com.fennenex.host;

import android.content.Context;

import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.messwert.EventDatabase;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.messwert.UdtSpecStore;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.NamedMutex;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Vector;

/**
 * A fresh app for each test: the app's singletons outlive a Robolectric test (its statics stay
 * while the class's tests run in one JVM), so each test's setup drops them here first.
 */
public final class AppReset {

    /** A closed port on this machine: where the sync service and the licence check ask. */
    public static final String LOCAL_SYNC_URL = "http://127.0.0.1:9/frmJavaSync.aspx";

    private AppReset() {
    }

    /**
     * Drops the singletons, the queued alerts and the waiting dialog, frees the named locks (a test
     * that failed holding one must not leave the next waiting) and points the SyncServerUrl setting
     * at this machine (Main's licence check asks it). Tests of the sync stand-in set its URL after.
     */
    public static void all() {
        // Each class must keep its singleton in a static field named "instance"; a renamed field
        // makes setStaticField throw.
        for (Class<?> singleton : new Class<?>[] {SettingsStore.class, ProfileSettings.class,
                Translations.class, MonthMesswertHandler.class, UdtSpecStore.class, EventDatabase.class,
                AdController.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        DisplaySettings.resetInstance();
        ((Vector<?>) ReflectionHelpers.getStaticField(AlertDialogQueue.class, "pendingAlerts")).clear();
        AlertDialogQueue.clearCurrentActivity();
        for (String field : new String[] {"currentActivity", "dialog", "message"}) {
            ReflectionHelpers.setStaticField(WaitingDialog.class, field, null);
        }
        // Counter and flag go back to zero, so show and hide calls in this test balance on their
        // own.
        ReflectionHelpers.setStaticField(WaitingDialog.class, "showCount", 0);
        ReflectionHelpers.setStaticField(WaitingDialog.class, "pendingShow", false);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(NamedMutex.class, "instances")).clear();
        Context app = RuntimeEnvironment.getApplication();
        ContextHolder.setActivity(null); // no screen of an earlier test
        ContextHolder.setContext(app);
        // Runs last, after the singletons are dropped, so it writes into the fresh SettingsStore;
        // done earlier, it would be thrown away.
        SettingsStore.getInstance(app).setSyncServerUrl(LOCAL_SYNC_URL);
    }
}
