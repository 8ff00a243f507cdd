/*
 * Listens to the endpoint for incoming calls, to each incoming call for state changes, and to the
 * application for activity lifecycle. An incoming call is declined when the last activity's
 * onNewRequest says so. Otherwise its caller goes into the shared CallInfo, and the incoming call
 * screen opens from the resumed activity. If that call is cancelled, the caller waits until an
 * activity implementing MissedCallDialog.MissedCallListener resumes, then shows once as a missed
 * call.
 */
package com.mibevo.neomobile.util.call;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mibevo.MibevoClient.Call;
import com.mibevo.MibevoClient.Directory;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.bus.ActiveCallScreen;
import com.mibevo.neomobile.core.settings.ContactSettings;
import com.mibevo.neomobile.features.direct_call.DirectCallActivity;
import com.mibevo.neomobile.features.direct_call.incoming_call.CallInfo;
import com.mibevo.neomobile.features.direct_call.incoming_call.CallerData;
import com.mibevo.neomobile.features.direct_call.incoming_call.MissedCallDialog;
import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallParams;
import com.mibevo.neomobile.features.direct_call.outgoing_call.controller.OutgoingCallController;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's direct calls: told when the user asks for an outgoing call; opens the incoming call
 * screen over the screen showing for each call that reaches the signed-in user, and shows a call
 * whose caller gave up before it was answered as a missed call once a screen that hosts it shows.
 */
@Singleton
public class CallManager implements Endpoint.IncomingCallListener, Call.Listener,
        Application.ActivityLifecycleCallbacks {

    private static final String TAG = "CallManager";

    private final Endpoint endpoint;
    private final CallInfo callInfo;
    private final OutgoingCallController outgoingCallController;
    private final LogFilterStore store;
    /**
     * Set on resume and cleared on its own pause, so it is null while no activity is in front;
     * screens and dialogs open only from it.
     */
    private Activity resumedActivity;
    /**
     * A cancelled caller not yet shown; it is cleared once its dialog shows, and replaced if
     * another call is cancelled first.
     */
    private CallerData missedCall;

    @Inject
    public CallManager(Context context, Endpoint endpoint, CallInfo callInfo,
                       OutgoingCallController outgoingCallController, LogFilterStore store) {
        this.endpoint = endpoint;
        this.callInfo = callInfo;
        this.outgoingCallController = outgoingCallController;
        this.store = store;
        // The context must be the Application, because it is cast to one on the next line; from
        // here on this object hears calls and activity changes.
        endpoint.setIncomingCallListener(this);
        ((Application) context).registerActivityLifecycleCallbacks(this);
    }

    public void onOutgoingCallRequested() {
        Logger.info(TAG, "onOutgoingCallRequested");
    }

    /** Calls back the caller of a missed call, as the call button of their details does. */
    public void callBack(Activity activity, CallerData caller) {
        // Rebuilds a contact from the caller's id, name and avatar; the mute defaults come from
        // the call preferences.
        Contact contact = new Contact();
        contact.id = caller.callerId;
        contact.displayName = caller.callerName;
        contact.avatarUrl = caller.avatarUrl;
        ContactSettings settings = store.getContactSettings();
        activity.startActivity(DirectCallActivity.createOutgoingContactCallIntent(activity));
        onOutgoingCallRequested();
        outgoingCallController.setCallParams(new OutgoingCallParams(contact, settings.isMicrophoneMutedByDefault(),
                settings.isCameraMutedByDefault(), DetailsFragment.EntranceReason.ENTRANCE_REASON_LIST));
        outgoingCallController.startCall();
    }

    /** A call screen in progress turns the call down; otherwise it rings on the screen showing. */
    @Override
    public void onIncomingCall(Call call) {
        Logger.info(TAG, "onIncomingCall from " + call.callerId);
        ActiveCallScreen callScreen = MibevoApplication.getInstance().getLastActivity();
        // A null last activity, or onNewRequest returning false, lets the call ring; otherwise the
        // call is declined and CallInfo is left as it was.
        if (callScreen != null && callScreen.onNewRequest()) {
            call.decline();
            return;
        }
        CallerData caller = new CallerData();
        caller.callerId = call.callerId;
        caller.callerName = call.callerName;
        caller.avatarUrl = call.callerAvatarUrl;
        caller.conferenceUri = call.roomId;
        // Call back is offered only when the directory finds the caller as a user.
        caller.callBackEnabled = new Directory(endpoint).getUser(call.callerId) != null;
        // CallInfo and its connectionSubject are updated before the screen opens, and a newer call
        // overwrites the older one's entries.
        callInfo.call = call;
        callInfo.callerData = caller;
        callInfo.connectionSubject.onNext(true);
        call.addListener(this);
        if (resumedActivity != null) {
            resumedActivity.startActivity(DirectCallActivity.createIncomingCallIntent(resumedActivity));
        }
    }

    @Override
    public void onStateChanged(Call call) {
        // Only a cancel of the call now held in CallInfo counts; other states and older calls are
        // ignored.
        if (call == callInfo.call && call.getState() == Call.State.CANCELLED) {
            Logger.info(TAG, "missed call from " + call.callerId);
            missedCall = callInfo.callerData;
            callInfo.connectionSubject.onNext(false);
            showMissedCall();
        }
    }

    private void showMissedCall() {
        // An activity that implements MissedCallListener must also be a FragmentActivity, since it
        // is cast to one to show the dialog.
        if (missedCall != null && resumedActivity instanceof MissedCallDialog.MissedCallListener) {
            MissedCallDialog.newInstance(missedCall)
                    .show(((FragmentActivity) resumedActivity).getSupportFragmentManager(), TAG);
            missedCall = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        showMissedCall();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared first so that a late pause of an older activity doesn't clear a newer one that
        // has already resumed.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
