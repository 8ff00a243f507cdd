/*
 * Shows chat messages in a RecyclerView, one platform text row each, reading straight from the
 * list it was given.
 */
package com.mibevo.neomobile.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibevo.neomobile.model.ChatMessage;

import java.util.List;

/** The messages of a chat, one a row: "sender: text". */
public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so after changing it the caller must notify
     * the adapter.
     */
    private final List<ChatMessage> messages;

    public ChatMessageAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. The root of
        // simple_list_item_1 is a TextView, which onBindViewHolder casts itemView to.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        ((TextView) holder.itemView).setText(message.sender + ": " + message.text);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
