/*
 * Runs the search screen: a list showing either search results or past queries, a search view in
 * the toolbar, and a filter popup that picks the search scope. Typed queries go through
 * startDelayedSearch, which debounces them on searchHandler and then runs the single DelayedSearch
 * instance. That runnable passes the mode and query to the repository and submits the search.
 * Results arrive on the main thread through the observable subscribed in onResume. Each result
 * refreshes the list, moves the query to the top of the history saved in preferences, and sets the
 * empty-state views. List taps either rerun a history query, toggle a section footer, or pass the
 * chosen contact, room or endpoint to the host's OnSearchListener.
 */
package com.mibevo.neomobile.features.search;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.ComponentCache;
import com.mibevo.neomobile.adapters.SearchAdapter;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.data.repository.ChatRepository;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.data.di.NetworkMonitorProvider;
import com.mibevo.neomobile.data.provider.ChatRepositoryProvider;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.domain.search.SearchResult;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.features.search.entries.EndpointEntry;
import com.mibevo.neomobile.features.search.entries.FooterEntry;
import com.mibevo.neomobile.features.search.entries.HistoryEntry;
import com.mibevo.neomobile.features.search.entries.RoomEntry;
import com.mibevo.neomobile.features.search.entries.SearchEntry;
import com.mibevo.neomobile.features.search.entries.UserEntry;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.model.Room;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.Toaster;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A fragment showing the search list, with filters for people, rooms and endpoints.<p>
 * Activities containing this fragment should implement the
 * {@link SearchFragment.OnSearchListener} interface.
 */
public final class SearchFragment extends Fragment implements AdapterView.OnItemClickListener, SearchStateListener {

    /**
     * FILTER_DELAY_MS is the delay before the filter update runs after a popup option is tapped.
     * SEARCH_DELAY_MS is the debounce window used by both startDelayedSearch and
     * cancelDelayedSearch. Both are static and not final, so they can be reassigned.
     */
    static long FILTER_DELAY_MS = 100L;
    static long SEARCH_DELAY_MS = 1500;

    /**
     * The IS_SEARCHING, SEARCH_IS_EXPANDED, SEARCH_LAST_QUERY and SEARCH_LIST_STATE keys are used
     * in the instance-state bundle. SEARCH_HISTORY_KEY is a preferences key.
     */
    private static final String IS_SEARCHING_KEY = "IS_SEARCHING_KEY";
    private static final String SEARCH_HISTORY_KEY = "SEARCH_HISTORY_KEY";
    private static final String SEARCH_IS_EXPANDED_KEY = "SEARCH_IS_EXPANDED_KEY";
    private static final String SEARCH_LAST_QUERY_KEY = "SEARCH_LAST_QUERY_KEY";
    private static final String SEARCH_LIST_STATE = "SEARCH_LIST_STATE";
    private View rootView;
    private SearchAdapter searchAdapter;

    SearchView.SearchAutoComplete searchAutoComplete;
    private ProgressDialog progressDialog;
    private Toaster toaster;

    /**
     * isSearching is true from the moment showProgressDialog shows the dialog until
     * dismissProgressDialog runs. While it is set, list taps are ignored, and it is saved across
     * recreation.
     */
    private boolean isSearching = false;
    private boolean isSearchExpanded = false;
    /**
     * lastQuery is restored from the saved bundle and put back into the search view in
     * onCreateOptionsMenu without being submitted.
     */
    private String lastQuery = "";

    private OnSearchListener searchListener;

    private AndroidLoginSessionStore settings;
    /**
     * 트래킹용
     */
    @Inject
    AnalyticsTracker searchTracker;
    public NetworkMonitor networkMonitor;
    public ContactRepository searchRepository;
    public ChatRepository chatRepository;
    /**
     * 연락처, 룸, 레거시 단말 검색 입력 결과 갱신, 관련 백그라운드 처리 UI 관련 이벤트 구독용
     */
    private Disposable searchSubscription;

    /**
     * One DelayedSearch instance is posted again and again. That is why
     * removeCallbacks(delayedSearch) can cancel any pending run.
     */
    Handler searchHandler;
    DelayedSearch delayedSearch;
    private SearchController searchController;
    MenuItem searchActionItem;
    public SearchView searchView;

