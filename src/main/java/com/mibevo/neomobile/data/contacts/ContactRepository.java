/*
 * Keeps the state of the directory search screen and answers contact, room, endpoint and favourite
 * lookups. A search is requested with searchUsers and searchRoomsAndEndpoints and then run by
 * submitSearch on an IO thread. showResults stores the three result lists, and publishItems turns
 * them into rows for the current search mode, keeps them in items and announces a SearchResult.
 * Expanding or collapsing a section rebuilds the rows from the stored lists without searching
 * again. Contact and room lookups read the last results, while findContact, the favourites and the
 * room flags go to the directory or the endpoint.
 */
package com.mibevo.neomobile.data.contacts;

import com.mibevo.MibevoClient.Directory;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.domain.events.ContactChangeEvent;
import com.mibevo.neomobile.domain.events.InternetStatus;
import com.mibevo.neomobile.domain.search.SearchResult;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.search.entries.EndpointEntry;
import com.mibevo.neomobile.features.search.entries.FooterEntry;
import com.mibevo.neomobile.features.search.entries.RoomEntry;
import com.mibevo.neomobile.features.search.entries.SearchEntry;
import com.mibevo.neomobile.features.search.entries.UserEntry;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The signed-in user's view of the portal's directory: the search list's rows (results in
 * sections of people, rooms and legacy endpoints), contact lookups, favourites and status.
 */
@Singleton
public class ContactRepository {

    private static final String TAG = "ContactRepository";

    private final Endpoint endpoint;
    private final NetworkMonitor networkMonitor;
    private final Directory directory;
    /**
     * Serialized, so onNext calls from the main thread and from background callbacks are delivered
     * one at a time.
     */
    private final Subject<SearchResult> searchUpdates = PublishSubject.<SearchResult>create().toSerialized();
    private final Subject<ContactChangeEvent> contactChanges = PublishSubject.<ContactChangeEvent>create().toSerialized();
    /**
     * Carries the id of each changed favourite; observeFavorites treats any emission as a reason
     * to reload the whole list.
     */
    private final Subject<String> favoriteChanges = PublishSubject.<String>create().toSerialized();

    /** The search list's rows; the search screen's clicks index into it. */
    private List<SearchEntry> items = new ArrayList<>();
    /** 1 people, rooms and endpoints; 2 people; 3 rooms; 4 endpoints; 0 no search screen. */
    private int searchMode;
    /**
     * Pending queries: a null query is skipped at the next submit, and every submit sets both back
     * to null.
     */
    private String userQuery;
    private int userLimit;
    private String roomQuery;
    private int roomLimit;
    /**
     * The label of the results on show; a failed search keeps it, so the empty results carry the
     * previous label.
     */
    private String lastQuery = "";
    /**
     * The last search's results, one list per section; rows are rebuilt from these when a section
     * is expanded or collapsed.
     */
    private List<Directory.Entry> users = Collections.emptyList();
    private List<Directory.Entry> rooms = Collections.emptyList();
    private List<Directory.Entry> endpoints = Collections.emptyList();
    /**
     * All sections start expanded, and each new result set opens them again.
     */
    private boolean usersExpanded = true;
    private boolean roomsExpanded = true;
    private boolean endpointsExpanded = true;

    @Inject
    public ContactRepository(Endpoint endpoint, NetworkMonitor networkMonitor) {
        this.endpoint = endpoint;
        this.networkMonitor = networkMonitor;
        // The directory wraps the same endpoint whose room flags getScheduledRoomState reads.
        directory = new Directory(endpoint);
    }

    /** The connection status, now and as it changes. */
    public Observable<InternetStatus> getStatusUpdates() {
        // true becomes STATUS_OK and false becomes ERROR.
        return networkMonitor.connectionChanges()
                .map(connected -> connected ? InternetStatus.STATUS_OK : InternetStatus.ERROR);
    }

    /** The connection status as it changes from now on. */
    public Observable<InternetStatus> observeInternetStatus() {
        // skip(1) drops the first emission, so only later changes come through.
        return getStatusUpdates().skip(1);
    }

    public List<SearchEntry> getItems() {
        return items;
    }

    public SearchEntry getItem(int position) {
        // Positions count over the rows last published, footers included.
        return items.get(position);
    }

    public void setItems(List<SearchEntry> items) {
        // Replaces the rows without announcing anything; the next search or section change
        // rebuilds them.
        this.items = items;
    }

    public void setSearchMode(int searchMode) {
        // A new mode does not rebuild the rows; it applies from the next publish and decides which
        // clearSearch calls take effect.
        this.searchMode = searchMode;
    }

    /** Asks for people whose names hold the query; the next submitSearch runs it. */
    public void searchUsers(String query, int limit) {
        userQuery = query;
        userLimit = limit;
    }

    /** Asks for rooms and legacy endpoints whose names hold the query; the next submitSearch runs it. */
    public void searchRoomsAndEndpoints(String query, int limit) {
        roomQuery = query;
        roomLimit = limit;
    }

