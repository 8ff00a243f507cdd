/*
 * Plain data for one endpoint. Every field is final except favorite, which starts false and is set
 * by EndpointDetailsInteractor.
 */
package com.mibevo.neomobile.feature_dial_out.endpoints.core;

import java.io.Serializable;

/** A legacy (dial-out) endpoint of the portal's directory. */
public class EndpointEntity implements Serializable {

    public final String id;
    public final String name;
    public final String address;
    public final String extension;
    /** The id the legacy call is placed under (see ConferenceActivity.createLegacyCallIntent). */
    public final String legacyEndpointId;
    /** Among the signed-in user's favourites; the details screen reads and changes it. */
    public boolean favorite;

    public EndpointEntity(String id, String name, String address, String extension) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.extension = extension;
        // Always equal to id, as the only constructor sets it.
        this.legacyEndpointId = id;
    }
}
