/*
 * Binds a mixed list of Contact and EndpointEntity objects to one shared row layout and turns a
 * row tap into a call on the view model. The list is replaced whole through setItems, which
 * redraws every row. There is a single view type, so both kinds of item reuse the same Row holder.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.model.Contact;

import java.util.ArrayList;
import java.util.List;

/** The favourites' rows: a contact's name and email, an endpoint's name and address. */
final class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.Row> {

    private final ContactsViewModel viewModel;
    /**
     * Starts empty, so the count is 0 until the first setItems. setItems keeps the caller's list
     * reference, so later changes to that list need another setItems call to show.
     */
    private List<Object> items = new ArrayList<>();

    ContactsAdapter(ContactsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    void setItems(List<Object> items) {
        this.items = items;
        // Redraws every row, because no difference between the old and new items is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        Object item = items.get(position);
        if (item instanceof Contact) {
            row.name.setText(((Contact) item).displayName);
            row.details.setText(((Contact) item).email);
        } else {
            row.name.setText(((EndpointEntity) item).name);
            row.details.setText(((EndpointEntity) item).address);
        }
        // The listener captures the item bound at this position and hands that exact object to the
        // view model.
        row.itemView.setOnClickListener(view -> viewModel.onItemClicked(item));
    }

    static final class Row extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        Row(View view) {
            super(view);
            name = view.findViewById(R.id.contact_item_name);
            details = view.findViewById(R.id.contact_item_details);
        }
    }
}
