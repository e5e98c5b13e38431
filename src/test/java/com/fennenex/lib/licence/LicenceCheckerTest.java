package com.fennenex.lib.licence;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennenex.app.Main;
import com.fennenex.host.HostShadows;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.sync.SyncTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import syncserver.SyncServer;

/**
 * Job 17, the background licence check that Main starts when no valid key is stored: refused by
 * the stand-in service, and its 42-day grace while the service can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class LicenceCheckerTest {

    private SyncServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        SyncTestSupport.reset();
        server = SyncTestSupport.startServer("ann@example.org:secret");
        context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        SyncTestSupport.account(context, server.getUrl(), "ann@example.org", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A stored date as the licence code keeps it: (yyyymmdd << 31 | crc), scrambled. */
    private static long stamp(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        int date = day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
        return new KeyDecrypter().encrypt(((long) date << 31) | (FormatUtils.computeCrc(date) & 0x7FFFFFFFL));
    }

    private int appMode() {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("AppMode", -1);
    }

    @Test
    public void backgroundCheckIsRefusedAndSetsExpiredMode() throws Exception {
        // no licence stored: Main starts the check
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        SyncTestSupport.idleUntil(() -> appMode() != -1);
        main.pause().stop().destroy(); // stops the check
        assertEquals(1, appMode());
    }

    @Test
    public void offlineGraceEndsAfter42Days() throws Exception {
        // the service can't be reached, after an earlier successful sync
        SyncTestSupport.account(context, "http://127.0.0.1:9/frmJavaSync.aspx", "ann@example.org", "secret");
        SettingsStore.getInstance(context).setCodedOnlinePassword("@!coded");
        SettingsStore.getInstance(context).setAboValidUntil(stamp(60));
        SettingsStore.getInstance(context).setLastSuccessAboCheck(stamp(41));
        runChecker();
        assertEquals(1, appMode()); // within the grace period: expired by its valid-until date

        SettingsStore.getInstance(context).setLastSuccessAboCheck(stamp(43));
        runChecker();
        assertEquals(2, appMode());
    }

    private void runChecker() throws InterruptedException {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().remove("AppMode").commit();
        LicenceChecker checker = new LicenceChecker();
        checker.warmUp();
        SyncTestSupport.idleUntil(() -> appMode() != -1);
        checker.stop();
    }
}