    /**
     * new Handler() binds to the Looper of the thread that creates the fragment. Only
     * FilterOptionClickListener posts to this handler.
     */
    Handler handler = new Handler();
    /**
     * lastSearchTime holds the time of the last debounced start, and onCreateOptionsMenu also sets
     * it. cancelDelayedSearch measures the debounce window from this value.
     */
    long lastSearchTime;
    /**
     * Search scope pushed to the repository: 1 searches people plus rooms and endpoints, 2 people
     * only, 3 and 4 rooms and endpoints. 0 is set only when the fragment is stopped while being removed.
     */
    int searchMode = 1;

    /**
     * filterAnchorView starts as null and FilterMenuItemClickListener fills it in on the first tap
     * of the filter item.
     */
    View filterAnchorView;
    PopupWindow filtersPopup;
    MenuItem filterMenuItem;
    TextView clearFiltersText;
    TextView peopleFilterText;
    TextView roomsFilterText;
    TextView endpointsFilterText;
    View peopleFilterView;
    View roomsFilterView;
    View endpointsFilterView;

    ListView listView;

    View minCharsView;
    View noResultView;
    View gettingStartedView;
    private View noInternetView;
    /**
     * connected holds the last value passed to onConnectivityChanged and stays false until the
     * first call. The history-footer tap reads it to choose between the no-internet view and the
     * getting-started view.
     */
    boolean connected;

    /**
     * searchHistory lists past queries, newest first. Each result trims it to ten entries, and it
     * is saved in preferences as a JSON array of strings.
     */
    private List<String> searchHistory = new ArrayList<>();
    /**
     * pendingQuery is set by DelayedSearch.run after a submit. The next search result consumes it
     * and resets it to null.
     */
    private String pendingQuery;

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Preferences give the USER_ID for the adapter and hold the search history. requireNonNull
        // fails fast if getActivity() is null here.
        settings = new AndroidLoginSessionStore(
                Objects.requireNonNull(
                        getActivity()
                )
        );
        // These collaborators are fetched once per fragment instance. onResume, onItemClick and
        // DelayedSearch depend on them.
        networkMonitor = NetworkMonitorProvider.get();
        searchRepository = ServiceLocator.getInstance();
        chatRepository = ChatRepositoryProvider.getChatRepository();
        searchHandler = new Handler();
        delayedSearch = new DelayedSearch();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Logger.log("SearchFragment", ">> onCreateView");
        toaster = new Toaster(getContext());
        rootView =
                inflater.inflate(R.layout.fragment_pager_search_list, viewGroup, false);

        listView = rootView.findViewById(R.id.search_list_view);
        listView.setEmptyView(rootView.findViewById(R.id.search_list_view_empty));
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        setHasOptionsMenu(true);

        // The progress dialog is shown again if a search was running when the state was saved. The
        // dialog itself does not survive recreation.
        if (savedInstanceState != null) {
            isSearching = savedInstanceState.getBoolean(IS_SEARCHING_KEY);
            if (isSearching) {
                showProgressDialog();
            }
        }

        Logger.log("SearchFragment", ">> initializeListViewState, savedInstanceState[" + savedInstanceState + "]");
        // The adapter starts from the repository's current items. Because onItemClick looks rows
        // up in the repository by position, the two lists must stay in the same order.
        List<SearchEntry> list = searchRepository.getItems();
        Logger.log("SearchFragment", "initializeAdapter, list size=" + list.size());
        searchAdapter = new SearchAdapter(this, list,
                settings.preferences.getString("USER_ID", "")
        );
        listView.setAdapter(searchAdapter);

        // On recreation, the saved scroll state and the history strings are reloaded, but the rows
        // already in the repository are kept. A fresh start replaces them with history rows
        // instead.
        if (savedInstanceState != null) {
            isSearchExpanded = savedInstanceState.getBoolean(SEARCH_IS_EXPANDED_KEY);
            lastQuery = savedInstanceState.getString(SEARCH_LAST_QUERY_KEY);
            Parcelable state = savedInstanceState.getParcelable(SEARCH_LIST_STATE);
            if (state != null) {
                listView.onRestoreInstanceState(state);
            }
            loadSearchHistory();
        } else {
            applySearchHistoryItems();
        }

