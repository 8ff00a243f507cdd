/*
 * Robolectric tests drive the search screen in MainActivity, and other tests reuse its static
 * helpers to run a search and open a result. type opens the search field and sets the query.
 * search then advances the looper past the typing pause and waits, through waitFor, until the
 * searching dialog is gone. rows renders each adapter entry as its type and title, and clickRow
 * clicks one. The tests cover the pause, the two-character minimum, offline behaviour, the filter
 * popup, history order, size and persistence, collapsing sections and opening a person.
 */
package com.mibevo.neomobile.features.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.features.search.entries.SearchEntry;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Portal.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Idles the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 1000 rounds of a 10 ms sleep, about ten seconds. Sleeping lets background
        // threads finish, idling runs what they posted back, and the final assertion fails the
        // test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of polling on.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static TextView type(MainActivity main, String text) {
        // The search action is clicked each time so the query can be retyped; the field is
        // returned so tests can check whether it is enabled.
        main.findViewById(R.id.action_search).performClick();
        TextView field = main.findViewById(R.id.search_src_text);
        field.setText(text);
        return field;
    }

    /** Types a query, lets the pause pass and waits for the search to end. */
    public static List<String> search(MainActivity main, String query) {
        type(main, query);
        // 1500 ms gets past the typing pause. typingSearchesAfterThePauseInSections shows that no
        // search has started after 1400 ms, so the pause ends somewhere between 1400 and 1500 ms.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(() -> !searching());
        return rows(main);
    }

    /** The searching dialog is up. */
    static boolean searching() {
        // getLatestDialog is null before any dialog has been shown, hence the null check.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static SearchFragment fragment(MainActivity main) {
        return (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Each row as "TYPE text". */
    static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.search_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so titles are read even for
            // rows the ListView has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((SearchEntry) list.getAdapter().getItem(i)).type + " "
                    + ((TextView) row.findViewById(R.id.search_item_title)).getText());
        }
        return rows;
    }

    public static void clickRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.search_list_view);
        // The position also serves as the row id; idling lets the click's effects run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typingSearchesAfterThePauseInSections() {
        MainActivity main = SignInTest.startSignedIn();
        assertTrue(shown(main, R.id.getting_started_view));
        type(main, "bo");
        // Just short of the pause: no search has started and the list is still empty.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertFalse(searching());
        assertEquals(0, rows(main).size());
        // Results come in sections of people, rooms and endpoints, each followed by a footer row
        // with the section's count.
        assertEquals(List.of("USER Bob Brown", "SEPARATOR_USER_FOOTER People (1)", "ROOM Bob's Team Room",
                "SEPARATOR_ROOM_FOOTER Rooms (1)", "LEGACY_ENDPOINT Board Room System",
                "SEPARATOR_ENDPOINT_FOOTER Endpoints (1)"), search(main, "bo"));
        assertFalse(shown(main, R.id.getting_started_view));
        // A query with no matches empties the list and shows the no-results view.
        assertTrue(search(main, "zz").isEmpty());
        assertTrue(shown(main, R.id.empty_list_no_results));
    }

    @Test
    public void fewerThanTwoCharactersShowTheHintAndDoNotSearch() {
        MainActivity main = SignInTest.startSignedIn();
        // The query is three characters long but only one is not a space, and the hint still
        // shows, so spaces are not counted; three seconds is well past the pause.
        type(main, " b ");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(shown(main, R.id.enter_two_or_more_chars));
        assertFalse(searching());
        assertEquals(0, rows(main).size());
        type(main, "bo");
        // The hint hides as soon as two characters are typed, before any idling.
        assertFalse(shown(main, R.id.enter_two_or_more_chars));
    }

    @Test
    public void offlineShowsNoInternetDisablesInputAndToastsADueSearch() {
        MainActivity main = SignInTest.startSignedIn();
        TextView field = type(main, "bo");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away while the pause is still running. When the pause ends, the due
        // search is not run and a network-down toast shows instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(main.getString(R.string.MESSAGE__network_down), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, R.id.search_no_internet));
        assertFalse(field.isEnabled());
        assertFalse(searching());
    }

    @Test
    public void filterRunsTheQueryAgainInItsMode() {
        MainActivity main = SignInTest.startSignedIn();
        // Eight rows for "ro" are three sections with their footers. Each filter keeps one
        // section, so people and rooms give 3 rows each (two entries and a footer), endpoints give
        // 2, and clearing the filters returns all 8.
        assertEquals(8, search(main, "ro").size());
        SearchFragment fragment = fragment(main);
        int[] options = {R.id.filter_people_container, R.id.filter_rooms_container, R.id.filter_endpoints_container,
                R.id.tv_clear_filters};
        String[] firstRows = {"USER Bob Brown", "ROOM Project Room", "LEGACY_ENDPOINT Board Room System", "USER Bob Brown"};
        int[] sizes = {3, 3, 2, 8};
        for (int i = 0; i < options.length; i++) {
            main.findViewById(R.id.action_search_filter).performClick();
            assertTrue(fragment.filtersPopup.isShowing());
            fragment.filtersPopup.getContentView().findViewById(options[i]).performClick();
            // 100 ms suffices, so re-running after a filter choice does not wait for the typing
            // pause.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            waitFor(() -> !searching());
            List<String> rows = rows(main);
            assertEquals(firstRows[i], rows.get(0));
            assertEquals(sizes[i], rows.size());
            // Each choice closes the popup, so the next round reopens it.
            assertFalse(fragment.filtersPopup.isShowing());
        }
    }

    @Test
    public void historyIsMostRecentFirstTenAtMostAndKeptAcrossRestarts() {
        MainActivity main = SignInTest.startSignedIn();
        // Eleven searches, q0 to q10, then q3 again. History keeps ten, drops q0 and moves q3 to
        // the front without a duplicate. That gives q3, q10 down to q4, q2, q1 and the clear
        // footer: 11 rows.
        for (int i = 0; i <= 10; i++) {
            search(main, "q" + i);
        }
        search(main, "q3");
        // A fresh MainActivity still lists the history, so it outlives the activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> rows = rows(main);
        assertEquals(11, rows.size());
        assertEquals(List.of("HISTORY q3", "HISTORY q10", "HISTORY q9"), rows.subList(0, 3));
        assertEquals(List.of("HISTORY q1", "SEPARATOR_HISTORY_FOOTER Clear search history"), rows.subList(9, 11));
    }

    @Test
    public void historyRowSearchesAgainAndItsFooterClearsIt() {
        MainActivity main = SignInTest.startSignedIn();
        search(main, "bob");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("HISTORY bob", "SEPARATOR_HISTORY_FOOTER Clear search history"), rows(main));
        // Clicking the history row searches for bob again.
        clickRow(main, 0);
        waitFor(() -> !searching());
        assertEquals("USER Bob Brown", rows(main).get(0));
        // Closing the search brings the history back, where row 1 is the clear footer. Clicking it
        // empties the history, and a fresh activity shows none either.
        main.findViewById(R.id.search_close_btn).performClick();
        clickRow(main, 1);
        assertEquals(0, rows(main).size());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, rows(main).size());
    }

    @Test
    public void sectionFooterHidesAndShowsItsSection() {
        MainActivity main = SignInTest.startSignedIn();
        search(main, "ro");
        // For "ro", rows 0 and 1 are the two people, so row 2 is their footer. Clicking it hides
        // the people and moves the footer to the top; clicking it again there brings them back.
        clickRow(main, 2);
        assertEquals(List.of("SEPARATOR_USER_FOOTER People (2)", "ROOM Project Room"), rows(main).subList(0, 2));
        clickRow(main, 0);
        assertEquals(List.of("USER Bob Brown", "USER Carol Clark", "SEPARATOR_USER_FOOTER People (2)"),
                rows(main).subList(0, 3));
    }

    @Test
    public void aUserResultOpensContactDetails() {
        MainActivity main = SignInTest.startSignedIn();
        search(main, "carol");
        // The first row for "carol" is her user entry.
        clickRow(main, 0);
        assertEquals("Carol Clark", ((TextView) main.findViewById(R.id.person_name)).getText().toString());
    }
}