    /**
     * Runs the searches asked for since the last submit on a background thread, then rebuilds the
     * rows for the search mode and announces the result on the main thread.
     */
    public void submitSearch() {
        // The pending queries are copied and cleared before the background work, so requests made
        // while it runs wait for the next submit instead of being lost or run twice.
        final String usersQuery = userQuery;
        final String roomsQuery = roomQuery;
        final int usersLimit = userLimit;
        final int roomsLimit = roomLimit;
        userQuery = null;
        roomQuery = null;
        Logger.info(TAG, "submitSearch, users[" + usersQuery + "] rooms and endpoints[" + roomsQuery + "]");
        // The three lists always come in the order users, rooms, endpoints, which showResults
        // relies on; a section with no query gets an empty list without a directory call, and
        // rooms and endpoints share one query and limit.
        Single.fromCallable(() -> Arrays.asList(
                usersQuery == null ? Collections.<Directory.Entry>emptyList() : directory.searchUsers(usersQuery, usersLimit),
                roomsQuery == null ? Collections.<Directory.Entry>emptyList() : directory.searchRooms(roomsQuery, roomsLimit),
                roomsQuery == null ? Collections.<Directory.Entry>emptyList() : directory.searchEndpoints(roomsQuery, roomsLimit)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> showResults(usersQuery != null ? usersQuery : roomsQuery, found), error -> {
                    Logger.error(TAG, error);
                    // On failure all three sections are emptied, so the screen shows no rows
                    // rather than stale results.
                    showResults(lastQuery, Arrays.asList(Collections.emptyList(), Collections.emptyList(), Collections.emptyList()));
                });
    }

    private void showResults(String query, List<List<Directory.Entry>> found) {
        lastQuery = query;
        users = found.get(0);
        rooms = found.get(1);
        endpoints = found.get(2);
        // New results always reopen every section, including ones that were collapsed.
        usersExpanded = roomsExpanded = endpointsExpanded = true;
        publishItems();
    }

    /** Each click on a section's footer hides or shows that section's rows. */
    public void collapseUsers() {
        usersExpanded = false;
        publishItems();
    }

    public void expandUsers() {
        usersExpanded = true;
        publishItems();
    }

    public void collapseRooms() {
        roomsExpanded = false;
        publishItems();
    }

    public void expandRooms() {
        roomsExpanded = true;
        publishItems();
    }

    public void collapseEndpoints() {
        endpointsExpanded = false;
        publishItems();
    }

    public void expandEndpoints() {
        endpointsExpanded = true;
        publishItems();
    }

    /** Drops the results when the search was made in this mode. */
    public void clearSearch(int searchMode) {
        // A clear from another mode's screen leaves the results alone; no update is announced, so
        // subscribers keep the last count until the next publish.
        if (searchMode == this.searchMode) {
            users = rooms = endpoints = Collections.emptyList();
            items = new ArrayList<>();
        }
    }

    /** Each rebuild of the search list's rows. */
    public Observable<SearchResult> getSearchContactUpdateObservable() {
        // A subject with no replay: a subscriber sees only the rebuilds made after it subscribes.
        return searchUpdates;
    }

    /**
     * Mode 1 gives users, rooms and endpoints in that order, and modes 2, 3 and 4 give one section
     * each; any other mode gives no rows but still announces a count of 0. For example, mode 2
     * with 3 users expanded gives 3 rows and a footer, a count of 4.
     */
    private void publishItems() {
        List<SearchEntry> rows = new ArrayList<>();
        if (searchMode == 1 || searchMode == 2) {
            addSection(rows, users, SearchEntry.Type.SEPARATOR_USER_FOOTER, usersExpanded);
        }
        if (searchMode == 1 || searchMode == 3) {
            addSection(rows, rooms, SearchEntry.Type.SEPARATOR_ROOM_FOOTER, roomsExpanded);
        }
        if (searchMode == 1 || searchMode == 4) {
            addSection(rows, endpoints, SearchEntry.Type.SEPARATOR_ENDPOINT_FOOTER, endpointsExpanded);
        }
        items = rows;
        // The count includes footer rows.
        searchUpdates.onNext(new SearchResult(lastQuery, rows.size()));
    }

    private static void addSection(List<SearchEntry> rows, List<Directory.Entry> found, SearchEntry.Type footer,
                                   boolean expanded) {
        // An empty section adds no footer either, so it drops out of the list entirely.
        if (found.isEmpty()) {
            return;
        }
        // When collapsed, the loop body never runs and only the footer is added; for 5 collapsed
        // rooms that is one footer carrying 5 and expanded false.
        for (int i = 0; expanded && i < found.size(); i++) {
            Directory.Entry entry = found.get(i);
            if (entry.kind == Directory.Kind.USER) {
                rows.add(new UserEntry(entry.id, entry.name, entry.email));
            } else if (entry.kind == Directory.Kind.ROOM) {
                rows.add(new RoomEntry(entry.id, entry.name, entry.owner));
            } else {
                // Any kind other than a user or a room is shown as an endpoint row.
                rows.add(new EndpointEntry(entry.id, entry.name, entry.address, entry.extension));
            }
        }
        // The footer carries the full result count, not the number of rows shown, so the count
        // stays the same whether the section is open or collapsed.
        rows.add(new FooterEntry(footer, found.size(), expanded));
    }

    /** A person of the last search's results, or null. */
    public Contact getContact(String id) {
        // Only the last search's people are searched, so a person missing from those results gives
        // null here even when findContact would find them.
        Directory.Entry entry = find(users, id);
        return entry == null ? null : toContact(entry);
    }

    /** A room of the last search's results, or null. */
    public Directory.Entry getRoom(String id) {
        return find(rooms, id);
    }

    /**
     * A linear scan by id; the first match wins.
     */
    private static Directory.Entry find(List<Directory.Entry> entries, String id) {
        for (Directory.Entry entry : entries) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private static Contact toContact(Directory.Entry entry) {
        Contact contact = new Contact();
        contact.id = entry.id;
        contact.displayName = entry.name;
        contact.avatarUrl = entry.avatarUrl;
        contact.email = entry.email;
        contact.personalEmail = entry.personalEmail;
        // Each phone string becomes its own Telephone, in the same order.
        contact.telephones = new ArrayList<>();
        for (String phone : entry.phones) {
            contact.telephones.add(new Contact.Telephone(phone));
        }
        contact.presenceState = entry.presence;
        contact.favorite = entry.favorite;
        return contact;
    }

    /** A person of the portal's directory, or null. */
    public Contact findContact(String id) {
        // Goes to the directory rather than the stored results, so any id can be looked up; the
        // call runs on the caller's thread.
        Directory.Entry entry = directory.getUser(id);
        return entry == null ? null : toContact(entry);
    }

    /** A legacy endpoint of the last search's results or of the favourites, or null. */
    public EndpointEntity findEndpoint(String id) {
        Directory.Entry entry = find(endpoints, id);
        if (entry == null) {
            // Falls back to the directory's favourites when the id is not among the last endpoint
            // results.
            entry = find(directory.getFavorites(), id);
        }
        return entry == null ? null : new EndpointEntity(entry.id, entry.name, entry.address, entry.extension);
    }

    /** Asks the portal for a contact again; observeContactChanges gives the answer. Any thread. */
    public void refreshContact(String id) {
        // The lookup runs on the calling thread; an unknown id emits nothing.
        Contact contact = findContact(id);
        if (contact != null) {
            contactChanges.onNext(new ContactChangeEvent(contact));
        }
    }

    public Observable<ContactChangeEvent> observeContactChanges() {
        return contactChanges;
    }

    /** The favourites (Contact and EndpointEntity items), loaded now and after each change. */
    public Observable<List<Object>> observeFavorites() {
        // startWith("") triggers the first load on subscription; switchMap drops a load still
        // running when another change arrives, so only the newest list is delivered, on the IO
        // scheduler.
        return favoriteChanges.startWith("").switchMap(change ->
                Observable.fromCallable(this::loadFavorites).subscribeOn(Schedulers.io()));
    }

    private List<Object> loadFavorites() {
        List<Object> favorites = new ArrayList<>();
        for (Directory.Entry entry : directory.getFavorites()) {
            // People become Contact objects; every other kind of favourite, rooms included,
            // becomes an EndpointEntity.
            favorites.add(entry.kind == Directory.Kind.USER ? toContact(entry)
                    : new EndpointEntity(entry.id, entry.name, entry.address, entry.extension));
        }
        return favorites;
    }

    public void addFavorite(String id) {
        changeFavorites(() -> directory.addFavorite(id), id);
    }

    public void removeFavorite(String id) {
        changeFavorites(() -> directory.removeFavorite(id), id);
    }

    private void changeFavorites(Action change, String id) {
        // The change runs on an IO thread; only a success emits the id and so triggers a reload,
        // while a failure is only logged.
        Completable.fromAction(change).subscribeOn(Schedulers.io())
                .subscribe(() -> favoriteChanges.onNext(id), error -> Logger.error(TAG, error));
    }

    /** Which meeting rooms the portal offers. */
    public ScheduledRoomState getScheduledRoomState() {
        // Read from the endpoint on every call; ContactSettings.isPersonalRoomEnabled combines
        // these flags with the stored choice.
        return new ScheduledRoomState(endpoint.isPersonalRoomEnabled(), endpoint.isScheduledRoomEnabled());
    }

    /**
     * An immutable pair of the portal's room flags.
     */
    public static class ScheduledRoomState {
        public final boolean personalRoomEnabled;
        public final boolean scheduledRoomEnabled;

        public ScheduledRoomState(boolean personalRoomEnabled, boolean scheduledRoomEnabled) {
            this.personalRoomEnabled = personalRoomEnabled;
            this.scheduledRoomEnabled = scheduledRoomEnabled;
        }
    }
}
