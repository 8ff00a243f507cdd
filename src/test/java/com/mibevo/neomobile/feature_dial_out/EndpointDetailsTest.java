/*
 * Robolectric tests drive the endpoint details screen inside MainActivity and check what it shows
 * and what its call button starts. The screen is reached either from a search result or from the
 * contacts tab. Every test signs in first. The helpers text, callButton and shown read views
 * through main, so main must be assigned before any of them runs. A call is placed by clicking the
 * call button, and its outcome is checked only after DialOutTest.ring. Conditions such as
 * voice-and-content-only or a failing far side are set before the screen opens, so it is built
 * with them.
 */
package com.mibevo.neomobile.feature_dial_out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_service.ConferenceParams;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.features.search.SearchTest;
import com.mibevo.neomobile.fragment.contacts.ContactsTest;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndpointDetailsTest {

    private Application app;
    private MainActivity main;
    /**
     * Assigned only by openFromContacts; tests that reach the screen another way leave it null.
     */
    private RecyclerView contacts;

    @Before
    public void setUp() {
        Portal.reset();
        app = RuntimeEnvironment.getApplication();
        // Both media permissions are granted up front; DirectCallTest shows that a call screen
        // missing one of them goes to the splash screen instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Signed in as alice, opens the Board Room System from the contacts tab (a favourite). */
    private void openFromContacts() {
        main = SignInTest.startSignedIn();
        contacts = ContactsTest.openContacts(main);
        // Row 1 is expected to be the Board Room System. Idling runs what the click queued on the
        // main looper, so the details views exist before the helpers look them up.
        contacts.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Button callButton() {
        return main.findViewById(R.id.dial_out_endpoint_details_call);
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchResultShowsEndpointAndCallStartsLegacyCallWithSwitches() {
        main = SignInTest.startSignedIn();
        assertEquals("LEGACY_ENDPOINT Board Room System", SearchTest.search(main, "board").get(0));
        SearchTest.clickRow(main, 0);
        assertEquals("Board Room System", text(R.id.dial_out_endpoint_details_name));
        assertEquals("7001", text(R.id.tv_extension_value));
        ((SwitchCompat) main.findViewById(R.id.dial_out_endpoint_details_camera)).performClick();
        callButton().performClick();
        assertEquals(main.getString(R.string.GENERIC__cancel), text(R.id.dial_out_endpoint_details_call));
        assertTrue(shown(R.id.dial_out_endpoint_details_connection_in_progress));
        DialOutTest.ring();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(ConferenceParams.ConferenceType.LEGACY_CALL, call.getSerializableExtra("EXTRAS_CONFERENCE_TYPE"));
        assertEquals("e1", call.getStringExtra("EXTRAS_LEGACY_ENDPOINT_ID"));
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion rather than passing by default.
        assertTrue(call.getBooleanExtra("EXTRAS_IS_CAMERA_MUTED_KEY", false));
        assertFalse(call.getBooleanExtra("EXTRAS_IS_MIC_MUTED_KEY", true));
        assertFalse(shown(R.id.dial_out_endpoint_details_connection_in_progress));
    }

    @Test
    public void failedCallShowsErrorAndNextCallStartsANewOne() {
        // Arranged before the screen opens; the test then expects the placed call to end in the
        // failure view, with the button back to Call.
        DialOutTest.farSideCalls(DialOutTest.BOARD_ROOM);
        openFromContacts();
        callButton().performClick();
        DialOutTest.ring();
        assertTrue(shown(R.id.dial_out_endpoint_details_connection_failed));
        assertEquals(main.getString(R.string.CALLINITIATION__call), text(R.id.dial_out_endpoint_details_call));
        // A second click must start a fresh attempt: the button returns to Cancel and the old
        // failure message is hidden.
        callButton().performClick();
        assertEquals(main.getString(R.string.GENERIC__cancel), text(R.id.dial_out_endpoint_details_call));
        assertFalse(shown(R.id.dial_out_endpoint_details_connection_failed));
    }

    @Test
    public void callAnsweredInTheBackgroundOpensTheCallScreenOnReturn() {
        SignInTest.startSignedIn();
        // The activity from startSignedIn is discarded. A second MainActivity is built through a
        // controller so the test can pause, stop and restart it, and it still opens signed in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ContactsTest.openContacts(main).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        callButton().performClick();
        // Stopping before the ring puts the screen in the background: nothing may start while it
        // is stopped, and the call screen starts only once the activity is restarted and resumed.
        controller.pause().stop();
        DialOutTest.ring();
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.restart().resume();
        assertEquals("e1", shadowOf(main).getNextStartedActivity().getStringExtra("EXTRAS_LEGACY_ENDPOINT_ID"));
        assertFalse(shown(R.id.dial_out_endpoint_details_connection_in_progress));
    }

    @Test
    public void starRemovesTheFavouriteAndIsDisabledOffline() {
        openFromContacts();
        View star = main.findViewById(R.id.action_favorite_legacy_endpoint_btn);
        star.performClick();
        // Removing the favourite completes through the main looper, so waitFor polls until the
        // contacts list holds only Bob Brown.
        SearchTest.waitFor(() -> ContactsTest.names(contacts).equals(List.of("Bob Brown")));
        assertTrue(star.isEnabled());
        // Going offline must disable both the star and the call button.
        DialOutTest.setOffline(app);
        assertFalse(star.isEnabled());
        assertFalse(callButton().isEnabled());
    }

    @Test
    public void voiceAndContentOnlyShowsCameraPlaceholderAndBubble() {
        // Written before openFromContacts so the details screen reads the setting when it is
        // built.
        new AndroidLoginSessionStore(app).getContactSettings().setVoiceContentAlwaysActive(true);
        openFromContacts();
        assertTrue(shown(R.id.audio_only_popup_placeholder));
        assertFalse(main.findViewById(R.id.dial_out_endpoint_details_camera).isEnabled());
        // Only the start is compared, so the bubble may carry more text after the message.
        assertTrue(text(R.id.info_bubble).startsWith(main.getString(R.string.MESSAGE__voice_content_only_enabled)));
    }
}
