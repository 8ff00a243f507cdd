/*
 * The host context must implement Listener, because onAttach casts it. The fragment uses the host
 * for the room name, closing and participant actions, and reports show and hide to it from
 * onResume and onPause. participantsList is public and is never changed here, so whoever changes
 * it must also notify adapter. Tapping a row opens the action menu through MenuPopupController,
 * which reads counts, participants and actions back through this fragment as its
 * ParticipantsProvider.
 */
package com.mibevo.neomobile.features.participants.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibevo.neomobile.features.participants.list.actions.ParticipantAction;
import com.mibevo.neomobile.model.Participant;
import com.ribbon.smartoffice.collaboration.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The in-call list of participants; its host fills and updates it. */
public class CallParticipantsListFragment extends Fragment implements MenuPopupController.ParticipantsProvider {

    /** The host of the list. */
    public interface Listener {
        void participantsListUIShown();

        void onParticipantsListShown();

        void onParticipantsListHidden();

        String getRoomName();

        void closeParticipantList();

        List<ParticipantAction> getParticipantActions(Participant participant);

        void onParticipantActionClicked(ParticipantAction action);
    }

    public final List<Participant> participantsList = new ArrayList<>();
    /**
     * Orders by the name's text; a null name compares as the text "null" instead of throwing.
     */
    public final Comparator<Participant> comparator = (a, b) -> String.valueOf(a.name).compareTo(String.valueOf(b.name));
    /**
     * Created with this fragment as its provider, so the menus read the same list and host actions
     * as the rows.
     */
    public final MenuPopupController menuPopupController = new MenuPopupController(this);
    public final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new ParticipantsAdapter();
    public TextView titleView;
    public RecyclerView recyclerView;
    private Listener listener;

    public static CallParticipantsListFragment newInstance() {
        return new CallParticipantsListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_participants, container, false);
        titleView = view.findViewById(R.id.participants_title);
        ((TextView) view.findViewById(R.id.participants_room_name)).setText(listener.getRoomName());
        recyclerView = view.findViewById(R.id.participants_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.participants_close).setOnClickListener(v -> listener.closeParticipantList());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both host callbacks run on every resume, including a return from the background, and not
        // only the first time the list is shown.
        listener.onParticipantsListShown();
        listener.participantsListUIShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu is dismissed before the host hears that the list is hidden, so no menu outlives
        // the list.
        menuPopupController.dismissPopup();
        listener.onParticipantsListHidden();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the host is released; every listener call here assumes the fragment
        // is still attached.
        listener = null;
    }

    @Override
    public int getParticipantCount() {
        return participantsList.size();
    }

    @Override
    public Participant getParticipant(int index) {
        return participantsList.get(index);
    }

    @Override
    public List<ParticipantAction> getParticipantActions(Participant participant) {
        return listener.getParticipantActions(participant);
    }

    @Override
    public void onParticipantActionClicked(ParticipantAction action) {
        listener.onParticipantActionClicked(action);
    }

    private final class ParticipantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.participants_list_row, parent, false);
            // An empty anonymous holder is enough, because binding looks up the row's views from
            // itemView each time.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        /** The row shows the name, and a mark each for a muted microphone and camera. */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Participant participant = participantsList.get(position);
            ((TextView) holder.itemView.findViewById(R.id.participant_name)).setText(participant.name);
            holder.itemView.findViewById(R.id.participant_mic_muted)
                    .setVisibility(participant.microphoneMuted ? View.VISIBLE : View.GONE);
            holder.itemView.findViewById(R.id.participant_camera_muted)
                    .setVisibility(participant.cameraMuted ? View.VISIBLE : View.GONE);
            // The click reads the holder's current adapter position rather than the bound
            // position, so a row that moved since binding still opens the right participant.
            holder.itemView.setOnClickListener(v -> {
                int index = holder.getAdapterPosition();
                // A tap during a pending layout change (NO_POSITION), or on a participant with no
                // actions, does nothing, so an empty menu never opens.
                if (index != RecyclerView.NO_POSITION
                        && !getParticipantActions(participantsList.get(index)).isEmpty()) {
                    menuPopupController.open(recyclerView, index);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The same list that getParticipantCount reports, so the rows and the menu provider
            // always agree on the count.
            return participantsList.size();
        }
    }
}
