package com.fennenex.lib.licence;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennenex.app.Main;
import com.fennenex.host.AppReset;
import com.fennenex.host.HostShadows;
import com.fennenex.host.Idle;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.sync.SyncTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 17, the background licence check that Main starts when no valid key is stored: refused by
 * the stand-in service, and its 42-day grace while the service can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
        HostShadows.RealTabSpec.class, HostShadows.ChildActivities.class})
public class LicenceCheckerTest {

    @Rule
    public final SyncTestSupport.Account account = new SyncTestSupport.Account("ann@example.org:secret");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void backgroundCheckIsRefusedAndSetsExpiredMode() throws Exception {
        // no licence stored: Main starts the check
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // -1 while no mode is stored; waits until the check stores one.
        Idle.until(() -> SyncTestSupport.appMode(context) != -1);
        main.pause().stop().destroy(); // stops the check
        assertEquals(1, SyncTestSupport.appMode(context));
    }

    @Test
    public void offlineGraceEndsAfter42Days() throws Exception {
        // the service can't be reached, after an earlier successful sync
        SyncTestSupport.account(context, AppReset.LOCAL_SYNC_URL, "ann@example.org", "secret");
        // As after an earlier successful sync, so the check goes to the unreachable service.
        SettingsStore.getInstance(context).setCodedOnlinePassword("@!coded");
        // Valid-until passed 60 days ago.
        SettingsStore.getInstance(context).setAboValidUntil(LicenceRulesTest.stamp(60));
        // Last successful check 41 days ago, one day inside the 42-day grace.
        SettingsStore.getInstance(context).setLastSuccessAboCheck(LicenceRulesTest.stamp(41));
        runChecker();
        assertEquals(1, SyncTestSupport.appMode(context)); // within the grace period: expired by its valid-until date

        // 43 days is one past the grace; day 42 itself is not tested.
        SettingsStore.getInstance(context).setLastSuccessAboCheck(LicenceRulesTest.stamp(43));
        runChecker();
        assertEquals(2, SyncTestSupport.appMode(context));
    }

    private void runChecker() throws InterruptedException {
        // Drops the stored mode so the wait below sees -1 until this run writes one; otherwise the
        // previous run's mode ends the wait at once.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().remove("AppMode").commit();
        LicenceChecker checker = new LicenceChecker();
        checker.warmUp();
        Idle.until(() -> SyncTestSupport.appMode(context) != -1);
        checker.stop();
    }
}
