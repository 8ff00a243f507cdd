/*
 * Handles taps inside the search filters popup. Each option view maps to a search scope. The
 * listener stores that scope on the fragment, passes it to the repository and resets the result
 * limit to 50. If the current query has at least two characters, it reruns the search at once on
 * the fragment's search handler. Whatever option was tapped, it then schedules a
 * FilterUpdateRunnable on the fragment's other handler.
 */
package com.mibevo.neomobile.features.search;

import android.view.View;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class FilterOptionClickListener implements View.OnClickListener {

    private final SearchFragment fragment;

    @Override
    public final void onClick(View view) {
        Logger.log("SearchFragment", "mSearchFiltersPopup, onClick, view = " + view);

        // A view id that matches no case changes no mode and starts no search. Only the scheduled
        // update below runs.
        switch (view.getId()) {
            case R.id.filter_people_container:
                Logger.log("SearchFragment", "searchForPeopleOnly");
                fragment.searchMode = 2;
                fragment.searchRepository.setSearchMode(fragment.searchMode);
                fragment.delayedSearch.limit = 50;

                // The two-character check looks at the query already trimmed by
                // DelayedSearch.setQuery. For example, "  a " is stored as "a", which is too short
                // to rerun the search. A delay of 0 queues the search to run as soon as the
                // handler is free, not synchronously.
                if (fragment.delayedSearch.query.length() >= 2)
                    fragment.searchHandler.postDelayed(fragment.delayedSearch, 0L);
                break;
            case R.id.filter_rooms_container:
                Logger.log("SearchFragment", "searchForRoomsOnly");
                fragment.searchMode = 3;
                fragment.searchRepository.setSearchMode(fragment.searchMode);
                fragment.delayedSearch.limit = 50;

                if (fragment.delayedSearch.query.length() >= 2)
                    fragment.searchHandler.postDelayed(fragment.delayedSearch, 0L);
                break;
            case R.id.filter_endpoints_container:
                Logger.log("SearchFragment", "searchForEndpointsOnly");
                fragment.searchMode = 4;
                fragment.searchRepository.setSearchMode(fragment.searchMode);
                fragment.delayedSearch.limit = 50;

                if (fragment.delayedSearch.query.length() >= 2)
                    fragment.searchHandler.postDelayed(fragment.delayedSearch, 0L);
                break;
            // Clearing the filters returns to mode 1, the combined people plus rooms and endpoints
            // scope.
            case R.id.tv_clear_filters:
                Logger.log("SearchFragment", "searchForPeopleAndRooms");
                fragment.searchMode = 1;
                fragment.searchRepository.setSearchMode(fragment.searchMode);
                fragment.delayedSearch.limit = 50;

                if (fragment.delayedSearch.query.length() >= 2)
                    fragment.searchHandler.postDelayed(fragment.delayedSearch, 0L);
                break;
        }

        // Runs after every option, even when no search was started, on the separate handler after
        // FILTER_DELAY_MS (100 ms).
        fragment.handler.postDelayed(new FilterUpdateRunnable(fragment), SearchFragment.FILTER_DELAY_MS);
    }

    FilterOptionClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

}
