/*
 * Base of every search list row. A fixed type tells the list which kind of row to draw, and a
 * mutable id is filled only by the directory result subclasses.
 */
package com.mibevo.neomobile.features.search.entries;

/** One row of the search list. */
public class SearchEntry {

    public enum Type {
        /**
         * The first four types are content rows; the SEPARATOR_*_FOOTER types close the history,
         * user, room and endpoint sections.
         */
        HISTORY, USER, ROOM, LEGACY_ENDPOINT,
        SEPARATOR_HISTORY_FOOTER, SEPARATOR_USER_FOOTER, SEPARATOR_ROOM_FOOTER, SEPARATOR_ENDPOINT_FOOTER
    }

    public final Type type;
    /** The directory id of a user, room or endpoint row. */
    public String id;

    public SearchEntry(Type type) {
        this.type = type;
    }
}
