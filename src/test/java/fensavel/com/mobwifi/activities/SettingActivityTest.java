/*
 * Checks the settings screen as it is opened from the dashboard menu: what it saves to shared
 * preferences on pause, how it refuses a blank hotspot name, a short password or a bad rate, how
 * the open-network box changes the password rule, the warning shown when the hotspot is on, and
 * the list of data limits. Values are read back from the same preferences file the screen writes
 * and through PreferenceHelper, so the keys used here must match the screen's own keys.
 */
package fensavel.com.mobwifi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import fensavel.com.mobwifi.Phone;
import fensavel.com.mobwifi.R;
import fensavel.com.mobwifi.utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The file the screen writes; tests read it back, or seed it before the screen opens.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MobWifiPrefs", Context.MODE_PRIVATE);
    }

    /** Opens Settings from the dashboard's menu, as the user does. */
    private ActivityController<SettingActivity> openFromMenu() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its fields are filled in
        // before the test touches them.
        return Robolectric.buildActivity(SettingActivity.class, settings).setup();
    }

    private static EditText field(SettingActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void savesNameRateAndCurrencyOnPause() {
        ActivityController<SettingActivity> controller = openFromMenu();
        SettingActivity activity = controller.get();
        // The name field opens with Phone.SSID, the value held before any edit.
        assertEquals(Phone.SSID, field(activity, R.id.et_ssid).getText().toString());
        field(activity, R.id.et_ssid).setText("Cafe");
        field(activity, R.id.et_password).setText("longenough");
        field(activity, R.id.et_rate).setText("2.5");
        ((Spinner) activity.findViewById(R.id.spn_currency)).setSelection(6);
        // Lets the spinner's selection callback run before pause, so currency position 6 is stored
        // together with its symbol.
        Phone.runUntil(300, () -> false);
        // The values are checked only after pause, the point at which the screen saves them.
        controller.pause();
        assertEquals("Cafe", prefs.getString("MobWifiNewSSID", null));
        assertEquals("longenough", prefs.getString("MobWifiNewPassword", null));
        // A delta of 0 demands exactly the float 2.5 parsed from the text.
        assertEquals(2.5f, prefs.getFloat("WobWifiRatePer100MB", 0), 0);
        assertEquals("£", PreferenceHelper.getCurrencySymbol());
        assertEquals(6, PreferenceHelper.getCurrencyPos());
    }

    @Test
    public void blankNameShortPasswordAndBadRateAreRefusedAndRolledBack() {
        ActivityController<SettingActivity> controller = openFromMenu();
        SettingActivity activity = controller.get();
        // A name made only of spaces counts as blank, so the name is trimmed before it is checked.
        field(activity, R.id.et_ssid).setText("   ");
        // Leaving with a bad field puts an error on that field and keeps the screen open.
        activity.onBackPressed();
        assertEquals("Hotspot name cannot be blank.", field(activity, R.id.et_ssid).getError().toString());
        assertFalse(activity.isFinishing());

        field(activity, R.id.et_ssid).setText("Cafe");
        // This is ten characters with its spaces but seven once trimmed, so the eight-character
        // rule is applied to the trimmed text.
        field(activity, R.id.et_password).setText("  abcdefg ");
        activity.onBackPressed();
        assertEquals("Enter password of at least 8 characters.", field(activity, R.id.et_password).getError().toString());
        assertFalse(activity.isFinishing());

        field(activity, R.id.et_rate).setText("abc");
        // The toast appears as soon as the text changes, before any back press or pause.
        assertEquals(activity.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        // With the name blank again, the pause below rolls every field back instead of saving.
        field(activity, R.id.et_ssid).setText(" ");
        controller.pause();
        // The stored values are those in place when the screen opened: Phone.SSID, Phone.PASSWORD
        // and a rate of 1.0.
        assertEquals(Phone.SSID, prefs.getString("MobWifiNewSSID", null));
        assertEquals(Phone.PASSWORD, prefs.getString("MobWifiNewPassword", null));
        assertEquals(1.0f, prefs.getFloat("WobWifiRatePer100MB", 0), 0);
    }

    @Test
    public void theOpenNetworkBoxLetsAShortPasswordPass() {
        SettingActivity activity = openFromMenu().get();
        // Five characters, which would fail the eight-character rule if the box were left
        // unticked.
        field(activity, R.id.et_password).setText("short");
        ((CheckBox) activity.findViewById(R.id.cb_wifi_pass)).performClick();
        assertTrue(PreferenceHelper.getWifiPassWordState());
        // Ticking the box records the open-network state and disables the password field, and back
        // then closes the screen without an error.
        assertFalse(field(activity, R.id.et_password).isEnabled());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAfterAChangeWhileTheHotspotIsOnWarnsOfThePassword() {
        // Written with commit before the screen opens, so the screen sees the hotspot as already
        // on.
        prefs.edit().putBoolean("MobWifiStatus", true).commit();
        SettingActivity activity = openFromMenu().get();
        field(activity, R.id.et_password).setText("newpassword");
        // A changed password while the hotspot is on makes back show a dialog instead of closing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_pass_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the looper runs following the positive click.
        Phone.runUntil(100, () -> false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dataLimitsAreListedSortedDeletedAndAdded() {
        // Saved unsorted, to show that the screen sorts the numbers itself.
        PreferenceHelper.saveListDataLimit(new ArrayList<>(Arrays.asList("300", "20", "Edit")));
        SettingActivity activity = openFromMenu().get();
        RecyclerView list = activity.findViewById(R.id.rc_list_data_limit);
        Phone.runUntil(300, () -> false);
        // Three rows: 20, 300 and the Edit row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("20 MB", ((TextView) list.getChildAt(0).findViewById(R.id.tv_data)).getText().toString());
        assertEquals("300 MB", ((TextView) list.getChildAt(1).findViewById(R.id.tv_data)).getText().toString());

        // Deleting the first row writes the list back at once without "20".
        list.getChildAt(0).findViewById(R.id.img_del).performClick();
        assertEquals(Arrays.asList("300", "Edit"), PreferenceHelper.getListDataLimit());
        // Lets the list rebuild, so that row 1 is now the Edit row with the add button.
        Phone.runUntil(300, () -> false);

        list.getChildAt(1).findViewById(R.id.img_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_data_value)).setText("75");
        // 75 is not in the list yet, so the dialog closes and the stored list is re-sorted with 75
        // first.
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("75", "300", "Edit"), PreferenceHelper.getListDataLimit());

        Phone.runUntil(300, () -> false);
        // After that add, the Edit row sits at index 2.
        list.getChildAt(2).findViewById(R.id.img_add).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.txt_data_value)).setText("300");
        // 300 is already in the list, so the dialog stays open with its error shown and nothing is
        // stored.
        again.findViewById(R.id.bt_ok).performClick();
        assertTrue(again.isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_error).getVisibility());
        assertEquals(Arrays.asList("75", "300", "Edit"), PreferenceHelper.getListDataLimit());
    }
}
