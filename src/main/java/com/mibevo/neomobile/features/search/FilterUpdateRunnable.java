/*
 * Runnable that syncs the three filter labels' selected state with the fragment's searchMode, then
 * dismisses the filters popup.
 */
package com.mibevo.neomobile.features.search;

/** Marks the chosen filter in the popup, then closes it. */
final class FilterUpdateRunnable implements Runnable {

    private final SearchFragment fragment;

    FilterUpdateRunnable(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // At most one label ends up selected. A searchMode of 2, 3 or 4 selects one; any other
        // value clears all three.
        fragment.peopleFilterText.setSelected(fragment.searchMode == 2);
        fragment.roomsFilterText.setSelected(fragment.searchMode == 3);
        fragment.endpointsFilterText.setSelected(fragment.searchMode == 4);
        fragment.filtersPopup.dismiss();
    }
}
