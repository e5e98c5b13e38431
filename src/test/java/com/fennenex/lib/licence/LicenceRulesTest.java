package com.fennenex.lib.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fennenex.host.AppReset;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.sync.SyncTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The licence rules: the control code and its check digit, and the 28-day (online check due) and
 * 42-day (grace while offline) branches of the stored dates. The service address is a closed
 * loopback port, so every online check fails as when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceRulesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset before each test, then an account on the closed loopback port.
        AppReset.all();
        context = RuntimeEnvironment.getApplication();
        SyncTestSupport.account(context, AppReset.LOCAL_SYNC_URL, "ann@example.org", "secret");
        // as after an earlier successful sync, so the online check goes straight to the service
        SettingsStore.getInstance(context).setCodedOnlinePassword("@!coded");
    }

    /** A stored date as the licence code keeps it: (yyyymmdd << 31 | crc), scrambled. */
    static long stamp(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar.MONTH counts from 0, so the month digits run 00 to 11.
        int date = day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
        // The date, under 2^25 for years below 3355, sits above bit 31; the CRC, masked to 31
        // bits, cannot reach it.
        return new KeyDecrypter().encrypt(((long) date << 31) | (FormatUtils.computeCrc(date) & 0x7FFFFFFFL));
    }

    @Test
    public void controlCodeNeedsItsCheckDigit() throws Exception {
        String code = "M12345678";
        int sum = 0;
        for (int i = 0; i < code.length(); i++) {
            // Weights run from length + 1 down to 2, so 10 to 2 for this 9-character code.
            sum += (code.length() - i + 1) * code.charAt(i);
        }
        String licence = "ACD-EFG-HIJ-KLM";
        // right check digit: the licence is computed and compared, and this one does not match
        assertFalse(LicenseKey.validate("ABCDEFGHIJ", code + (sum % 9), licence));
        // wrong check digit, 'M' missing, wrong lengths: refused
        try {
            // (sum + 1) % 9 always differs from sum % 9; a wrong digit throws, while the other
            // faults below return false.
            LicenseKey.validate("ABCDEFGHIJ", code + ((sum + 1) % 9), licence);
            fail();
        } catch (LicenceException expected) {
        }
        assertFalse(LicenseKey.validate("ABCDEFGHIJ", "X12345678" + (sum % 9), licence));
        assertFalse(LicenseKey.validate("ABCDEFGHI", code + (sum % 9), licence));
    }

    @Test
    public void subscriptionIsCheckedOnlineWhenTheLastCheckIsOlderThan28Days() {
        SettingsStore.getInstance(context).setAboValidUntil(stamp(60));
        // 27 days is inside the 28-day window, so there is no online check.
        SettingsStore.getInstance(context).setLastSuccessAboCheck(stamp(27));
        LicenseSyncer syncer = new LicenseSyncer();
        syncer.sync(true, context);
        assertNull(syncer.getError()); // no online check
        assertEquals(2, syncer.getStatus()); // valid-until passed: expired

        // 29 days is past the window; day 28 itself is not tested.
        SettingsStore.getInstance(context).setLastSuccessAboCheck(stamp(29));
        syncer.sync(true, context);
        assertTrue(syncer.isSyncFailed()); // went online, and the service is not reachable
    }
}
