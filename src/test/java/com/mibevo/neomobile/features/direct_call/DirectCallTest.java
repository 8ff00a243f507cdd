/*
 * Robolectric tests cover DirectCallActivity in both directions: alice calling a contact from his
 * details, and a second client logged in as bob calling alice. bob is an Endpoint built in setUp.
 * Every call that reaches him lands in bobRung, and the states reported to his own outgoing call
 * land in bobHeard, so tests check the far side through these lists. ringing signs alice in and
 * has bob call, returning the intent MainActivity started. ring and callBob build such intents
 * into a running screen, because Robolectric does not launch started activities by itself. Further
 * tests cover auto-answer timing, voice-and-content-only, network loss, missed calls and denied
 * permissions.
 */
package com.mibevo.neomobile.features.direct_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibevo.MibevoClient.Call;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_service.ConferenceParams;
import com.mibevo.neomobile.core.settings.ContactSettings;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.fragment.contacts.ContactsTest;
import com.mibevo.neomobile.login.SignInTest;
import com.mibevo.neomobile.login.splash.SplashActivity;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DirectCallTest {

    private Endpoint bob;
    /**
     * Filled by the listener passed to bob.call, one entry per state change of bob's outgoing
     * call, in order.
     */
    private final List<Call.State> bobHeard = new ArrayList<>();
    /**
     * Calls placed to bob, in arrival order: index 0 is the first call of a test and index 1 the
     * second.
     */
    private final List<Call> bobRung = new ArrayList<>();
    /**
     * Values written here before a screen is built decide its initial switches and modes.
     */
    private ContactSettings preferences;
    private MainActivity main;
    /**
     * bob's outgoing call, set by ringing; it stays null in tests that never ring.
     */
    private Call call;

    @Before
    public void setUp() {
        Portal.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        preferences = new AndroidLoginSessionStore(RuntimeEnvironment.getApplication()).getContactSettings();
        bob = new Endpoint();
        // bob logs in as his own endpoint so he can both call alice and be called by her.
        bob.login("portal.mibevo.test", "bob", "bob-pass");
        bob.setIncomingCallListener(bobRung::add);
    }

    /** Signed in as alice, bob calls her: what opens the incoming call screen. */
    private Intent ringing() {
        main = SignInTest.startSignedIn();
        // bob calls "u1", and MainActivity is expected to react by starting the incoming-call
        // intent picked up just below.
        call = bob.call("u1", c -> bobHeard.add(c.getState()));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("ACTION_INCOMING_CALL", intent.getAction());
        return intent;
    }

    private DirectCallActivity ring() {
        // setup takes the screen through create, start, resume and visible with the intent
        // MainActivity started.
        return Robolectric.buildActivity(DirectCallActivity.class, ringing()).setup().get();
    }

    /** bob gives up before the screen shows: the missed call on the main screen. */
    private View missedCall() {
        ringing();
        // Cancelling before any DirectCallActivity is built makes the call a missed one. Idling
        // lets the cancellation reach main, which then shows the missed-call dialog.
        call.cancel();
        ShadowLooper.idleMainLooper();
        return missed().getView();
    }

    private DialogFragment missed() {
        // The missed call is a DialogFragment tagged CallManager; null here means no missed call
        // is shown.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CallManager");
    }

    /** Signed in as alice, the call button on bob's details: the outgoing call screen. */
    private DirectCallActivity callBob() {
        main = SignInTest.startSignedIn();
        // Row 0 of the contacts list is Bob Brown, and his details hold the direct call button.
        ContactsTest.openContacts(main).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.contact_direct_call).performClick();
        // The intent the button started is built into the outgoing screen by hand.
        return Robolectric.buildActivity(DirectCallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static SwitchCompat switchOf(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static Intent nextStarted(Activity screen) {
        // Idles first so any start the screen posted to the main looper has happened.
        ShadowLooper.idleMainLooper();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void callingAContactRingsThemAndTheirAnswerOpensTheCallScreenAsADirectCall() {
        DirectCallActivity screen = callBob();
        assertEquals("Bob Brown", text(screen, R.id.contact_name));
        assertEquals("Custom avatar", screen.findViewById(R.id.contact_icon).getContentDescription());
        // bob's side names the caller Alice Adams, which shows the call left alice's session.
        assertEquals("Alice Adams", bobRung.get(0).callerName);
        bobRung.get(0).answer();
        // bob answering must make the outgoing screen start ConferenceActivity as a direct call in
        // the room of bob's call, then close the screen.
        Intent conference = nextStarted(screen);
        assertEquals(ConferenceActivity.class.getName(), conference.getComponent().getClassName());
        assertEquals(ConferenceParams.ConferenceType.DIRECT_CALL, conference.getSerializableExtra("EXTRAS_CONFERENCE_TYPE"));
        assertEquals(bobRung.get(0).roomId, conference.getStringExtra("EXTRAS_ROOM_ID_KEY"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCalleeDecliningOrTheCallerCancellingClosesTheOutgoingScreen() {
        DirectCallActivity screen = callBob();
        // bob declining closes the outgoing screen at once, without idling.
        bobRung.get(0).decline();
        assertTrue(screen.isFinishing());

        // main still shows bob's details, so a second call goes out and reaches bob as bobRung
        // index 1.
        main.findViewById(R.id.contact_direct_call).performClick();
        screen = Robolectric.buildActivity(DirectCallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.decline_conference).performClick();
        // alice hanging up on the outgoing screen must reach bob as CANCELLED.
        assertEquals(Call.State.CANCELLED, bobRung.get(1).getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIncomingCallShowsTheCallerWithTheSwitchesFromThePreferencesAndAnswerStartsTheCall() {
        // Only the mic preference is set, so the mic switch starts checked and the camera switch
        // unchecked. Checking the camera by hand then shows that both switches reach the
        // conference intent.
        preferences.setMicMuted(true);
        DirectCallActivity screen = ring();
        assertEquals("Bob Brown", text(screen, R.id.contact_name));
        assertEquals("Custom avatar", screen.findViewById(R.id.contact_icon).getContentDescription());
        assertTrue(switchOf(screen, R.id.turn_off_mic_checkbox).isChecked());
        assertFalse(switchOf(screen, R.id.turn_off_camera_checkbox).isChecked());
        switchOf(screen, R.id.turn_off_camera_checkbox).setChecked(true);
        screen.findViewById(R.id.start_conference).performClick();
        Intent conference = nextStarted(screen);
        assertEquals(ConferenceParams.ConferenceType.INCOMING_CALL, conference.getSerializableExtra("EXTRAS_CONFERENCE_TYPE"));
        assertEquals(call.roomId, conference.getStringExtra("EXTRAS_ROOM_ID_KEY"));
        assertEquals("u2", conference.getStringExtra("EXTRAS_CONTACT_ID"));
        // The defaults are false, so a missing extra fails.
        assertTrue(conference.getBooleanExtra("EXTRAS_IS_MIC_MUTED_KEY", false));
        assertTrue(conference.getBooleanExtra("EXTRAS_IS_CAMERA_MUTED_KEY", false));
        // bob heard exactly one state, so answering reported nothing before ANSWERED.
        assertEquals(List.of(Call.State.ANSWERED), bobHeard);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineClosesTheScreenAndTellsTheCaller() {
        DirectCallActivity screen = ring();
        screen.findViewById(R.id.decline_conference).performClick();
        // Idling lets the decline reach bob's listener before it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(Call.State.DECLINED), bobHeard);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoAnswerCountsDownOnTheAnswerButtonAndAnswersAfterThreeSeconds() {
        preferences.setAutoAnswer(true);
        Intent intent = ringing();
        // Read before the screen is built, so the measured gap includes the whole countdown.
        long rung = SystemClock.uptimeMillis();
        List<Long> answeredAt = new ArrayList<>();
        // Records the clock at every state change of bob's call; the first entry is the answer.
        call.addListener(c -> answeredAt.add(SystemClock.uptimeMillis()));
        // Not shown: a visible window's countdown animation would move the test clock.
        DirectCallActivity screen = Robolectric.buildActivity(DirectCallActivity.class, intent).create().start().resume().get();
        // A left compound drawable on the answer button is how the countdown shows.
        assertNotNull(((Button) screen.findViewById(R.id.start_conference)).getCompoundDrawables()[0]);
        // Four seconds of looper time covers the three-second countdown. The answer must come at
        // least 3000 ms after the ring, so a ring at T gives an answer at T+3000 or later.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(List.of(Call.State.ANSWERED), bobHeard);
        assertTrue(answeredAt.get(0) - rung >= 3000);
        assertEquals(ConferenceActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void voiceAndContentOnlyDisablesTheCameraSwitchWithItsHint() {
        preferences.setVoiceContentAlwaysActive(true);
        DirectCallActivity screen = ring();
        assertFalse(screen.findViewById(R.id.turn_off_camera_checkbox).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_only_popup_placeholder).getVisibility());
        // The bubble holds the voice-and-content-only message, a newline, then the hint to change
        // it in preferences.
        assertEquals(screen.getString(R.string.MESSAGE__voice_content_only_enabled) + "\n"
                + screen.getString(R.string.MESSAGE__go_to_prefs_to_change_it), text(screen, R.id.info_bubble));
    }

    @Test
    public void losingTheNetworkWhileRingingShowsItAndClosesTheScreenTwoSecondsLater() {
        DirectCallActivity screen = ring();
        // A null active network plus the connectivity broadcast is how the screen learns the
        // network is gone.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.MESSAGE__network_down), text(screen, R.id.error_message));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_message).getVisibility());
        // 1900 ms after the error the screen is still open, and 100 ms more closes it, so the
        // close falls after 1900 ms and by the two-second mark.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallCancelledBeforeTheAnswerIsMissedAndCallBackCallsTheCaller() {
        View dialog = missedCall();
        assertEquals("Bob Brown", ((TextView) dialog.findViewById(R.id.caller_name)).getText().toString());
        // Only non-empty is checked; no timestamp format is fixed here.
        assertFalse(((TextView) dialog.findViewById(R.id.timestamp)).getText().toString().isEmpty());
        dialog.findViewById(R.id.call_back).performClick();
        // Call back starts an outgoing contact call, reaches bob as a call from Alice Adams, and
        // removes the missed-call dialog.
        assertEquals("ACTION_OUTGOING_CONTACT_CALL", nextStarted(main).getAction());
        assertEquals("Alice Adams", bobRung.get(0).callerName);
        assertNull(missed());
    }

    @Test
    public void callBackIsDisabledOfflineAndDismissClosesTheMissedCall() {
        View dialog = missedCall();
        // Going offline must disable call back on the dialog already shown; dismiss then removes
        // the dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.findViewById(R.id.call_back).isEnabled());
        dialog.findViewById(R.id.dismiss).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(missed());
    }

    @Test
    public void deniedMediaPermissionsSendTheScreenToTheSplashScreen() {
        main = SignInTest.startSignedIn();
        // Only the camera is denied, and record audio stays granted from setUp, so one missing
        // permission is enough to redirect.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The intent comes straight from createIncomingCallIntent, with no call ringing.
        DirectCallActivity screen = Robolectric.buildActivity(DirectCallActivity.class,
                DirectCallActivity.createIncomingCallIntent(main)).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
