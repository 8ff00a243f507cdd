/*
 * Tests the start-up path from the splash screen through the portal sign-in screen to the main
 * screen, and provides the helpers other test classes use to reach a signed-in main activity.
 * launch builds the splash activity, takes the intent it started and builds the activity that
 * intent names; signIn fills the portal form and clicks sign-in; startSignedIn chains both and
 * then builds the activity the portal screen started. Robolectric does not follow started intents,
 * so every hop reads the next started intent and builds its target by hand.
 */
package com.mibevo.neomobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.fragment.ErrorDialogFragment;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.login.splash.SplashActivity;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        Portal.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Starts the launcher and returns the activity it opened. */
    static Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so a second call gives null; the
        // assertion fails fast when the splash screen started nothing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        // The intent is handed to buildActivity so the new activity sees the extras the splash
        // screen put in it.
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The target class is loaded from the intent's component name. A class that cannot be
            // loaded becomes an AssertionError, so it fails the test instead of making callers
            // handle a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static PortalActivity signIn(PortalActivity portal, String address, String user, String password) {
        ((EditText) portal.findViewById(R.id.portal_address)).setText(address);
        ((EditText) portal.findViewById(R.id.portal_user_name)).setText(user);
        ((EditText) portal.findViewById(R.id.portal_password)).setText(password);
        portal.findViewById(R.id.portal_sign_in).performClick();
        // Runs the tasks the click posted to the main looper, so the error text or the started
        // intent can be read as soon as this returns.
        ShadowLooper.idleMainLooper();
        return portal;
    }

    /** Starts the app and signs in as alice; returns the main screen. */
    public static MainActivity startSignedIn() {
        return startSignedIn("alice", "alice-pass");
    }

    /** Starts the app and signs in as the given user; returns the main screen. */
    public static MainActivity startSignedIn(String user, String password) {
        // The cast holds only while launch lands on the portal screen; once a session is kept,
        // launch returns the main screen and this would throw ClassCastException.
        PortalActivity portal = signIn((PortalActivity) launch(), "portal.mibevo.test", user, password);
        // A failed sign-in starts nothing, so next would be null here and classOf would throw a
        // NullPointerException.
        Intent next = shadowOf(portal).getNextStartedActivity();
        return (MainActivity) Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @Test
    public void startWithoutSessionOpensSignIn() {
        assertTrue(launch() instanceof PortalActivity);
    }

    @Test
    public void deniedPermissionsAreAskedFor() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the first requested permission is checked, so with camera alone denied it must be
        // the first one the splash screen asks for.
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void signInOpensMainScreenAndIsKept() {
        MainActivity main = startSignedIn();
        assertEquals(3, ((android.support.design.widget.TabLayout) main.findViewById(R.id.main_tabs)).getTabCount());
        // The second launch goes straight to the main screen, showing that the session from the
        // first sign-in is kept.
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void wrongPasswordOrEmptyNameShowsError() {
        PortalActivity portal = signIn((PortalActivity) launch(), "portal.mibevo.test", "alice", "wrong");
        TextView error = portal.findViewById(R.id.portal_error);
        assertEquals(portal.getString(R.string.ERROR__incorrect_username_or_password), error.getText().toString());
        // No intent was started, so a failed sign-in stays on the portal screen.
        assertNull(shadowOf(portal).getNextStartedActivity());
        // A blank user name gives its own message, replacing the password error in the same view.
        signIn(portal, "portal.mibevo.test", " ", "alice-pass");
        assertEquals(portal.getString(R.string.LOGIN__enter_user_name), error.getText().toString());
        assertNull(shadowOf(portal).getNextStartedActivity());
    }

    @Test
    public void unreachablePortalShowsConnectionLostAndRetryWhileOnlineSignsInAgain() {
        PortalActivity portal = signIn((PortalActivity) launch(), "nowhere.mibevo.test", "alice", "alice-pass");
        ErrorDialogFragment dialog = (ErrorDialogFragment) portal.getSupportFragmentManager()
                .findFragmentByTag("ERROR_DIALOG_TAG");
        assertNotNull(dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertTrue(alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ConnectivityManager connectivity = portal.getSystemService(ConnectivityManager.class);
        // The current network info is saved before clearing it so the same value can be restored
        // to bring the portal screen back online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The retry button follows connectivity only through this broadcast; the idle after it
        // lets the screen's receiver run.
        portal.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        portal.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(alert.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) portal.findViewById(R.id.portal_address)).setText("portal.mibevo.test");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
