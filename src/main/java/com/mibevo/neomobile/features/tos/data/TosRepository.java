package com.mibevo.neomobile.features.tos.data;

import com.mibevo.MibevoClient.Endpoint;

import javax.inject.Inject;

/** The portal's terms of service and the signed-in user's acceptance of them. */
public class TosRepository {

    private final Endpoint endpoint;

    @Inject
    public TosRepository(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /** True when the portal asks for no terms of service. */
    public boolean isTosDisabled() {
        return endpoint.getTermsVersion() == null;
    }

    /**
     * The version the user accepted on this domain's portal, accepted when it is the version in
     * force; null when the user accepted none there.
     */
    public TosVersion getAcceptedVersion(String domain) {
        String accepted = endpoint.getAcceptedTermsVersion(domain);
        if (accepted == null) {
            return null;
        }
        return new TosVersion(accepted, endpoint.getTermsUrl(), accepted.equals(endpoint.getTermsVersion()));
    }
}
