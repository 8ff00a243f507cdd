/*
 * Carries the single participant whose details changed, as a reference rather than a copy.
 */
package com.mibevo.neomobile.bus.events;

import com.mibevo.neomobile.model.Participant;

/** A participant of the call changed (name, media). */
public class ParticipantChangedEvent {

    public final Participant participant;

    public ParticipantChangedEvent(Participant participant) {
        this.participant = participant;
    }
}