        Logger.log("SearchFragment", "<< initializeListViewState");

        // The search view is built with the action bar's themed context. This needs an
        // AppCompatActivity host that has a support action bar.
        searchView = new SearchView(
                ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().getThemedContext()
        );
        // Removing the default maximum width lets the expanded search view fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchAutoComplete = searchView.findViewById(com.mibevo.MibevoClient.R.id.search_src_text);

        noResultView = rootView.findViewById(R.id.empty_list_no_results);
        minCharsView = rootView.findViewById(R.id.enter_two_or_more_chars);
        gettingStartedView = rootView.findViewById(R.id.getting_started_view);
        noInternetView = rootView.findViewById(R.id.search_no_internet);
        Logger.log("SearchFragment", "<< onCreateView");
        return rootView;
    }

    @Override
    public final void onResume() {
        Logger.log("SearchFragment", "onResume");
        super.onResume();
        searchTracker.track(ScreenName.AnalyticsEvent.SEARCH);
        // The result subscription is made only when the monitor is connected and not busy. Without
        // it, results submitted while resumed are never delivered to the list until a later
        // onResume subscribes.
        if (!networkMonitor.isBusy() && networkMonitor.isConnected()) {
            Logger.log("SearchFragment", ">> accept, getSearchContactUpdateObservable");

            // Each emission hides the progress dialog, reloads the repository items into the
            // adapter, updates and saves the history, and then switches between the no-result view
            // and the list.
            searchSubscription = searchRepository.getSearchContactUpdateObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SearchResult>() {
                        @Override
                        public final void accept(SearchResult result) {
                            Logger.log("SearchFragment", ">> accept, result " + result);
                            dismissProgressDialog();

                            List<SearchEntry> list = searchRepository.getItems();
                            searchAdapter.setItems(list);

                            // Moves the finished query to the top of the history, keeping at most 10 entries.
                            if (pendingQuery != null) {
                                if (searchHistory.contains(pendingQuery)) {
                                    searchHistory.remove(pendingQuery);
                                }
                                searchHistory.add(0, pendingQuery);
                            }

                            // Example: after an eleventh distinct query is added at index 0,
                            // subList(0, 10) keeps the ten newest and drops the oldest. A query
                            // that is already in the list is moved rather than duplicated.
                            if (searchHistory.size() > 10) {
                                searchHistory = searchHistory.subList(0, 10);
                            }
                            saveSearchHistory();
                            pendingQuery = null;

                            gettingStartedView.setVisibility(View.GONE);
                            if (!list.isEmpty()) {
                                Logger.log("SearchFragment", "hideNoResult");
                                noResultView.setVisibility(View.GONE);
                                gettingStartedView.setVisibility(View.GONE);
                            } else {
                                Logger.log("SearchFragment", "showNoResult");
                                noResultView.setVisibility(View.VISIBLE);
                                gettingStartedView.setVisibility(View.GONE);
                            }

                            Logger.log("SearchFragment", "<< accept, result " + result);
                        }
                    });

            // The adapter is also refreshed right away, so results that arrived while paused show
            // without waiting for the next emission.
            searchAdapter.setItems(searchRepository.getItems());
            Logger.log("SearchFragment", "<< accept, getSearchContactUpdateObservable");
        }

        // The controller is attached on every resume, even when no subscription was made. onPause
        // detaches it.
        searchController.attach(this);
    }

    @Override
    public final void onPause() {
        Logger.log("SearchFragment", "onPause");
        super.onPause();

        // The history is written before the dialog is dismissed and the subscription is dropped.
        // This keeps any changes made while the screen was visible.
        saveSearchHistory();
        dismissProgressDialog();

        // The field is nulled only when the subscription was still live. A subscription that is
        // already disposed is left in the field.
        if (searchSubscription != null) {
            if (!searchSubscription.isDisposed()) {
                searchSubscription.dispose();
                searchSubscription = null;
            }
        }

        searchController.detach();
    }

    @Override
    public final void onAttach(Context context) {
        Logger.log("SearchFragment", "onAttach");
        // Injection runs before super.onAttach, so searchTracker is set before onResume uses it.
        MibevoApplication.getComponent(context).inject(this);
        super.onAttach(context);

        try {
            // The host must implement OnSearchListener. Otherwise attaching fails with a
            // ClassCastException that names the context.
            searchListener = (OnSearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSearchListener");
        }

        // The controller is cached under the "SearchFragment" key, so a recreated fragment reuses
        // it. It is removed in onStop() only while the fragment is being removed.
        searchController = (SearchController) ComponentCache.getInstance(context).get("SearchFragment");
        if (searchController == null) {
            searchController = new SearchController();
            ComponentCache.getInstance(context).put("SearchFragment", searchController);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> listView, View view, int offset, long id) {
        Logger.log("SearchFragment", ">> onListItemClick, mIsSearching " + isSearching);

        if (isSearching) {
            Logger.log("SearchFragment", "<< onListItemClick,, currently searching. Do nothing");
            // The user is still waiting for their search to complete.
            return;
        }

        Logger.log("SearchFragment", "onListItemClick, mSearch " + searchMode);

        // offset is used directly as an index into the repository's item list. This relies on the
        // adapter showing that same list in the same order.
        SearchEntry e = searchRepository.getItem(offset);
        Logger.log("SearchFragment", "onListItemClick, e " + e);
        Logger.log("SearchFragment", "onListItemClick, e.type " + e.type);

        switch (e.type) {
            // Expanding the action view and then calling setQuery with submit set to true hands
            // the history text to the query listener as a submitted query.
            case HISTORY:
                HistoryEntry historyItem =
                        (HistoryEntry) e;
                String query = historyItem.query;
                searchActionItem.expandActionView();
                searchView.setQuery(query, true);
                break;
            case USER:
                UserEntry clickedUser =
                        (UserEntry) e;
                Contact contact =
                        searchRepository.getContact(clickedUser.id);
                searchListener.onUserSelected(contact);
                break;
            // The room is copied from the repository's record, and the entry's details are
            // attached before it is passed to the host.
            case ROOM:
                Room clickedRoom =
                        new Room(searchRepository.getRoom(e.id));
                clickedRoom.details = ((RoomEntry) e).details;
                searchListener.onRoomSelected(clickedRoom);
                break;
            // The endpoint entity is built from the row's own fields. The repository is not
            // consulted.
            case LEGACY_ENDPOINT:
                EndpointEntry clickedEndpoint =
                        (EndpointEntry) e;
                EndpointEntity endpointEntity = new EndpointEntity(
                        clickedEndpoint.id, clickedEndpoint.name,
                        clickedEndpoint.address, clickedEndpoint.extension
                );
                searchListener.onDialOutSelected(endpointEntity);
                break;
            // The clear-history footer empties both the saved and the in-memory history and
            // rebuilds the list, which is now empty. It hides the result views and shows either
            // getting-started or no-internet, depending on the last connectivity state.
            case SEPARATOR_HISTORY_FOOTER:
                pendingQuery = null;
                searchHistory.clear();
                saveSearchHistory();
                applySearchHistoryItems();
                noResultView.setVisibility(View.GONE);
                minCharsView.setVisibility(View.GONE);
                noInternetView.setVisibility(connected ? View.GONE : View.VISIBLE);
                gettingStartedView.setVisibility(connected ? View.VISIBLE : View.GONE);
                break;
            case SEPARATOR_USER_FOOTER:
                // Each section footer toggles: an expanded section is collapsed, and a collapsed
                // one is expanded.
                if (((FooterEntry) e).expanded) {
                    searchRepository.collapseUsers();
                } else {
                    searchRepository.expandUsers();
                }
                break;
            case SEPARATOR_ROOM_FOOTER:
                if (((FooterEntry) e).expanded) {
                    searchRepository.collapseRooms();
                } else {
                    searchRepository.expandRooms();
                }
                break;
            case SEPARATOR_ENDPOINT_FOOTER:
                if (((FooterEntry) e).expanded) {
                    searchRepository.collapseEndpoints();
                } else {
                    searchRepository.expandEndpoints();
                }
                break;
        }
        Logger.log("SearchFragment", "<< onListItemClick, position " + offset);
    }

    /**
     * Rebuilds the list from the saved history and gives it to both the repository and the
     * adapter, keeping the two in step. For example, the history ["abc", "xy"] gives two history
     * rows plus one footer row. An empty history gives no rows and no footer.
     */
    public final void applySearchHistoryItems() {
        Logger.log("SearchFragment", "applySearchHistoryItems");
        loadSearchHistory();

        List<SearchEntry> historyList = new ArrayList<>();
        for (String entry : searchHistory) {
            HistoryEntry historyItem =
                    new HistoryEntry(entry);

            historyList.add(historyItem);
            Logger.log("SearchFragment", "applySearchHistoryItems, added row with history [" + historyItem.query + "]");
        }

        if (!historyList.isEmpty()) {
            historyList.add(new SearchEntry(SearchEntry.Type.SEPARATOR_HISTORY_FOOTER));
        }

        searchRepository.setItems(historyList);
        searchAdapter.setItems(historyList);
    }

    /**
     * Reloads the history into the existing list in place. A missing preference leaves the list
     * empty. A stored value that is not a valid JSON array throws a RuntimeException.
     */
    private void loadSearchHistory() {
        String jsonHistory = settings.preferences.getString(SEARCH_HISTORY_KEY, null);
        searchHistory.clear();

        Logger.log("SearchFragment", "getSearchHistoryFromPref");
        if (jsonHistory == null) {
            Logger.log("SearchFragment", "<< getSearchHistoryFromPref, jsonHistory null");
            return;
        }

        try {
            JSONArray array = new JSONArray(jsonHistory);
            for (int index = 0; index < array.length(); index++) {
                searchHistory.add(array.getString(index));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores search history list as json string to prefs.
     */
    private void saveSearchHistory() {
        Logger.log("SearchFragment", "saveSearchHistoryToPrefs");
        JSONArray jsonArray = new JSONArray();
        for (String entry : searchHistory) {
            jsonArray.put(entry);
        }
        String history = jsonArray.toString();
        Logger.log("SearchFragment", "saveSearchHistoryToPrefs, searchHistory[" + history + "]");
        SharedPreferences.Editor editor = settings.preferences.edit();
        editor.putString(SEARCH_HISTORY_KEY, history);
        editor.apply();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Logger.log("SearchFragment", ">> onCreateOptionsMenu, menu " + menu);
        // The menu is inflated with the activity's MenuInflater; the inflater passed in is
        // ignored.
        getActivity().getMenuInflater().inflate(R.menu.search_menu, menu);

        Logger.log("SearchFragment", "initSearchFiltersPopup");
        // The popup and all its views are rebuilt every time the options menu is created. The
        // fields always point at the views of the latest popup.
        filtersPopup = new PopupWindow(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View queryFiltersView = layoutInflater.inflate(R.layout.search_filters_menu_layout, null);

        // One listener serves all four options and tells them apart by view id.
        FilterOptionClickListener clickListener = new FilterOptionClickListener(this);

        peopleFilterView = queryFiltersView.findViewById(R.id.filter_people_container);
        roomsFilterView = queryFiltersView.findViewById(R.id.filter_rooms_container);
        endpointsFilterView = queryFiltersView.findViewById(R.id.filter_endpoints_container);
        peopleFilterText = queryFiltersView.findViewById(R.id.tv_filter_people);
        roomsFilterText = queryFiltersView.findViewById(R.id.tv_filter_rooms);
        endpointsFilterText = queryFiltersView.findViewById(R.id.tv_filter_endpoints);
        clearFiltersText = queryFiltersView.findViewById(R.id.tv_clear_filters);
        peopleFilterView.setOnClickListener(clickListener);
        roomsFilterView.setOnClickListener(clickListener);
        endpointsFilterView.setOnClickListener(clickListener);
        clearFiltersText.setOnClickListener(clickListener);

        filtersPopup.setContentView(queryFiltersView);
        filtersPopup.setBackgroundDrawable(null);
        filtersPopup.setElevation(8);
        // A focusable popup takes input focus while it is shown.
        filtersPopup.setFocusable(true);
        filtersPopup.setAnimationStyle(R.style.SearchFiltersPopupAnimationStyle);

        filterMenuItem = menu.findItem(R.id.action_search_filter);
        filterMenuItem.setOnMenuItemClickListener(new FilterMenuItemClickListener(this));

        Logger.log("SearchFragment", ">> setupMenuItemHandlersForSearch");
        searchActionItem = menu.findItem(R.id.action_search);
        searchActionItem.setActionView(searchView);
        ImageView closeButton = searchView.findViewById(com.mibevo.MibevoClient.R.id.search_close_btn);
        MenuItemCompat.setOnActionExpandListener(searchActionItem, new SearchActionExpandListener(this));
        // The expanded state and the query restored in onCreateView are applied here because the
        // search menu item only exists from this point on.
        if (isSearchExpanded) {
            searchActionItem.expandActionView();
        }
        searchView.setQuery(lastQuery, false);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Resetting lastSearchTime here means a cancel within SEARCH_DELAY_MS of menu creation
        // also removes any pending delayed search.
        lastSearchTime = System.currentTimeMillis();
        searchView.setOnQueryTextListener(new SearchQueryTextListener(this));
        searchView.setOnCloseListener(new SearchCloseListener(this));
        closeButton.setOnClickListener(new SearchCloseButtonClickListener(this));
        Logger.log("SearchFragment", "<< setupMenuItemHandlersForSearch");
        Logger.log("SearchFragment", "<< onCreateOptionsMenu, menu " + menu);
    }

    /**
     * Removes the pending delayed search if its delay has not passed yet.
     */
    final void cancelDelayedSearch() {
        Logger.log("SearchFragment", "cancelDelayedSearch");
        // Once SEARCH_DELAY_MS has passed since the last start, the pending run is assumed to be
        // due or done, so it is left alone. Example: a search started at t=0 is removed by a
        // cancel at 1000 ms but kept by a cancel at 1600 ms.
        if (System.currentTimeMillis() - lastSearchTime < SEARCH_DELAY_MS) {
            searchHandler.removeCallbacks(delayedSearch);
        }
    }

    /**
     * Debounces typing. Each call cancels the previous pending run and restarts the timer.
     * Example: "ab" at 0 ms and "abc" at 500 ms lead to a single search for "abc" at 2000 ms.
     */
    final void startDelayedSearch(String query) {
        Logger.log("SearchFragment", "startDelayedSearch");
        cancelDelayedSearch();
        lastSearchTime = System.currentTimeMillis();
        delayedSearch.setQuery(query);
        delayedSearch.limit = 50;
        searchHandler.postDelayed(delayedSearch, SEARCH_DELAY_MS);
    }

    /**
     * The runnable is reused for every search. The query and limit it holds are the ones the
     * filter listener reads and reruns.
     */
    final class DelayedSearch implements Runnable {

        String query = "";
        int limit = 50;

        public final void setQuery(String query) {
            this.query = query.trim();
        }

        /**
         * Offline, the runnable only shows a toast, and no dialog appears. An empty trimmed query
         * does nothing. Otherwise it shows the progress dialog, pushes the mode, starts the
         * searches that match the mode, and submits. Any mode outside 1 to 4 starts no search but
         * still submits.
         */
        public final void run() {
            Logger.log("SearchFragment", ">> run, DelaySearch, mSearch " + searchMode);

            if (!networkMonitor.isConnected()) {
                String message = getString(R.string.MESSAGE__network_down);
                Logger.log("SearchFragment", "toastMessage, message[" + message + "]");
                toaster.show(message);
                return;
            }

            if (TextUtils.isEmpty(query)) {
                return;
            }

            showProgressDialog();

            if (searchMode == 1) {
                searchRepository.setSearchMode(1);
                searchRepository.searchUsers(query, limit);
                searchRepository.searchRoomsAndEndpoints(query, limit);
            } else if (searchMode == 2) {
                searchRepository.setSearchMode(2);
                searchRepository.searchUsers(query, limit);
            } else if (searchMode == 3) {
                searchRepository.setSearchMode(3);
                searchRepository.searchRoomsAndEndpoints(query, limit);
            } else if (searchMode == 4) {
                searchRepository.setSearchMode(4);
                searchRepository.searchRoomsAndEndpoints(query, limit);
            }
            searchRepository.submitSearch();
            // pendingQuery is set after submitting. The result consumer then adds it to the
            // history.
            pendingQuery = query;
        }
    }

    /**
     * When no dialog was ever created, isSearching is left unchanged. In every other case the flag
     * is cleared, whether or not the dialog is showing.
     */
    private void dismissProgressDialog() {
        Logger.log("SearchFragment", ">> dismissSearchingProgressDialog");
        if (progressDialog == null)
            return;

        Logger.log("SearchFragment", "dismissSearchingProgressDialog, mProgressDialog.isShowing " + progressDialog.isShowing());
        isSearching = false;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            Logger.log("SearchFragment", "<< dismissSearchingProgressDialog, mProgressDialog is already showing");
            return;
        }

        Logger.log("SearchFragment", "<< dismissSearchingProgressDialog, nothing to dismiss");
    }

    /**
     * The keyboard is hidden first. A dialog that is already showing is reused. In every other
     * case a new dialog is made that cannot be cancelled, so only a result or onPause closes it.
     */
    private void showProgressDialog() {
        Logger.log("SearchFragment", ">> showSearchingProgressDialog, mProgressDialog " + progressDialog);

        DeviceUtils.hideKeyboard(getActivity());

        if (progressDialog != null) {
            Logger.log("SearchFragment", "showSearchingProgressDialog, mProgressDialog.isShowing " + progressDialog.isShowing());
            if (progressDialog.isShowing()) {
                Logger.log("SearchFragment", "<< showSearchingProgressDialog, mProgressDialog is already showing");
                return;
            }
        }

        this.progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.SEARCH__searching));
        progressDialog.setCancelable(false);
        progressDialog.show();
        isSearching = true;

    }

    /**
     * The expanded state is saved as the inverse of isIconified(). The query and list state are
     * saved only after their views exist.
     */
    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(IS_SEARCHING_KEY, isSearching);
        if (searchView != null) {
            bundle.putString(SEARCH_LAST_QUERY_KEY, searchView.getQuery().toString());
            bundle.putBoolean(SEARCH_IS_EXPANDED_KEY, !searchView.isIconified());
        }
        if (listView != null) {
            bundle.putParcelable(SEARCH_LIST_STATE, listView.onSaveInstanceState());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Logger.log("SearchFragment", "onStart");
        // The mode is reapplied on every start because onStop() may have reset the repository to 0.
        searchRepository.setSearchMode(searchMode);
    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger.log("SearchFragment", "onStop");
        // Passing a null token removes every pending post of the delayed search, so no search runs
        // while the fragment is stopped.
        searchHandler.removeCallbacks(delayedSearch, null);
        // When the fragment is only stopped and not removed, the cached controller and the
        // repository mode stay as they are, so a recreated fragment can reuse them.
        if (isRemoving()) {
            searchRepository.setSearchMode(0);
            ComponentCache.getInstance(getActivity())
                    .remove("SearchFragment");
        }
    }

    @Override
    public final void onConnectivityChanged(boolean enable) {
        Logger.log("SearchFragment", "onConnectivityChanged, enable[" + enable + "]");
        connected = enable;

        if (searchRepository.getItems().isEmpty()) {
            if (noResultView.getVisibility() != View.VISIBLE) {
                gettingStartedView.setVisibility(enable ? View.VISIBLE : View.GONE);
            }

            noInternetView.setVisibility(enable ? View.GONE : View.VISIBLE);
        }

        Logger.log("SearchFragment", "setSearchEnabled, enable[" + enable + "]");
        searchAutoComplete.setEnabled(enable);
    }

    /**
     * The host activity has to implement this interface. onItemClick passes each selected contact,
     * room or endpoint to it.
     */
    public interface OnSearchListener {
        void onUserSelected(Contact contact);

        void onRoomSelected(Room room);

        void onDialOutSelected(EndpointEntity endpoint);
    }
}
