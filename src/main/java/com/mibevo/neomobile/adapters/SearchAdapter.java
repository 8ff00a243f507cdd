/*
 * Feeds a ListView with search rows, and every entry type draws into the same layout: a title and
 * an optional subtitle. Each entry is cast to its concrete class according to its type. Footer
 * rows format their section label with the count and add a show or hide hint from the expanded
 * flag. setItems swaps the whole list and redraws.
 */
package com.mibevo.neomobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.features.search.SearchFragment;
import com.mibevo.neomobile.features.search.entries.EndpointEntry;
import com.mibevo.neomobile.features.search.entries.FooterEntry;
import com.mibevo.neomobile.features.search.entries.HistoryEntry;
import com.mibevo.neomobile.features.search.entries.RoomEntry;
import com.mibevo.neomobile.features.search.entries.SearchEntry;
import com.mibevo.neomobile.features.search.entries.UserEntry;

import java.util.List;

/** The search list's rows: past queries, or results in sections each ended by its footer. */
public class SearchAdapter extends BaseAdapter {

    private final SearchFragment fragment;
    private List<SearchEntry> items;

    public SearchAdapter(SearchFragment fragment, List<SearchEntry> items, String userId) {
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Replaces the list reference and tells the list view to rebuild every row.
     */
    public void setItems(List<SearchEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setItems changes the order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; a new row is inflated only when none is passed in.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item, parent, false);
        }
        TextView title = view.findViewById(R.id.search_item_title);
        TextView subtitle = view.findViewById(R.id.search_item_subtitle);
        SearchEntry entry = getItem(position);
        String second = null;
        switch (entry.type) {
            case HISTORY:
                title.setText(((HistoryEntry) entry).query);
                break;
            case USER:
                title.setText(((UserEntry) entry).name);
                second = ((UserEntry) entry).email;
                break;
            case ROOM:
                title.setText(((RoomEntry) entry).name);
                second = ((RoomEntry) entry).details;
                break;
            case LEGACY_ENDPOINT:
                title.setText(((EndpointEntry) entry).name);
                second = ((EndpointEntry) entry).address;
                break;
            case SEPARATOR_HISTORY_FOOTER:
                title.setText(R.string.SEARCH__clear_history);
                break;
            // Any type not named above must be a FooterEntry, or the cast throws. User and room
            // footers pick their own section label, and any other footer gets the endpoints label.
            // Example: a user footer with count 3 and expanded false gets SEARCH__section_people
            // formatted with 3, and SEARCH__show as its subtitle.
            default:
                FooterEntry footer = (FooterEntry) entry;
                int section = entry.type == SearchEntry.Type.SEPARATOR_USER_FOOTER ? R.string.SEARCH__section_people
                        : entry.type == SearchEntry.Type.SEPARATOR_ROOM_FOOTER ? R.string.SEARCH__section_rooms
                        : R.string.SEARCH__section_endpoints;
                title.setText(fragment.getString(section, footer.count));
                second = fragment.getString(footer.expanded ? R.string.SEARCH__hide : R.string.SEARCH__show);
                break;
        }
        // The subtitle is set on every bind, even to null, so a reused row never keeps the
        // subtitle of the row it drew before; null or empty hides it.
        subtitle.setText(second);
        subtitle.setVisibility(second == null || second.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
