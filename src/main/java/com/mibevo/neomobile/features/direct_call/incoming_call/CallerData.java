/*
 * Serializable, so it can be put into a Bundle or an Intent extra; the fields are plain public
 * values with no checks, and the strings start as null.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import java.io.Serializable;

/** Who calls, and the meeting their call joins. */
public class CallerData implements Serializable {

    /** The caller's user id, which a call back calls. */
    public String callerId;
    public String callerName;
    public String avatarUrl;
    public String conferenceUri;
    public boolean callBackEnabled;
}
