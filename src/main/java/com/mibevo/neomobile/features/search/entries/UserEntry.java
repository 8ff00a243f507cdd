/*
 * Result row for a user, typed USER: display name, email, and the id set on the base row.
 */
package com.mibevo.neomobile.features.search.entries;

public class UserEntry extends SearchEntry {

    public final String name;
    public final String email;

    public UserEntry(String id, String name, String email) {
        super(Type.USER);
        this.id = id;
        this.name = name;
        this.email = email;
    }
}
