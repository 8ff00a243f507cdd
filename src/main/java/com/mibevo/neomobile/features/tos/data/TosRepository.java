/*
 * Answers terms-of-service questions from the Endpoint's values, comparing the accepted version
 * with the one in force. When the endpoint reports no terms version, the terms count as turned
 * off. getTos wraps its answer in an Observable that reads the endpoint only on subscription.
 */
package com.mibevo.neomobile.features.tos.data;

import com.mibevo.MibevoClient.Endpoint;

import javax.inject.Inject;

import io.reactivex.Observable;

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
        // A domain with no recorded acceptance yields null rather than a TosVersion.
        if (accepted == null) {
            return null;
        }
        // Accepted only when the strings match. With "3" accepted and "3" in force the result is
        // accepted; with "4" in force it is not. The URL is always that of the terms in force.
        return new TosVersion(accepted, endpoint.getTermsUrl(), accepted.equals(endpoint.getTermsVersion()));
    }

    /**
     * The terms of service a guest of the portal at this address is shown: a version with no
     * address when the guest link turns them off or the portal asks for none.
     */
    public Observable<TosVersion> getTos(String portal, boolean termsDisabled) {
        // Reads the endpoint when subscribed, not when called. accepted is always false here; when
        // terms are off, version and url are both null.
        return Observable.fromCallable(() -> termsDisabled || endpoint.getTermsVersion() == null
                ? new TosVersion(null, null, false)
                : new TosVersion(endpoint.getTermsVersion(), endpoint.getTermsUrl(), false));
    }
}
