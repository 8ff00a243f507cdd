/*
 * A mutable contact record; it and Telephone are Serializable so a contact can be written out
 * whole, which also needs the telephones list's own class to be serializable.
 */
package com.mibevo.neomobile.model;

import java.io.Serializable;
import java.util.List;

/** A person of the portal's directory, as the contact screens show them. */
public class Contact implements Serializable {

    public String id;
    public String displayName;
    public String avatarUrl;
    public String email;
    public String personalEmail;
    public List<Telephone> telephones;
    /** 0 (available) and 4 can be called; any other state cannot. */
    public int presenceState;
    /** Whether the signed-in user has this contact among their favourites. */
    public boolean favorite;

    /**
     * toString returns the bare number, so anything that prints a Telephone shows just the number.
     */
    public static class Telephone implements Serializable {
        public final String number;

        public Telephone(String number) {
            this.number = number;
        }

        @Override
        public String toString() {
            return number;
        }
    }
}
