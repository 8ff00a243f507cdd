/*
 * Pairs one participant with whether they joined (ADDED) or left (REMOVED). toString prints any
 * type other than ADDED as removed, so type 1 gives "removed " followed by the participant.
 */
package com.mibevo.neomobile.bus.events;

import com.mibevo.neomobile.model.Participant;

/** A participant joined (type 0) or left (type 1) the call. */
public class ParticipantsAddedRemovedEvent {

    public static final int ADDED = 0;
    public static final int REMOVED = 1;

    public final Participant participant;
    public final int type;

    public ParticipantsAddedRemovedEvent(Participant participant, int type) {
        this.participant = participant;
        this.type = type;
    }

    @Override
    public String toString() {
        return (type == ADDED ? "added " : "removed ") + participant;
    }
}
