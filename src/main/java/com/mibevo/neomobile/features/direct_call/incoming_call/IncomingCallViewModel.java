/*
 * Holds the incoming call's state across configuration changes: caller data, mic and camera
 * choices, and the LiveData and SingleLiveEvent channels the fragment observes. The constructor
 * reads defaults from the contact settings and publishes the caller. It subscribes to the network,
 * call-state and auto-answer streams on the main thread, and may start a three-second auto-answer
 * timer. Delayed work runs on mainHandler. onCleared removes its runnables, unregisters the bubble
 * controller and disposes the subscriptions, so nothing fires after the screen is gone.
 */
package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.view.SingleLiveEvent;
import com.mibevo.neomobile.view.bubble.InfoBubbleController;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class IncomingCallViewModel extends ViewModel {
    /**
     * Two seconds: the delay before errorExitRunnable runs after the fragment sees a disconnect.
     */
    static final long ERROR_EXIT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(2);
    final MutableLiveData<InfoBubbleMessage> infoBubbleEvent = new MutableLiveData<>();
    final SingleLiveEvent<Boolean> micDisabledEvent = new SingleLiveEvent<>();
    final MutableLiveData<Boolean> connectedState = new MutableLiveData<>();
    final MutableLiveData<CallerData> callerData = new MutableLiveData<>();
    final MutableLiveData<Boolean> progressDotsVisible = new MutableLiveData<>();
    final MutableLiveData<Boolean> errorMessageVisible = new MutableLiveData<>();
    final SingleLiveEvent<CallerData> stopCallEvent = new SingleLiveEvent<>();
    /**
     * These Void channels only signal that something happened, and always emit null.
     */
    final MutableLiveData<Void> infoBubbleShown = new MutableLiveData<>();
    final MutableLiveData<Void> autoAnswerStarted = new MutableLiveData<>();
    /**
     * Each runnable is created once and reused, so removeCallbacks cancels exactly the instance
     * that was posted.
     */
    Runnable errorExitRunnable = new ErrorExitRunnable(this);
    final SingleLiveEvent<Boolean> cameraDisabledEvent = new SingleLiveEvent<>();
    final SingleLiveEvent<Boolean> startCallEvent = new SingleLiveEvent<>();
    Runnable autoAnswerRunnable = new AutoAnswerRunnable(this);
    final InfoBubbleController infoBubbleHelper;
    final SingleLiveEvent<Boolean> audioOnlyEvent = new SingleLiveEvent<>();
    /**
     * Starts from the contact-settings default; startTheCall passes the current values of this and
     * cameraOff to the conference.
     */
    boolean micMuted;
    /**
     * A Handler built with no looper binds to the looper of the thread that creates it, and the
     * fragment creates this view model on the main thread.
     */
    final Handler mainHandler = new Handler();
    boolean cameraOff;
    CallInfo callInfo;
    private final NetworkMonitor connectivityService;
    private Disposable pendingSubscription;
    private Disposable networkSubscription;
    private Disposable stateSubscription;
    private Disposable autoAnswerSubscription;
    long autoAnswerStartTime;

    IncomingCallViewModel(LogFilterStore store,
                          CallInfo callInfo,
                          NetworkMonitor connectivityService) {
        this.micMuted = store.getContactSettings().isMicrophoneMutedByDefault();
        this.cameraOff = store.getContactSettings().isCameraMutedByDefault();
        this.callInfo = callInfo;
        this.connectivityService = connectivityService;
        infoBubbleHelper = new InfoBubbleController(new InfoBubbleCallback());

        // showBubble may call back into InfoBubbleCallback, whose messages reach the fragment
        // through infoBubbleEvent.
        if (store.getContactSettings().isAlwaysActive()) {
            infoBubbleShown.setValue(null);
            infoBubbleHelper.showBubble();
        }

        // Published before the subscriptions start, so the fragment sees the caller as soon as it
        // begins observing.
        callerData.setValue(callInfo.callerData);
        initSubscriptions();
        setupAutoAnswer(store);
    }

    @Override
    protected final void onCleared() {
        Logger.debug("IncomingCallViewModel", "onCleared");
        super.onCleared();

        mainHandler.removeCallbacks(errorExitRunnable);
        mainHandler.removeCallbacks(autoAnswerRunnable);
        infoBubbleHelper.unregister();

        disposeSubscriptions();
    }

    private void initSubscriptions() {
        Logger.debug("IncomingCallViewModel", "initSubscriptions");

        // distinctUntilChanged drops repeated equal statuses, and observeOn delivers on the main
        // thread, where LiveData.setValue must be called.
        networkSubscription = connectivityService
                .connectionChanges()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkStatusConsumer(this));

        // Connection and network events from callInfo reach one consumer as a single stream.
        stateSubscription = Observable.merge(callInfo.connectionSubject, callInfo.networkSubject)
                .share()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConnectionStateConsumer(this));

        autoAnswerSubscription = callInfo.autoAnswerSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AutoAnswerConsumer(this));
    }

    private void setupAutoAnswer(LogFilterStore store) {
        Logger.debug("IncomingCallViewModel", "setupAutoAnswer");
        boolean autoAnswerEnabled = store.getContactSettings().isAutoAnswerEnabledByDefault();
        if (autoAnswerEnabled) {
            // Recording the start time lets AutoAnswerObserver work out the remaining countdown,
            // even when the view is recreated partway through.
            autoAnswerStartTime = System.currentTimeMillis();
            autoAnswerStarted.setValue(null);
            Logger.debug("IncomingCallViewModel", "startAutoAnswerTimeout");
            // Removing first keeps at most one auto-answer runnable pending.
            mainHandler.removeCallbacks(autoAnswerRunnable);
            mainHandler.postDelayed(autoAnswerRunnable, 3_000L);
        }
    }

    private void disposeSubscriptions() {
        Logger.debug("IncomingCallViewModel", "disposeSubscriptions");

        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }

        if (networkSubscription != null) {
            networkSubscription.dispose();
            networkSubscription = null;
        }

        if (autoAnswerSubscription != null) {
            autoAnswerSubscription.dispose();
            autoAnswerSubscription = null;
        }

        if (stateSubscription != null && !stateSubscription.isDisposed()) {
            stateSubscription.dispose();
            stateSubscription = null;
        }
    }

    /**
     * Turns the controller's show and hide into infoBubbleEvent values; null means hide, which is
     * what the fragment's observer expects.
     */
    private final class InfoBubbleCallback implements InfoBubbleController.InfoBubbleListener {

        @Override
        public final void onShowMessage() {
            infoBubbleEvent.setValue(new InfoBubbleMessage(R.string.MESSAGE__voice_content_only_enabled,
                                                    R.string.MESSAGE__go_to_prefs_to_change_it));
        }

        @Override
        public final void onHideMessage() {
            infoBubbleEvent.setValue(null);
        }
    }
}
