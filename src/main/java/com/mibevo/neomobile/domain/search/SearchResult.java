/*
 * Immutable record of a finished search: the query text and the number of rows it produced, with a
 * readable toString for logs.
 */
package com.mibevo.neomobile.domain.search;

/** The outcome of a directory search: the search list's rows have been rebuilt. */
public class SearchResult {

    public final String query;
    public final int count;

    public SearchResult(String query, int count) {
        this.query = query;
        this.count = count;
    }

    @Override
    public String toString() {
        return "SearchResult[" + query + ", " + count + "]";
    }
}
