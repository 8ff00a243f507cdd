/*
 * Drives the in-call overlay. It inflates the conference layout, takes a ConferenceViewModel
 * scoped to the fragment, and binds its LiveData fields to the control bar, status icons,
 * participant message and loudest-speaker label through observers that write the fragment's
 * package-visible views. Jump bar clicks go either to the view model or to the ConferenceHost that
 * the attaching context must implement. A Handler runs a soft-hide task five seconds after the bar
 * is shown or used, and each show or click restarts that countdown. A hard hide cancels the
 * countdown and resets the bar, while a soft hide leaves any pending task in place and calls the
 * bar's hideSoft.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarView;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public final class ConferenceFragment extends Fragment implements JumpBarView.EventListener, ConferenceView {

    private static final String TAG = "ConferenceFragment";

    /**
     * The stored key is "EXTRAS_IS_DTMF_ALLOWABLE", not the constant's name, so code reading these
     * arguments must go through this constant.
     */
    private static final String EXTRAS_IS_ALLOWED_FOR_DTMF = "EXTRAS_IS_DTMF_ALLOWABLE";
    private static final String EXTRAS_IS_CHAT_ENABLED = "EXTRAS_IS_CHAT_ENABLED";

    /** How long to wait before {@link ConferenceFragment#softHideJumpBar()} */
    private static final long SOFT_HIDE_DELAY_MS = TimeUnit.SECONDS.toMillis(5);

    /** Handler to {@link ConferenceFragment#softHideJumpBar()} */
    private Runnable softHideRunnable = new SoftHideRunnable(this);
    /** Handler for the soft hide timer */
    private final Handler handler = new Handler();

    /** Is jump bar hidden from view */
    public boolean jumpBarHidden = false;
    /** The host resets it when a call resumes. */
    public final AtomicBoolean autoHideState = new AtomicBoolean();

    /**
     * Field injection fills this in onAttach, and onResume uses it to record the conference screen
     * each time the fragment resumes.
     */
    @Inject AnalyticsTracker screenTracker;

    private View rootView;
    /**
     * Holds the dialog from showConnectionBannerDialog until hideConnectionBannerDialog dismisses
     * it and sets it back to null; dismissPopups uses that null check to tell whether one is open.
     */
    private AlertDialog connectionBannerDialog;
    /**
     * Stays null until onActivityCreated assigns it, so the click methods that forward to it need
     * the view to be set up first.
     */
    public ConferenceViewModel viewModel;

    // UI
    int loudestSpeakerColor;
    /**
     * Both colours are read in setupFragment and used by LoudestSpeakerObserver for the prefix
     * span and the name span.
     */
    int loudestSpeakerNameColor;
    /**
     * These views are assigned in setupUIContainers and are package-visible so the observer
     * classes in this package can write them directly.
     */
    public View participantMsgGroup;
    TextView participantMsgLine1;
    TextView participantMsgLine2;
    ImageView broadcastingIcon;
    ImageView insecureIcon;
    ImageView recordingIcon;
    TextView loudestSpeakerLabel;
    public View shareTextHint;
    public View connectionBanner;
    public JumpBarView jumpBar;
    /**
     * Set from the context in onAttach and cleared in onDetach; every host call below assumes the
     * fragment is attached.
     */
    ConferenceFragment.ConferenceHost host;

    public ConferenceFragment()
    {
        //noop
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MibevoApplication.getComponent(context).inject(this);
        // The cast throws ClassCastException if the attaching context does not implement
        // ConferenceHost.
        host = (ConferenceFragment.ConferenceHost)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.logInfo(TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.conference_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.log(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        ConferenceViewModelFactory factory = new ConferenceViewModelFactory();
        // ViewModelProviders returns the model already kept for this fragment if there is one, so
        // the factory runs only the first time and the model's state survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this, factory).get(ConferenceViewModel.class);


        // The order matters. setupListeners registers observers before setupUIContainers finds the
        // views they write. This works because LiveData delivers to an observer only once its
        // lifecycle owner is started, which happens after onActivityCreated returns. Jump bar
        // setup needs the views, so it comes last.
        setupFragment();
        setupListeners();
        setupUIContainers(rootView);
        setupJumpBar();
        
        connectionBanner.setOnClickListener(new ConnectionBannerClickListener(this));
    }

    @Override
    public void onStart() {
        Logger.log(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.log(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the call records the screen again.
        screenTracker.track(ScreenName.CONFERENCE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes any pending soft hide so the runnable cannot call into host after host is set to
        // null, and closes the banner dialog so its window does not outlive the fragment.
        cancelSoftHideTimer();
        dismissPopups();
        host = null;
    }

    @Override
    public void onConnectivityChanged(boolean enable) {
        // Only logs; the banner itself is driven through showConnectionBanner and
        // hideConnectionBanner.
        Logger.log(TAG, "onConnectivityChanged, enable[" + enable + "]");
    }

    @Override
    public void showConnectionBanner() {
        Logger.log(TAG, "showConnectionBanner");
        connectionBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConnectionBanner() {
        // INVISIBLE keeps the banner's layout space, unlike GONE.
        connectionBanner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showConnectionBannerDialog() {
        Logger.log(TAG, "showConnectionBannerDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.CONTACTDETAIL__status_offline)
                .setMessage(R.string.CONNECTION_BANNER__text)
                .setPositiveButton(R.string.GENERIC__ok, new DialogOkListener(this));
        // Not cancelable, so back presses and outside touches leave it open; only its OK button or
        // hideConnectionBannerDialog closes it.
        builder.setCancelable(false);
        // show() returns the dialog, and keeping it lets hideConnectionBannerDialog and
        // dismissPopups close it later.
        connectionBannerDialog = builder.show();
        Logger.log(TAG, "showConnectionBannerDialog");
    }

    @Override
    public void hideConnectionBannerDialog() {
        Logger.log(TAG, "hideConnectionBannerDialog, mConnectionBannerDialog " + connectionBannerDialog);
        // Expects a dialog to be open; callers that cannot be sure go through dismissPopups, which
        // checks for null first.
        connectionBannerDialog.dismiss();
        connectionBannerDialog = null;
    }

    /**
     * End call, contacts, chat, DTMF and camera cycling go to the host, while microphone, camera,
     * voice-content-only and share go to the view model.
     */
    @Override
    public void onEndCallClicked() {
        Logger.log(TAG, "onEndCallClicked");
        host.onEndCallRequested();
    }

    @Override
    public void onContactsClicked() {
        Logger.log(TAG, "onContactsClicked");
        host.onContactsRequested();
    }

    @Override
    public void onMicrophoneClicked() {
        Logger.log(TAG, "onMicrophoneClicked");
        viewModel.onMicrophoneClicked();
    }

    @Override
    public void onCameraClicked() {
        Logger.log(TAG, "onCameraClicked");
        viewModel.onCameraClicked();
    }

    @Override
    public void onVoiceContentOnlyClicked() {
        Logger.log(TAG, "onVoiceContentOnlyClicked");
        viewModel.onVoiceContentOnlyClicked();
    }

    @Override
    public void onChatClicked() {
        Logger.log(TAG, "onChatClicked");
        host.onChatRequested();
    }

    @Override
    public void onDtmfClicked() {
        Logger.log(TAG, "onDtmfClicked");
        host.onDtmfRequested();
    }

    @Override
    public void onShareClicked() {
        Logger.log(TAG, "onShareClicked");
        viewModel.onShareClicked();
    }

    @Override
    public void onCycleCameraClicked() {
        Logger.log(TAG, "onCycleCameraClicked");
        host.onCycleCameraRequested();
    }

    public void showJumpBar(boolean animate) {
        Logger.log(TAG, "showJumpBar");
        // Restarting the timer first means the bar soft-hides five seconds after this call,
        // whatever countdown was already pending. The host hears shown, then hide scheduled,
        // before the bar appears.
        resetSoftHideTimer();
        host.onJumpBarShown();
        host.onJumpBarHideScheduled();
        jumpBar.show(animate);
        jumpBarHidden = false;
    }

    public void showJumpBar() {
        showJumpBar(true);
    }

    /**
     * true hard-hides the bar and cancels the countdown; false shows it with animation and starts
     * a new countdown.
     */
    public void setButtonsHidden(boolean hidden) {
        if (hidden) {
            hardHideJumpBar();
        } else {
            showJumpBar();
        }
    }

    public void hideButtons() {
        hardHideJumpBar();
    }

    /** The controls and status icons come up as a call starts, and hide after the timer. */
    public void showControls() {
        // Shows the bar without animation and starts the countdown, then makes visible only the
        // icons for states the host reports as active.
        displayJumpBarInitially();
        showInCallIndicators();
    }

    public void hideControls() {
        // Goes through hardHideJumpBar, which cancels the countdown, so no soft hide fires later
        // onto the hidden bar.
        hardHideJumpBar();
        hideInCallIndicators();
    }

    /** Lays the overlay out again over the video tiles. */
    public void refreshTiles() {
        rootView.requestLayout();
    }

    public void dismissPopups() {
        if (connectionBannerDialog != null) {
            hideConnectionBannerDialog();
        }
    }

    /**
     * Unlike hardHideJumpBar, this leaves the countdown alone and calls the bar's hideSoft instead
     * of reset. Both report cancelled, then hidden, to the host.
     */
    public void softHideJumpBar() {
        Logger.log(TAG, "softHideJumpBar");
        host.onJumpBarCancelled();
        host.onJumpBarHidden();
        jumpBar.hideSoft();
        jumpBarHidden = true;
    }

    public void hardHideJumpBar() {
        Logger.log(TAG, "hardHideJumpBar");
        cancelSoftHideTimer();
        host.onJumpBarCancelled();
        host.onJumpBarHidden();
        jumpBar.reset();
        jumpBarHidden = true;
    }

    public void resetSoftHideTimer() {
        cancelSoftHideTimer();
        // Cancelling first keeps a single pending post. With clicks at 0 s and 3 s, the first post
        // is removed at 3 s and the soft hide runs at 8 s.
        handler.postDelayed(softHideRunnable, SOFT_HIDE_DELAY_MS);
    }

    private void cancelSoftHideTimer() {
        Logger.log(TAG, "cancelSoftHideTimer");
        // Removes every pending post of this runnable from the handler's queue, and does nothing
        // if none is pending.
        handler.removeCallbacks(softHideRunnable);
    }

    // JUMP_BAR events
    @Override
    public void onButtonClicked()
    {
        Logger.log(TAG, "onButtonClicked");
        // A button press counts as activity, so the countdown restarts before the view model hears
        // of the press.
        resetSoftHideTimer();
        viewModel.onJumpBarBtnClick();
    }

   // JUMP_BAR events
    @Override
    public void onInfoBubbleClicked()
    {
        // Unlike onButtonClicked, this does not restart the countdown.
        viewModel.onJumpBarInfoBubbleClick();
    }

    /**
     * Stores both flags in the argument bundle, which the fragment keeps when the system recreates
     * it.
     */
    public static ConferenceFragment newInstance(boolean allowedForDtmf, boolean isChatEnabled) {
        final Bundle extras = new Bundle();
        extras.putBoolean(EXTRAS_IS_ALLOWED_FOR_DTMF, allowedForDtmf);
        extras.putBoolean(EXTRAS_IS_CHAT_ENABLED, isChatEnabled);

        final ConferenceFragment conferenceFragment = new ConferenceFragment();
        conferenceFragment.setArguments(extras);
        return conferenceFragment;
    }

    /**
     * Unlike showJumpBar, this neither notifies the host nor sets jumpBarHidden; it only starts
     * the countdown and shows the bar without animation.
     */
    public void displayJumpBarInitially() {
        Logger.log(TAG, "displayJumpBarInitially");
        resetSoftHideTimer();
        jumpBar.show(false);
    }

    public void hideInCallIndicators() {
        Logger.log(TAG, "hideInCallIndicators");
        // GONE takes the icons out of the layout, unlike the INVISIBLE used for the banner.
        broadcastingIcon.setVisibility(View.GONE);
        insecureIcon.setVisibility(View.GONE);
        recordingIcon.setVisibility(View.GONE);
    }

    public void showInCallIndicators() {
        Logger.log(TAG, "showInCallIndicators");
        // The host is asked once per call, so the icons reflect its answers at that moment; later
        // changes arrive through the status observers registered in setupListeners.
        boolean isRecording = host.isRecording();
        boolean isBroadcasting = host.isBroadcasting();
        boolean isSecure = host.isSecure();

        Logger.log(TAG, "showInCallIndicators, isRecording[" + isRecording + "], isBroadcasting[" + isBroadcasting + "], isSecure[" + isSecure + "]");

        // Each check can only make an icon visible. An icon already shown stays shown when its
        // flag is false, and hiding is left to hideInCallIndicators or the status observers.
        if (isRecording) {
            recordingIcon.setVisibility(View.VISIBLE);
        }

        if (isBroadcasting) {
            broadcastingIcon.setVisibility(View.VISIBLE);
        }

        // The insecure icon appears when the call is not secure, so this flag is inverted compared
        // with the other two.
        if (!isSecure) {
            insecureIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setupFragment() {
        Logger.log(TAG, "setupFragment");
        // Both colours are resolved once here, before any loudest-speaker update reaches
        // LoudestSpeakerObserver.
        loudestSpeakerColor = getResources().getColor(R.color.colorLoudestSpeakerLabelSpeakingText);
        loudestSpeakerNameColor = getResources().getColor(R.color.colorLoudestSpeakerLabelNameText);
    }

    private void setupListeners() {
        Logger.log(TAG, "setupListeners");
        // Every observer is tied to the view lifecycle owner, so LiveData removes it when the view
        // is destroyed, and a rebuilt view registers a fresh set without duplicates.
        viewModel.cameraButtonState.observe(getViewLifecycleOwner(), new CameraMuteObserver(this));
        viewModel.voiceContentOnlyState.observe(getViewLifecycleOwner(), new VoiceContentOnlyObserver(this));
        viewModel.recordingState.observe(getViewLifecycleOwner(), new RecordingObserver(this));
        viewModel.insecureState.observe(getViewLifecycleOwner(), new InsecureObserver(this));
        viewModel.micButtonState.observe(getViewLifecycleOwner(), new MicrophoneMuteObserver(this));
        viewModel.stateHintField.observe(getViewLifecycleOwner(), new ConferenceStateObserver(this));
        viewModel.participantMessage.observe(getViewLifecycleOwner(), new ParticipantMessageObserver(this));
        viewModel.jumpBarState.observe(getViewLifecycleOwner(), new JumpBarObserver(this));
        viewModel.shareState.observe(getViewLifecycleOwner(), new ShareRequestObserver(this));
        viewModel.dtmfState.observe(getViewLifecycleOwner(), new DtmfObserver(this));
        viewModel.resumeMicStateRequest.observe(getViewLifecycleOwner(), new ResumeMicStateObserver(this));
        viewModel.chatState.observe(getViewLifecycleOwner(), new ChatObserver(this));
        viewModel.resumeCameraStateRequest.observe(getViewLifecycleOwner(), new ResumeCameraStateObserver(this));
        viewModel.endCallState.observe(getViewLifecycleOwner(), new EndCallObserver(this));
        viewModel.cycleCameraState.observe(getViewLifecycleOwner(), new CycleCameraObserver(this));
        viewModel.loudestParticipantName.observe(getViewLifecycleOwner(), new LoudestSpeakerObserver(this));
        viewModel.jumpBarVisibility.observe(getViewLifecycleOwner(), new JumpBarVisibilityObserver(this));
        // The status icons follow the room's status as the host hears it.
        viewModel.recordingStatus.observe(getViewLifecycleOwner(), on -> recordingIcon.setVisibility(on ? View.VISIBLE : View.GONE));
        viewModel.broadcastingStatus.observe(getViewLifecycleOwner(), on -> broadcastingIcon.setVisibility(on ? View.VISIBLE : View.GONE));
        // Inverted like showInCallIndicators: a false secure status shows the insecure icon.
        viewModel.secureStatus.observe(getViewLifecycleOwner(), on -> insecureIcon.setVisibility(on ? View.GONE : View.VISIBLE));
    }

    private void setupUIContainers(View rootView) {
        Logger.log(TAG, "setupUIContainers");
        participantMsgGroup = rootView.findViewById(R.id.group_participant_msg_view);
        participantMsgLine1 = rootView.findViewById(R.id.participant_msg_view_line_1);
        participantMsgLine2 = rootView.findViewById(R.id.participant_msg_view_line_2);
        broadcastingIcon = rootView.findViewById(R.id.img_broadcasting_status_icon);
        insecureIcon = rootView.findViewById(R.id.img_insecure_status_icon);
        recordingIcon = rootView.findViewById(R.id.img_recording_status_icon);
        shareTextHint = rootView.findViewById(R.id.conference_share_text_hint);
        connectionBanner = rootView.findViewById(R.id.connection_banner);
        jumpBar = rootView.findViewById(R.id.jump_bar);
        loudestSpeakerLabel = rootView.findViewById(R.id.tv_loudest_speaker_label);
    }

    private void setupJumpBar() {
        Logger.log(TAG, "setupJumpBar");
        // Registers this fragment for the bar's EventListener callbacks and puts the bar in its
        // reset state, the state hardHideJumpBar leaves it in, while jumpBarHidden keeps its
        // initial false.
        jumpBar.setEventListener(this);
        jumpBar.reset();
    }

    /**
     * Implemented by the context that attaches the fragment. The fragment calls it for actions it
     * does not handle itself and for jump bar visibility changes, and reads recording,
     * broadcasting and security state from it.
     */
    public interface ConferenceHost {

        void onEndCallRequested();

        void onDtmfRequested();

        void onContactsRequested();

        void onChatRequested();

        void onResumeCameraStateRequested();

        void onResumeMicStateRequested();

        boolean isRecording();

        boolean isBroadcasting();

        boolean isSecure();

        void onCycleCameraRequested();

        void onJumpBarShown();

        void onJumpBarHideScheduled();

        void onJumpBarCancelled();

        void onJumpBarHidden();

        void onCameraMuteChanged(boolean isMuted);

        void onMicrophoneMuteChanged(boolean isMuted);

        void onRecordingChanged(boolean isRecording);

        void onVoiceContentOnlyChanged(boolean isActivated);

        void onInsecureChanged(boolean isInsecure);

        void onStartShareRequested();

        void onStopShareRequested();
    }
}
