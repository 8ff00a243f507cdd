/*
 * Robolectric tests for a contact's detail screen, reached from the first favourite on the
 * contacts tab. They check the shown fields, the favourite star and how the contacts list follows
 * it, and disabling actions when offline. They also check that the periodic refresh stops when the
 * screen leaves, that the call button follows presence as details refresh, and that dial-out
 * switches start from the stored preferences. Several tests depend on real elapsed time, because
 * the refresh runs on a schedule, so they poll with SearchTest.waitFor instead of only idling the
 * looper.
 */
package com.mibevo.neomobile.fragment.contactdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.core.settings.ContactSettings;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.features.search.SearchTest;
import com.mibevo.neomobile.fragment.contacts.ContactsTest;
import com.mibevo.neomobile.login.SignInTest;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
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
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    @Before
    public void setUp() {
        // Resets the portal so that state from one test, such as other endpoints signed in, does
        // not carry into the next.
        Portal.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens bob's details from the contacts tab. */
    private static MainActivity openBob() {
        MainActivity main = SignInTest.startSignedIn();
        // The first favourite row of the default account is the contact checked throughout these
        // tests.
        ContactsTest.openContacts(main).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The first refresh runs once the connection status reaches the presenter: lets it pass. */
    private static void letFirstRefreshPass() {
        long opened = System.nanoTime();
        // Polls until more than one second (1_000_000_000 ns) has passed since this call, which
        // gives the first refresh time to run. The second is measured from this call, not from
        // when the screen opened.
        SearchTest.waitFor(() -> System.nanoTime() - opened > 1_000_000_000L);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View favorite(MainActivity main) {
        return main.findViewById(R.id.action_favorite_contact_btn);
    }

    private static void goOffline(MainActivity main) {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network followed by a connectivity broadcast tells the app the device went
        // offline; idling delivers the broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsNameAvatarEmailsAndPhones() {
        MainActivity main = openBob();
        assertEquals("Bob Brown", text(main, R.id.person_name));
        assertEquals("BB", text(main, R.id.person_icon));
        assertEquals("bob@mibevo.test", text(main, R.id.contact_email));
        assertEquals("bob@home.test", text(main, R.id.personal_email));
        assertEquals("+1 555 0102", text(main, R.id.personal_phone));
        assertEquals("+1 555 0112", text(main, R.id.work_phone));
        // With both the personal and the work number shown, the generic phone row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.phone_row).getVisibility());
    }

    @Test
    public void starRemovesAndAddsTheFavouriteAndTheContactsTabFollows() {
        MainActivity main = openBob();
        // The contact starts as a favourite, so this tap removes it, and the list shown after back
        // must keep only the other favourite. A contact then found through search is starred, and
        // it must be added to the list.
        favorite(main).performClick();
        main.onBackPressed();
        RecyclerView list = main.findViewById(R.id.rv_contacts_list);
        SearchTest.waitFor(() -> ContactsTest.names(list).equals(List.of("Board Room System")));
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        SearchTest.search(main, "carol");
        SearchTest.clickRow(main, 0);
        favorite(main).performClick();
        RecyclerView contacts = ContactsTest.openContacts(main);
        SearchTest.waitFor(() -> ContactsTest.names(contacts).equals(List.of("Board Room System", "Carol Clark")));
    }

    @Test
    public void offlineDisablesTheStarAndTheCallButton() {
        // A second endpoint signed in as the contact makes them present, so the call button starts
        // enabled before the device goes offline.
        Endpoint bob = new Endpoint();
        bob.login("portal.mibevo.test", "bob", "bob-pass");
        MainActivity main = openBob();
        assertTrue(favorite(main).isEnabled());
        assertTrue(main.findViewById(R.id.contact_direct_call).isEnabled());
        letFirstRefreshPass();
        goOffline(main);
        // The star is disabled asynchronously, so it is polled; the call button is checked only
        // after the star has changed.
        SearchTest.waitFor(() -> !favorite(main).isEnabled());
        assertFalse(main.findViewById(R.id.contact_direct_call).isEnabled());
    }

    @Test
    public void leavingStopsTheRefreshEvenWhenTheNetworkCameBackAsTheScreenReturned() throws InterruptedException {
        SignInTest.startSignedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ContactsTest.openContacts(main).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored while the screen is stopped.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        controller.pause().stop();
        goOffline(main);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The screen comes back after the network has returned and is then stopped again. The 200
        // ms sleep lets any pending work settle. The 5500 ms window spans more than one
        // five-second refresh period, and no contact change may be seen during it.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        controller.pause().stop();
        Thread.sleep(200);
        AtomicInteger refreshes = new AtomicInteger();
        Disposable counting = ServiceLocator.getInstance().observeContactChanges().subscribe(event -> refreshes.incrementAndGet());
        Thread.sleep(5500);
        counting.dispose();
        assertEquals(0, refreshes.get());
    }

    @Test
    public void callButtonFollowsPresenceAsTheDetailsRefreshEveryFiveSeconds() {
        MainActivity main = openBob();
        View call = main.findViewById(R.id.contact_direct_call);
        // The contact is not present at first, so the call button stays disabled through the first
        // refresh as well.
        assertFalse(call.isEnabled());
        letFirstRefreshPass();
        assertFalse(call.isEnabled());
        long start = System.nanoTime();
        new Endpoint().login("portal.mibevo.test", "bob", "bob-pass");
        SearchTest.waitFor(call::isEnabled);
        // The button only turns on with a later refresh, so more than three seconds must pass;
        // once presence is known, the avatar is also marked as selected.
        assertTrue(System.nanoTime() - start > 3_000_000_000L);
        assertTrue(main.findViewById(R.id.person_icon).isSelected());
    }

    @Test
    public void switchesStartFromThePreferencesAndVoiceOnlyLocksTheCamera() {
        ContactSettings settings = new AndroidLoginSessionStore(RuntimeEnvironment.getApplication()).getContactSettings();
        // Both preferences are written before the screen opens. The dial-out mic switch copies the
        // muted state, and voice content always active turns the camera switch off and locks it.
        settings.setMicMuted(true);
        settings.setVoiceContentAlwaysActive(true);
        MainActivity main = openBob();
        SwitchCompat camera = main.findViewById(R.id.dial_out_camera_switch);
        assertTrue(((SwitchCompat) main.findViewById(R.id.dial_out_mic_switch)).isChecked());
        assertFalse(camera.isChecked());
        assertFalse(camera.isEnabled());
        // Tapping the placeholder over the locked camera shows an info bubble with the two
        // messages joined by a newline. Tapping the bubble removes it from the view tree.
        main.findViewById(R.id.audio_only_popup_placeholder).performClick();
        TextView bubble = main.findViewById(R.id.info_bubble);
        assertEquals(main.getString(R.string.MESSAGE__voice_content_only_enabled) + "\n"
                + main.getString(R.string.MESSAGE__go_to_prefs_to_change_it), bubble.getText().toString());
        bubble.performClick();
        assertEquals(null, main.findViewById(R.id.info_bubble));
    }
}
