/*
 * History row holding one earlier query text, typed HISTORY, with no directory id.
 */
package com.mibevo.neomobile.features.search.entries;

/** A past query. */
public class HistoryEntry extends SearchEntry {

    public final String query;

    public HistoryEntry(String query) {
        super(Type.HISTORY);
        this.query = query;
    }
}
