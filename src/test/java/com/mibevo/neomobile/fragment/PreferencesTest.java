/*
 * Robolectric tests for the preferences pane opened from the settings tab. Each test signs in,
 * opens the pane and checks one area: how switches persist, how they lock each other, and how they
 * hide depending on the telephony feature and the room features the portal offers. Some tests
 * first swap the portal's directory through usePortal. Telephony is forced on in setUp, and
 * tearDown clears the directory property and the Portal state, so each test starts from the same
 * device and portal.
 */
package com.mibevo.neomobile.fragment;

import static com.mibevo.neomobile.fragment.SettingsTabTest.click;
import static com.mibevo.neomobile.fragment.SettingsTabTest.openSettings;
import static com.mibevo.neomobile.fragment.SettingsTabTest.usePortal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.features.preferences.PreferencesFragment;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * These are the switches the pane stores. All start unchecked in a fresh session and are
     * flipped once in switchesAreSavedAndShownAfterRestart.
     */
    private static final int[] SWITCHES = {R.id.turn_off_mic_checkbox, R.id.turn_off_camera_checkbox,
            R.id.turn_off_auto_answer_checkbox, R.id.platform_battery_saving_switch,
            R.id.limit_for_cellular_data_switch, R.id.personal_room_checkbox, R.id.scheduled_pin_checkbox,
            R.id.voice_content_always_active_switch};

    @Before
    public void setUp() {
        new SignInTest().setUp();
        // Telephony is on by default, so the cellular-data switch is shown;
        // cellularSwitchHiddenWithoutTelephony turns it off before it opens the pane.
        telephony(true);
    }

    @After
    public void tearDown() {
        // Undoes usePortal; without this, the changed directory would carry into the next test
        // through both the property and the loaded portal.
        System.clearProperty("mibevo.directory");
        Portal.reset();
    }

    private static void telephony(boolean present) {
        // Sets the feature flag on the shadow package manager; it has to be set before the pane is
        // opened, as cellularSwitchHiddenWithoutTelephony does.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, present);
    }

    private static MainActivity openPreferences(MainActivity main) {
        // Returns the same activity so that calls can be chained; the assertion fails fast if the
        // row opened some other pane.
        assertTrue(click(openSettings(main), R.id.settings_tab_preferences) instanceof PreferencesFragment);
        return main;
    }

    private static SwitchCompat switchOf(MainActivity main, int id) {
        return main.findViewById(id);
    }

    /** Taps an overlay and returns the message of the dialog it opens. */
    private static String overlayMessage(MainActivity main, int overlay) {
        // A locked switch is covered by an overlay view; tapping the overlay, not the switch, is
        // what shows the explaining dialog.
        main.findViewById(overlay).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void switchesAreSavedAndShownAfterRestart() {
        MainActivity main = openPreferences(SignInTest.startSignedIn());
        for (int id : SWITCHES) {
            assertFalse(switchOf(main, id).isChecked());
            switchOf(main, id).performClick();
        }
        // A fresh activity, built without signing in again, must show every switch checked, which
        // proves the values were stored and not just held by the first activity's views.
        MainActivity restarted = openPreferences(Robolectric.buildActivity(MainActivity.class).setup().get());
        for (int id : SWITCHES) {
            assertTrue(switchOf(restarted, id).isChecked());
        }
    }

    @Test
    public void alwaysActiveLocksCameraBatteryAndCellular() {
        MainActivity main = openPreferences(SignInTest.startSignedIn());
        int[] locked = {R.id.turn_off_camera_checkbox, R.id.platform_battery_saving_switch,
                R.id.limit_for_cellular_data_switch};
        View cameraOverlay = main.findViewById(R.id.turn_off_camera_checkbox_disabled_overlay);
        // Turning voice-content-always-active on disables exactly camera, battery saving and
        // cellular data, and shows the camera overlay. Turning it off re-enables them and hides
        // the overlay, and the mic switch stays enabled throughout.
        switchOf(main, R.id.voice_content_always_active_switch).performClick();
        for (int id : locked) {
            assertFalse(switchOf(main, id).isEnabled());
        }
        assertEquals(View.VISIBLE, cameraOverlay.getVisibility());
        assertEquals(main.getString(R.string.MESSAGE__disable_it_to_change_this_parameter),
                overlayMessage(main, R.id.turn_off_camera_checkbox_disabled_overlay));
        // Dismisses the overlay dialog so the next tap reaches the pane instead of the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        switchOf(main, R.id.voice_content_always_active_switch).performClick();
        for (int id : locked) {
            assertTrue(switchOf(main, id).isEnabled());
        }
        assertEquals(View.GONE, cameraOverlay.getVisibility());
        assertTrue(switchOf(main, R.id.turn_off_mic_checkbox).isEnabled());
    }

    @Test
    public void cellularSwitchHiddenWithoutTelephony() {
        telephony(false);
        MainActivity main = openPreferences(SignInTest.startSignedIn());
        assertEquals(View.GONE, main.findViewById(R.id.limit_for_cellular_data_switch).getVisibility());
        String header = ((TextView) main.findViewById(R.id.sub_header_voice_content_only)).getText().toString();
        // Without telephony, the voice-only header begins with the hint that guest voice content
        // only will be disabled; startsWith allows more text after it.
        assertTrue(header.startsWith(main.getString(R.string.MESSAGE__guest_voice_content_only_will_be_disabled_hint)));
    }

    @Test
    public void meetingsGroupHiddenWhenPortalOffersNoRooms() throws Exception {
        // With neither personal nor scheduled rooms offered, the whole meetings group is hidden.
        usePortal("features", new JSONObject().put("personalRooms", false).put("scheduledRooms", false));
        MainActivity main = openPreferences(SignInTest.startSignedIn());
        assertEquals(View.GONE, main.findViewById(R.id.calendar_group).getVisibility());
    }

    @Test
    public void onlyPersonalRoomsForcePersonalRoomAndLockPin() throws Exception {
        // With only personal rooms offered, the personal-room switch is forced on and locked, and
        // the scheduled PIN switch is locked as well. The overlay then explains that ad-hoc
        // meetings are disabled.
        usePortal("features", new JSONObject().put("personalRooms", true).put("scheduledRooms", false));
        MainActivity main = openPreferences(SignInTest.startSignedIn());
        assertEquals(View.VISIBLE, main.findViewById(R.id.calendar_group).getVisibility());
        SwitchCompat personalRoom = switchOf(main, R.id.personal_room_checkbox);
        assertTrue(personalRoom.isChecked());
        assertFalse(personalRoom.isEnabled());
        assertFalse(switchOf(main, R.id.scheduled_pin_checkbox).isEnabled());
        assertEquals(main.getString(R.string.MEETINGS__adhoc_meetings_disabled_alert_message),
                overlayMessage(main, R.id.personal_room_checkbox_disabled_overlay));
    }

    @Test
    public void onlyScheduledRoomsTurnPersonalRoomOff() throws Exception {
        // With only scheduled rooms offered, the personal-room switch is forced off and locked,
        // while the PIN switch stays usable; the overlay gives the personal-meetings message
        // instead.
        usePortal("features", new JSONObject().put("personalRooms", false).put("scheduledRooms", true));
        MainActivity main = openPreferences(SignInTest.startSignedIn());
        SwitchCompat personalRoom = switchOf(main, R.id.personal_room_checkbox);
        assertFalse(personalRoom.isChecked());
        assertFalse(personalRoom.isEnabled());
        assertTrue(switchOf(main, R.id.scheduled_pin_checkbox).isEnabled());
        assertEquals(main.getString(R.string.MEETINGS__personal_meetings_disabled_alert_message),
                overlayMessage(main, R.id.personal_room_checkbox_disabled_overlay));
    }
}
