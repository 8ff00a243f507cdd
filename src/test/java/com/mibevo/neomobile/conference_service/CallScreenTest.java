/*
 * Drives the call screen in Robolectric against the MibevoClient classes. Each test joins a room
 * as alice through join, then acts on the screen or through a second client in the same room. It
 * then checks what the far side sees, what the screen shows, or where the screen exits to. setUp
 * resets Portal and grants camera and microphone permissions before every test. join must run
 * first, because the other helpers read the fields it sets. ShadowLooper.idleMainLooper is called
 * after actions whose effects arrive through posted work; its timed form advances the clock so
 * that delayed work fires.
 */
package com.mibevo.neomobile.conference_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevo.MibevoClient.Call;
import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivityRouter;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.conference_ui.reconnection.ReconnectionFragment;
import com.mibevo.neomobile.features.participants.list.CallParticipantsListFragment;
import com.mibevo.neomobile.fragment.ErrorDialogFragment;
import com.ribbon.smartoffice.collaboration.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    private Application app;
    /**
     * service, call and joined all come from the same JoinedCall set by join, and stay null until
     * join runs.
     */
    private ServiceController<ConferenceService> service;
    private ConferenceActivity call;
    private JoinedCall joined;

    @Before
    public void setUp() {
        Portal.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Signed in as alice, opens the call screen as the room screen's Join does; the service is bound. */
    private ConferenceActivity join(String roomId, String pin, boolean micMuted, boolean cameraMuted) {
        // r1 is joined the way the room screen's Join does, under the name Alice Adams, and pin is
        // ignored for it. Any other id, such as r2 or r3, is joined directly with the given pin.
        joined = "r1".equals(roomId) ? JoinedCall.fromRoomScreen("Alice Adams", micMuted, cameraMuted)
                : JoinedCall.room(roomId, pin, micMuted, cameraMuted);
        service = joined.service;
        call = joined.activity;
        return call;
    }

    /** bob, in the same room as the far side. */
    private static Conference farSide(String roomId) {
        return farSide(roomId, "");
    }

    /**
     * The r2 tests pass 123456 here; that pin gets the far side into r2, as the pin dialog test
     * shows by counting one participant.
     */
    private static Conference farSide(String roomId, String pin) {
        return JoinedCall.farSide("bob", roomId, pin);
    }

    private View jumpBarItem(JumpBarItem.Type type) {
        return joined.jumpBarItem(type);
    }

    private void setOnline(boolean online) {
        JoinedCall.setOnline(online);
    }

    /**
     * getNextStartedActivity removes the intent it returns. A second call in the same test would
     * therefore look at the following start, not the same exit.
     */
    private Intent exitIntent() {
        assertTrue(call.isFinishing());
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void joinEntersRoomWithChosenMediaAndShowsOverlay() {
        // Microphone muted with the camera on: the far side must see exactly these flags. The
        // microphone item is unselected while the camera item is selected, so on the jump bar a
        // selected item means the device is on.
        join("r1", null, true, false);
        List<Conference.Participant> seen = farSide("r1").getRemoteParticipants();
        assertEquals(1, seen.size());
        assertEquals("Alice Adams", seen.get(0).name);
        assertTrue(seen.get(0).microphoneMuted);
        assertFalse(seen.get(0).cameraMuted);
        assertEquals(View.VISIBLE, call.findViewById(R.id.jump_bar).getVisibility());
        assertFalse(jumpBarItem(JumpBarItem.Type.MICROPHONE).isSelected());
        assertTrue(jumpBarItem(JumpBarItem.Type.CAMERA).isSelected());
    }

    @Test
    public void roomPinDialogEnablesJoinFromLengthAndJoinsWithRightPin() {
        // An empty pin for r2 makes the screen ask for one. The dialog's join button stays
        // disabled until the field is long enough, and the six characters of 123456 are enough.
        join("r2", "", false, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.room_pin_dialog)).setText("123456");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains posted work so that the join started by the click has reached the room before the
        // far side counts participants.
        ShadowLooper.idleMainLooper();
        assertEquals(1, farSide("r2", "123456").getRemoteParticipants().size());
        assertFalse(call.isFinishing());
    }

    @Test
    public void wrongPinShowsToastAndGivesWrongPinResult() {
        join("r2", "", false, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.room_pin_dialog)).setText("999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ERRORS__room_invalidPasswordDescription), ShadowToast.getTextOfLatestToast());
        // Result code 2 is what this screen sets for a rejected pin. The exit intent still names
        // r2 as the room.
        assertEquals(2, shadowOf(call).getResultCode());
        assertEquals("r2", exitIntent().getStringExtra(MainActivityRouter.EXTRA_ROOM_ID));
    }

    @Test
    public void pinDialogCancelEndsCall() {
        join("r2", "", false, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        exitIntent();
        assertTrue(farSide("r2", "123456").getRemoteParticipants().isEmpty());
    }

    @Test
    public void jumpBarMutesCameraAndMicSwitchesCameraAndVoiceOnly() {
        // One round of clicks flips three toggles: alice ends up muted, with her camera off and
        // voice-content-only on. A second round restores all three. The voice-only item is
        // selected while that mode is on, which is the reverse of the microphone item's meaning.
        join("r1", null, false, false);
        Conference far = farSide("r1");
        jumpBarItem(JumpBarItem.Type.MICROPHONE).performClick();
        jumpBarItem(JumpBarItem.Type.CAMERA).performClick();
        jumpBarItem(JumpBarItem.Type.VOICE_CONTENT_ONLY).performClick();
        Conference.Participant alice = far.getRemoteParticipants().get(0);
        assertTrue(alice.microphoneMuted && alice.cameraMuted && alice.voiceContentOnly);
        assertFalse(jumpBarItem(JumpBarItem.Type.MICROPHONE).isSelected());
        assertTrue(jumpBarItem(JumpBarItem.Type.VOICE_CONTENT_ONLY).isSelected());
        jumpBarItem(JumpBarItem.Type.MICROPHONE).performClick();
        jumpBarItem(JumpBarItem.Type.CAMERA).performClick();
        jumpBarItem(JumpBarItem.Type.VOICE_CONTENT_ONLY).performClick();
        alice = far.getRemoteParticipants().get(0);
        assertFalse(alice.microphoneMuted || alice.cameraMuted || alice.voiceContentOnly);
        assertTrue(jumpBarItem(JumpBarItem.Type.MICROPHONE).isSelected());
        // The camera starts as front, and a single cycle click moves it to back; the test reads
        // this straight from the service's conference without draining the looper.
        assertEquals("front", service.get().conference.getCamera());
        jumpBarItem(JumpBarItem.Type.CYCLE_CAMERA).performClick();
        assertEquals("back", service.get().conference.getCamera());
    }

    @Test
    public void tapShowsAndHidesControlsAndTheyHideAfterFiveSeconds() {
        join("r1", null, false, false);
        View bar = call.findViewById(R.id.jump_bar);
        View videoArea = call.findViewById(R.id.full_screen_container_bottom);
        // The bar is still visible after 4 seconds and gone after 5, so the automatic hide fires
        // between the two. A tap on the video area brings the bar back, and a second tap 1 second
        // later hides it before any timer would.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        videoArea.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        videoArea.performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void stateHintShowsWhileAloneAndInVoiceOnlyUnlessAnotherShares() {
        join("r1", null, false, false);
        // The hint shows while alice is alone, with the only-person-in-call text on its first
        // line. It goes INVISIBLE, keeping its space, once bob is in. It comes back when alice
        // turns on voice-content-only, and hides again while bob shares his screen.
        View hint = call.findViewById(R.id.group_participant_msg_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.CONFERENCE__only_person_in_call_line_1),
                ((TextView) call.findViewById(R.id.participant_msg_view_line_1)).getText().toString());
        Conference far = farSide("r1");
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, hint.getVisibility());
        jumpBarItem(JumpBarItem.Type.VOICE_CONTENT_ONLY).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        far.startShare(Conference.SHARE_SCREEN, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, hint.getVisibility());
        far.stopShare();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // After bob leaves, the hint still shows: alice is alone again and still in
        // voice-content-only mode, so either reason keeps it up.
        far.leave();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void endCallLeavesRoomAndRoutesToMainScreen() {
        // Ending the call must take alice out of the room and finish the screen. The exit to
        // MainActivity carries r1 and has the reconnect-failed flag false. The main screen then
        // opens on tab 0 with Alice Adams in the room detail and no error dialog.
        join("r1", null, false, false);
        Conference far = farSide("r1");
        jumpBarItem(JumpBarItem.Type.END_CALL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(far.getRemoteParticipants().isEmpty());
        Intent exit = exitIntent();
        assertEquals("r1", exit.getStringExtra(MainActivityRouter.EXTRA_ROOM_ID));
        assertFalse(exit.getBooleanExtra(MainActivityRouter.EXTRA_RECONNECT_FAILED, false));
        MainActivity main = mainScreen(exit);
        assertEquals(0, ((TabLayout) main.findViewById(R.id.main_tabs)).getSelectedTabPosition());
        assertEquals("Alice Adams", ((TextView) main.findViewById(R.id.room_detail_room_name)).getText().toString());
        // On a normal exit no dialog sits under ERROR_DIALOG_TAG, unlike after a failed
        // reconnection below.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG"));
    }

    /** The main screen the exit intent opens; its CLEAR_TASK first ends the one that the call was started from. */
    private MainActivity mainScreen(Intent exit) {
        // finish only marks the old main screen. Pause, stop and destroy are driven by hand
        // through Instrumentation so that it is fully gone before the new MainActivity is built
        // from the exit intent.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        joined.main.finish();
        instrumentation.callActivityOnPause(joined.main);
        instrumentation.callActivityOnStop(joined.main);
        instrumentation.callActivityOnDestroy(joined.main);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, exit).setup().get();
        // Drains posted work so that the new screen's fragments, such as the error dialog, are
        // attached before the test looks them up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void lostConnectionShowsReconnectionAndBackOnlineRestoresPanels() {
        join("r1", null, false, false);
        Conference far = farSide("r1");
        // The participants panel is opened first, so the test can see it removed while offline and
        // restored once back online.
        jumpBarItem(JumpBarItem.Type.CONTACTS).performClick();
        ShadowLooper.idleMainLooper();
        // Going offline shows ReconnectionFragment at once. Its participants view lists bob by his
        // display name Bob Brown. The participants panel is removed, and alice drops out of the
        // far side's list.
        setOnline(false);
        ReconnectionFragment reconnection = (ReconnectionFragment) call.getSupportFragmentManager()
                .findFragmentById(R.id.reconnect_fragment_container);
        assertNotNull(reconnection);
        View screen = reconnection.getView();
        assertEquals("Bob Brown", ((TextView) ((android.view.ViewGroup) screen.findViewById(
                R.id.reconnection_participants_view)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connection_banner).getVisibility());
        assertNull(call.getSupportFragmentManager().findFragmentByTag("PARTICIPANTS_FRAGMENT_TAG"));
        assertTrue(far.getRemoteParticipants().isEmpty());
        setOnline(true);
        // Two seconds of idling back online are enough for the reconnect. The reconnection
        // fragment is then gone, the participants panel is back as a CallParticipantsListFragment,
        // alice is in the room again, and the call screen is still running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(call.getSupportFragmentManager().findFragmentById(R.id.reconnect_fragment_container));
        assertTrue(call.getSupportFragmentManager().findFragmentByTag("PARTICIPANTS_FRAGMENT_TAG")
                instanceof CallParticipantsListFragment);
        assertEquals(1, far.getRemoteParticipants().size());
        assertFalse(call.isFinishing());
    }

    @Test
    public void reconnectionFailingAfterTimeoutTakesFailureExit() {
        join("r1", null, false, false);
        setOnline(false);
        // Thirty seconds offline is enough for the screen to give up. It exits with
        // EXTRA_RECONNECT_FAILED set to true, and the main screen then shows the retained error
        // dialog.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        Intent exit = exitIntent();
        assertTrue(exit.getBooleanExtra(MainActivityRouter.EXTRA_RECONNECT_FAILED, false));
        MainActivity main = mainScreen(exit);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ((ErrorDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("ERROR_DIALOG_TAG")).getDialog();
        assertEquals(app.getString(R.string.ERRORS__unable_to_establish_connection),
                ((TextView) dialog.findViewById(R.id.retained_dialog_title)).getText().toString());
        // The retry button follows connectivity live: it is disabled while offline and becomes
        // enabled as soon as the app is online again, without the dialog being rebuilt.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        setOnline(true);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Retrying starts ConferenceActivity again for r1 as a regular call, read from the extras
        // under their literal keys.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ConferenceActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("r1", again.getStringExtra("EXTRAS_ROOM_ID_KEY"));
        assertEquals(ConferenceParams.ConferenceType.REGULAR_CALL, again.getSerializableExtra("EXTRAS_CONFERENCE_TYPE"));
    }

    @Test
    public void leaveWhileReconnectingEndsCall() {
        join("r1", null, false, false);
        // Leaving from the reconnection screen is a normal exit, without the failure flag. Coming
        // back online 2 seconds later must not rejoin, so bob still sees nobody.
        setOnline(false);
        call.findViewById(R.id.reconnection_end_call).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exitIntent().getBooleanExtra(MainActivityRouter.EXTRA_RECONNECT_FAILED, false));
        setOnline(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(farSide("r1").getRemoteParticipants().isEmpty());
    }

    @Test
    public void lockedRoomShowsErrorAndOkLeaves() {
        // r3 is refused as a locked room. The dialog's message is the room-locked string, and OK
        // finishes the screen toward MainActivity.
        join("r3", null, false, false);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ERRORS__room_locked),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        exitIntent();
    }

    @Test
    public void signOutByServerShowsDialogAndOkLeaves() {
        join("r1", null, false, false);
        // The server signs out u1, which is alice's id in these tests, with the
        // logged-in-elsewhere reason. The call screen must show the signed-out dialog and leave
        // when OK is pressed.
        Conference.signOutUser("u1", Endpoint.User.UserLogoutReason.MIBEVO_USERLOGOUTREASON_LoggedInElsewhere);
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ERRORS__signed_out),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        exitIntent();
    }

    @Test
    public void callRungWhileInCallShowsAlreadyInCallAndIsDeclined() {
        join("r1", null, false, false);
        // bob logs in on a second Endpoint and rings u1, and his callback does nothing. Because
        // alice is already in a call, she gets the already-in-call toast and the ringing call ends
        // up DECLINED.
        Endpoint bob = new Endpoint();
        bob.login("portal.mibevo.test", "bob", "bob-pass");
        Call rung = bob.call("u1", c -> { });
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ERRORS__alert_alredyInCallTitle), ShadowToast.getTextOfLatestToast());
        assertEquals(Call.State.DECLINED, rung.getState());
    }
}
