/*
 * Opens the search filters popup when the filter menu item is tapped. It finds the item's view on
 * the first tap, caches it in the fragment, and uses it to anchor the popup.
 */
package com.mibevo.neomobile.features.search;

import android.view.Gravity;
import android.view.MenuItem;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.util.Logger;

final class FilterMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private final SearchFragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // This lookup goes through getActivity(), so it needs the fragment to be attached. After
        // the first tap the cached view is reused.
        if (fragment.filterAnchorView == null) {
            fragment.filterAnchorView = fragment.getActivity().findViewById(R.id.action_search_filter);
        }

        Logger.log("SearchFragment", "showSearchFiltersPopup");
        // showAtLocation uses the anchor view only for its window token. The popup is placed at
        // the top-end corner of that window with no offset.
        fragment.filtersPopup.showAtLocation(fragment.filterAnchorView, Gravity.TOP | Gravity.END, 0, 0);
        return true;
    }

    FilterMenuItemClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

}
