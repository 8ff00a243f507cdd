/*
 * Result row for an endpoint: a name, an address and an extension under the LEGACY_ENDPOINT type,
 * with its id stored on the base row.
 */
package com.mibevo.neomobile.features.search.entries;

public class EndpointEntry extends SearchEntry {

    public final String name;
    public final String address;
    public final String extension;

    public EndpointEntry(String id, String name, String address, String extension) {
        super(Type.LEGACY_ENDPOINT);
        this.id = id;
        this.name = name;
        this.address = address;
        this.extension = extension;
    }
}
