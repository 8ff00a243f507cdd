/*
 * Robolectric tests for the settings tab of the main screen, along with static helpers that other
 * tests reuse. openSettings selects the settings tab, click taps a view and returns the fragment
 * that then sits in the main container, and usePortal points the portal at an edited copy of the
 * stub directory. The tests cover the user summary, the user's own profile, back and home
 * navigation, keeping the tab across recreation, log-out through the splash screen to the portal
 * screen, the terms row, sending logs and tablet row highlighting. Each helper idles the main
 * looper after acting, because fragment changes and dialogs are posted and would not be visible
 * yet otherwise.
 */
package com.mibevo.neomobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.features.search.SearchFragment;
import com.mibevo.neomobile.fragment.contactdetail.SelfContactFragment;
import com.mibevo.neomobile.login.SignInTest;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.login.splash.SplashActivity;
import com.ribbon.smartoffice.collaboration.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Before
    public void setUp() {
        new SignInTest().setUp();
    }

    @After
    public void tearDown() {
        System.clearProperty("mibevo.directory");
        Portal.reset();
    }

    /** Clicks the settings tab; returns the main screen. */
    static MainActivity openSettings(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Index 2 is the settings tab, as the tests confirm by finding SettingsTabFragment there.
        // Idling lets the tab switch commit its fragment before the caller looks for views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Clicks a row and returns the screen on top of the main container. */
    static Fragment click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null when the main container is empty, and the callers' instanceof checks then
        // fail.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Has the portal read a changed copy of the directory (set before anything signs in). */
    static void usePortal(String key, Object value) throws Exception {
        // The stub path is relative to the working directory, so the tests must run from the
        // module root. Only the one top-level key is replaced, and the rest of the directory stays
        // as it is in the stub.
        JSONObject directory = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/directory.json")),
                StandardCharsets.UTF_8));
        directory.put(key, value);
        Path file = Files.createTempFile("directory", ".json");
        Files.write(file, directory.toString().getBytes(StandardCharsets.UTF_8));
        // The property names the temp file for the portal, and Portal.reset drops any portal
        // already loaded so that the next sign-in reads the new file. Call this before signing in;
        // tearDown clears both again.
        System.setProperty("mibevo.directory", file.toString());
        Portal.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsUserInitialsAndDomain() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        assertEquals("Alice Adams", text(main, R.id.contact_name));
        // The initials view shows two letters taken from the user's first and last names.
        assertEquals("AA", text(main, R.id.contact_view_name));
        assertEquals("portal.mibevo.test", text(main, R.id.settings_tab_portal));
    }

    @Test
    public void userWithAvatarShowsNoInitialsWithoutAcceptedTermsNoTermsRowAndOwnProfileHasPersonalEmail() {
        // The second account has an avatar, so the initials view is hidden. It also has not
        // accepted the terms now in force, so the terms row is hidden too. Its own profile then
        // shows the personal email.
        MainActivity main = openSettings(SignInTest.startSignedIn("bob", "bob-pass"));
        assertEquals("Bob Brown", text(main, R.id.contact_name));
        assertEquals(View.GONE, main.findViewById(R.id.contact_view_name).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tos_tab_container).getVisibility());
        click(main, R.id.settings_tab_self);
        assertEquals("bob@home.test", text(main, R.id.personal_email));
    }

    @Test
    public void selfRowOpensOwnProfile() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        Fragment self = click(main, R.id.settings_tab_self);
        assertTrue(self instanceof SelfContactFragment);
        assertEquals("Alice Adams", text(main, R.id.person_name));
        assertEquals("AA", text(main, R.id.contact_view_name));
        assertEquals("alice@mibevo.test", text(main, R.id.contact_email));
        assertEquals("+1 555 0101", text(main, R.id.personal_phone));
        // The default account has no work phone, so that row is hidden rather than shown empty.
        assertEquals(View.GONE, main.findViewById(R.id.work_phone_row).getVisibility());
        assertEquals("portal.mibevo.test", text(main, R.id.contact_detail_portal_txt));
        // Back must pop the profile and leave the settings tab fragment in the main container.
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsTabFragment);
    }

    @Test
    public void homeArrowClosesThePaneAndItsBackStackEntry() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        click(main, R.id.settings_tab_about);
        // The toolbar home arrow must close the pane and leave no back-stack entry; the count of 0
        // shows the entry was popped, not just the view replaced.
        shadowOf(main).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsTabFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theSelectedTabSurvivesRecreation() {
        SignInTest.startSignedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openSettings(controller.get());
        // recreate simulates a configuration change. Both the selected tab index and its fragment
        // must be restored, and switching tabs afterwards must still work.
        MainActivity main = controller.recreate().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsTabFragment);
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SearchFragment);
    }

    /** After log-out the saved session is gone and the launcher opens sign-in. */
    private static void assertLoggedOut(MainActivity main) {
        // Log-out must start the splash screen, finish the main screen and clear the saved session
        // token. With the token gone, the splash screen then moves on to the portal screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(new AndroidLoginSessionStore(RuntimeEnvironment.getApplication()).getSessionToken());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertEquals(PortalActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutFromProfileShowsProgressAndReturnsToSignIn() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        click(main, R.id.settings_tab_self);
        click(main, R.id.btn_log_out);
        // Log-out from the profile uses a progress dialog, which is already dismissed once the
        // looper has idled.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertLoggedOut(main);
    }

    @Test
    public void logOutRowReturnsToSignIn() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        click(main, R.id.settings_tab_logout);
        assertLoggedOut(main);
    }

    @Test
    public void termsRowOpensAcceptedTerms() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        View terms = main.findViewById(R.id.tos_tab_container);
        assertEquals(View.VISIBLE, terms.getVisibility());
        terms.performClick();
        // The terms row opens the accepted terms address as a view intent.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://portal.mibevo.test/terms/2", view.getDataString());
    }

    @Test
    public void termsRowHiddenWhenAcceptedVersionIsNotInForce() throws Exception {
        // The directory now lists a terms version other than the one accepted, so the row is
        // hidden.
        usePortal("terms", new JSONObject().put("version", "3").put("url", "https://portal.mibevo.test/terms/3"));
        MainActivity main = openSettings(SignInTest.startSignedIn());
        assertEquals(View.GONE, main.findViewById(R.id.tos_tab_container).getVisibility());
    }

    @Test
    public void supportRowSendsTheLogs() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        main.findViewById(R.id.settings_tab_support).performClick();
        // The chooser is started from the application context, so it is read from the
        // application's shadow. The send intent it wraps carries the log text, which must already
        // include the settings fragment's onResume line.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("SettingsTabFragment: onResume"));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletKeepsChosenRowHighlighted() {
        MainActivity main = openSettings(SignInTest.startSignedIn());
        View preferences = main.findViewById(R.id.settings_tab_preferences);
        View about = main.findViewById(R.id.settings_tab_about);
        click(main, R.id.settings_tab_preferences);
        assertTrue(preferences.isSelected());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(main, R.id.settings_tab_about);
        assertTrue(about.isSelected());
        assertFalse(preferences.isSelected());
    }
}
