/*
 * Walks the two-level device choice through started intents. The vendor activity is built and a
 * row tapped, and the intent it started is used to build the model activity. That activity's
 * tapped row must start the meter page with the extras that ClassicMeterTest's setUp passes to
 * meterPage, view 31 and device 1.
 */
package com.fennenex.app.gui.devices;

import static com.fennenex.app.gui.devices.MeterTestSupport.rows;
import static com.fennenex.app.gui.devices.MeterTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.host.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the vendor list opens a vendor's model list, which opens the meter's page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListsTest {

    @Before
    public void setUp() {
        MeterTestSupport.phone();
    }

    @Test
    public void vendorThenModelOpensTheMeterPage() {
        ProducerActivity producers = Robolectric.buildActivity(ProducerActivity.class).setup().get();
        AdapterView<?> vendors = Views.find(producers.getWindow().getDecorView(), AdapterView.class);
        // rows() ends each row's trimmed text with a bar, so the empty segments at the start and
        // end are rows without text around the four vendor rows.
        assertEquals("|Beurer|Cignus|Fora|Menarini||", rows(vendors));
        tapRow(vendors, "Fora");

        Intent opened = shadowOf(producers).getNextStartedActivity();
        assertEquals(DevicesActivity.class.getName(), opened.getComponent().getClassName());
        // The chosen vendor reaches the model list only as this id extra; 2 is what the tapped row
        // must yield.
        assertEquals(2, opened.getIntExtra("ProducerIdIntentExtra", -1));

        DevicesActivity models = Robolectric.buildActivity(DevicesActivity.class, opened).setup().get();
        AdapterView<?> modelList = Views.find(models.getWindow().getDecorView(), AdapterView.class);
        assertEquals("|Diamond Mini|Diamond Mini BLE||", rows(modelList));
        tapRow(modelList, "Diamond Mini");

        Intent page = shadowOf(models).getNextStartedActivity();
        assertEquals(NavigationBarActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(31, page.getIntExtra("ViewToShow", -1));
        assertEquals(1, page.getIntExtra("DeviceId", -1));
    }
}
