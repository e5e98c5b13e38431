package com.fennenex.lib.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.fennenex.host.AppReset;
import com.fennenex.host.Idle;
import com.fennenex.lib.SettingsStore;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import syncserver.SyncServer;

/**
 * For the sync and licence tests: the sync service stand-in on a free loopback port with the app
 * pointed at it, and waiting for a result alert.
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
        // Port 0 lets the system pick a free port, and getUrl gives the one chosen.
        server.start(0);
        return server;
    }

    /**
     * A test's sync account on a fresh app (AppReset): the stand-in started with the user
     * EMAIL:PASSWORD[:DATAFILE] as the app's sync server and account, stopped after the test.
     */
    public static final class Account extends ExternalResource {
        private final String user;
        private SyncServer server;

        public Account(String user) {
            this.user = user;
        }

        @Override
        protected void before() throws IOException {
            // The reset runs first, and account() then writes into the fresh settings.
            AppReset.all();
            server = startServer(user);
            // parts[0] is the email and parts[1] the password. A user string without ":" throws
            // here, and a password holding ":" is cut.
            String[] parts = user.split(":");
            account(RuntimeEnvironment.getApplication(), server.getUrl(), parts[0], parts[1]);
        }

        @Override
        protected void after() {
            // This runs even when the test fails, but not when before() threw, so a failed start
            // never reaches a null server here.
            server.stop();
        }
    }

    /** The AppMode setting the licence code stores; -1 while unset. */
    public static int appMode(Context context) {
        // This reads straight from the "Settings" preferences, not through SettingsStore.
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("AppMode", -1);
    }

    /** The sync account and the SyncServerUrl setting, as the sync settings page writes them. */
    public static void account(Context context, String url, String user, String password) {
        SettingsStore.getInstance(context).setSyncServerUrl(url);
        SettingsStore.getInstance(context).setOnlineUserName(user);
        SettingsStore.getInstance(context).setOnlinePassword(password);
    }

    /** Does the action (a click), waits for the alert it leads to and returns its message. */
    public static String alertAfter(Runnable action) throws InterruptedException {
        // The alert showing before the action is remembered so it is not taken as the result.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // the waiting dialog (a spinner, no message) is not the alert
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
