/*
 * Drives the create-room dialog of the main screen after a signed-in start, checking the toast and
 * search row of a created room, the limit, duplicate-name and unauthorized errors, and how going
 * offline disables creation. The helpers share the main and dialog fields: type opens the dialog
 * only when no fragment with its tag exists and caches its root view, create types, clicks and
 * waits for either outcome, and error reads the message view. main must therefore be set by a
 * sign-in before any helper runs.
 */
package com.mibevo.neomobile.fragment.create_room;

import static com.mibevo.neomobile.features.search.SearchTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.features.search.SearchTest;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {

    private MainActivity main;
    /**
     * Cached root view of the dialog fragment. It is refreshed only when type finds no fragment
     * with the tag, so after a successful create closes the dialog it still points at the old view
     * until type reopens it.
     */
    private View dialog;

    @Before
    public void setUp() {
        Portal.reset();
        // Both permissions are granted before any activity is built, so the splash screen used by
        // the sign-in helpers has nothing to request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the dialog from the main screen's menu (unless open) and types the name. */
    private void type(String name) {
        if (main.getSupportFragmentManager().findFragmentByTag("CreateRoomDialogFragment") == null) {
            shadowOf(main).clickMenuItem(R.id.action_create_room_btn);
            // Idling runs the pending fragment transaction; before that, findFragmentByTag on the
            // next line would still return null.
            ShadowLooper.idleMainLooper();
            dialog = main.getSupportFragmentManager().findFragmentByTag("CreateRoomDialogFragment").getView();
        }
        ((EditText) dialog.findViewById(R.id.edit_room_name)).setText(name);
    }

    private void create(String name) {
        type(name);
        dialog.findViewById(R.id.btn_create).performClick();
        // create cannot know ahead which outcome a name leads to, so it waits for either: the
        // error message shown on failure, or the fragment removed on success.
        waitFor(() -> dialog.findViewById(R.id.create_room_error_msg).getVisibility() == View.VISIBLE
                || main.getSupportFragmentManager().findFragmentByTag("CreateRoomDialogFragment") == null);
    }

    private String error() {
        return ((TextView) dialog.findViewById(R.id.create_room_error_msg)).getText().toString();
    }

    @Test
    public void createdRoomIsToastedAndFoundBySearchUntilTheLimit() {
        main = SignInTest.startSignedIn();
        // Typing only "A " leaves the create button disabled, so this name is not accepted by the
        // dialog.
        type("A ");
        assertFalse(dialog.findViewById(R.id.btn_create).isEnabled());
        create("Design Room");
        assertEquals("Room Design Room created.", ShadowToast.getTextOfLatestToast());
        assertTrue(SearchTest.search(main, "Design").contains("ROOM Design Room"));
        // The successful create closed the dialog, so type reopens it here; this next attempt is
        // refused with the limit message.
        create("Third Room");
        assertEquals(main.getString(R.string.CREATEROOM__feedback_failure_limit_reached), error());
    }

    @Test
    public void duplicateNameShowsTheErrorThenHidesItAndOfflineDisablesCreate() {
        main = SignInTest.startSignedIn();
        create("project room");
        assertEquals(main.getString(R.string.CREATEROOM__feedback_failure_duplicate_name), error());
        // The error hides itself after a delay; advancing the main looper by 500 ms is enough for
        // it to go, as the next assertion checks.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, dialog.findViewById(R.id.create_room_error_msg).getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network alone notifies nobody; the CONNECTIVITY_ACTION broadcast and
        // the idle that follows are what let the dialog react and disable create.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.findViewById(R.id.btn_create).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.create_room_error_msg).getVisibility());
    }

    @Test
    public void userWithoutRoomCreationIsRefused() {
        main = SignInTest.startSignedIn("carol", "carol-pass");
        create("Carol's Room");
        assertEquals(main.getString(R.string.CREATEROOM__feedback_failure_unauthorized), error());
    }
}
