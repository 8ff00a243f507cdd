package com.mibevo.neomobile.features.direct_call.incoming_call;

import android.arch.lifecycle.m;
import android.os.Handler;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.view.SingleLiveEvent;
import com.mibevo.neomobile.view.infobubble.InfoBubbleController;
import com.mibevo.neomobile.view.infobubble.InfoBubbleMessage;

import io.reactivex.f_2;

import java.util.concurrent.TimeUnit;

/**
 * Holds incoming-call state across fragment recreation. Its timers run on mainHandler and are
 * cancelled when it is cleared.
 */
public class IncomingCallViewModel extends android.arch.lifecycle.r {
    /**
     * 2000 ms pass between losing the network and the error exit.
     */
    static final long ERROR_EXIT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(2);
    final m<InfoBubbleMessage> infoBubbleEvent = new m<>();
    final SingleLiveEvent<Boolean> micDisabledEvent = new SingleLiveEvent<>();
    final m<Boolean> connectedState = new m<>();
    final m<CallerData> callerData = new m<>();
    final m<Boolean> progressDotsVisible = new m<>();
    final m<Boolean> errorMessageVisible = new m<>();
    final SingleLiveEvent<CallerData> stopCallEvent = new SingleLiveEvent<>();
    final m<Void> infoBubbleShown = new m<>();
    final m<Void> autoAnswerStarted = new m<>();
    Runnable errorExitRunnable = new ErrorExitRunnable(this);
    final SingleLiveEvent<Boolean> cameraDisabledEvent = new SingleLiveEvent<>();
    final SingleLiveEvent<Boolean> startCallEvent = new SingleLiveEvent<>();
    Runnable autoAnswerRunnable = new AutoAnswerRunnable(this);
    final InfoBubbleController infoBubbleHelper;
    final SingleLiveEvent<Boolean> audioOnlyEvent = new SingleLiveEvent<>();
    boolean micMuted;
    /**
     * Handler() binds to the looper of the constructing thread, so this view model must be created
     * on the main thread.
     */
    final Handler mainHandler = new Handler();
    boolean cameraOff;
    CallInfo callInfo;
    private final NetworkMonitor connectivityService;
    private io.reactivex.b.b_2 pendingSubscription;
    private io.reactivex.b.b_2 networkSubscription;
    private io.reactivex.b.b_2 stateSubscription;
    private io.reactivex.b.b_2 autoAnswerSubscription;
    long autoAnswerStartTime;

    IncomingCallViewModel(LogFilterStore store,
                          CallInfo callInfo,
                          NetworkMonitor connectivityService) {
        // Preferences are read once here. Later changes to micMuted and cameraOff stay in this
        // object only.
        this.micMuted = store.getCallPreferences().isMicMuted();
        this.cameraOff = store.getCallPreferences().isCameraOff();
        this.callInfo = callInfo;
        this.connectivityService = connectivityService;
        // This must be created before the audio-only check below, which calls show() on it.
        infoBubbleHelper = new InfoBubbleController(new InfoBubbleCallback());

        if (store.getCallPreferences().isAudioOnly()) {
            infoBubbleShown.a((Void)null);
            infoBubbleHelper.show();
        }

        // Caller data is published before any subscription or timer starts.
        callerData.a(callInfo.callerData);
        initSubscriptions();
        setupAutoAnswer(store);
    }

    @Override
    protected final void a() {
        Logger.debug("IncomingCallViewModel", "onCleared");
        super.a();

        // Without these removals, the error exit or auto-answer could still run after the view
        // model is cleared.
        mainHandler.removeCallbacks(errorExitRunnable);
        mainHandler.removeCallbacks(autoAnswerRunnable);
        infoBubbleHelper.dispose();

        disposeSubscriptions();
    }

    private void initSubscriptions() {
        Logger.debug("IncomingCallViewModel", "initSubscriptions");

        networkSubscription = connectivityService
                .internetStatus()
                .d()
                .a(io.reactivex.a.b.a_2.a())
                .d(new NetworkStatusConsumer(this));

        io.reactivex.d.b.b_2.a(callInfo.networkSubject, "other is null");
        stateSubscription = f_2.a(callInfo.connectionSubject, callInfo.networkSubject)
                .e()
                .a(io.reactivex.a.b.a_2.a())
                .d(new ConnectionStateConsumer(this));

        autoAnswerSubscription = callInfo.autoAnswerSubject
                .a(io.reactivex.a.b.a_2.a())
                .d(new AutoAnswerConsumer(this));
    }

    /**
     * Auto-answer fires after a fixed 3000 ms. AutoAnswerObserver computes its countdown from the
     * same 3000 ms and autoAnswerStartTime, so change both together.
     */
    private void setupAutoAnswer(LogFilterStore store) {
        Logger.debug("IncomingCallViewModel", "setupAutoAnswer");
        boolean autoAnswerEnabled = store.getCallPreferences().isAutoAnswerEnabled();
        if (autoAnswerEnabled) {
            autoAnswerStartTime = System.currentTimeMillis();
            autoAnswerStarted.a((Void)null);
            Logger.debug("IncomingCallViewModel", "startAutoAnswerTimeout");
            // Clearing first keeps at most one auto-answer pending.
            mainHandler.removeCallbacks(autoAnswerRunnable);
            mainHandler.postDelayed(autoAnswerRunnable, 3_000L);
        }
    }

    private void disposeSubscriptions() {
        Logger.debug("IncomingCallViewModel", "disposeSubscriptions");

        if (pendingSubscription != null) {
            pendingSubscription.a();
            pendingSubscription = null;
        }

        if (networkSubscription != null) {
            networkSubscription.a();
            networkSubscription = null;
        }

        if (autoAnswerSubscription != null) {
            autoAnswerSubscription.a();
            autoAnswerSubscription = null;
        }

        if (stateSubscription != null && !stateSubscription.b()) {
            stateSubscription.a();
            stateSubscription = null;
        }
    }

    private final class InfoBubbleCallback implements InfoBubbleController.InfoBubbleListener {

        @Override
        public final void onShow() {
            infoBubbleEvent.a(new InfoBubbleMessage(R.string.MESSAGE__voice_content_only_enabled,
                                                    R.string.MESSAGE__go_to_prefs_to_change_it));
        }

        @Override
        public final void onHide() {
            // A null message tells the fragment's observer to hide the bubble.
            infoBubbleEvent.a(null);
        }
    }
}
