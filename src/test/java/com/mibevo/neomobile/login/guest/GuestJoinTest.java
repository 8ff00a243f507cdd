/*
 * Tests the guest path that starts from a room link: the link resolves to the guest entry screen,
 * the guest picks media and a name and joins, the call screen runs bound to its service, and
 * ending the call leads to a rejoin screen. open, join, startCall and joinAndEndCall chain these
 * activities by hand, each reading the intent the previous one started. farSide signs a second
 * user into the same room to check, from the other side, the name and media the guest joined with.
 * The io scheduler is replaced in setUp and restored in tearDown.
 */
package com.mibevo.neomobile.login.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.conference_service.ConferenceService;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.view.CheckableImageView;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class GuestJoinTest {

    /**
     * The links carry a room key in the path and a URL-encoded room name in the query; the first
     * test checks that the screen shows the decoded name for PROJECT_ROOM.
     */
    private static final String PROJECT_ROOM = "https://portal.mibevo.test/join/Lm4Tz9?roomName=Project%20Room";
    private static final String ALICE_ROOM = "https://portal.mibevo.test/join/Xq7P2r?roomName=Alice%20Adams";

    private Application app;
    /**
     * Controller of the guest screen opened last. open destroys it before building the next, so
     * within these tests only one guest screen holds the camera at a time.
     */
    private ActivityController<GuestEnterActivity> shown;

    @Before
    public void setUp() {
        Portal.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Work subscribed on the io scheduler runs at once on the calling thread, so a click
        // followed by one idle of the main looper finishes it; the terms test swaps in a
        // TestScheduler instead.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // RxJavaPlugins handlers are static, so without reset the scheduler set here would stay in
        // place for later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    /**
     * Opens a guest link as the app receives it: a VIEW intent, to the activity the manifest routes
     * it to. The screen opened before goes, and with it its camera preview.
     */
    private GuestEnterActivity open(String link) {
        if (shown != null) {
            // The controller goes through pause, stop and destroy in the order the system uses, so
            // the old screen releases the camera before the next one opens.
            shown.pause().stop().destroy();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest's intent filter accepts
        // the link as a browsable VIEW; the screen is then built directly, since the resolution
        // does not start it.
        ResolveInfo route = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(GuestEnterActivity.class.getName(), route.activityInfo.name);
        shown = Robolectric.buildActivity(GuestEnterActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return shown.get();
    }

    private static void join(GuestEnterActivity guest, String name) {
        ((EditText) guest.findViewById(R.id.activity_login_guest_name)).setText(name);
        guest.findViewById(R.id.activity_login_guest_btn_join).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Starts the call screen of this intent, bound to its service. */
    private ConferenceActivity startCall(Intent intent) {
        assertEquals(ConferenceActivity.class.getName(), intent.getComponent().getClassName());
        // The service is created first and its binder registered for its component name, so the
        // bindService call the call screen makes during setup gets this binder back.
        ServiceController<ConferenceService> service = Robolectric.buildService(ConferenceService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConferenceService.class),
                service.get().onBind(null));
        ConferenceActivity call = Robolectric.buildActivity(ConferenceActivity.class, intent).setup().get();
        // The call screen only recorded a service start; replaying that intent through
        // startCommand is what delivers it to the created service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        return call;
    }

    /** bob, in the room as the far side. */
    private static Conference farSide(String roomId) {
        Endpoint bob = new Endpoint();
        bob.login("portal.mibevo.test", "bob", "bob-pass");
        Conference conference = new Conference(bob);
        // The join must return OK, and it is made after the guest's call started, so the guest is
        // already in the room and is the only remote participant seen.
        assertEquals(Conference.JoinResult.MIBEVO_JOINRESULT_OK, conference.join(roomId, ""));
        return conference;
    }

    /** Joins alice's room as the guest Ann, then ends the call; returns the rejoin screen it opens. */
    private GuestEnterAgainActivity joinAndEndCall() {
        GuestEnterActivity guest = open(ALICE_ROOM);
        join(guest, "Ann");
        ConferenceActivity call = startCall(shadowOf(guest).getNextStartedActivity());
        // The end-call button is found by its tag inside the jump bar, not by an id.
        call.findViewById(R.id.jump_bar).findViewWithTag(JumpBarItem.Type.END_CALL).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(GuestEnterAgainActivity.class.getName(), next.getComponent().getClassName());
        // The rejoin screen is built from the intent the call screen started, which gives it the
        // guest name and room the later assertions read.
        GuestEnterAgainActivity again = Robolectric.buildActivity(GuestEnterAgainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return again;
    }

    @Test
    public void linkOpensGuestScreenWithRoomNameTogglesAndPreview() {
        GuestEnterActivity guest = open(PROJECT_ROOM);
        // The endpoint comes from the application component, the same one the guest screen drives,
        // so its camera state reflects the screen's toggles.
        Endpoint endpoint = MibevoApplication.getComponent().endpoint();
        assertEquals("Welcome to Project Room", text(guest.findViewById(R.id.welcome_text)));
        CheckableImageView mic = guest.findViewById(R.id.activity_login_guest_btn_mic_check_view);
        CheckableImageView camera = guest.findViewById(R.id.activity_login_guest_btn_camera_check_view);
        assertTrue(mic.isChecked() && camera.isChecked());
        assertTrue(endpoint.isCameraOpen());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.show_terms_of_service_button).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.activity_login_guest_btn_sign_in_before_join).getVisibility());

        // Turning both toggles off closes the camera and shows the placeholder text in place of
        // the preview.
        camera.performClick();
        mic.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(mic.isChecked() || camera.isChecked());
        assertFalse(endpoint.isCameraOpen());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.tv_guest_camera_placeholder_text).getVisibility());

        guest.findViewById(R.id.voice_content_only_switch).performClick();
        assertEquals(guest.getString(R.string.MESSAGE__guest_voice_content_only_will_be_disabled_hint),
                text(guest.findViewById(R.id.info_bubble)));
    }

    @Test
    public void guestWithNameJoinsCallWithChosenMediaAndName() {
        GuestEnterActivity guest = open(ALICE_ROOM);
        Button joinButton = guest.findViewById(R.id.activity_login_guest_btn_join);
        ((EditText) guest.findViewById(R.id.activity_login_guest_name)).setText("   ");
        assertFalse(joinButton.isEnabled());
        // Mic off and voice/content-only on, with the camera left on; the far side must see
        // exactly this combination below.
        guest.findViewById(R.id.activity_login_guest_btn_mic_check_view).performClick();
        guest.findViewById(R.id.voice_content_only_switch).performClick();
        join(guest, " Ann ");
        // The guest screen finishes itself once it has started the call screen.
        assertTrue(guest.isFinishing());
        startCall(shadowOf(guest).getNextStartedActivity());
        List<Conference.Participant> seen = farSide("r1").getRemoteParticipants();
        assertEquals(1, seen.size());
        assertEquals("Ann", seen.get(0).name);
        assertTrue(seen.get(0).microphoneMuted);
        assertFalse(seen.get(0).cameraMuted);
        assertTrue(seen.get(0).voiceContentOnly);
    }

    @Test
    public void roomThatCannotBeJoinedShowsItsErrorAndProgressEnds() {
        // Each case pairs a link with the name of the string resource its failure shows; the last
        // link has an empty room key. Names are resolved with getIdentifier so the cases can stay
        // a table of strings.
        String[][] cases = {
                {"https://portal.mibevo.test/join/Bv8Nw3", "ERRORS__room_miscRemoteErrorDescription"},
                {"https://portal.mibevo.test/join/NoSuchKey", "ERRORS__guest_link_local_error"},
                {"https://portal.mibevo.test/join/", "PORTAL__get_auth_type_error"},
        };
        for (String[] error : cases) {
            GuestEnterActivity guest = open(error[0]);
            join(guest, "Ann");
            int message = guest.getResources().getIdentifier(error[1], "string", guest.getPackageName());
            assertEquals(guest.getString(message), text(guest.findViewById(R.id.guest_error_bubble)));
            assertEquals(View.VISIBLE, guest.findViewById(R.id.guest_error_bubble).getVisibility());
            // The latest dialog is the progress shown while the join is in flight, and it must be
            // dismissed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Join stays enabled so the guest can try again, and no call screen was started.
            assertTrue(guest.findViewById(R.id.activity_login_guest_btn_join).isEnabled());
            assertNull(shadowOf(guest).getNextStartedActivity());
        }
        // A disabled room fails differently from the cases above: its message comes in a dialog
        // rather than the error bubble.
        Portal.getInstance().setRoomDisabled("r2", true);
        GuestEnterActivity guest = open(PROJECT_ROOM);
        join(guest, "Ann");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(guest.getString(R.string.ERRORS__room_roomDisabledFaultDescription),
                text(dialog.findViewById(android.R.id.message)));
        assertNull(shadowOf(guest).getNextStartedActivity());
    }

    @Test
    public void termsFetchedBehindProgressAndLinkOpensThem() {
        TestScheduler io = new TestScheduler();
        // A TestScheduler holds io work until triggerActions, so the progress dialog can be seen
        // while the terms are still being fetched.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        GuestEnterActivity guest = open(PROJECT_ROOM);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // triggerActions runs the queued io work, then idling delivers its result on the main
        // looper, which hides the progress.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        guest.findViewById(R.id.show_terms_of_service_button).performClick();
        Intent terms = shadowOf(guest).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://portal.mibevo.test/terms/2", terms.getDataString());

        // The disableTC query parameter hides the terms button. io is still the TestScheduler, so
        // its work has to be triggered again before the screen updates.
        guest = open(PROJECT_ROOM + "&disableTC=true");
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, guest.findViewById(R.id.show_terms_of_service_button).getVisibility());
    }

    @Test
    public void signInBeforeJoiningOpensSignInAndCancelCloses() {
        GuestEnterActivity guest = open(PROJECT_ROOM);
        guest.findViewById(R.id.activity_login_guest_btn_sign_in_before_join).performClick();
        ShadowLooper.idleMainLooper();
        // Signing in first starts the portal screen and finishes the guest screen.
        assertEquals(PortalActivity.class.getName(),
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        guest = open(PROJECT_ROOM);
        guest.findViewById(R.id.activity_login_guest_cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel finishes the screen without starting anything.
        assertTrue(guest.isFinishing());
        assertNull(shadowOf(guest).getNextStartedActivity());
    }

    @Test
    public void offlineShowsBannerAndTapExplainsIt() {
        GuestEnterActivity guest = open(PROJECT_ROOM);
        View banner = guest.findViewById(R.id.connection_banner);
        assertEquals(View.GONE, banner.getVisibility());
        // The network is cleared and the broadcast sent on the application; the guest screen
        // reacts through its registered receiver once the looper idles.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(guest.getString(R.string.CONNECTION_BANNER__text), text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void afterGuestCallRejoinScreenJoinsAgain() {
        GuestEnterAgainActivity again = joinAndEndCall();
        assertEquals("Ann", text(again.findViewById(R.id.tv_username)));
        // Initials are taken from the name: "Ann" gives "A".
        assertEquals("A", text(again.findViewById(R.id.tv_user_initials)));
        assertEquals(again.getString(R.string.GUEST__left_meeting), text(again.findViewById(R.id.guest_enter_disabled_msg)));
        again.findViewById(R.id.btn_retry).performClick();
        // The joining message is set on the click itself, before the looper idles; the call intent
        // appears only after the idle.
        assertEquals(again.getString(R.string.GUEST__joining), text(again.findViewById(R.id.guest_enter_disabled_msg)));
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(again).getNextStartedActivity();
        // The retry joins the same room the first call used.
        assertEquals("r1", call.getStringExtra("EXTRAS_ROOM_ID_KEY"));
        startCall(call);
        assertEquals("Ann", farSide("r1").getRemoteParticipants().get(0).name);
    }

    @Test
    public void rejoinScreenCancelWhileJoiningEndsSessionCloseAndHelp() {
        GuestEnterAgainActivity again = joinAndEndCall();
        Endpoint endpoint = MibevoApplication.getComponent().endpoint();
        Button cancel = again.findViewById(R.id.btn_cancel);
        // Before a retry the cancel button reads close; during the join it reads cancel, as
        // checked below.
        assertEquals(again.getString(R.string.GENERIC__close), cancel.getText().toString());
        again.findViewById(R.id.btn_help).performClick();
        assertEquals(again.getString(R.string.GUEST__help),
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));

        again.findViewById(R.id.btn_retry).performClick();
        assertEquals(again.getString(R.string.GENERIC__cancel), cancel.getText().toString());
        // Retrying signs the endpoint back in as a guest; cancelling while that join is pending
        // signs it out and finishes without starting a call.
        assertTrue(endpoint.isLoggedInAsGuest());
        cancel.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(endpoint.isLoggedIn());
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // A fresh rejoin screen from the same intent, with no join running, also closes on cancel.
        again = Robolectric.buildActivity(GuestEnterAgainActivity.class, again.getIntent()).setup().get();
        again.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
    }
}
