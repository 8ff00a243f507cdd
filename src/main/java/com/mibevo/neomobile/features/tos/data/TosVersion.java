/*
 * Value holder: a terms version string, its URL and an accepted flag. It is set only through the
 * constructor and read through isAccepted.
 */
package com.mibevo.neomobile.features.tos.data;

/** A version of a portal's terms of service, and whether it is the one in force that was accepted. */
public class TosVersion {

    /**
     * Null, together with url, when no terms are to be shown.
     */
    public final String version;
    public final String url;
    private final boolean accepted;

    public TosVersion(String version, String url, boolean accepted) {
        this.version = version;
        this.url = url;
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public String toString() {
        // Omits the URL; reads as TosVersion[version, accepted flag].
        return "TosVersion[" + version + ", accepted " + accepted + "]";
    }
}
