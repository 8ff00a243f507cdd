/*
 * Menu-item expand listener for the search field. Expanding always goes ahead, and collapsing
 * resets the search state before allowing it.
 */
package com.mibevo.neomobile.features.search;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

/** Closing the search field drops a pending search and shows the history again. */
final class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {

    private final SearchFragment fragment;

    SearchActionExpandListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search field expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // A queued search would otherwise fire after the field has closed and replace the history.
        fragment.searchHandler.removeCallbacks(fragment.delayedSearch);
        // Clears the stored query, so a later direct run has nothing old to search for.
        fragment.delayedSearch.setQuery("");
        fragment.minCharsView.setVisibility(View.GONE);
        fragment.noResultView.setVisibility(View.GONE);
        // The history is shown last, once both hint views are hidden.
        fragment.applySearchHistoryItems();
        return true;
    }
}
