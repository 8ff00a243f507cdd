/*
 * Turns the search field's close into a collapse of its action item. SearchActionExpandListener
 * then does the cleanup.
 */
package com.mibevo.neomobile.features.search;

import android.support.v7.widget.SearchView;

/** Lets the search field close as usual; the expand listener restores the list. */
final class SearchCloseListener implements SearchView.OnCloseListener {

    private final SearchFragment fragment;

    SearchCloseListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        // Collapsing triggers SearchActionExpandListener.onMenuItemActionCollapse, which cancels
        // the pending search and shows the history.
        fragment.searchActionItem.collapseActionView();
        return true;
    }
}
