/*
 * Immutable event carrying the one contact whose details changed, for whoever listens for such
 * changes.
 */
package com.mibevo.neomobile.domain.events;

import com.mibevo.neomobile.model.Contact;

/** A contact's details as the portal gave them again. */
public class ContactChangeEvent {

    public final Contact contact;

    public ContactChangeEvent(Contact contact) {
        this.contact = contact;
    }
}
