/*
 * Query listener for the search field that decides, by trimmed length, whether to schedule a
 * search, show the one-character hint or cancel. Submitting skips the delay and runs the
 * fragment's delayedSearch on the calling thread.
 */
package com.mibevo.neomobile.features.search;

import android.support.v7.widget.SearchView;
import android.view.View;

/**
 * Typing two or more characters starts the delayed search; one character shows the hint
 * instead. Submitting (the keyboard's search key, a history row) searches at once.
 */
final class SearchQueryTextListener implements SearchView.OnQueryTextListener {

    private final SearchFragment fragment;

    SearchQueryTextListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Length is measured without surrounding spaces: "a " counts as 1 and shows the hint,
        // while " ab" counts as 2 and schedules a search.
        String query = text.trim();
        fragment.minCharsView.setVisibility(query.length() == 1 ? View.VISIBLE : View.GONE);
        if (query.length() >= 2) {
            fragment.startDelayedSearch(query);
        } else {
            // Covers empty and one-character queries. The pending search is dropped and the short
            // query stored, so delayedSearch never runs on it.
            fragment.cancelDelayedSearch();
            fragment.delayedSearch.setQuery(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Queries shorter than two characters are ignored on submit, but still reported as
        // handled.
        if (text.trim().length() >= 2) {
            // The queued run is removed first so the same query does not search twice.
            fragment.searchHandler.removeCallbacks(fragment.delayedSearch);
            fragment.delayedSearch.setQuery(text);
            fragment.delayedSearch.run();
        }
        // Returning true tells SearchView the submit was handled.
        return true;
    }
}
