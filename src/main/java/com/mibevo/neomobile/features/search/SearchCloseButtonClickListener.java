/*
 * Click listener for the search field's clear button. It empties the text without submitting,
 * hides the no-result view and reloads the history.
 */
package com.mibevo.neomobile.features.search;

import android.view.View;

/** The field's clear button empties the query and shows the history again. */
final class SearchCloseButtonClickListener implements View.OnClickListener {

    private final SearchFragment fragment;

    SearchCloseButtonClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The false argument means the empty query is not submitted. The text change still reaches
        // SearchQueryTextListener, which cancels any pending search and hides the one-character
        // hint.
        fragment.searchView.setQuery("", false);
        fragment.noResultView.setVisibility(View.GONE);
        fragment.applySearchHistoryItems();
    }
}
