package com.mibevo.neomobile.features.participants.list.actions;

import com.mibevo.neomobile.model.Participant;

/** Something the user can do to a participant from the list's row menu. */
public class ParticipantAction {

    public final Participant participant;
    public final int titleId;

    public ParticipantAction(Participant participant, int titleId) {
        this.participant = participant;
        this.titleId = titleId;
    }

    @Override
    public String toString() {
        return titleId + " on " + participant;
    }
}
