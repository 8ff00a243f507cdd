/*
 * Pairs an action type with the participant it applies to, and copies the type's title string
 * resource onto the action. A menu can then label an item from the action alone.
 */
package com.mibevo.neomobile.features.participants.list.actions;

import com.mibevo.neomobile.model.Participant;
import com.ribbon.smartoffice.collaboration.R;

/** Something the user can do to a participant from the list's row menu. */
public class ParticipantAction {

    /** The actions, each with its menu title. */
    public enum Type {
        PIN(R.string.PARTICIPANTS__pin),
        UNPIN(R.string.PARTICIPANTS__unpin),
        SNAPSHOT(R.string.PARTICIPANTS__snapshot),
        FECC(R.string.PARTICIPANTS__camera_control);

        /**
         * A string resource id that MenuPopupController uses as the menu item's title.
         */
        final int titleId;

        Type(int titleId) {
            this.titleId = titleId;
        }
    }

    public final Type type;
    public final Participant participant;
    public final int titleId;

    public ParticipantAction(Type type, Participant participant) {
        this.type = type;
        this.participant = participant;
        this.titleId = type.titleId;
    }

    @Override
    public String toString() {
        // Reads as the enum name, "on", and the participant's own toString, for example "PIN on "
        // followed by that text.
        return type + " on " + participant;
    }
}
