/*
 * Keeps one popup menu for a participant row and rebuilds it on request. open records the row's
 * index and participant id, then showPopup builds the menu from the provider's actions for that
 * participant and anchors it to the row's view. A click hands the chosen action back to the
 * provider. A user dismissal clears the active index and id, but a dismissal made through
 * dismissPopup does not. That lets showPopup be called again after the list changes, to rebuild
 * the menu on the same index.
 */
package com.mibevo.neomobile.features.participants.list;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.mibevo.neomobile.features.participants.list.actions.ParticipantAction;
import com.mibevo.neomobile.model.Participant;

import java.util.List;

/** The row menu of the participants list, kept open across the list's refreshes. */
public class MenuPopupController {

    /** What the menu shows actions for. */
    public interface ParticipantsProvider {
        int getParticipantCount();

        Participant getParticipant(int index);

        List<ParticipantAction> getParticipantActions(Participant participant);

        void onParticipantActionClicked(ParticipantAction action);
    }

    public final ParticipantsProvider participantsProvider;
    /**
     * The row whose menu is open, or -1 when none is; showPopup reads it to find the anchor view.
     */
    public int activePopupParticipantIndex = -1;
    /**
     * Read from the participant when the menu was opened; reset to null with the index.
     */
    public String activePopupParticipantId;
    private PopupMenu popup;

    MenuPopupController(ParticipantsProvider participantsProvider) {
        this.participantsProvider = participantsProvider;
    }

    /** Opens the menu of a row. */
    void open(RecyclerView recyclerView, int index) {
        activePopupParticipantIndex = index;
        activePopupParticipantId = participantsProvider.getParticipant(index).id;
        showPopup(recyclerView);
    }

    /** Shows the menu of the active row. */
    public void showPopup(RecyclerView recyclerView) {
        // Any earlier menu goes first, with its dismiss listener removed, so the active index
        // survives for the lookup below.
        dismissPopup();
        View row = recyclerView.getLayoutManager().findViewByPosition(activePopupParticipantIndex);
        // A row that is not laid out, for example one scrolled off screen, has no view: no menu
        // shows, but the active index is kept.
        if (row == null) {
            return;
        }
        List<ParticipantAction> actions = participantsProvider.getParticipantActions(
                participantsProvider.getParticipant(activePopupParticipantIndex));
        popup = new PopupMenu(row.getContext(), row);
        for (int i = 0; i < actions.size(); i++) {
            // The item id and order are the action's position in the list. With actions [PIN,
            // SNAPSHOT], the items get ids 0 and 1.
            popup.getMenu().add(Menu.NONE, i, i, actions.get(i).titleId);
        }
        popup.setOnMenuItemClickListener(item -> {
            // The item id maps straight back into the same list: id 1 gives actions.get(1),
            // SNAPSHOT in the example above.
            participantsProvider.onParticipantActionClicked(actions.get(item.getItemId()));
            return true;
        });
        // Runs only for dismissals not made through dismissPopup, such as a tap outside the menu
        // or the back key.
        popup.setOnDismissListener(menu -> {
            activePopupParticipantIndex = -1;
            activePopupParticipantId = null;
        });
        popup.show();
    }

    public void dismissPopup() {
        if (popup != null) {
            // Detached first so that dismissing here does not reset the active row that showPopup
            // is about to reuse.
            popup.setOnDismissListener(null);
            popup.dismiss();
            popup = null;
        }
    }
}
