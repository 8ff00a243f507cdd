/*
 * Section footer row. The caller supplies the section's footer type, and the row carries the
 * result count and whether the section is opened out.
 */
package com.mibevo.neomobile.features.search.entries;

/** Ends a section of results; clicking it shows or hides the section's rows. */
public class FooterEntry extends SearchEntry {

    /**
     * Whether the section currently shows its rows; a click flips the view between the two states.
     */
    public final boolean expanded;
    /** How many results the section holds. */
    public final int count;

    public FooterEntry(Type type, int count, boolean expanded) {
        super(type);
        this.count = count;
        this.expanded = expanded;
    }
}
