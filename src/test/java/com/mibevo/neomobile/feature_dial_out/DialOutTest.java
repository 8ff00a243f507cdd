/*
 * Robolectric tests of the dial-out screen opened from the main screen's menu. They cover address
 * checking, the pending dial and its cancel, the hand-off to the call screen, busy and failed
 * calls, the voice-and-content-only setting and going offline. A dial stays pending until the main
 * looper advances by DialOut.RING_MS, when the far end answers or fails. Tests then read the main
 * screen's started-activity queue for the call-screen intent. Static helpers let other tests make
 * an address busy, drop connectivity and open a call screen with its service bound.
 */
package com.mibevo.neomobile.feature_dial_out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevo.MibevoClient.DialOut;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_service.ConferenceParams;
import com.mibevo.neomobile.conference_service.ConferenceService;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialOutTest {

    /**
     * A well-formed address, used wherever a test needs a valid dial target.
     */
    static final String BOARD_ROOM = "boardroom@legacy.mibevo.test";

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        // The portal is reset and the call permissions are granted before any sign-in, so dialing
        // never stops at a prompt.
        Portal.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Signed in as alice, opens the dial-out screen from the main screen's menu. */
    private void openDialOut() {
        main = SignInTest.startSignedIn();
        shadowOf(main).clickMenuItem(R.id.action_dial_out);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The result is cast to whatever type the caller assigns. A wrong type throws
     * ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void assertShows(int stringId, int viewId) {
        assertEquals(main.getString(stringId), ((TextView) view(viewId)).getText().toString());
    }

    private Button callButton() {
        return view(R.id.dial_out_call_button);
    }

    /**
     * Sets the address and presses call without advancing the looper, so the dial stays pending
     * until ring().
     */
    private void dial(String address) {
        ((EditText) view(R.id.dial_out_participant_contact_edit)).setText(address);
        callButton().performClick();
    }

    /** Lets the far end answer or fail. */
    static void ring() {
        // Advances the looper by exactly the ring time, so a pending dial resolves.
        ShadowLooper.idleMainLooper(DialOut.RING_MS, TimeUnit.MILLISECONDS);
    }

    /** Bob's dial to the address, answered: the address is busy. */
    static void farSideCalls(String address) {
        // A separate client logs in and dials the address. After the ring, its connection keeps
        // the address busy, so a later dial to it fails. onFailed throws so a failed far-side dial
        // breaks the test instead of leaving the address free.
        Endpoint bob = new Endpoint();
        bob.login("portal.mibevo.test", "bob", "bob-pass");
        new DialOut(bob).dial(address, new DialOut.Listener() {
            @Override
            public void onConnected(String roomId) {
            }

            @Override
            public void onFailed() {
                throw new AssertionError("far side failed");
            }
        });
        ring();
    }

    static void setOffline(Application app) {
        // Clears the active network and broadcasts the change. The looper is then drained so the
        // app's receivers react before returning.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The call screen opened from its intent, its service bound. */
    static ConferenceActivity callScreen(Application app, Intent intent) {
        // Uses the same order as the JoinedCall constructor: register the binder, set up the
        // activity, then start the service. Here the next started service is passed on without
        // checking its component.
        ServiceController<ConferenceService> service = Robolectric.buildService(ConferenceService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConferenceService.class),
                service.get().onBind(null));
        ConferenceActivity call = Robolectric.buildActivity(ConferenceActivity.class, intent).setup().get();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        return call;
    }

    private void assertHint(String address, boolean hint) {
        ((EditText) view(R.id.dial_out_participant_contact_edit)).setText(address);
        // The address doubles as the assertion message, so a failing case names its input.
        assertEquals(address, hint, shown(R.id.dial_out_format_error_hint));
    }

    @Test
    public void addressCheckEnablesCallMarksInvalidAndClears() {
        openDialOut();
        EditText address = view(R.id.dial_out_participant_contact_edit);
        assertFalse(callButton().isEnabled());
        // A plain word without a valid form shows the format hint and colors the text with the
        // busy color.
        address.setText("boardroom");
        assertTrue(shown(R.id.dial_out_format_error_hint));
        assertEquals(main.getColor(R.color.colorDialOutCallBusy), address.getCurrentTextColor());
        address.setText(BOARD_ROOM);
        assertFalse(shown(R.id.dial_out_format_error_hint));
        assertEquals(main.getColor(R.color.colorDialOutInputText), address.getCurrentTextColor());
        assertTrue(callButton().isEnabled());
        // The clear button empties the field, which disables calling again.
        view(R.id.dial_out_x_button).performClick();
        assertEquals("", address.getText().toString());
        assertFalse(callButton().isEnabled());
    }

    @Test
    public void addressPatternTakesIpAddressesNumbersAndAtForms() {
        openDialOut();
        // Every valid string must hide the hint and every invalid one must show it.
        for (String valid : new String[]{"255.255.255.255", "2001:db8:0:0:0:0:0:1", "+15550100", "a@b",
                "10.0.0.1##42", "32310.0.0.1", "\\\\gateway"}) {
            assertHint(valid, false);
        }
        for (String invalid : new String[]{"lobby", "256.1.1.1", "+0123", "1234567890123456"}) {
            assertHint(invalid, true);
        }
    }

    @Test
    public void callIsPendingThenOpensCallScreenWithKeypadAndSwitchesComeBack() {
        // The stored contact setting starts the mic switch checked; a checked switch means muted,
        // as the intent extras below show.
        new AndroidLoginSessionStore(app).getContactSettings().setMicMuted(true);
        openDialOut();
        SwitchCompat mic = view(R.id.dial_out_mic);
        assertTrue(mic.isChecked());
        mic.performClick();
        ((SwitchCompat) view(R.id.dial_out_camera)).performClick();
        dial(BOARD_ROOM);
        // While the dial is pending, the button reads Cancel, a connecting message shows and the
        // action bar is hidden until the ring resolves.
        assertShows(R.string.GENERIC__cancel, R.id.dial_out_call_button);
        assertShows(R.string.CALLINITIATION__establishingConnection, R.id.connection_establishing_text);
        assertFalse(main.getSupportActionBar().isShowing());
        ring();
        assertTrue(main.getSupportActionBar().isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries the dial-out call type and the switch states at dial time: mic
        // unmuted, camera muted.
        assertEquals(ConferenceParams.ConferenceType.DIAL_OUT_CALL, intent.getSerializableExtra("EXTRAS_CONFERENCE_TYPE"));
        assertFalse(intent.getBooleanExtra("EXTRAS_IS_MIC_MUTED_KEY", true));
        assertTrue(intent.getBooleanExtra("EXTRAS_IS_CAMERA_MUTED_KEY", false));
        ConferenceActivity call = callScreen(app, intent);
        // A dial-out call shows the keypad item in the jump bar.
        assertTrue(call.findViewById(R.id.jump_bar).findViewWithTag(JumpBarItem.Type.DTMF).isShown());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The call screen's OK result is delivered between pause and resume. The switches then
        // show the stored settings again rather than the per-call choices.
        instrumentation.callActivityOnPause(main);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        instrumentation.callActivityOnResume(main);
        ShadowLooper.idleMainLooper();
        assertTrue(mic.isChecked());
        assertFalse(((SwitchCompat) view(R.id.dial_out_camera)).isChecked());
    }

    @Test
    public void callAnsweredInTheBackgroundOpensTheCallScreenOnReturn() {
        // Signs in once. The main screen is then rebuilt through a controller so the test can
        // pause, stop and restart it.
        SignInTest.startSignedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_dial_out);
        ShadowLooper.idleMainLooper();
        dial(BOARD_ROOM);
        // The screen goes to the background before the far end answers.
        controller.pause().stop();
        ring();
        // No call screen starts while the main screen is stopped. The pending one starts once it
        // is restarted and resumed.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.restart().resume();
        assertEquals(ConferenceParams.ConferenceType.DIAL_OUT_CALL,
                shadowOf(main).getNextStartedActivity().getSerializableExtra("EXTRAS_CONFERENCE_TYPE"));
    }

    @Test
    public void cancelWhilePendingStopsTheDial() {
        openDialOut();
        dial(BOARD_ROOM);
        // A second press on the same button, now reading Cancel, stops the dial, so the later ring
        // starts nothing.
        callButton().performClick();
        ShadowLooper.idleMainLooper();
        assertShows(R.string.CALLINITIATION__call, R.id.dial_out_call_button);
        assertTrue(main.getSupportActionBar().isShowing());
        ring();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void busyAddressOrFailedCallScreenShowsErrorAndEnterDials() {
        // Makes the address busy before this test dials it.
        farSideCalls(BOARD_ROOM);
        openDialOut();
        dial(BOARD_ROOM);
        ring();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertShows(R.string.DIALOUT__connection_error, R.id.connection_establishing_text);
        assertTrue(shown(R.id.connection_establishing_text));
        assertShows(R.string.CALLINITIATION__call, R.id.dial_out_call_button);

        EditText address = view(R.id.dial_out_participant_contact_edit);
        address.setText("lobby@legacy.mibevo.test");
        // The keyboard's Go action dials just as the button does.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        ring();
        assertFalse(shown(R.id.connection_establishing_text));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A call screen opened with a dial-out intent for room id "gone" finishes with result code
        // 4. Passing that code back to the main screen shows the connection error again.
        ConferenceActivity call = callScreen(app, ConferenceActivity.createDialOutIntent(main, false, false, "gone"));
        assertEquals(4, shadowOf(call).getResultCode());
        shadowOf(main).receiveResult(intent, 4, null);
        assertShows(R.string.DIALOUT__connection_error, R.id.connection_establishing_text);
    }

    @Test
    public void voiceAndContentOnlyDisablesCameraWithBubble() {
        // With voice-and-content always on, the camera switch is disabled and the info bubble
        // explains why. Tapping the bubble removes it from the hierarchy, and tapping the
        // placeholder brings it back.
        new AndroidLoginSessionStore(app).getContactSettings().setVoiceContentAlwaysActive(true);
        openDialOut();
        assertTrue(shown(R.id.audio_only_popup_placeholder));
        assertFalse(view(R.id.dial_out_camera).isEnabled());
        TextView bubble = view(R.id.info_bubble);
        assertTrue(bubble.getText().toString().startsWith(main.getString(R.string.MESSAGE__voice_content_only_enabled)));
        bubble.performClick();
        assertNull(main.findViewById(R.id.info_bubble));
        view(R.id.audio_only_popup_placeholder).performClick();
        assertTrue(shown(R.id.info_bubble));
    }

    @Test
    public void offlineDisablesInputAndFailsACallInProgress() {
        openDialOut();
        dial(BOARD_ROOM);
        // Going offline mid-dial disables the input and the call button and shows the connection
        // error. The later ring starts no call screen.
        setOffline(app);
        assertFalse(view(R.id.dial_out_participant_contact_edit).isEnabled());
        assertFalse(callButton().isEnabled());
        assertShows(R.string.DIALOUT__connection_error, R.id.connection_establishing_text);
        ring();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
