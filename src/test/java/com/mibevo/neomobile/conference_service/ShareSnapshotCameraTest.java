/*
 * Robolectric tests of in-call screen sharing, participant snapshots, far-end camera control and
 * the room status indicators. Each test runs on a call joined through the room screen, with a
 * second client in room r1. That far-side Conference both pushes events into the call and reports
 * what the call did to it, so assertions check both ends. Pushed events include starting shares,
 * answering snapshot requests and changing room flags. Private helpers hide the dialog, toast and
 * looper handling. Most actions are followed by idling the main looper so posted UI work finishes
 * before asserting.
 */
package com.mibevo.neomobile.conference_service;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.features.snapshot.preview.SnapshotPreviewDialog;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareSnapshotCameraTest {

    /**
     * Holds just the write-storage permission, as an array because permission requests and results
     * take arrays.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private JoinedCall call;
    private Conference bob;

    @Before
    public void setUp() {
        // The portal is reset before anything signs in, so each test starts from fresh portal
        // state.
        Portal.reset();
        app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted up front so joining has the permissions a call uses.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        call = JoinedCall.fromRoomScreen("Alice Adams", false, false);
        // Drops the activity starts left over from joining, so later started-activity checks see
        // only what each test causes.
        shadowOf(call.activity).clearNextStartedActivities();
        bob = JoinedCall.farSide("bob", "r1", "");
    }

    private View view(int id) {
        return call.activity.findViewById(id);
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    /**
     * Acts on whichever dialog was shown last. The cast fails if that dialog is not an
     * AlertDialog.
     */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void share() {
        call.jumpBarItem(JumpBarItem.Type.SHARE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Answers the screen-capture request the share flow makes, which must use request code 5. The
     * next plain started activity is also popped, so later getNextStartedActivity checks see only
     * newer starts. A successful result is then delivered to the activity.
     */
    private void grantCapture() {
        ShadowActivity.IntentForResult asked = shadowOf(call.activity).getNextStartedActivityForResult();
        assertEquals(5, asked.requestCode);
        shadowOf(call.activity).getNextStartedActivity();
        shadowOf(call.activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Requests a snapshot of the participant in row 1 and confirms the prompt. The far side then
     * answers as user u1 with the given consent.
     */
    private void snapshot(boolean granted) {
        call.chooseRowAction(1, "Take a snapshot");
        press(BUTTON_POSITIVE);
        bob.answerSnapshotRequest("u1", granted);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches the latest dialog's whole view tree for views showing the text and clicks the first
     * one. It throws if nothing matches.
     */
    private void clickPreview(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The Snapshots entry under the public Pictures directory. Tests count its files after a save,
     * and one test places a plain file there to make a save fail.
     */
    private static File saved() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Snapshots");
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareStartsAfterCapturePermissionStopsAfterConfirming() {
        share();
        grantCapture();
        assertEquals(Conference.SHARE_SCREEN, bob.getRemoteParticipants().get(0).share);
        assertEquals(View.VISIBLE, shown(R.id.conference_share_text_hint));
        assertEquals(app.getString(R.string.SCREENSHARE__start_sharing_screen), toast());
        // Starting a share sends the user to the home screen, which shows as a HOME-category
        // start.
        assertTrue(shadowOf(call.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A second tap while sharing asks to stop instead of starting again. Confirming ends the
        // far side's view of the share and hides the hint.
        share();
        assertEquals(app.getString(R.string.SCREENSHARE__alert_description_stop_share), message());
        press(BUTTON_POSITIVE);
        assertNull(bob.getRemoteParticipants().get(0).share);
        assertEquals(View.GONE, shown(R.id.conference_share_text_hint));
    }

    @Test
    public void otherShareReplacedAfterConsentWhiteboardNeverSplitScreenSharesWindow() {
        bob.startShare(Conference.SHARE_SCREEN, null);
        share();
        assertEquals("Bob Brown is sharing. Share instead?", message());
        // Declining to replace the other share must not reach the capture request.
        press(BUTTON_NEGATIVE);
        assertNull(shadowOf(call.activity).getNextStartedActivityForResult());

        // In multi-window mode the replacement still goes ahead. It ends the far side's share and
        // shows the split-screen toast, but starts no home screen.
        shadowOf(call.activity).setInMultiWindowMode(true);
        share();
        press(BUTTON_POSITIVE);
        grantCapture();
        assertNull(bob.getShare());
        assertEquals(app.getString(R.string.SCREENSHARE__split_screen_message), toast());
        assertNull(shadowOf(call.activity).getNextStartedActivity());

        bob.startShare(Conference.SHARE_WHITEBOARD, null);
        // The sharing hint shows only for the call's own share, not for another participant's.
        assertEquals(View.GONE, shown(R.id.conference_share_text_hint));
        share();
        // A whiteboard cannot be replaced. Confirming this dialog only closes it, so no capture is
        // requested.
        assertEquals("Bob Brown is sharing a whiteboard, which cannot be replaced.", message());
        press(BUTTON_POSITIVE);
        assertNull(shadowOf(call.activity).getNextStartedActivityForResult());
    }

    @Test
    public void snapshotAskedGrantedPreviewedSavedOnceStorageAllowed() {
        call.chooseRowAction(1, "Take a snapshot");
        assertEquals(app.getString(R.string.SNAPSHOT__snapshot_permissions_request_message), message());
        press(BUTTON_POSITIVE);
        // Sending the request only shows a toast. The preview waits for the far side's answer.
        assertEquals(app.getString(R.string.SNAPSHOT__snapshot_permissions_request_sent_notification), toast());

        bob.answerSnapshotRequest("u1", true);
        assertEquals(View.VISIBLE, shown(R.id.snapshot_root_container));
        clickPreview("Save");
        // Saving without storage permission first asks for it.
        assertEquals(STORAGE[0], shadowOf(call.activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not deliver permission results itself. The grant is applied to the app,
        // then the callback is invoked by hand with request code 1 and PERMISSION_GRANTED (0).
        call.activity.onRequestPermissionsResult(1, STORAGE, new int[]{0});
        assertEquals(app.getString(R.string.SNAPSHOT__snapshot_saved), toast());
        // Exactly one file lands in the Snapshots directory, and the preview container closes.
        assertEquals(1, saved().list().length);
        assertEquals(View.GONE, shown(R.id.snapshot_root_container));
    }

    @Test
    public void snapshotTimeoutRetriesDenialEndsSaveFailureRetriesCancelAsks() throws Exception {
        call.chooseRowAction(1, "Take a snapshot");
        press(BUTTON_POSITIVE);
        // Advances 30 simulated seconds with no answer, which brings up the timeout dialog.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.ERRORS__timeout), message());
        press(BUTTON_POSITIVE);
        // Confirming the timeout dialog sends the request again, so the far side has now seen two
        // requests for u1.
        assertEquals(Arrays.asList("u1", "u1"), bob.getSnapshotRequests());
        bob.answerSnapshotRequest("u1", false);
        assertEquals(app.getString(R.string.SNAPSHOT__snapshot_permissions_denied_notification), toast());

        snapshot(true);
        Dialog preview = ShadowDialog.getLatestDialog();
        shadowOf(app).grantPermissions(STORAGE);
        // A file placed at the Snapshots path makes the next save fail with the error dialog.
        // Deleting it before pressing retry lets the retry succeed and close the preview.
        assertTrue(saved().createNewFile());
        clickPreview("Save");
        assertEquals(app.getString(R.string.ERRORS__error), message());
        assertTrue(saved().delete());
        press(BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.SNAPSHOT__snapshot_saved), toast());
        assertFalse(preview.isShowing());

        snapshot(true);
        preview = ShadowDialog.getLatestDialog();
        clickPreview("Cancel");
        assertEquals(app.getString(R.string.SNAPSHOT__snapshot_cancel_message), message());
        // Declining the cancel prompt keeps the preview open. The close button asks the same
        // question, and confirming dismisses the preview.
        press(BUTTON_NEGATIVE);
        assertTrue(preview.isShowing());
        view(R.id.close_snapshot).performClick();
        press(BUTTON_POSITIVE);
        assertFalse(preview.isShowing());
    }

    @Test
    public void storagePermissionDeniedForGoodOffersTheSettings() {
        snapshot(true);
        clickPreview("Save");
        // While a rationale can still be shown, a denial is soft and the preview stays in front.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        call.activity.onRequestPermissionsResult(1, STORAGE, new int[]{-1});
        assertTrue(ShadowDialog.getLatestDialog() instanceof SnapshotPreviewDialog);

        // Once no rationale is to be shown, the denial is treated as final. The app offers its own
        // details page in the system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        call.activity.onRequestPermissionsResult(1, STORAGE, new int[]{-1});
        assertEquals(app.getString(R.string.SNAPSHOT__snapshot_failed_storage_permission_settings), message());
        press(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(call.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraControlShowsTutorialUntilTurnedOff() {
        ViewGroup tutorial = (ViewGroup) view(R.id.conference_fecc_tutorial);
        assertTrue(call.chooseRowAction(1, "Camera control"));
        // Choosing the action makes u1 the far side's camera controller and shows the tutorial
        // overlay.
        assertEquals("u1", bob.getCameraController());
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertTrue(((TextView) view(R.id.conference_fecc_double_tap)).getText().toString().startsWith("Double tap"));
        // In portrait the pinch hint's parent row is vertical.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view(R.id.conference_fecc_pinch).getParent()).getOrientation());

        // After switching to landscape and delivering the change, the orientation sits on the
        // pinch hint's grandparent, a different nesting than in portrait.
        RuntimeEnvironment.setQualifiers("+land");
        call.activity.onConfigurationChanged(call.activity.getResources().getConfiguration());
        assertEquals(LinearLayout.HORIZONTAL,
                ((LinearLayout) view(R.id.conference_fecc_pinch).getParent().getParent()).getOrientation());
        // A full tap on the overlay, down and then up, dismisses it.
        tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.GONE, tutorial.getVisibility());

        call.chooseRowAction(1, "Camera control");
        // Flipping the tutorial switch and pressing its button keeps the tutorial hidden on later
        // camera-control sessions.
        view(R.id.conference_fecc_switch).performClick();
        view(R.id.conference_fecc_button).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        call.chooseRowAction(1, "Camera control");
        assertEquals(View.GONE, tutorial.getVisibility());

        // With the far camera no longer controllable, the row menu drops the action, so
        // chooseRowAction returns false.
        bob.setCameraControllable(false);
        assertFalse(call.chooseRowAction(1, "Camera control"));
    }

    @Test
    public void statusIconsAndLoudestSpeakerFollowTheRoom() {
        bob.setRoomFlag("recording", true);
        assertEquals(View.VISIBLE, shown(R.id.img_recording_status_icon));
        bob.setRoomFlag("broadcasting", true);
        bob.setRoomFlag("insecure", true);
        // The flags are independent: clearing recording hides only its icon, while broadcasting
        // and insecure stay visible.
        bob.setRoomFlag("recording", false);
        assertEquals(View.GONE, shown(R.id.img_recording_status_icon));
        assertEquals(View.VISIBLE, shown(R.id.img_broadcasting_status_icon));
        assertEquals(View.VISIBLE, shown(R.id.img_insecure_status_icon));

        TextView label = (TextView) view(R.id.tv_loudest_speaker_label);
        bob.setSpeaking(true);
        assertEquals("Speaking: Bob Brown", label.getText().toString());
        bob.setMicrophoneMuted(true);
        // Muting the speaker clears the name but keeps the label's prefix.
        assertEquals("Speaking: ", label.getText().toString());
    }
}
