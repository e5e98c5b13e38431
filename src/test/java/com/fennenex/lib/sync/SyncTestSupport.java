package com.fennenex.lib.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.fennenex.lib.SettingsStore;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import syncserver.SyncServer;

/**
 * For the sync and licence tests: the sync service stand-in on a free loopback port with the app
 * pointed at it, app singletons made afresh for each test, and waiting for a result alert.
 */
public final class SyncTestSupport {

    private SyncTestSupport() {
    }

    /** Starts the stand-in with users EMAIL:PASSWORD[:DATAFILE]. */
    public static SyncServer startServer(String... users) throws IOException {
        SyncServer server = new SyncServer();
        for (String user : users) {
            server.addUser(user);
        }
        server.start(0);
        return server;
    }

    /** The sync account and the SyncServerUrl setting, as the sync settings page writes them. */
    public static void account(Context context, String url, String user, String password) {
        SettingsStore.getInstance(context).setSyncServerUrl(url);
        SettingsStore.getInstance(context).setOnlineUserName(user);
        SettingsStore.getInstance(context).setOnlinePassword(password);
    }

    /** Drops the app's singletons (they outlive a Robolectric test) and frees the DB lock. */
    public static void reset() throws Exception {
        for (String name : new String[] {"com.fennenex.lib.SettingsStore",
                "com.fennenex.lib.ProfileSettings", "com.fennenex.lib.DisplaySettings",
                "com.fennenex.lib.strings.Translations", "com.fennenex.lib.messwert.MonthMesswertHandler",
                "com.fennenex.lib.messwert.UdtSpecStore", "com.fennenex.lib.messwert.EventDatabase",
                "com.fennenex.lib.ads.AdController"}) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance");
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ClassNotFoundException notBuilt) {
                // not in the build yet
            }
        }
        try {
            Class<?> queue = Class.forName("com.fennenex.app.gui.lib.AlertDialogQueue");
            Field pending = queue.getDeclaredField("pendingAlerts");
            pending.setAccessible(true);
            ((Vector<?>) pending.get(null)).clear();
            queue.getMethod("clearCurrentActivity").invoke(null);
            Class<?> waiting = Class.forName("com.fennenex.app.gui.lib.WaitingDialog");
            for (String name : new String[] {"currentActivity", "dialog", "message"}) {
                Field field = waiting.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field count = waiting.getDeclaredField("showCount");
            count.setAccessible(true);
            count.setInt(null, 0);
            Field pendingShow = waiting.getDeclaredField("pendingShow");
            pendingShow.setAccessible(true);
            pendingShow.setBoolean(null, false);
        } catch (ClassNotFoundException notBuilt) {
            // not in the build yet
        }
        NamedMutex.forDb().unlock();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Does the action (a click), waits for the alert it leads to and returns its message. */
    public static String alertAfter(Runnable action) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // the waiting dialog (a spinner, no message) is not the alert
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
