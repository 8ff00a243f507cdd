/*
 * An immutable value made once per call request; the micMuted and cameraMuted flags seed the
 * outgoing screen's checkboxes. Serializable only works if Contact and EntranceReason can be
 * serialized too.
 */
package com.mibevo.neomobile.features.direct_call.outgoing_call;

import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.model.Contact;

import java.io.Serializable;

/** What an outgoing direct call was asked with: whom, and the pre-call microphone and camera. */
public class OutgoingCallParams implements Serializable {

    public final Contact contact;
    public final boolean micMuted;
    public final boolean cameraMuted;
    public final DetailsFragment.EntranceReason entranceReason;

    public OutgoingCallParams(Contact contact, boolean micMuted, boolean cameraMuted,
                              DetailsFragment.EntranceReason entranceReason) {
        this.contact = contact;
        this.micMuted = micMuted;
        this.cameraMuted = cameraMuted;
        this.entranceReason = entranceReason;
    }
}
