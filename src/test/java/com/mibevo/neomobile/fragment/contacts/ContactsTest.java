/*
 * Robolectric tests for the contacts tab, which lists the signed-in user's favourites. The file
 * also holds the helpers openContacts and names, which other tests use to reach that list and read
 * it. openContacts polls until both the list and its adapter exist, because the favourites load
 * asynchronously, and only then do callers read or tap its rows.
 */
package com.mibevo.neomobile.fragment.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        Portal.reset();
        // Grants camera and microphone up front, as the detail tests do, so that opening a contact
        // runs under the same permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the contacts tab and waits for the favourites to load. */
    public static RecyclerView openContacts(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // Index 1 is the contacts tab. The list view and its adapter appear only once loading
        // ends, so the helper polls for both.
        SearchTest.waitFor(() -> main.findViewById(R.id.rv_contacts_list) != null
                && ((RecyclerView) main.findViewById(R.id.rv_contacts_list)).getAdapter() != null);
        return main.findViewById(R.id.rv_contacts_list);
    }

    /** The name on each row. */
    public static List<String> names(RecyclerView list) {
        // RecyclerView creates its child rows only during layout, so the list is measured and laid
        // out in a 1000 by 2000 box before any children are read. Rows that fall outside that box
        // are not counted.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheFavouritesAndAContactOpensItsDetails() {
        MainActivity main = SignInTest.startSignedIn();
        RecyclerView list = openContacts(main);
        // The default account has exactly these two favourites, in this order.
        assertEquals(List.of("Bob Brown", "Board Room System"), names(list));
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bob Brown", ((TextView) main.findViewById(R.id.person_name)).getText().toString());
    }

    @Test
    public void noFavouritesShowsTheEmptyLabel() {
        // The third account has no favourites, so the empty view becomes visible once loading
        // ends, and its label starts with the no-favourites text.
        MainActivity main = SignInTest.startSignedIn("carol", "carol-pass");
        openContacts(main);
        SearchTest.waitFor(() -> main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) main.findViewById(R.id.contacts_empty_label)).getText().toString().startsWith("No favourites"));
    }
}
