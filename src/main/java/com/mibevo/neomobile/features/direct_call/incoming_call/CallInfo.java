/*
 * One injected holder carries the ringing call to the incoming call view model: the call to answer
 * or decline, its caller, and three streams. The two behavior subjects start at true, so a new
 * subscriber first hears "connected" and then any change. The auto-answer subject keeps no value,
 * so a subscriber hears only requests made after it subscribed.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import com.mibevo.MibevoClient.Call;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/** The ringing incoming call: its caller and the state of its connection. */
@Singleton
public class CallInfo {

    public CallerData callerData;
    /** The call in the meeting server, which answering or declining ends. */
    public Call call;
    /** The call's connection to the caller; false once the caller has gone. */
    public final BehaviorSubject<Boolean> connectionSubject = BehaviorSubject.createDefault(true);
    /** The network as the call sees it; false once it is lost. */
    public final BehaviorSubject<Boolean> networkSubject = BehaviorSubject.createDefault(true);
    /** Auto-answer asked for while the call rings. */
    public final PublishSubject<Boolean> autoAnswerSubject = PublishSubject.create();
    private boolean screenCreated;

    @Inject
    public CallInfo() {
    }

    public void setScreenCreated(boolean screenCreated) {
        this.screenCreated = screenCreated;
    }
}
