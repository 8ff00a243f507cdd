/*
 * Receives participant events: changes to one participant, and batches of participants added or
 * removed, each as its own event object.
 */
package com.mibevo.neomobile.listeners;

import com.mibevo.neomobile.bus.events.ParticipantChangedEvent;
import com.mibevo.neomobile.bus.events.ParticipantsAddedRemovedEvent;

public interface ParticipantEventsListener {

    void onParticipantChanged(ParticipantChangedEvent event);

    void onParticipantsAddedRemoved(ParticipantsAddedRemovedEvent event);
}
