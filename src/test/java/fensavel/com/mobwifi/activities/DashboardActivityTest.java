package fensavel.com.mobwifi.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fensavel.com.mobwifi.Phone;
import fensavel.com.mobwifi.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void opensWithHotspotNameAndRate() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(Phone.SSID, ((TextView) activity.findViewById(R.id.tv_hotspot_name)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_rate_per_100mb)).getText().toString());
    }
}
