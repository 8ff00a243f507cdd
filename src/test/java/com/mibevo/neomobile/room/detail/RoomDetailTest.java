/*
 * Tests the room detail screen reached from search results: status and owner controls, joining
 * with a PIN, favourite and share, lock, PIN editing and removal, delete and scheduling. The
 * helpers share main, which open signs in lazily so one test can open several rooms in a row.
 * Changes made through the screen are checked twice: on the screen, and by reading the room again
 * from the portal through portalRoom on a separate endpoint. Asynchronous outcomes are awaited
 * with SearchTest.waitFor; synchronous ones only need the idle inside click.
 */
package com.mibevo.neomobile.room.detail;

import static com.mibevo.neomobile.features.search.SearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.MibevoRoom;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.features.search.SearchFragment;
import com.mibevo.neomobile.features.search.SearchTest;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomDetailTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        Portal.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Signed in as alice, searches for the room and opens it from the results. */
    private void open(String name) {
        // Signs in only on the first call in a test; later calls reuse the same main screen and
        // search from it.
        main = main == null ? SignInTest.startSignedIn() : main;
        // Search lists a room as "ROOM " followed by its name, and indexOf of that label gives the
        // row to click.
        SearchTest.clickRow(main, SearchTest.search(main, name).indexOf("ROOM " + name));
        // Either block appearing means the details have loaded: owner controls for an owned room,
        // the lock block for a locked room owned by someone else.
        waitFor(() -> shown(R.id.room_detail_owner_controls_group) || shown(R.id.room_detail_owner_lock_block));
    }

    private static MibevoRoom portalRoom(String id) {
        // A new endpoint signed in as the owner reads the room as the portal holds it, independent
        // of what the screen shows.
        Endpoint alice = new Endpoint();
        alice.login("portal.mibevo.test", "alice", "alice-pass");
        return MibevoRoom.get(alice, id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        View view = main.findViewById(id);
        // A missing view counts as not shown, and isShown is false whenever the view or any
        // ancestor is not visible, so assertFalse also passes for layouts without the view.
        return view != null && view.isShown();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Button button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may come from either the support or the framework AlertDialog class,
        // so it is cast to whichever it is to reach its button.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online installs a connected Wi-Fi network info and offline clears it; the broadcast and
        // the idle then let registered screens and dialogs react.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void detailsShowStatesAndOwnerControlsOnlyToTheOwnerAndNoDeleteForThePersonalRoom() {
        open("Project Room");
        // This room needs a PIN, is unlocked and, being owned, can be deleted.
        assertTrue(shown(R.id.room_detail_pin_needed_status));
        assertFalse(shown(R.id.room_detail_locked_status));
        assertTrue(shown(R.id.room_detail_owner_delete_room));
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        open("Bob's Team Room");
        // The second room is locked and not owned: only the lock block shows, without main info or
        // owner controls.
        assertTrue(shown(R.id.room_detail_owner_lock_block));
        assertTrue(shown(R.id.room_detail_locked_status));
        assertFalse(shown(R.id.room_detail_main_info_block));
        assertFalse(shown(R.id.room_detail_owner_controls_group));
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The room named after the signed-in user shows owner controls but no delete.
        open("Alice Adams");
        assertFalse(shown(R.id.room_detail_owner_delete_room));
    }

    @Test
    public void joinNeedsThePinAndStartsTheCallWithItAndTheSwitches() {
        open("Project Room");
        // Join stays disabled until a PIN is typed for a room that needs one.
        assertFalse(main.findViewById(R.id.room_detail_join_room).isEnabled());
        ((EditText) main.findViewById(R.id.room_detail_join_room_password)).setText("123456");
        // One tap mutes the microphone, so the call intent carries mic muted and camera on.
        click(R.id.room_detail_join_room_microphone);
        click(R.id.room_detail_join_room);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals("r2", call.getStringExtra("EXTRAS_ROOM_ID_KEY"));
        assertEquals("123456", call.getStringExtra("EXTRA_PASSWORD"));
        assertTrue(call.getBooleanExtra("EXTRAS_IS_MIC_MUTED_KEY", false));
        assertFalse(call.getBooleanExtra("EXTRAS_IS_CAMERA_MUTED_KEY", true));

        // Result code 2 from the call screen clears the PIN field, toasts the invalid-password
        // message and disables join again.
        shadowOf(main).receiveResult(call, 2, null);
        ShadowLooper.idleMainLooper();
        assertEquals("", text(R.id.room_detail_join_room_password));
        assertEquals(main.getString(R.string.ERRORS__room_invalidPasswordDescription), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.room_detail_join_room).isEnabled());
        ((EditText) main.findViewById(R.id.room_detail_join_room_password)).setText("1");
        click(R.id.room_detail_join_room);
        // Result code 1 toasts the get-room error instead.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, null);
        assertEquals(main.getString(R.string.ROOMDETAIL__error_get_room), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteTogglesTheStarAndThePortalAndShareSendsTheLink() {
        open("Project Room");
        ActionMenuItemView star = main.findViewById(R.id.action_favorite_room_btn);
        star.performClick();
        // The star's title switches between Checked and Unchecked only once the portal call
        // returns, so waiting on it orders the portal read after the change.
        waitFor(() -> "Checked".contentEquals(star.getItemData().getTitle()));
        assertTrue(portalRoom("r2").favorite);
        star.performClick();
        waitFor(() -> "Unchecked".contentEquals(star.getItemData().getTitle()));
        assertFalse(portalRoom("r2").favorite);

        click(R.id.action_share_room_link);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT; its text is the room's join link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://portal.mibevo.test/join/Lm4Tz9?roomName=Project%20Room", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ownerLocksAndUnlocks() {
        open("Project Room");
        click(R.id.room_detail_owner_lock_room);
        // Locking shows the locked status and turns the button into unlock; the portal read
        // confirms the change was saved.
        waitFor(() -> shown(R.id.room_detail_locked_status));
        assertTrue(portalRoom("r2").locked);
        assertEquals(main.getString(R.string.ROOMDETAIL__owner_unlock_label), text(R.id.room_detail_owner_lock_room));
        click(R.id.room_detail_owner_lock_room);
        waitFor(() -> !shown(R.id.room_detail_locked_status));
        assertFalse(portalRoom("r2").locked);
    }

    @Test
    public void pinSavesAtMinimumLengthOnlineAndIsRemovedAfterConfirmation() {
        open("Project Room");
        click(R.id.room_detail_owner_edit_access_code);
        Button save = button(AlertDialog.BUTTON_POSITIVE);
        Button remove = button(AlertDialog.BUTTON_NEUTRAL);
        EditText pin = ShadowDialog.getLatestDialog().findViewById(R.id.room_pin_password);
        assertEquals("123456", pin.getText().toString());
        // Three digits keep save disabled and four enable it, so four is the minimum PIN length.
        pin.setText("432");
        assertFalse(save.isEnabled());
        pin.setText("4321");
        assertTrue(save.isEnabled());
        // Offline disables both save and remove whatever PIN is typed; coming back online enables
        // save again.
        setOnline(false);
        assertFalse(save.isEnabled());
        assertFalse(remove.isEnabled());
        setOnline(true);
        save.performClick();
        waitFor(() -> main.getString(R.string.ROOMDETAIL__pin_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4321", portalRoom("r2").pin);

        click(R.id.room_detail_owner_edit_access_code);
        // Remove opens a second confirmation; its positive button removes the PIN, after which the
        // pin-needed status disappears.
        button(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !shown(R.id.room_detail_pin_needed_status));
        assertFalse(portalRoom("r2").hasPin);
    }

    @Test
    public void deleteAfterConfirmationRemovesTheRoomAndClosesTheDetails() {
        open("Project Room");
        click(R.id.room_detail_owner_delete_room);
        // Cancelling the delete confirmation leaves the room owned on the portal.
        button(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(portalRoom("r2").owned);
        click(R.id.room_detail_owner_delete_room);
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete the main container returns to the search fragment, and a new search no
        // longer finds the room.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SearchFragment);
        assertEquals(main.getString(R.string.ROOMDETAIL__room_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, SearchTest.search(main, "Project").indexOf("ROOM Project Room"));
    }

    @Test
    public void scheduleOpensTheCalendarOrAsksForAccessOrOffersTheSettings() {
        open("Project Room");
        // With calendar access denied, the first tap asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        click(R.id.room_detail_owner_schedule_meeting);
        assertEquals(Manifest.permission.READ_CALENDAR,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Takes whatever intent the first tap started, so the next read sees only what the second
        // tap starts.
        shadowOf(main).getNextStartedActivity();
        // A second tap while access is still denied shows a dialog whose positive button opens
        // this app's details page in the system settings.
        click(R.id.room_detail_owner_schedule_meeting);
        button(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        click(R.id.room_detail_owner_schedule_meeting);
        // With access but no activity able to handle the insert intent, nothing starts and an
        // error toast shows.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.MEETINGS__create_meeting_error_message), ShadowToast.getTextOfLatestToast());
        // Registering an activity for the ACTION_INSERT events intent gives the screen a calendar
        // to open; the started intent carries the room name as its title.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "calendar";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI), calendar);
        click(R.id.room_detail_owner_schedule_meeting);
        assertEquals("Project Room", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
    }
}
