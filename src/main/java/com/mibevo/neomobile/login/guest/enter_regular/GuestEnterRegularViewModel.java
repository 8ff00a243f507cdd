/*
 * Drives the guest pre-join screen by keeping the camera and microphone toggles, guest name, join
 * button, progress and error state in LiveData and LiveEvent values that the screen observes. The
 * constructor connects a media controller, a guest login model and an info bubble controller to
 * inner listener classes, seeds the toggles and welcome text from the GuestUriModel, and starts a
 * terms-of-service fetch. A join tap builds a GuestJoinRequest and starts the model's join flow.
 * The model answers through GuestLoginCallback: failures hide progress, reset the join button and
 * show an error bubble or dialog, while success emits guestLoginResultEvent. onCleared releases
 * the controller, the model and the fetch subscription.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.MibevoClient.Endpoint.User;
import com.mibevo.neomobile.data.room.RoomPropertiesResult;
import com.mibevo.neomobile.features.media.MediaController;
import com.mibevo.neomobile.features.media.MediaControllerFactory;
import com.mibevo.neomobile.features.media.MediaControllerListener;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.tos.data.TosRepository;
import com.mibevo.neomobile.features.tos.data.TosVersion;
import com.mibevo.neomobile.login.guest.GuestEnterModel;
import com.mibevo.neomobile.login.guest.GuestEnterModelFactory;
import com.mibevo.neomobile.login.guest.GuestLoginParams;
import com.mibevo.neomobile.login.permissions.PermissionsHandler;
import com.mibevo.neomobile.model.AlertInfo;
import com.mibevo.neomobile.model.GuestJoinRequest;
import com.mibevo.neomobile.model.GuestUriModel;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.view.LiveEvent;
import com.mibevo.neomobile.view.bubble.InfoBubbleController;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

public class GuestEnterRegularViewModel extends ViewModel {
    final NetworkMonitor networkMonitor;
    /**
     * Created in the constructor with a GuestLoginCallback, so every join outcome comes back to
     * this view model through that inner class.
     */
    final GuestEnterModel guestLoginManager;
    final LogFilterStore portalSettings;
    /**
     * Written only when room properties arrive successfully, where the login type is recorded.
     */
    final LogFilterStore preferences;
    final InfoBubbleController infoBubbleController;

    private final TosRepository tosRepository;

    /**
     * Set from MediaStateListener: true on connect, false on disconnect.
     */
    MutableLiveData<Boolean> sessionConnected = new MutableLiveData();
    /**
     * True while the media session is reconnecting and false again once it has reconnected.
     */
    MutableLiveData<Boolean> sessionReconnecting = new MutableLiveData();

    LiveEvent<Void> dismissEvent = new LiveEvent();

    /**
     * Shown by showErrorBubble and hidden again when the guest edits the name or taps join.
     */
    MutableLiveData<Boolean> errorBubbleVisible = new MutableLiveData();
    /**
     * Holds a string resource id for the bubble text, not the text itself.
     */
    MutableLiveData<Integer> errorMessageId = new MutableLiveData();

    LiveEvent<AlertInfo> errorDialogEvent = new LiveEvent();

    MutableLiveData<String> welcomeText = new MutableLiveData();

    /**
     * Set only in onConnectivityChanged, always to the same value as networkAvailable.
     */
    MutableLiveData<Boolean> networkConnected = new MutableLiveData();

    MutableLiveData<Boolean> loginEnabled = new MutableLiveData();

    MutableLiveData<GuestJoinRequest> portalInfo = new MutableLiveData();

    /**
     * Set true just before the terms fetch is subscribed.
     */
    MutableLiveData<Boolean> tosLoading = new MutableLiveData();

    MutableLiveData<Boolean> networkAvailable = new MutableLiveData();

    LiveEvent<GuestLoginParams> joinRequestEvent = new LiveEvent();

    MutableLiveData<InfoBubbleMessage> infoBubbleMessage = new MutableLiveData();

    final MediaController mediaController;

    /**
     * Plain copy of the mic state that observers can't see, read when building GuestLoginParams on
     * a successful join.
     */
    boolean micMuted;
    MutableLiveData<Boolean> micIconMuted = new MutableLiveData();
    /**
     * Holds a string resource id for the mic toggle's accessibility description.
     */
    MutableLiveData<Integer> micContentDesc = new MutableLiveData();

    /**
     * Both mute setters write this flag, and the failure callbacks read it to decide whether the
     * join button comes back enabled.
     */
    public boolean cameraMuted;
    MutableLiveData<Boolean> videoEnabled = new MutableLiveData();
    MutableLiveData<Boolean> cameraIconMuted = new MutableLiveData();
    MutableLiveData<Integer> cameraContentDesc = new MutableLiveData();
    /**
     * Always the inverse of cameraIconMuted, since only onCameraMuted and onCameraUnMuted set the
     * two, and they set them together.
     */
    MutableLiveData<Boolean> cameraIconOn = new MutableLiveData();

    /**
     * Enabled by a non-blank name, disabled while a join runs or while permissions are still being
     * processed at construction.
     */
    public MutableLiveData<Boolean> joinButtonEnabled = new MutableLiveData();

    boolean isRoomLocked;
    TosVersion tosVersion;
    boolean isTosAccepted;
    boolean isPendingRetry;
    boolean isJoinInProgress = false;

    MutableLiveData<Integer> toastResId = new MutableLiveData();
    LiveEvent<GuestLoginParams> guestLoginResultEvent = new LiveEvent();
    /**
     * True from a join tap until a failure callback hides it; a successful room properties result
     * leaves it shown.
     */
    MutableLiveData<Boolean> progressVisible = new MutableLiveData();

    LiveEvent<Void> finishScreenEvent = new LiveEvent();

    /** Where the screen sends the guest, and whether it offers the terms. */
    LiveEvent<ViewState> viewStateEvent = new LiveEvent<>();

    /**
     * Assigned in the constructor by getFreshTos and disposed in onCleared.
     */
    io.reactivex.disposables.Disposable tosSubscription;

    /**
     * Last name typed or submitted; it becomes the name in GuestLoginParams on success.
     */
    String guestName;
    /**
     * Carries the initial mic mute flag from the launch parameters, posted once during
     * construction.
     */
    LiveEvent<Boolean> micMutedEvent = new LiveEvent();

    GuestUriModel guestParams;

    /**
     * False when a join starts and true when a login, logout or room properties failure has been
     * handled.
     */
    MutableLiveData<Boolean> loadingFinished = new MutableLiveData();


    /**
     * Order matters here: guestLoginManager must exist before the welcome text is read from it,
     * and the toggles are seeded before the terms fetch starts.
     */
    GuestEnterRegularViewModel(LogFilterStore portal,
                               TosRepository tosRepository,
                               LogFilterStore preferences,
                               NetworkMonitor networkMonitor,
                               GuestUriModel params,
                               PermissionsHandler permissions) {

        Logger.log("GuestEnterRegularViewModel","GuestEnterRegularViewModel= " + this.hashCode());
        this.portalSettings = portal;
        this.tosRepository = tosRepository;
        this.preferences = preferences;
        this.networkMonitor = networkMonitor;

        // The listener is attached right after creation so session and connectivity changes reach
        // the LiveData fields.
        this.mediaController = MediaControllerFactory.create();
        this.mediaController.setListener(new MediaStateListener());

        this.guestLoginManager = new GuestEnterModelFactory().create(new GuestLoginCallback());
        this.infoBubbleController = new InfoBubbleController(new InfoBubbleCallback());

        this.guestParams = params;

        // The join button stays disabled until onGuestNameChanged enables it for a non-blank name.
        if (permissions.isProcessing()) {
            joinButtonEnabled.setValue(false);
        }


        // Seeds the camera toggle and posts micMutedEvent; the mic toggle itself is set up just
        // below.
        restoreTogglesState(this.guestParams.isCameraMuted);

        // setup Mic state
        setupMicState(this.guestParams.isMicMuted);

        // setup welcome message
        this.welcomeText.setValue(this.guestLoginManager.getWelcomeText(this.guestParams.userName, this.guestParams.getRoomName()));

        // get fresh Tos
        getFreshTos();
    }

    /**
     * Releases both collaborators and disposes the terms subscription, which stops the fetch
     * result from reaching TosResultConsumer, since that consumer holds this view model.
     */
    @Override
    protected final void onCleared() {
        super.onCleared();
        Logger.log("GuestEnterRegularViewModel", "onCleared");

        // Release MediaController
        this.mediaController.release();
        this.guestLoginManager.release();
        this.tosSubscription.dispose();
    }

    /**
     * Mute setters update the plain flag, the icon and the accessibility text together, so the
     * three never disagree.
     */
    final void onMicMuted() {
        Logger.log("GuestEnterRegularViewModel", "onMicMuted");
        this.micMuted = true;
        this.micIconMuted.setValue(true);
        this.micContentDesc.setValue(R.string.CONFERENCE__contentdesc_mic_muted);
    }

    final void onMicUnMuted() {
        Logger.log("GuestEnterRegularViewModel", "onMicUnMuted");
        this.micMuted = false;
        this.micIconMuted.setValue(false);
        this.micContentDesc.setValue(R.string.CONFERENCE__contentdesc_mic_unmuted);
    }

    final void onCameraMuted() {
        Logger.log("GuestEnterRegularViewModel", "onCameraMuted");
        this.cameraMuted = true;
        this.cameraIconMuted.setValue(true);
        this.cameraContentDesc.setValue(R.string.CONFERENCE__contentdesc_camera_muted);
        this.cameraIconOn.setValue(false);
    }

    final void onCameraUnMuted() {
        Logger.log("GuestEnterRegularViewModel", "onCameraUnMuted");
        this.cameraMuted = false;
        this.cameraIconMuted.setValue(false);
        this.cameraContentDesc.setValue(R.string.CONFERENCE__contentdesc_camera_unmuted);
        this.cameraIconOn.setValue(true);
    }

    /** Join is offered once the guest has a name. */
    final void onGuestNameChanged(String name) {
        this.guestName = name;
        this.errorBubbleVisible.setValue(false);
        // Blank and whitespace-only names disable join: "  " trims to "" and gives false, while "
        // Ann " gives true. A null name would throw here.
        this.joinButtonEnabled.setValue(!name.trim().isEmpty());
    }

    /** Signs the guest in under this name; the callback below hears how it went. */
    final void onJoinClicked(String name) {
        Logger.log("GuestEnterRegularViewModel", "onJoinClicked");
        this.guestName = name;
        // The join button is disabled before the flow starts, so repeated taps can't start a
        // second flow; a failure callback re-enables it.
        this.dismissEvent.call();
        this.errorBubbleVisible.setValue(false);
        this.joinButtonEnabled.setValue(false);
        this.loadingFinished.setValue(false);
        this.progressVisible.setValue(true);
        // The request pairs the portal and room key from the launch parameters with the submitted
        // name.
        this.guestLoginManager.joinRequest = new GuestJoinRequest(guestParams.portal, guestParams.roomKey, name);
        this.guestLoginManager.startJoinFlow();
    }

    final void onSignInBeforeJoiningClicked() {
        this.viewStateEvent.setValue(ViewState.OPEN_SIGN_IN);
    }

    final void onCancelClicked() {
        this.finishScreenEvent.call();
    }

    final void onTermsAndConditionsClicked() {
        this.viewStateEvent.setValue(ViewState.OPEN_TERMS);
    }

    final void onCameraOpened() {
        Logger.log("GuestEnterRegularViewModel", "onCameraOpened");
        this.videoEnabled.setValue(true);
    }

    /** A camera that can't be opened is muted, and its toggle turned off. */
    final void onCameraError() {
        Logger.log("GuestEnterRegularViewModel", "onCameraError");
        // videoEnabled is turned off before the mute state is applied, and a toast then tells the
        // guest the camera failed.
        this.videoEnabled.setValue(false);
        onCameraMuted();
        this.toastResId.setValue(R.string.GUEST__camera_error);
    }

    private void setupCameraState(boolean isCameraMuted) {
        Logger.log("GuestEnterRegularViewModel", "setupCameraState, isCameraMuted["+isCameraMuted+"]");
        if (isCameraMuted) {
            onCameraMuted();
        } else {
            onCameraUnMuted();
        }
    }

    private void setupMicState(boolean isMicMuted) {
        Logger.log("GuestEnterRegularViewModel", "setupMicState, isMicMuted["+isMicMuted+"]");
        if (isMicMuted) {
            onMicMuted();
        } else {
            onMicUnMuted();
        }
    }


    /** Keeps the camera muted if it was muted, otherwise applies the default camera state. */
    private void restoreTogglesState(boolean isCameraMuted) {
        Logger.log("GuestEnterRegularViewModel", "restoreTogglesState");
        // Worked case: isCameraMuted false with isCameraMutedByDefault true still starts the
        // camera muted; isCameraMuted true always mutes, whatever the default.
        if (isCameraMuted) {
            setupCameraState(true);
        } else {
            setupCameraState(this.guestParams.isCameraMutedByDefault);
        }

        // Only posts the flag; setupMicState, called next in the constructor, applies it to the
        // toggle.
        micMutedEvent.setValue(this.guestParams.isMicMuted);
    }

    /** Get Tos */
    private void getFreshTos() {
        Logger.log("GuestEnterRegularViewModel", "getFreshTos, mPortal["+this.guestParams.portal+"]");
        this.tosLoading.setValue(true);

        // The fetch is subscribed on the io scheduler and observed on the Android main thread,
        // which LiveData.setValue needs for any state the consumer sets.
        Logger.log("GuestEnterRegularViewModel", "getFreshTos, mIsDisabledTC "+this.guestParams.isDisabledTC);
        // The subscription is kept in tosSubscription, and the result is handled by
        // TosResultConsumer, which holds this view model.
        this.tosSubscription = tosRepository.getTos(guestParams.portal, guestParams.isDisabledTC).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new TosResultConsumer(this)
                );
    }

    /**
     * onHideMessage posts null, so observers of infoBubbleMessage must accept null as "no message".
     */
    private final class InfoBubbleCallback implements InfoBubbleController.InfoBubbleListener {

        @Override
        public final void onShowMessage() {
            infoBubbleMessage.setValue(new InfoBubbleMessage(R.string.MESSAGE__guest_voice_content_only_will_be_disabled_hint));
        }

        @Override
        public final void onHideMessage() {
            infoBubbleMessage.setValue(null);
        }
    }

    /**
     * Maps media controller events onto the session and network LiveData fields; every method runs
     * setValue, so these events are expected on the main thread.
     */
    private final class MediaStateListener implements MediaControllerListener {

        @Override
        public final void onSessionConnected() {
            sessionConnected.setValue(true);
        }

        @Override
        public final void onSessionDisconnected() {
            sessionConnected.setValue(false);

        }

        @Override
        public final void onSessionReconnecting() {
            sessionReconnecting.setValue(true);

        }

        @Override
        public final void onSessionReconnected(){
            sessionReconnecting.setValue(false);

        }

        @Override
        public final void onConnectivityChanged(boolean connectivity) {

            Logger.log("GuestEnterRegularViewModel", "onConnectivityChanged, isConnected = " + connectivity);

            networkConnected.setValue(connectivity);

            networkAvailable.setValue(connectivity);
        }
    }

    /**
     * Every failure path hides progress and re-enables join only when the camera is not muted.
     * Most failure paths also set loadingFinished true, but a failed room properties result does
     * not.
     */
    private final class GuestLoginCallback implements GuestEnterModel.Callback {
        @Override
        public final void onLoginAsGuestRejected() {
            Logger.log("GuestEnterRegularViewModel", "onLoginAsGuestRejected");
            progressVisible.setValue(false);
            joinButtonEnabled.setValue(!cameraMuted);

            showErrorBubble(R.string.PORTAL__get_auth_type_error);
            loadingFinished.setValue(true);
        }

        @Override
        public final void onLoginAsGuestError(User.UserLoginResult loginResult) {
            Logger.log("GuestEnterRegularViewModel", "onLoginAsGuestError, loginResult = " + loginResult);
            progressVisible.setValue(false);
            joinButtonEnabled.setValue(!cameraMuted);
            // Each result picks either a dialog through errorDialogEvent or an inline bubble.
            // Example: ConnectionTimeout shows the auth-type bubble, while RoomIsFull shows the
            // room-disabled dialog. A value not listed shows no message, but progress is still
            // hidden.
            switch (loginResult) {
                case MIBEVO_USERLOGINRESULT_ConnectionFailed:
                case MIBEVO_USERLOGINRESULT_NoValidNetworkInterface:
                case MIBEVO_USERLOGINRESULT_ConnectionLost: {
                    errorDialogEvent.setValue(new AlertInfo(R.string.ERRORS__alert_noInternetConnectionTitle,
                            R.string.ERRORS__alert_noInternetConnectionMessage));
                    break;
                }
                case MIBEVO_USERLOGINRESULT_NoResponse:
                case MIBEVO_USERLOGINRESULT_ServiceUnavailable:
                case MIBEVO_USERLOGINRESULT_Terminated:
                    errorDialogEvent.setValue(new AlertInfo(R.string.ERRORS__error,
                            R.string.ERROR__logout_no_response));
                    break;
                case MIBEVO_USERLOGINRESULT_ConnectionTimeout:
                    showErrorBubble(R.string.PORTAL__get_auth_type_error);
                    break;

                case MIBEVO_USERLOGINRESULT_InvalidUser:
                case MIBEVO_USERLOGINRESULT_InvalidPassword:
                    showErrorBubble(R.string.ERROR__incorrect_username_or_password);
                    break;
                case MIBEVO_USERLOGINRESULT_CertificateVerificationFailed:
                    showErrorBubble(R.string.LOGIN__connection_unsupported_tenant_version);
                    break;
                case MIBEVO_USERLOGINRESULT_Cancelled:
                case MIBEVO_USERLOGINRESULT_TlsFailed:
                    showErrorBubble(R.string.ERRORS__room_miscRemoteErrorDescription);
                    break;
                case MIBEVO_USERLOGINRESULT_MiscError:
                case MIBEVO_USERLOGINRESULT_RoomIsFull:
                case MIBEVO_USERLOGINRESULT_WebProxyAuthenticationRequired:
                case MIBEVO_USERLOGINRESULT_RoomIsDisabled:
                    errorDialogEvent.setValue(new AlertInfo(R.string.ERRORS__room_roomDisabledFaultHeading,
                            R.string.ERRORS__room_roomDisabledFaultDescription));
                    break;

            }
            // Set after the switch, so it runs for every result value, including unlisted ones.
            loadingFinished.setValue(true);
        }


        @Override
        public final void onRoomPropertiesRejected() {
            Logger.log("GuestEnterRegularViewModel", "onRoomPropertiesRejected");
            // Resets progress, the join button and loadingFinished before the bubble is shown.
            handleRejectedRoomPropertiesRequest();
            showErrorBubble(R.string.ERRORS__guest_link_local_error);
        }

        @Override
        public final void onLoggedIn() {}

        @Override
        public final void onLoggedOut(User.UserLogoutReason logoutReason) {
            Logger.log("GuestEnterRegularViewModel", "onLoggedOut, logoutReason = " + logoutReason);

            // Runs before the null check, so a null reason still hides progress and marks loading
            // finished, but shows no message.
            handleRejectedRoomPropertiesRequest();

            if (logoutReason == null) {
                return;
            }

            // Every listed reason except OutOfLicenses shows the same generic remote-error bubble;
            // reasons not listed show nothing.
            switch (logoutReason) {
                case MIBEVO_USERLOGOUTREASON_ConnectionLost:
                case MIBEVO_USERLOGOUTREASON_ConnectionTimeout:
                case MIBEVO_USERLOGOUTREASON_EndpointNotBound:
                case MIBEVO_USERLOGOUTREASON_MiscError:
                case MIBEVO_USERLOGOUTREASON_NoResponse:
                case MIBEVO_USERLOGOUTREASON_Terminated:
                case MIBEVO_USERLOGOUTREASON_LoggedOut:
                case MIBEVO_USERLOGOUTREASON_InvalidAuth:
                case MIBEVO_USERLOGOUTREASON_LoggedInElsewhere: {
                    Logger.log("GuestEnterRegularViewModel", "onLoggedOut, connection lost");
                    showErrorBubble(R.string.ERRORS__room_miscRemoteErrorDescription);
                    break;
                }
                case MIBEVO_USERLOGOUTREASON_OutOfLicenses: {
                    Logger.log("GuestEnterRegularViewModel", "onLoggedOut, OutOfLicenses");
                    showErrorBubble(R.string.ERROR__logout_out_of_licenses);
                    break;
                }
            }
            loadingFinished.setValue(true);
        }


        @Override
        public final void onRoomPropertiesResult(RoomPropertiesResult result) {
            Logger.log("GuestEnterRegularViewModel", "onRoomPropertiesResult, result = " + result);

            // On failure, progress is hidden and the bubble shown, but loadingFinished is left
            // unchanged.
            if (!result.isSuccessful()) {
                Logger.log("GuestEnterRegularViewModel", "onRoomPropertiesResult, error is occurred");
                showErrorBubble(R.string.ERRORS__room_miscRemoteErrorDescription);
                progressVisible.setValue(false);
                joinButtonEnabled.setValue(!cameraMuted);
                return;
            }

            // The login type is stored before the result event fires, so observers handling the
            // event can read it.
            preferences.setLoginType("GUEST_LOGIN_TYPE");

            // Passes the current toggles, the room lock flag, the room id and key from the result,
            // and the name from the last join tap.
            guestLoginResultEvent.setValue(new GuestLoginParams(micMuted, cameraMuted, isRoomLocked, result.room.getId(), result.getRoomKey(), guestName));
        }
    }

    private void showErrorBubble(int errorMessageId) {
        Logger.log("GuestEnterRegularViewModel", "showErrorBubble, errorMessageId = " + errorMessageId);
        // The message id is set before visibility, so an observer reacting to visibility reads the
        // new text.
        this.errorMessageId.setValue(errorMessageId);
        this.errorBubbleVisible.setValue(true);
    }


    /**
     * Shared reset for rejected or logged-out flows; unlike showErrorBubble, it also marks loading
     * finished.
     */
    private void handleRejectedRoomPropertiesRequest() {
        Logger.log("GuestEnterRegularViewModel", "handleRejectedRoomPropertiesRequest");
        progressVisible.setValue(false);
        joinButtonEnabled.setValue(!cameraMuted);
        loadingFinished.setValue(true);
    }

}
