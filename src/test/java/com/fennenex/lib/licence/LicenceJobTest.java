/*
 * Tests the licence and subscription pages against a sync service that refuses every request,
 * checking the dialogs shown and what gets stored. page opens a NavigationBarActivity on the page
 * chosen by its ViewToShow number. The tests click the page's rows directly and, through
 * SyncTestSupport.alertAfter, read the text of the alert that each click produces.
 */
package com.fennenex.lib.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.license.LicenseView;
import com.fennenex.app.gui.license.SubscriptionView;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.sync.SyncTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 17: the licence stays in force. The stand-in service refuses every licence and subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobTest {

    @Rule
    public final SyncTestSupport.Account account = new SyncTestSupport.Account("ann@example.org:secret");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * ViewToShow picks the page the host shows: 20 is cast to the licence view and 19 to the
     * subscription view below.
     */
    private NavigationBarActivity page(int viewToShow) {
        Intent intent = new Intent(context, NavigationBarActivity.class).putExtra("ViewToShow", viewToShow);
        return Robolectric.buildActivity(NavigationBarActivity.class, intent).setup().get();
    }

    @Test
    public void licenceRequestAndHandEnteredLicenceAreRefused() throws Exception {
        LicenseView view = (LicenseView) page(20).getHost().getPage();
        // The first row ends with the device key after ": ".
        assertTrue(((TextRow) view.getChildAt(0)).getText().endsWith(": " + FormatUtils.getDeviceKey(context)));
        // an empty transaction number sends nothing
        view.getChildAt(1).performClick();
        // Running the looper lets any posted dialog appear before the null check.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditTextItem) view.getChildAt(2)).getEditText().setText("t12345");
        // Row 2 holds the transaction number; clicking row 1 sends the request.
        String refusal = SyncTestSupport.alertAfter(() -> view.getChildAt(1).performClick());
        assertTrue(refusal, refusal.contains("Licence request refused: this sync stand-in issues no licences."));

        // OK leads to the manual entry; a licence typed by hand is checked here and refused
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the OK handler show the manual entry before row 3 is filled.
        ShadowLooper.idleMainLooper();
        ((EditTextItem) view.getChildAt(3)).getEditText().setText("ACD-EFG-HIJ-KLM");
        String result = SyncTestSupport.alertAfter(() -> view.getChildAt(1).performClick());
        // The result must be anything but translation 691.
        assertTrue(result, !result.equals(Translations.getInstance(context).getText(context, "691")));
        // Refusal stores nothing: the licence number stays empty and the app mode is not 4.
        assertEquals("", SettingsStore.getInstance(context).getLicenseNumber());
        assertTrue(SyncTestSupport.appMode(context) != 4);
    }

    @Test
    public void subscriptionCheckSavesTheAccountAndShowsTheRefusal() throws Exception {
        SubscriptionView view = (SubscriptionView) page(19).getHost().getPage();
        ((EditTextItem) view.getChildAt(1)).getEditText().setText("bob@example.org");
        ((EditTextItem) view.getChildAt(2)).getEditText().setText("pw2");
        assertEquals("Error Subscription check refused: this sync stand-in has no subscriptions.",
                SyncTestSupport.alertAfter(() -> view.getChildAt(0).performClick()));
        // The typed account is saved even though the check is refused.
        assertEquals("bob@example.org", SettingsStore.getInstance(context).getOnlineUserName());
        assertEquals("pw2", SettingsStore.getInstance(context).getOnlinePassword());
    }
}
