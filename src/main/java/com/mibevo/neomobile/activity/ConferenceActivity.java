/*
 * Runs the in-call screen. onCreate reads the launch extras into fields and adds the conference
 * fragment. onStart starts and binds ConferenceService, and onServiceConnected builds
 * ConferenceParams from those fields and applies the pre-call camera and microphone states. The
 * presenter then calls back through the view interfaces to show dialogs, the participant list,
 * chat, DTMF, the reconnection screen, snapshot screens, screen-share prompts and the FECC hint,
 * mostly by adding or removing tagged fragments and by writing into the conference fragment's view
 * model. onStop detaches the view, disposes the crop subscription and unbinds. Ending the call
 * picks a portal, guest rejoin or main-screen exit intent from the guest flag and the conference
 * type.
 */
package com.mibevo.neomobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.main_activity.MainActivityRouter;
import com.mibevo.neomobile.bus.ActiveCallScreen;
import com.mibevo.neomobile.bus.events.ParticipantChangedEvent;
import com.mibevo.neomobile.bus.events.ParticipantsAddedRemovedEvent;
import com.mibevo.neomobile.conference_service.ConferenceParams;
import com.mibevo.neomobile.conference_service.ConferenceService;
import com.mibevo.neomobile.conference_service.ConferenceState;
import com.mibevo.neomobile.conference_service.presenter.ConferenceUIPresenter;
import com.mibevo.neomobile.conference_ui.ConferenceView;
import com.mibevo.neomobile.conference_ui.DeferredConferenceView;
import com.mibevo.neomobile.conference_ui.in_call.ConferenceFragment;
import com.mibevo.neomobile.conference_ui.in_call.ConferenceModel;
import com.mibevo.neomobile.conference_ui.in_call.ConferenceViewModel;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarController;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItemState;
import com.mibevo.neomobile.conference_ui.reconnection.ReconnectionFragment;
import com.mibevo.neomobile.feature_dial_out.dtmf.fragment.DtmfFragment;
import com.mibevo.neomobile.features.participants.list.CallParticipantsListFragment;
import com.mibevo.neomobile.features.participants.list.MenuPopupController;
import com.mibevo.neomobile.features.participants.list.actions.ParticipantAction;
import com.mibevo.neomobile.features.share.crop.ActivityCropObserver;
import com.mibevo.neomobile.features.share.model.CropInfo;
import com.mibevo.neomobile.features.snapshot.preview.DefaultSnapshotDialogFactory;
import com.mibevo.neomobile.features.snapshot.preview.SnapshotDialogFactory;
import com.mibevo.neomobile.features.snapshot.preview.SnapshotPreviewDialog;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.fragment.chat.GroupChatFragment;
import com.mibevo.neomobile.guest.GuestUriPayload;
import com.mibevo.neomobile.listeners.ChatListener;
import com.mibevo.neomobile.listeners.ParticipantEventsListener;
import com.mibevo.neomobile.login.guest.GuestEnterAgainActivity;
import com.mibevo.neomobile.login.permissions.PermissionsHelper;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.login.splash.SplashActivity;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.store.media.PreCallMediaState;
import com.mibevo.neomobile.store.validation.LogFilterValidator;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.Toaster;
import com.mibevo.neomobile.util.errors.ErrorReporter;
import com.mibevo.neomobile.utils.ScreenUtils;
import com.mibevo.neomobile.utils.analytics.CallEventTracker;
import com.mibevo.neomobile.utils.analytics.events.CallEnd;
import com.mibevo.neomobile.utils.analytics.events.PanelClose;
import com.mibevo.neomobile.utils.dialogs.DialogResultListener;
import com.mibevo.neomobile.utils.dialogs.factory.ConfirmDialogFactory;
import com.mibevo.neomobile.utils.dialogs.factory.InfoDialogFactory;
import com.mibevo.neomobile.view.SafeClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Almost every method here is a callback from the service connection, the presenter or a hosted
 * fragment. presenter is created in onCreate only after the denied-permission check passes, and
 * onDestroy sets it to null, so callbacks reach it only between those two points.
 */
public class ConferenceActivity extends BaseActivity
                                implements ServiceConnection,
                                           ParticipantEventsListener,
                                           ConferenceView,
                                           ReconnectionFragment.ReconnectionHost,
                                           ReconnectionFragment.ReconnectionStartListener,
                                           ConferenceFragment.ConferenceHost,
                                           ChatListener,
                                           ActiveCallScreen,
                                           DtmfFragment.Host,
                                           CallParticipantsListFragment.Listener,
                                           DialogResultListener {

    private static final String TAG = "ConferenceActivity";

    /**
     * Extra keys shared by the static intent factories, createStartBundle, onCreate and the
     * reconnect-failure intent. Each one must stay identical in every writer and reader, or
     * onCreate silently gets the default value.
     */
    private static final String EXTRAS_ROOM_KEY_KEY = "EXTRA_ROOM_KEY_KEY";
    private static final String EXTRAS_ROOM_ID_KEY = "EXTRAS_ROOM_ID_KEY";
    private static final String EXTRAS_ROOM_OWNER_KEY = "EXTRAS_ROOM_OWNER_KEY";
    private static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";
    private static final String EXTRAS_IS_CAMERA_MUTED_KEY = "EXTRAS_IS_CAMERA_MUTED_KEY";
    private static final String EXTRAS_IS_MIC_MUTED_KEY = "EXTRAS_IS_MIC_MUTED_KEY";
    private static final String EXTRAS_IS_AUDIO_ONLY_KEY = "EXTRAS_IS_AUDIO_ONLY_KEY";
    private static final String EXTRAS_IS_GUEST_CONFERENCE_KEY = "EXTRAS_IS_GUEST_CONFERENCE_KEY";
    private static final String EXTRAS_GUEST_PORTAL = "EXTRAS_GUEST_PORTAL";
    /**
     * Read from the conference fragment's arguments in attachToJumpBarController, not from this
     * activity's intent. None of the factories below write it, so when the fragment arguments lack
     * it, DTMF falls back to disabled.
     */
    private static final String EXTRAS_IS_DTMF_ALLOWABLE = "EXTRAS_IS_DTMF_ALLOWABLE";
    private static final String EXTRAS_EXT_DATA = "EXTRAS_EXT_DATA";
    private static final String EXTRAS_EXT_DATA_TYPE = "EXTRAS_EXT_DATA_TYPE";
    private static final String EXTRAS_GUEST_BEAUTY_ENABLED = "EXTRAS_GUEST_BEAUTY_ENABLED";
    private static final String EXTRAS_DISPLAY_NAME = "EXTRAS_DISPLAY_NAME";
    private static final String EXTRAS_TERMS_AND_CONDITIONS_DISABLED = "EXTRAS_TERMS_AND_CONDITIONS_DISABLED";
    public static final String EXTRAS_GUEST_URI_PAYLOAD = "EXTRAS_GUEST_URI_PAYLOAD";
    public static final String EXTRAS_CHAT_ENABLED = "EXTRAS_CHAT_ENABLED";

    private static final String EXTRAS_CONFERENCE_TYPE = "EXTRAS_CONFERENCE_TYPE";
    /**
     * Contact's ID.
     */
    private static final String EXTRAS_CONTACT_ID = "EXTRAS_CONTACT_ID";
    private static final String EXTRAS_LEGACY_ENDPOINT_ID = "EXTRAS_LEGACY_ENDPOINT_ID";
    private static final String EXTRAS_GUEST_REJOIN_ENABLED = "EXTRAS_GUEST_REJOIN_ENABLED";
    private static final String EXTRAS_ENTRANCE_REASON = "EXTRAS_ENTRANCE_REASON";
    /**
     * Public key under which closeConferenceActivityAfterCall nests a second intent holding the
     * call's extras. That nested intent rides inside the exit intent only after a failed reconnect
     * on call types other than legacy and dial-out.
     */
    public static final String EXTRAS_RECONNECT_FAILURE_INTENT = "EXTRAS_RECONNECT_FAILURE_INTENT";

    /**
     * Set from EXTRAS_CHAT_ENABLED in onCreate with a default of true. It is passed to the
     * conference fragment and copied into ConferenceParams and the guest rejoin extras.
     */
    boolean chatEnabled;

    String contactId;

    DetailsFragment.EntranceReason entranceReason;

    @Inject
    PermissionsHelper permissionsHelper;

    /**
     * Only read when a reconnect fails: its pre-call media state supplies the camera and mic mute
     * flags of the nested reconnect-failure intent, instead of the flags this activity was
     * launched with.
     */
    @Inject
    LogFilterStore loginSessionStore;

    @Inject
    CallEventTracker callEventTracker;

    /**
     * Non-null while the generic snapshot error dialog exists. displaySnapshotGenericError uses
     * this to avoid creating a second one, and dismissSnapshotGenericError clears it.
     */
    android.support.v7.app.AlertDialog snapshotErrorDialog;

    /**
     * Non-null from showProgressDialog until dismissWaitingProgress dismisses it and sets it back
     * to null.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout rootConfLayout;
    private ViewGroup feccTutorialContainer;

    /**
     * Activity size in pixels from ScreenUtils.getActivitySize. It is measured in
     * createLocalRenderer and again in calculateActivitySize after each configuration change.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Shared by showErrorDialog and showLogoutBySystemDialog. Each dismisses the showing one
     * before building a new one, so at most one of them is visible. onStop also dismisses it.
     */
    private android.support.v7.app.AlertDialog errorDialog;
    private FrameLayout fullScreenContainerBottom;
    private String roomOwner;
    private Toaster toastHelper;

    /**
     * Launch-time mute and audio-only choices read with a default of false. onServiceConnected
     * copies them into ConferenceParams.
     */
    private boolean cameraPreCallMuted;
    private boolean micPreCallMuted;
    private boolean audioOnlyPreCall;

    /**
     * Assigned by showPinDialog from AlertDialog.Builder.show().
     * enableDisableEnterPinPositiveButton and dismissEnterPinDialog both read its button or edit
     * text, so they only work after a PIN dialog has been shown.
     */
    private AlertDialog pinDialog;
    /**
     * Created in onCreate before the permission check, so onDestroy can always detach its
     * listeners. Its events are subscribed in onServiceConnected, and its cropInfo is handed to
     * the controller when sharing starts or share data arrives.
     */
    private ActivityCropObserver cropObserver;

    /**
     * Subscription to the crop observer events.
     */
    private Disposable connectDisposable;

    /**
     * Non-null while the preview dialog is up, between displaySnapshotPreview and
     * dismissSnapshotPreview. onConfigurationChanged relays it out on rotation.
     */
    private SnapshotPreviewDialog snapshotPreviewDialog;
    /**
     * Each snapshot dialog field below is filled by its display or show method and nulled by the
     * matching dismiss method. A dismiss method dereferences its field, so the presenter must call
     * display before dismiss.
     */
    private android.support.v7.app.AlertDialog failedToSaveSnapshotDialog;
    private android.support.v7.app.AlertDialog goToSettingsDialog;
    private android.support.v7.app.AlertDialog cancelSnapshotDialog;
    private android.support.v7.app.AlertDialog permissionErrorDialog;
    private android.support.v7.app.AlertDialog permissionConsentDialog;
    private android.support.v7.app.AlertDialog permissionTimeoutDialog;
    private SnapshotDialogFactory snapshotDialogFactory;
    /**
     * These support dialog fragments are shown under fixed tags. The tag comes back through
     * onShareDialogPositiveClicked and onShareDialogCancelled to pick the action.
     */
    private DialogFragment overrideShareDialog;
    private DialogFragment errorWhiteboardDialog;
    private DialogFragment stopShareDialog;
    /**
     * View that holds the original conference activity content.
     */
    private View rootFragmentView;
    /**
     * View containing the captured image and request buttons. This view is displayed on top of the rootFragmentView.
     */
    private View snapshotRootContainer;
    private View closeSnapshotView;

    /**
     * Filled from the launch extras in onCreate and never changed afterwards. They feed
     * ConferenceParams on every service connection, and the exit or rejoin intent when the call
     * closes.
     */
    ConferenceParams.ConferenceType conferenceType;
    String roomKey;
    String legacyEndpointId;
    RelativeLayout roomVideoLayout;
    boolean isGuestConference;
    ConferenceUIPresenter presenter;
    String guestPortal;
    String extData;
    String extDataType;
    String displayName;
    boolean termsDisabled;
    GuestUriPayload guestUriPayload;
    boolean guestBeautyEnabled;
    boolean guestRejoinEnabled;

    /**
     * The empty default is overwritten in onCreate. roomId becomes null when the extra is absent,
     * while password is reset to an empty string in that case.
     */
    String roomId = "";

    String password = "";

    /**
     * Set in onCreate, and used to register this screen as the last activity in onResume and to
     * clear that entry in onDestroy.
     */
    private MibevoApplication application = null;

    /**
     * No posts are made through this handler in the shown code. onStop still clears any pending
     * callbacks and messages on it.
     */
    private final Handler handler = new Handler();

    /**
     * Build the override-share, stop-share and whiteboard-error dialog fragments shown by the
     * share methods.
     */
    private ConfirmDialogFactory confirmDialogFactory = new ConfirmDialogFactory();
    private InfoDialogFactory infoDialogFactory = new InfoDialogFactory();

    /**
     * Snapshot preview callback.
     */
    private SnapshotPreviewDialog.Callback snapshotCallback = new SnapshotPreviewDialog.Callback() {
        @Override
        public final void onSave() {
            Logger.info(TAG, "SnapshotPreviewCallback.onSave");
            Logger.info("ConferenceUIPresenter", "saveSnapshot");
            presenter.conferenceController.saveSnapshot();
        }

        @Override
        public final void onCancel() {
            Logger.info(TAG, "SnapshotPreviewCallback.onCancel");
            Logger.info("ConferenceUIPresenter", "requestCancelSnapshotPreview");
            presenter.conferenceController.requestCancelSnapshotPreview();
        }

        @Override
        public final void onRetake() {
            Logger.info(TAG, "SnapshotPreviewCallback.onRetake");
            Logger.info("ConferenceUIPresenter", "retakeSnapshot");
            presenter.conferenceController.retakeSnapshot();
        }
    };

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {

        Logger.info(TAG, ">> onServiceConnected");

        ConferenceService.ConferenceServiceBinder serviceBinder = (ConferenceService.ConferenceServiceBinder) binder;
        ConferenceService service = serviceBinder.getService();

        Logger.info("ConferenceUIPresenter", ">> attachService");
        // getMediaController is only read after attachService, so the media controller comes from
        // the service that was just bound.
        presenter.conferenceController.attachService(service);
        presenter.mediaController = presenter.conferenceController.getMediaController();
        // presenter.view was set in onStart before binding. Creating the renderer through it
        // measures the screen and places local video into roomVideoLayout.
        presenter.view.createLocalRenderer(presenter.localRenderer);

        Logger.info("ConferenceUIPresenter", ">> isInConference");
        // When the service already holds an active conference, for example after onStop unbound
        // and onStart bound again mid-call, the view is refreshed from the current state and the
        // stored camera and mic states are reapplied.
        if (presenter.conferenceController.hasConference() && presenter.conferenceController.isConferenceActive()) {
            presenter.view.conferenceResumed(presenter.conferenceController.getConferenceState());
            presenter.mediaController.applyCameraState();
            presenter.mediaController.applyMicrophoneState();
        }

        Logger.info(TAG, "onServiceConnected, mIsCameraPreCallStateMuted " + cameraPreCallMuted);
        Logger.info(TAG, "onServiceConnected, mIsMicrophonePreCallStateMuted " + micPreCallMuted);
        Logger.info(TAG, "onServiceConnected, mRoomId " + roomId);

        ConferenceParams params = new ConferenceParams(micPreCallMuted,
                                                       roomId,
                                                       password,
                                                       isGuestConference,
                                                       roomKey,
                                                       cameraPreCallMuted,
                                                       audioOnlyPreCall,
                                                       roomOwner,
                                                       conferenceType,
                                                       guestPortal,
                                                       extData,
                                                       extDataType,
                                                       displayName,
                                                       termsDisabled,
                                                       contactId,
                                                       legacyEndpointId,
                                                       entranceReason,
                                                       guestUriPayload,
                                                       guestBeautyEnabled,
                                                       guestRejoinEnabled,
                                                       chatEnabled);

        ConferenceState state = this.presenter.conferenceController.getConferenceState();
        Logger.info("ConferenceUIPresenter", ">> initRoomProperties, isInConference " + state.isInConference());
        Logger.info("ConferenceUIPresenter", "initRoomProperties, isLeavingState " + state.isLeaving());
        Logger.info("ConferenceUIPresenter", "initRoomProperties, isInErrorState " + state.isInError());
        Logger.info("ConferenceUIPresenter", "initRoomProperties, isInEnteringRoomState " + state.isEnteringRoom());
        Logger.info("ConferenceUIPresenter", "initRoomProperties, isWaitingForUserToEnterPinCode " + state.isWaitingForPin());

        // Initial setup runs only when the state is in none of these five phases: in conference,
        // leaving, error, entering room or waiting for a PIN. A rebind during any of them
        // therefore keeps the room properties and whatever mute choices the user made mid-call.
        if (!state.isInConference() && !state.isLeaving() && !state.isInError() && !state.isEnteringRoom()
            && !state.isWaitingForPin()) {
            Logger.info("ConferenceUIPresenter", "initRoomProperties, initial setup");
            this.presenter.conferenceController.initRoomProperties(params);

            int cameraState = params.getCameraState();
            Logger.info("ConferenceUIPresenter", "configurePreCallStateCamera, cameraState [ " + cameraState + "]");
            // Only a camera state of 1 mutes; any other value unmutes. So each fresh setup
            // explicitly drives the camera to one side or the other.
            if (cameraState == 1) {
                this.presenter.mediaController.muteCamera();
            } else {
                this.presenter.mediaController.unmuteCamera();
            }

            int micState = params.microphoneState;
            Logger.info("ConferenceUIPresenter", "configurePreCallStateMicrophone, micState [ " + micState + "]");
            // Same rule as the camera: micState 1 calls muteMicrophone, and every other value
            // calls unmuteMicrophone.
            if (micState == 1) {
                this.presenter.mediaController.muteMicrophone();
            } else {
                this.presenter.mediaController.unmuteMicrophone();
            }
        }
        Logger.info("ConferenceUIPresenter", "<< initRoomProperties");

        // Called on every connection, whether or not the initial setup above ran.
        this.presenter.onRoomPropertiesReady();

        // Each crop event is wrapped by timeInterval with the milliseconds since the previous one,
        // delivered on the main thread because the handler touches views, and hides the FECC hint
        // if it is visible. onStop disposes the subscription, so each bind creates a fresh one.
        connectDisposable = cropObserver.cropEvents
                .subscribeOn(Schedulers.io())
                .timeInterval(TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observedEvent -> {
                    Logger.info(TAG, "ActivityCropObserver.onNext, observedEvent["
                                     + observedEvent + "]");
                    hideFeccHintIfShown(false);
                });

        Logger.info(TAG, "connected to " + serviceBinder.getService().getClass().getSimpleName());

        Logger.info(TAG, "<< onServiceConnected");

    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {

        Logger.info(TAG, ">> onServiceDisconnected");

        Logger.info("ConferenceUIPresenter", "detachService");
        presenter.conferenceController.detachService();

    }

    @Override
    public final void onParticipantChanged(final ParticipantChangedEvent event) {

        Logger.info(TAG, ">> onParticipantChanged");

        CallParticipantsListFragment fragment =
            (CallParticipantsListFragment) getSupportFragmentManager().findFragmentByTag("PARTICIPANTS_FRAGMENT_TAG");

        Logger.info(TAG, "onParticipantChanged, fragment " + fragment);
        if (fragment != null) {
            Participant participant = event.participant;
            Logger.e("CallParticipantsListFragment", "participantChanged, participant[" + participant + "]");
            fragment.adapter.notifyItemChanged(fragment.participantsList.indexOf(participant));
        }

        Logger.info(TAG, "<< onParticipantChanged");

    }

    @Override
    public final void onParticipantsAddedRemoved(final ParticipantsAddedRemovedEvent event) {

        Logger.info(TAG, ">> onParticipantsAddedRemoved");

        CallParticipantsListFragment fragment =
            (CallParticipantsListFragment) getSupportFragmentManager().findFragmentByTag("PARTICIPANTS_FRAGMENT_TAG");

        Logger.info(TAG, "onParticipantsAddedRemoved, fragment " + fragment);
        if (fragment != null) {
            Logger.info("CallParticipantsListFragment", ">> handleParticipantAddedRemoved, info " + event);
            Logger.e("CallParticipantsListFragment",
                     ">> handleParticipantAddedRemoved, mParticipantsList " + fragment.participantsList);

            Participant participant = event.participant;
            switch (event.type) {
                case ParticipantsAddedRemovedEvent.ADDED: {
                    Logger.info("CallParticipantsListFragment",
                                "handleParticipantAddedRemoved, participant will be added");
                    // The tile is cleared before the participant is stored in the list.
                    participant.setTile(null);
                    Logger.e("CallParticipantsListFragment", ">> addParticipant, participant = " + participant);
                    // An already listed participant is overwritten in place rather than added
                    // twice. The full re-sort afterwards puts it where the fragment's comparator
                    // says, whatever order events arrive in.
                    if (fragment.participantsList.contains(participant)) {
                        Logger.info("CallParticipantsListFragment",
                                    "addParticipant, participant is already in list, update");
                        fragment.participantsList.set(fragment.participantsList.indexOf(participant), participant);
                    } else {
                        Logger.info("CallParticipantsListFragment", "addParticipant, participant is not in list, add");
                        fragment.participantsList.add(participant);
                    }
                    Collections.sort(fragment.participantsList, fragment.comparator);
                    fragment.adapter.notifyDataSetChanged();
                    // Row positions can shift after the sort, so any open action popup is closed
                    // rather than left pointing at the wrong row.
                    fragment.menuPopupController.dismissPopup();
                    // The title shows the new list size through the format string. For example,
                    // three listed participants plus a new one display a count of 4.
                    fragment.titleView.setText(String.format(fragment.getString(R.string.INCALL__participants_with_format),
                                                             fragment.participantsList.size()));
                    Logger.e("CallParticipantsListFragment",
                             "<< addParticipant, mParticipantsList[" + fragment.participantsList + "]");
                    break;
                }
                case ParticipantsAddedRemovedEvent.REMOVED: {
                    Logger.info("CallParticipantsListFragment",
                                "handleParticipantAddedRemoved, participant will be removed");
                    Logger.e("CallParticipantsListFragment", ">> removeParticipant");
                    int index = fragment.participantsList.indexOf(participant);
                    // An unknown participant on removal is reported through Logger.report, and the
                    // list, adapter and title are left unchanged.
                    if (index == -1) {
                        Logger.report("CallParticipantsListFragment",
                                      new ArrayIndexOutOfBoundsException("We haven't this participant, mParticipantList["
                                                                         + fragment.participantsList + "], participant["
                                                                         + participant + "]"));
                        Logger.e("CallParticipantsListFragment", "<< removeParticipant, error goes to Fabric");
                        break;
                    }
                    fragment.participantsList.remove(index);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.menuPopupController.dismissPopup();
                    fragment.titleView.setText(String.format(fragment.getString(R.string.INCALL__participants_with_format),
                                                             fragment.participantsList.size()));
                    Logger.e("CallParticipantsListFragment", "<< removeParticipant");
                    break;
                }
                // Event types other than ADDED and REMOVED are ignored.
                default:
                    break;
            }
            Logger.e("CallParticipantsListFragment",
                     "<< handleParticipantAddedRemoved, mParticipantsList " + fragment.participantsList);
        }
    }

    /**
     * Looks up the fragment added in onCreate. It returns null until that plain commit has run,
     * and most callers below dereference the result directly.
     */
    final ConferenceFragment conferenceFragment() {
        return (ConferenceFragment) getSupportFragmentManager().findFragmentByTag("CONFERENCE_FRAGMENT_TAG");
    }

    @Override
    public final void conferenceResumed(final ConferenceState state) {
        Logger.info(TAG, ">> conferenceResumed, callState [" + state.toString() + "]");

        ConferenceFragment fragment = conferenceFragment();

        if (state.isInError()) {
            Logger.e(TAG, "handleConferenceError, callState " + state);

            if (state.getLogoutError() != null) {
                showLogoutBySystemDialog(state.getLogoutError().getTitleId(), state.getLogoutError().getMessageId());
                return;
            }

            if (state.getConferenceError() == null) {
                throw new RuntimeException("Developer Error. Conference in error state and there is no error. LogoutError["
                                           + state.getLogoutError() + "], ConferenceError[" + state.getConferenceError()
                                           + "]");
            }

            showErrorDialog(state.getConferenceError().getTitleId(), state.getConferenceError().getMessageId());
            return;
        }

        // While the reconnection fragment is attached, tiles stay hidden. They are shown again by
        // updateViewsOnConnectSuccess.
        if (!isReconnectInProgress()) {
            setVideoTilesVisibility(true);
        }

        // Passes whether FECC mode is active as the argument. onFeccModeDisabled restores the
        // buttons only when that is true while the presenter reports FECC as not enabled.
        onFeccModeDisabled(isFeccModeActive());

        Logger.info("ConferenceFragment", "conferenceResumed, callState [" + state.toString() + "]");
        ConferenceViewModel viewModel = fragment.viewModel;
        Logger.info("ConferenceViewModel", "onConferenceResumed, " + state.toString());
        // notifyChange makes views bound to the mic and camera button states re-read them, since
        // those values may have changed while the activity was stopped.
        viewModel.micButtonState.notifyChange();
        viewModel.cameraButtonState.notifyChange();
        viewModel.broadcastingStatus.set(state.isBroadcasting());
        viewModel.secureStatus.set(state.isSecure());
        viewModel.recordingStatus.set(state.isRecording());

        Logger.info("ConferenceFragment", "showJumpBarAfterConferenceResumed");
        // The jump bar is shown again only when it was not hidden before the pause, with its
        // auto-hide state reset first.
        if (!fragment.jumpBarHidden) {
            fragment.autoHideState.set(false);
            fragment.showJumpBar();
        }

        // If the participants list was open, its contents are reloaded from the repository for
        // this room.
        if (hasParticipantsFragment()) {
            participantsListUIShown();
        }

        Logger.e(TAG, "<< conferenceResumed");
    }

    @Override
    public final void onCloseConferenceActivity() {
        Logger.info(TAG, "onCloseConferenceActivity");
        closeConferenceActivityAfterCall(false);
    }

    /**
     * Chooses where to go after the call and then finishes. A guest goes to a saved portal, or to
     * the rejoin screen when rejoin is enabled, or else to a fresh portal intent. Other users go
     * to the main screen's exit intent, and a failed reconnect also carries the extras needed to
     * restart the call.
     */
    private void closeConferenceActivityAfterCall(final boolean reconnectFailed) {
        Logger.info(TAG, "closeConferenceActivityAfterCall -  mIsGuestConference " + isGuestConference
                         + ", mEntranceReason " + entranceReason);

        Intent intent;

        if (isGuestConference) {
            // A new AndroidLoginSessionStore is built here rather than using the injected store.
            // The portal check needs both the saved flag and a non-empty URL.
            LogFilterStore store = new AndroidLoginSessionStore(this);

            if (store.isPortalSaved() && !TextUtils.isEmpty(store.getPortalUrl())) {
                intent = new Intent(this, PortalActivity.class);
            } else if (guestRejoinEnabled) {
                intent = new Intent(this, GuestEnterAgainActivity.class);
                // NEW_TASK together with CLEAR_TASK makes the rejoin screen the only activity in
                // its task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                GuestEnterAgainActivity.putExtras(intent,
                                                  store.getGuestDisplayName(),
                                                  roomKey,
                                                  guestPortal,
                                                  reconnectFailed,
                                                  extData,
                                                  extDataType,
                                                  displayName,
                                                  termsDisabled,
                                                  guestUriPayload,
                                                  guestBeautyEnabled,
                                                  guestRejoinEnabled,
                                                  chatEnabled,
                                                  presenter.conferenceController.getConferenceState().rejoinInfo);
            } else {
                intent = PortalActivity.createIntent(this);
            }
        } else {
            Logger.info(TAG, "startMainActivityWithRestoreData, mConferenceType " + conferenceType);

            // Example: a REGULAR_CALL whose reconnect failed gets the reconnect-failure exit
            // intent with the nested intent. A DIAL_OUT_CALL or LEGACY_CALL in the same situation
            // gets the plain exit intent.
            if (reconnectFailed && conferenceType != ConferenceParams.ConferenceType.LEGACY_CALL
                && conferenceType != ConferenceParams.ConferenceType.DIAL_OUT_CALL) {

                // The nested intent has no component. It only carries the call's extras under this
                // activity's keys, so whatever reads it can rebuild a start intent from them.
                Intent reconnectFailureIntent = new Intent();
                reconnectFailureIntent.putExtra(EXTRA_PASSWORD, password);
                reconnectFailureIntent.putExtra(EXTRAS_ROOM_ID_KEY, roomId);
                reconnectFailureIntent.putExtra(EXTRAS_ROOM_OWNER_KEY, roomOwner);
                reconnectFailureIntent.putExtra(EXTRAS_IS_GUEST_CONFERENCE_KEY, isGuestConference);
                reconnectFailureIntent.putExtra(EXTRAS_ROOM_KEY_KEY, roomKey);
                reconnectFailureIntent.putExtra(EXTRAS_CONFERENCE_TYPE, conferenceType);
                reconnectFailureIntent.putExtra(EXTRAS_GUEST_PORTAL, guestPortal);
                reconnectFailureIntent.putExtra(EXTRAS_EXT_DATA, extData);
                reconnectFailureIntent.putExtra(EXTRAS_EXT_DATA_TYPE, extDataType);
                reconnectFailureIntent.putExtra(EXTRAS_DISPLAY_NAME, displayName);
                reconnectFailureIntent.putExtra(EXTRAS_TERMS_AND_CONDITIONS_DISABLED, termsDisabled);
                reconnectFailureIntent.putExtra(EXTRAS_GUEST_URI_PAYLOAD, guestUriPayload);

                PreCallMediaState mediaState = loginSessionStore.getPreCallMediaState();
                // The mute flags come from the stored pre-call media state, not from
                // cameraPreCallMuted and micPreCallMuted.
                reconnectFailureIntent.putExtra(EXTRAS_IS_CAMERA_MUTED_KEY, mediaState.isCameraMuted());
                reconnectFailureIntent.putExtra(EXTRAS_IS_MIC_MUTED_KEY, mediaState.isMicMuted());

                DialOutStrings.logExtras(TAG, reconnectFailureIntent.getExtras());

                Logger.info("MainActivityRouter", "getReconnectFailureExitIntent, roomId = " + roomId);
                intent = MainActivityRouter.getReconnectFailureExitIntent(this,
                                                                          conferenceType,
                                                                          contactId,
                                                                          legacyEndpointId,
                                                                          roomId,
                                                                          entranceReason);
                intent.putExtra(EXTRAS_RECONNECT_FAILURE_INTENT, reconnectFailureIntent);
            } else {
                intent = MainActivityRouter.getExitIntent(this,
                                                          conferenceType,
                                                          contactId,
                                                          legacyEndpointId,
                                                          roomId,
                                                          entranceReason);
            }
        }

        // The presenter is cleaned up before the next activity starts and this one finishes.
        presenter.cleanup();
        startActivity(intent);
        finish();
    }

    @Override
    public final void hideConferenceView(final LogFilterValidator renderer) {
        Logger.info(TAG, "hideConferenceView");
        renderer.hide(roomVideoLayout);
    }

    @Override
    public final void onInvalidPasswordError() {
        Logger.info(TAG, ">> onInvalidPasswordError");
        showToast(R.string.ERRORS__room_invalidPasswordDescription);
        setResult(2);
        Logger.info(TAG, ">> onInvalidPasswordError");
    }

    @Override
    public final void showPinDialog(final String password) {

        // Only the length of the password is logged.
        Logger.info(TAG, ">> showPinDialog, password " + password.length());

        Logger.info(TAG, "showRoomPINDialog");
        AlertDialog.Builder pinDialogBuilder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_room_pin, null);
        final EditText pinEditText = layout.findViewById(R.id.room_pin_dialog);

        pinEditText.setText(password);
        pinEditText.setSelection(pinEditText.getText().length());
        // The watcher is added after setText, so pre-filling does not fire it. Later edits enable
        // the Join button only for a non-empty PIN.
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NO-OP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NO-OP
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableDisableEnterPinPositiveButton(s.length() > 0);
            }
        });
        pinDialogBuilder.setView(layout)
                        .setPositiveButton(R.string.CALLINITIATION__join,
                                           (dialog, which) -> presenter.conferenceController
                                                   .joinWithPin(pinEditText.getText().toString()))
                        .setNegativeButton(R.string.GENERIC__cancel, (dialog, which) -> presenter.endCall());

        pinDialogBuilder.setCancelable(false);

        // pinDialog is assigned before onPinLengthChanged because the presenter's reaction can
        // call enableDisableEnterPinPositiveButton, which needs the dialog to exist.
        pinDialog = pinDialogBuilder.show();

        // Reports the pre-filled length once, so the Join button starts disabled or enabled to
        // match the initial text.
        presenter.onPinLengthChanged(pinEditText.length());
        Logger.info(TAG, "<< showPinDialog");
    }

    @Override
    public final void onShowErrorDialog(final int errorTitleId, final int errorMessageId) {

        Logger.info(TAG, ">> onShowErrorDialog");
        ConferenceFragment fragment = conferenceFragment();
        Logger.info("ConferenceFragment", "onErrorDialogShown");
        fragment.dismissPopups();
        // 4 tells the dial-out and endpoint screens that started the call that it failed.
        setResult(4);
        showErrorDialog(errorTitleId, errorMessageId);
        Logger.info(TAG, ">> onShowErrorDialog");

    }

    @Override
    public final void showProgressDialog() {
        Logger.info(TAG, "showProgressDialog");

        progressDialog = new ProgressDialog(this, R.style.AppTheme_Transparent_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Logger.info(TAG, "showProgressDialog, mProgressDialog " + progressDialog);
    }

    @Override
    public final void dismissWaitingProgress() {

        Logger.info(TAG, "dismissWaitingProgress, mProgressDialog " + progressDialog);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final void onInternetConnectionFailed() {

        Logger.info(TAG, "onInternetConnectionFailed");
    }

    @Override
    public final void onUserLogOutError(final int errorTitle, final int errorMessage) {
        Logger.info(TAG, ">> onUserLogOutError");
        showLogoutBySystemDialog(errorTitle, errorMessage);

        Logger.info(TAG, "<< onUserLogOutError");
    }

    @Override
    public final void onUserLoggedOut() {
        Logger.info(TAG, ">> onUserLoggedOut");
        ConferenceFragment fragment = conferenceFragment();
        Logger.info("ConferenceFragment", "onUserLoggedOut");
        fragment.dismissPopups();
        setResult(RESULT_OK);

        closeConferenceActivityAfterCall(false);

        Logger.info(TAG, "<< onUserLoggedOut");
    }

    @Override
    public final void onGuestUserLoggedOutDueToReconnectionFailure() {

        Logger.info(TAG, "onGuestUserLoggedOutDueToReconnectionFailure");

        callEventTracker.trackCallEnd(CallEnd.Reason.NETWORK_FAILURE);

        closeConferenceActivityAfterCall(true);
    }

    @Override
    public final void createLocalRenderer(final LogFilterValidator renderer) {

        Logger.info(TAG, ">> createLocalRenderer");

        Point point = ScreenUtils.getActivitySize(this);
        screenWidth = point.x;
        screenHeight = point.y;

        Logger.info(TAG, "createLocalRenderer mScreenWidth " + screenWidth + ", mScreenHeight " + screenHeight);

        renderer.create(roomVideoLayout, screenWidth, screenHeight);

        Logger.info(TAG, "<< createLocalRenderer");
    }

    @Override
    public final void participantsListUIShown() {
        String roomId = this.roomId;
        Logger.e("ConferenceUIPresenter", "participantsListUIShown, roomId[" + roomId + "]");
        presenter.view.showParticipants(presenter.roomRepository.getParticipants(roomId));
    }

    @Override
    public final void onParticipantsListShown() {
        Logger.e(TAG, "onParticipantsListShown");
        stopDispatchEventsFromLibrary();
        fullScreenContainerBottom.setOnClickListener(null);
    }

    @Override
    public final void onParticipantsListHidden() {
        Logger.e(TAG, "onParticipantsListHidden");
        startDispatchEventsFromLibrary();
        setupFullScreenBottomContainer();
    }

    @Override
    public final String getRoomName() {
        Logger.e(TAG, "getRoomName, mRoomId[" + roomId + "]");
        return presenter.roomRepository.getRoom(roomId).name;
    }

    @Override
    public final void closeParticipantList() {
        Logger.e(TAG, "closeParticipantList");
        callEventTracker.trackPanelClose(PanelClose.Origin.CONFERENCE);
        removeParticipantsListFragment();
    }

    @Override
    public final List<ParticipantAction> getParticipantActions(final Participant participant) {
        Logger.info(TAG, "getParticipantActions, participant = " + participant);
        Logger.info("ConferenceUIPresenter", "getParticipantActions, action = " + participant);
        return presenter.conferenceController.getParticipantActions(participant);
    }

    @Override
    public final void onParticipantActionClicked(final ParticipantAction action) {
        Logger.info(TAG, "onParticipantActionClicked, action = " + action);
        Logger.info("ConferenceUIPresenter", "onParticipantActionItemClicked, action = " + action);
        presenter.conferenceController.onParticipantActionItemClicked(action);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        Logger.info(TAG, ">> onCreate");

        super.onCreate(savedInstanceState);

        MibevoApplication.getComponent(getApplicationContext()).inject(this);

        application = MibevoApplication.getInstance();

        cropObserver = new ActivityCropObserver(this);

        toastHelper = new Toaster(this);

        Logger.info(TAG, "onCreate, hasDeniedPermissions " + permissionsHelper.hasDeniedPermissions());
        // With any denied permission the whole task is finished and the splash screen starts. The
        // early return leaves presenter null and no layout set.
        if (permissionsHelper.hasDeniedPermissions()) {
            Logger.info(TAG, "onCreate, goes to SplashActivity");
            startActivity(new Intent(this, SplashActivity.class));
            finishAffinity();
            return;
        }

        AndroidLoginSessionStore.init(this);
        presenter = new ConferenceUIPresenter();

        setContentView(R.layout.conference_activity);

        Logger.info(TAG, "Calling mConferenceUIPresenter.setActivity(this)");
        Logger.info("ConferenceUIPresenter", ">> setActivity");
        // The renderer is given the activity only after setContentView, so the layout exists when
        // it looks up views.
        presenter.localRenderer.setActivity(this);

        Logger.e(TAG, "onCreate, savedInstanceState " + savedInstanceState);

        Logger.info(TAG, ">> initFromStartBundle");
        Bundle extrasBundle = getIntent().getExtras();

        Logger.info(TAG, "initFromStartBundle, extras " + extrasBundle);

        // requireNonNull throws a NullPointerException when the activity is started without
        // extras, before any field is read.
        DialOutStrings.logExtras(TAG, Objects.requireNonNull(extrasBundle));

        roomOwner = extrasBundle.getString(EXTRAS_ROOM_OWNER_KEY);

        roomId = extrasBundle.getString(EXTRAS_ROOM_ID_KEY);

        password = extrasBundle.getString(EXTRA_PASSWORD);

        isGuestConference = extrasBundle.getBoolean(EXTRAS_IS_GUEST_CONFERENCE_KEY);

        roomKey = extrasBundle.getString(EXTRAS_ROOM_KEY_KEY);

        guestPortal = extrasBundle.getString(EXTRAS_GUEST_PORTAL);
        extData = extrasBundle.getString(EXTRAS_EXT_DATA);
        extDataType = extrasBundle.getString(EXTRAS_EXT_DATA_TYPE);
        displayName = extrasBundle.getString(EXTRAS_DISPLAY_NAME);
        termsDisabled = extrasBundle.getBoolean(EXTRAS_TERMS_AND_CONDITIONS_DISABLED);
        guestUriPayload = (GuestUriPayload) extrasBundle.getSerializable(EXTRAS_GUEST_URI_PAYLOAD);
        guestBeautyEnabled = extrasBundle.getBoolean(EXTRAS_GUEST_BEAUTY_ENABLED);
        guestRejoinEnabled = extrasBundle.getBoolean(EXTRAS_GUEST_REJOIN_ENABLED);
        // Chat defaults to enabled when the extra is missing. Every other boolean here defaults to
        // false.
        chatEnabled = extrasBundle.getBoolean(EXTRAS_CHAT_ENABLED, true);

        conferenceType = (ConferenceParams.ConferenceType) extrasBundle.getSerializable(EXTRAS_CONFERENCE_TYPE);
        contactId = extrasBundle.getString(EXTRAS_CONTACT_ID);
        legacyEndpointId = extrasBundle.getString(EXTRAS_LEGACY_ENDPOINT_ID);
        entranceReason = (DetailsFragment.EntranceReason) extrasBundle.getSerializable(EXTRAS_ENTRANCE_REASON);
        // Read through getIntent() rather than the bundle, but these are the same extras, each
        // defaulting to false.
        cameraPreCallMuted = getIntent().getBooleanExtra(EXTRAS_IS_CAMERA_MUTED_KEY, false);
        Logger.e(TAG, "initFromStartBundle, mIsCameraPreCallStateMuted = " + cameraPreCallMuted);
        micPreCallMuted = getIntent().getBooleanExtra(EXTRAS_IS_MIC_MUTED_KEY, false);
        Logger.e(TAG, "initFromStartBundle, mIsMicrophonePreCallStateMuted = " + micPreCallMuted);
        audioOnlyPreCall = getIntent().getBooleanExtra(EXTRAS_IS_AUDIO_ONLY_KEY, false);
        Logger.e(TAG, "initFromStartBundle, mIsAudioOnlyPreCallStateEnabled = " + audioOnlyPreCall);

        // A missing password becomes an empty string, so ConferenceParams and the
        // reconnect-failure intent never receive null for it.
        if (password == null) {
            password = "";
        }

        Logger.info(TAG, "initFromStartBundle, mIsGuestConference " + isGuestConference + ", mEntranceReason " + entranceReason);

        Logger.info(TAG, "initFromStartBundle, mRoomKey[" + roomKey + "]");
        Logger.info(TAG, "initFromStartBundle, mRoomId[" + roomId + "]");

        // This branch only logs; nothing is fetched here.
        if (roomKey != null) {
            Logger.info(TAG, "initFromStartBundle, fetching room properties synchronously");
        }
        Logger.info(TAG, "<< initFromStartBundle");

        Logger.info(TAG, "onCreate, mRoomOwner [" + roomOwner + "]");

        // Finds the overlay views, installs the click and touch listeners, applies the
        // layout-fullscreen flags and hides the video until the call starts.
        setupInCallOverlays();

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one under the same tag. The first argument is true for legacy and
        // dial-out calls.
        if (savedInstanceState == null) {
            ConferenceFragment fragment = ConferenceFragment.newInstance(
                    conferenceType == ConferenceParams.ConferenceType.LEGACY_CALL
                    || conferenceType == ConferenceParams.ConferenceType.DIAL_OUT_CALL,
                    chatEnabled);
            getSupportFragmentManager().beginTransaction().add(R.id.root_fragment, fragment, "CONFERENCE_FRAGMENT_TAG").commit();
        }

        rootFragmentView = findViewById(R.id.root_fragment);
        snapshotRootContainer = findViewById(R.id.snapshot_root_container);
        closeSnapshotView = findViewById(R.id.close_snapshot);

        // An empty click listener makes the snapshot container consume taps, so they do not reach
        // the hidden conference views behind it.
        snapshotRootContainer.setOnClickListener(v -> {
            // Do nothing, just consume clicks.
        });

        // The close view acts like the preview's Cancel button and asks the controller to cancel.
        closeSnapshotView.setOnClickListener(v -> snapshotCallback.onCancel());

        snapshotDialogFactory = new DefaultSnapshotDialogFactory(this);
    }

    /**
     * Must run after setContentView. The listeners and visibility set here act on the views just
     * found.
     */
    private void setupInCallOverlays() {
        Logger.info(TAG, "SetupInCallOverlays");

        feccTutorialContainer = (ViewGroup) findViewById(R.id.conference_fecc_tutorial);
        rootConfLayout = (RelativeLayout) findViewById(R.id.root_conf_layout);
        fullScreenContainerBottom = (FrameLayout) findViewById(R.id.full_screen_container_bottom);
        roomVideoLayout = (RelativeLayout) findViewById(R.id.room_video_layout);

        setupFullScreenBottomContainer();
        setLayoutFullscreenFlags();
        setVideoTilesVisibility(false);
        startDispatchEventsFromLibrary();
    }

    @Override
    public final void onConnectedStateAttained() {

        Logger.info(TAG, ">> onConnectedStateAttained");

        restoreStateBeforeReconnect();
        removeReconnectFragment();
        startDispatchEventsFromLibrary();
        updateViewsOnConnectSuccess();

        Logger.info(TAG, "<< onConnectedStateAttained");
    }

    /**
     * Reopens the panels that were open when the reconnect began. Chat comes back with a toast
     * that messages may be missing; otherwise chat is hidden. Nothing happens without the fragment
     * or its arguments.
     */
    private void restoreStateBeforeReconnect() {
        Logger.info(TAG, ">> restoreStateBeforeReconnect");

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.reconnect_fragment_container);

        Logger.info(TAG, "restoreStateBeforeReconnect, fragment[" + fragment + "]");

        if (fragment != null && fragment.getArguments() != null) {
            boolean chatShown = ReconnectionFragment.isChatShown(fragment.getArguments());
            boolean participantsShown = ReconnectionFragment.isParticipantsListShown(fragment.getArguments());
            boolean dtmfShown = ReconnectionFragment.isDtmfShown(fragment.getArguments());

            if (chatShown) {
                showChat(roomId);
                showToast(R.string.CONFERENCE__reconnect_chat_missing_messages);
            } else {
                hideChat();
            }

            if (participantsShown) {
                onContactsRequested();
            }

            if (dtmfShown) {
                onDtmfRequested();
            }

            Logger.info(TAG, "<< restoreStateBeforeReconnect");
        }
    }

    private void removeReconnectFragment() {
        Logger.info(TAG, ">> removeReconnectFragment");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.reconnect_fragment_container);

        Logger.info(TAG, "removeReconnectFragment, does fragment exist ? " + (fragment != null));

        if (fragment != null) {
            fragmentManager.beginTransaction()
                           .remove(fragment)
                           .commitNow();
        }

        Logger.info(TAG, "<< removeReconnectFragment");
    }

    /**
     * Shows the buttons, refreshes the tiles and makes the video layout visible once the
     * connection returns.
     */
    private void updateViewsOnConnectSuccess() {
        Logger.info(TAG, "updateViewsOnConnectSuccess");

        ConferenceFragment fragment = conferenceFragment();
        Logger.info("ConferenceFragment", "reconnectSuccess");
        fragment.setButtonsHidden(false);
        fragment.refreshTiles();

        setVideoTilesVisibility(true);
    }

    @Override
    public final void onConnectedStateFailed() {
        Logger.info(TAG, ">> onConnectedStateFailed");

        callEventTracker.trackCallEnd(CallEnd.Reason.NETWORK_FAILURE);
        closeConferenceActivityAfterCall(true);
    }

    @Override
    public final void onReconnectingStateAttained(final List<Participant> participants) {

        boolean reconnectInProgress = isReconnectInProgress();

        Logger.info(TAG, "onReconnectingStateAttained, isReconnectInProgress[" + reconnectInProgress + "]");

        hideFeccHintIfShown(true);

        if (reconnectInProgress) {
            return;
        }

        // The removals are committed with commit(), which runs later. So when
        // showReconnectFragment checks the has-fragment methods, the panels are still found and
        // recorded as open, and executePendingTransactions then runs the removals and the replace
        // together.
        removeViewsOnReconnectStart();
        showReconnectFragment(participants);
    }

    private void removeViewsOnReconnectStart() {
        Logger.info(TAG, "updateViewsOnReconnectStart");

        removeParticipantsListFragment();
        hideChat();
        removeDtmfFragment();

        Logger.info(TAG, "dismissScreenShareDialogs");
        dismissStopShareDialog();

        Logger.info(TAG, "dismissOverrideShareDialog");
        if (overrideShareDialog != null) {
            overrideShareDialog.dismiss();
        }

        Logger.info(TAG, "dismissErrorWhiteBoardDialog");
        if (errorWhiteboardDialog != null) {
            errorWhiteboardDialog.dismiss();
        }
    }

    /**
     * commitAllowingStateLoss lets the reconnection screen appear even after the state has been
     * saved. executePendingTransactions makes isReconnectInProgress true at once, and touches on
     * the container are consumed for the duration.
     */
    private void showReconnectFragment(final List<Participant> participants) {
        Logger.info(TAG, "addReconnectFragment");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new ReconnectionFragment();
        fragment.setArguments(ReconnectionFragment.createArguments(hasChatFragment(),
                                                        hasParticipantsFragment(),
                                                        hasDtmfFragment(),
                                                        participants));
        fragmentManager.beginTransaction()
                       .replace(R.id.reconnect_fragment_container, fragment)
                       .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        stopDispatchEventsFromLibrary();
    }

    /**
     * Removes DTMF fragment from manager.
     */
    private boolean removeDtmfFragment() {
        Logger.info(TAG, "removeDtmfFragment");

        if (hasDtmfFragment()) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("DTMF_FRAGMENT_TAG");
            fragmentManager.beginTransaction()
                           .remove(fragment)
                           .commit();
            return true;
        }

        return false;
    }

    /**
     * INVISIBLE rather than GONE, so the video layout keeps its size while hidden.
     */
    private void setVideoTilesVisibility(final boolean visible) {

        Logger.info(TAG, "setVideoTilesVisibility[" + visible + "]");

        int videoLayoutVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        roomVideoLayout.setVisibility(videoLayoutVisibility);
    }

    private boolean hasParticipantsFragment() {
        return getSupportFragmentManager().findFragmentByTag("PARTICIPANTS_FRAGMENT_TAG") != null;
    }

    private boolean hasDtmfFragment() {
        return getSupportFragmentManager().findFragmentByTag("DTMF_FRAGMENT_TAG") != null;
    }

    private boolean hasChatFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.group_chat_frg_frame) != null;
    }

    /**
     * The presence of a fragment in the reconnect container is the only reconnect flag. Showing
     * and removing that fragment switches it.
     */
    private boolean isReconnectInProgress() {
        return getSupportFragmentManager().findFragmentById(R.id.reconnect_fragment_container) != null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info(TAG, "onRestart");
    }

    /**
     * Toggles the conference controls when the full screen container is clicked.
     */
    private void setupFullScreenBottomContainer() {
        Logger.info(TAG, "setupFullScreenBottomContainer");

        fullScreenContainerBottom.setOnClickListener(new SafeClickListener() {
            @Override
            public final void onSafeClick(final View view) {
                Logger.info(TAG, "mFullScreenContainerBottom click");

                ConferenceFragment fragment = ConferenceActivity.this.conferenceFragment();

                if (ConferenceActivity.this.isFeccModeActive()
                    || ConferenceActivity.this.isReconnectInProgress()) {
                    return;
                }
                Logger.info("ConferenceFragment", "fullScreenContainerClicked, mIsButtonsHidden = " + fragment.jumpBarHidden);

                if (fragment.jumpBarHidden) {
                    fragment.setButtonsHidden(false);
                } else {
                    fragment.hideButtons();
                }

                fragment.viewModel.onFullScreenContainerClicked();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void startDispatchEventsFromLibrary() {
        Logger.info(TAG, "startDispatchEventsFromLibrary");

        fullScreenContainerBottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                onFeccModeDisabled(motionEvent.getAction() == MotionEvent.ACTION_UP);
                return false;
            }
        });
    }

    /**
     * Despite its parameter name, the method acts only when the argument is true and the presenter
     * reports FECC as not enabled. It then shows the buttons and refreshes the tiles; otherwise it
     * does nothing.
     */
    final void onFeccModeDisabled(final boolean isFeccModeEnabled) {
        if (!presenter.isFeccModeEnabled() && isFeccModeEnabled) {
            Logger.info(TAG, "onTouch, conference fragment -> onFECCModeDisabled");
            ConferenceFragment fragment = conferenceFragment();
            Logger.info("ConferenceFragment", "onFECCModeDisabled");
            fragment.setButtonsHidden(false);
            fragment.refreshTiles();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void stopDispatchEventsFromLibrary() {
        Logger.info(TAG, "stopDispatchEventsFromLibrary");

        fullScreenContainerBottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public final boolean isFeccModeActive() {
        return presenter.conferenceController.isFeccModeActive();
    }

    @Override
    public final boolean isRecording() {
        return presenter.conferenceController.isRecording();
    }

    @Override
    public final boolean isBroadcasting() {
        return presenter.conferenceController.isBroadcasting();
    }

    @Override
    public final boolean isSecure() {
        return presenter.conferenceController.isSecure();
    }

    @Override
    public final void onResumeMicStateRequested() {
        Logger.info(TAG, "resumeMicState");
        presenter.conferenceController.resumeMicState();
    }

    @Override
    public final void onResumeCameraStateRequested() {
        Logger.info(TAG, "resumeCameraState");
        presenter.conferenceController.resumeCameraState();
    }

    @Override
    public final void onVoiceContentOnlyChanged(final boolean isChecked) {
        Logger.info(TAG, "voiceContentOnlyClicked, isVoiceContentOnlyActivated[" + isChecked + "]");
        Logger.info("ConferenceUIPresenter", "onVoiceContentOnlyClicked, isActivated = " + isChecked);
        if (isChecked) {
            presenter.conferenceController.activateVoiceContentOnly();
            return;
        }
        presenter.conferenceController.deactivateVoiceContentOnly();
    }

    /**
     * replace keeps a single chat fragment in the frame, even when chat is requested again while
     * it is open.
     */
    private void showChat(final String roomId) {
        Logger.info(TAG, "showChat");

        GroupChatFragment groupChatFragment = GroupChatFragment.newInstance(roomId);

        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.group_chat_frg_frame, groupChatFragment)
                                   .commit();
    }

    /**
     * The controller's new-messages counter is cleared only when a chat fragment was actually
     * open.
     */
    private void hideChat() {
        Logger.info(TAG, "hideChat");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.group_chat_frg_frame);

        Logger.info(TAG, "hideChat, fragment " + fragment);

        if (fragment != null) {
            Logger.info(TAG, "onChatClosed");
            Logger.info("ConferenceUIPresenter", ">> clearNewMessagesCounter");
            presenter.conferenceController.clearNewMessagesCounter();
            Logger.info("ConferenceUIPresenter", "<< clearNewMessagesCounter");
            fragmentManager.beginTransaction()
                           .remove(fragment)
                           .commit();
        }
    }

    /**
     * Touches on the container are swallowed while the DTMF pad is open. closeScreen re-enables
     * them.
     */
    @Override
    public final void onDtmfRequested() {
        Logger.info(TAG, "addDtmfFragment");
        stopDispatchEventsFromLibrary();

        getSupportFragmentManager().beginTransaction()
                                   .add(R.id.conference_dtmf_fragment, new DtmfFragment(),
                                      "DTMF_FRAGMENT_TAG")
                                   .commit();
    }

    @Override
    public final void closeScreen() {
        Logger.info(TAG, "removeDtmfFragment");
        startDispatchEventsFromLibrary();
        removeDtmfFragment();
    }

    @Override
    public final void onContactsRequested() {
        Logger.info(TAG, "addParticipantsListFragment");
        getSupportFragmentManager().beginTransaction()
                                   .add(R.id.participants_fragment, CallParticipantsListFragment.newInstance(),
                                      "PARTICIPANTS_FRAGMENT_TAG")
                                   .commit();
    }

    @Override
    public final void onChatRequested() {
        Logger.info(TAG, "showChat");
        showChat(roomId);
    }

    /**
     * Removes participants fragment from view hierarchy.
     */
    private boolean removeParticipantsListFragment() {
        Logger.info(TAG, "removeParticipantsListFragment");

        if (hasParticipantsFragment()) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("PARTICIPANTS_FRAGMENT_TAG");
            fragmentManager.beginTransaction()
                           .remove(fragment)
                           .commit();

            return true;
        }

        return false;
    }

    @Override
    protected void onStart() {

        Logger.info(TAG, "onStart");

        super.onStart();

        Intent serviceIntent = new Intent(this, ConferenceService.class);
        ContextCompat.startForegroundService(this, serviceIntent);

        bindService(serviceIntent, this, BIND_AUTO_CREATE);

        Logger.info("ConferenceUIPresenter", "attachView, view " + this);
        presenter.view = this;
        presenter.conferenceController.attachView(this);
    }

    /**
     * Shows dialog with title and message when user is logout because of system log out.
     */
    private void showLogoutBySystemDialog(final int titleId, final int messageId) {
        Logger.info(TAG, ">> showLogoutBySystemDialog, is activity finishing ? " + isFinishing());

        if (isFinishing()) {
            return;
        }

        String title = getString(titleId);
        String message = getString(messageId);

        dismissErrorDialog();

        errorDialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(title)
                                                                           .setMessage(message)
                                                                           .setPositiveButton(R.string.GENERIC__ok,
                                                                              (dialog, which) -> closeConferenceActivityAfterCall(false))
                                                                           .setCancelable(false)
                                                                           .show();

        Logger.info(TAG, "<< showLogoutBySystemDialog");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.info(TAG, "onSaveInstanceState");

        Logger.e("ConferenceUIPresenter", ">> stopSensitiveUI");
        presenter.view = new DeferredConferenceView(presenter.view);
        Logger.e("ConferenceUIPresenter", "<< stopSensitiveUI");
    }

    @Override
    protected void onStop() {

        super.onStop();

        Logger.info("ConferenceUIPresenter", "detachView");
        presenter.localRenderer.detach();
        // Goes through presenter.view, which may be the deferred wrapper set in
        // onSaveInstanceState, before the view is cleared.
        presenter.view.hideConferenceView(presenter.localRenderer);
        presenter.conferenceController.detachView();
        presenter.view = null;

        handler.removeCallbacksAndMessages(null);

        if (connectDisposable != null && !connectDisposable.isDisposed()) {
            connectDisposable.dispose();
            connectDisposable = null;
        }

        unbindService(this);

        Logger.info(TAG, "onStop, isFinishing " + isFinishing());

        dismissErrorDialog();

        // This branch only logs.
        if (!isFinishing()) {
            Logger.info(TAG, "onStop(): mWasSuspended = true");
        }
    }

    @Override
    public final void onEndCallRequested() {
        Logger.info(TAG, ">> endCall");
        callEventTracker.trackCallEnd(CallEnd.Reason.SELF_DECISION);
        presenter.endCall();
        Logger.info(TAG, "<< endCall");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        if (fullScreenContainerBottom != null) {
            stopDispatchEventsFromLibrary();
        }
        presenter = null;

        ActivityCropObserver observer = cropObserver;
        Logger.info("ActivityCropObserver", "destroy");
        observer.rootView.setOnApplyWindowInsetsListener(null);
        observer.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(observer.layoutListener);
        cropObserver = null;

        resetLastActivity();
    }

    /**
     * Clears the application's last activity only when it is an instance of this class, so an
     * entry left by a different screen stays.
     */
    private void resetLastActivity() {
        Logger.info(TAG, "resetLastActivity");

        if (application.getLastActivity() != null && application.getLastActivity().getClass().equals(getClass())) {
            application.setLastActivity(null);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        Logger.info(TAG, "onConfigurationChanged");

        super.onConfigurationChanged(config);

        calculateActivitySize();

        Logger.info("ConferenceUIPresenter", "handleFeccHintOnConfigChange");
        presenter.conferenceController.handleFeccHintOnConfigChange();

        if (snapshotPreviewDialog != null) {
            SnapshotPreviewDialog previewDialog = snapshotPreviewDialog;
            Logger.info("SnapshotPreviewDialog", "onConfigurationChanged");
            previewDialog.relayout();
        }
    }

    private void calculateActivitySize() {

        Logger.info(TAG, "setRendererOrientation mScreenWidth " + screenWidth + ", mScreenHeight " + screenHeight);
        Point size = ScreenUtils.getActivitySize(this);
        Logger.info(TAG, "calculateActivitySize size.x " + size.x + ", size.y " + size.y);

        screenWidth = size.x;
        screenHeight = size.y;

        Logger.info("ConferenceUIPresenter", ">> setPositionOnLocalRenderers");
        // setPosition is passed the height first and then the width.
        presenter.localRenderer.setPosition(screenHeight, screenWidth);
    }

    @Override
    public final void onShareDialogPositiveClicked(final String tag) {
        switch (tag) {
            case "OVERRIDE_SHARE_DIALOG_TAG": {
                CropInfo cropInfo = cropObserver.cropInfo;
                Logger.e("ConferenceUIPresenter", "startShare");
                presenter.conferenceController.startShare(cropInfo);
                break;
            }
            case "STOP_SHARE_DIALOG_TAG": {
                Logger.e("ConferenceUIPresenter", "stopShare");
                presenter.conferenceController.stopShare();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onShareDialogCancelled(final String tag) {
        if ("STOP_SHARE_DIALOG_TAG".equals(tag)) {
            Logger.e("ConferenceUIPresenter", "cancelStopShareRequest");
            presenter.conferenceController.cancelStopShareRequest();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause, this " + this);
        Logger.info(TAG, "onPause, isFinishing " + isFinishing());
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "onResume, this " + this);

        application.setLastActivity(this);

        super.onResume();
    }

    @Override
    public final boolean onNewRequest() {
        Logger.info(TAG, "onNewRequest");
        showToast(R.string.ERRORS__alert_alredyInCallTitle);
        return true;
    }

    @Override
    public void onBackPressed() {
        Logger.info(TAG, "onBackPressed");

        if (hasChatFragment()) {
            hideChat();
            return;
        }

        removeParticipantsListFragment();
        hideFeccHintIfShown(false);
    }

    /**
     * The container's visibility decides whether the hint is shown, and the flag tells the
     * presenter whether a FECC control was touched.
     */
    private void hideFeccHintIfShown(final boolean isFeccControlTouched) {
        boolean feccHintShown = feccTutorialContainer.getVisibility() == View.VISIBLE;
        Logger.info(TAG, "hideFeccHintIfShown, feccHintShown " + feccHintShown);
        if (feccHintShown) {
            presenter.hideFeccHint(isFeccControlTouched);
        }
    }

    @Override
    public final void showParticipants(final List<Participant> participantsList) {
        CallParticipantsListFragment fragment =
                (CallParticipantsListFragment) getSupportFragmentManager().findFragmentByTag("PARTICIPANTS_FRAGMENT_TAG");

        Logger.info(TAG, "showParticipants, fragment " + fragment);

        Logger.e("CallParticipantsListFragment", ">> showParticipants");
        Collections.sort(participantsList, fragment.comparator);
        fragment.participantsList.clear();
        fragment.participantsList.addAll(participantsList);
        fragment.adapter.notifyDataSetChanged();

        MenuPopupController popupController = fragment.menuPopupController;
        RecyclerView recyclerView = fragment.recyclerView;
        int participantCount = popupController.participantsProvider.getParticipantCount();
        Logger.info("MenuPopupController",
                    ">> onParticipantsInitiated, mActivePopupParticipantIndex = "
                    + popupController.activePopupParticipantIndex
                    + ", mActivePopupParticipantIndex = " + popupController.activePopupParticipantIndex
                    + ", participantCount = " + participantCount);

        // Example: saved index 2 with id "a". With five participants, where the one at index 2 has
        // id "a" and actions, the popup reopens. A different id or no actions clears the saved
        // values. With only two participants the block is skipped and the saved values stay.
        if (popupController.activePopupParticipantIndex != -1 && popupController.activePopupParticipantId != null
            && participantCount > popupController.activePopupParticipantIndex) {
            Participant participant =
                    popupController.participantsProvider.getParticipant(popupController.activePopupParticipantIndex);
            boolean isSameParticipant = participant.id.equals(popupController.activePopupParticipantId);
            boolean participantHasActions =
                    !popupController.participantsProvider.getParticipantActions(participant).isEmpty();
            Logger.info("MenuPopupController",
                        "onParticipantsInitiated, has saved participant isSameParticipant = " + isSameParticipant
                        + ", participantHasActions = " + participantHasActions);
            if (isSameParticipant && participantHasActions) {
                recyclerView.getLayoutManager().scrollToPosition(popupController.activePopupParticipantIndex);
                popupController.showPopup(recyclerView);
            } else {
                popupController.activePopupParticipantIndex = -1;
                popupController.activePopupParticipantId = null;
            }
        }
        Logger.info("MenuPopupController", "<< onParticipantsInitiated");

        fragment.titleView.setText(String.format(fragment.getString(R.string.INCALL__participants_with_format),
                                                 participantsList.size()));
        Logger.e("CallParticipantsListFragment", "<< showParticipants");
    }

    /**
     * Skipped while finishing. Confirming the error dialog closes the call screen the same way as
     * the logout dialog.
     */
    private void showErrorDialog(final int titleId, final int messageId) {
        String title = getString(titleId);
        String message = getString(messageId);

        Logger.info(TAG, "showErrorDialog, title[" + title + "]"
                         + ", message[" + message + "]"
                         + ", is activity finishing[" + isFinishing() + "]");

        if (isFinishing()) {
            return;
        }

        dismissErrorDialog();

        errorDialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(title)
                                                                           .setMessage(message)
                                                                           .setPositiveButton(R.string.GENERIC__ok,
                                                                              (dialog, which) -> closeConferenceActivityAfterCall(false))
                                                                           .setCancelable(false)
                                                                           .show();
    }

    /**
     * Only dismisses a dialog that is showing; the field keeps its reference.
     */
    private void dismissErrorDialog() {
        Logger.info(TAG, "dismissErrorDialog");

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * dismissAllowingStateLoss lets this run after the state has been saved, for example during a
     * reconnect or when sharing stops.
     */
    private void dismissStopShareDialog() {
        Logger.info(TAG, "dismissStopShareDialog");

        if (stopShareDialog != null) {
            stopShareDialog.dismissAllowingStateLoss();
        }
    }

    private void showToast(final int messageId) {
        toastHelper.show(messageId);
    }

    @Override
    public final void enableDisableEnterPinPositiveButton(final boolean enable) {

        if (pinDialog == null) {
            Logger.report(TAG, new RuntimeException("enableDisableEnterPinPositiveButton, null mEnterPinDialog"));
            return;
        }
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
    }

    @Override
    public final String dismissEnterPinDialog() {

        Logger.info(TAG, "dismissEnterPinDialog");

        String password = ((EditText) pinDialog.findViewById(R.id.room_pin_dialog)).getText().toString();
        pinDialog.dismiss();

        Logger.info(TAG, "dismissEnterPinDialog, password" + " [" + password.length() + "]");

        return password;
    }

    @Override
    public final void hideKeyboard() {
        Logger.e(TAG, "hideKeyboard");
        DeviceUtils.hideKeyboard(this);
    }

    @Override
    public final void showKeyboard() {
        Logger.e(TAG, "showKeyboard");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm)
               .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public final void onJumpBarShown() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    public final void onJumpBarHideScheduled() {
        setLayoutFullscreenFlags();
    }

    /**
     * The bar hides: the local preview takes back the room the controls had, and the system bars
     * go with the controls, as onJumpBarShown hides them.
     */
    @Override
    public final void onJumpBarCancelled() {
        onConferenceControlsHidden();
    }

    @Override
    public final void onJumpBarHidden() {
        // Applies the same immersive flags as onJumpBarShown.
        onJumpBarShown();
    }

    /**
     * Lets the content draw under the status and navigation bars without hiding them. It is used
     * at setup and when a jump bar hide is scheduled.
     */
    private void setLayoutFullscreenFlags() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    @Override
    public final void onRecordingChanged(final boolean isChecked) {
        // Recording and insecure toggles are forwarded unchanged to the controller.
        presenter.conferenceController.onRecordingChanged(isChecked);
    }

    @Override
    public final void onInsecureChanged(final boolean isChecked) {
        presenter.conferenceController.onInsecureChanged(isChecked);
    }

    @Override
    public final void onMicrophoneMuteChanged(final boolean isChecked) {
        if (isChecked) {
            presenter.mediaController.muteMicrophone();
            return;
        }
        presenter.mediaController.unmuteMicrophone();
    }

    @Override
    public final void onCameraMuteChanged(final boolean isChecked) {
        Logger.e("ConferenceUIPresenter", "onCamButtonClicked, isChecked " + isChecked);
        if (isChecked) {
            presenter.mediaController.muteCamera();
            return;
        }
        presenter.mediaController.unmuteCamera();
    }

    @Override
    public final void onConferenceControlsShown() {
        Logger.e("ConferenceUIPresenter", "onConferenceControlsShown");
        // Both methods tell the local renderer whether the conference controls are visible.
        presenter.localRenderer.setControlsShown(true);
    }

    @Override
    public final void onConferenceControlsHidden() {
        Logger.e("ConferenceUIPresenter", "onConferenceControlsHidden");
        presenter.localRenderer.setControlsShown(false);
    }

    @Override
    public final void onCycleCameraRequested() {
        Logger.info(TAG, "cycleCamera");
        Logger.info("ConferenceUIPresenter", ">> cycleLocalCamera");
        presenter.conferenceController.cycleLocalCamera();
        Logger.info("ConferenceUIPresenter", "<< cycleLocalCamera");
    }

    @Override
    public final void sendMessage(final String message) {
        Logger.info(TAG, "sendMessage");
        String roomId = this.roomId;
        Logger.info("ConferenceUIPresenter", ">> sendMessage");
        presenter.conferenceController.sendMessage(roomId, message);
        Logger.info("ConferenceUIPresenter", "<< sendMessage");
    }

    @Override
    public final void closeChat() {
        Logger.info(TAG, "closeChat");
        callEventTracker.trackPanelClose(PanelClose.Origin.CONFERENCE);
        hideKeyboard();
        hideChat();
    }

    /**
     * Builds the start intent for a guest call. The conference type is fixed to GUEST_CALL, while
     * the guest flag comes from the argument. No password extra is written, so onCreate falls back
     * to an empty password.
     */
    public static Intent createGuestIntent(final Activity activity,
                                           final String roomKey,
                                           final boolean isMuted,
                                           final boolean isCameraMuted,
                                           final boolean isAudioOnlyPreCallStateEnabled,
                                           final String roomId,
                                           final String roomOwner,
                                           final boolean isGuestConference,
                                           final String guestPortal,
                                           String extData,
                                           String extDataType,
                                           String displayName,
                                           boolean termsDisabled,
                                           GuestUriPayload guestUriPayload,
                                           boolean beautyEnabled,
                                           boolean guestRejoinEnabled,
                                           boolean chatEnabled) {
        Intent intent = new Intent(activity, ConferenceActivity.class);

        intent.putExtra(EXTRAS_ROOM_KEY_KEY, roomKey);
        intent.putExtra(EXTRAS_ROOM_ID_KEY, roomId);
        intent.putExtra(EXTRAS_IS_MIC_MUTED_KEY, isMuted);
        intent.putExtra(EXTRAS_IS_CAMERA_MUTED_KEY, isCameraMuted);
        intent.putExtra(EXTRAS_IS_AUDIO_ONLY_KEY, isAudioOnlyPreCallStateEnabled);
        intent.putExtra(EXTRAS_ROOM_OWNER_KEY, roomOwner);
        intent.putExtra(EXTRAS_IS_GUEST_CONFERENCE_KEY, isGuestConference);
        intent.putExtra(EXTRAS_CONFERENCE_TYPE, ConferenceParams.ConferenceType.GUEST_CALL);
        intent.putExtra(EXTRAS_GUEST_PORTAL, guestPortal);
        intent.putExtra(EXTRAS_EXT_DATA, extData);
        intent.putExtra(EXTRAS_EXT_DATA_TYPE, extDataType);
        intent.putExtra(EXTRAS_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRAS_TERMS_AND_CONDITIONS_DISABLED, termsDisabled);
        intent.putExtra(EXTRAS_GUEST_URI_PAYLOAD, guestUriPayload);
        intent.putExtra(EXTRAS_GUEST_BEAUTY_ENABLED, beautyEnabled);
        intent.putExtra(EXTRAS_GUEST_REJOIN_ENABLED, guestRejoinEnabled);
        intent.putExtra(EXTRAS_CHAT_ENABLED, chatEnabled);

        return intent;
    }

    public static Intent createLegacyCallIntent(final Activity activity,
                                                final boolean isMuted,
                                                final boolean isCameraMuted,
                                                final String roomId,
                                                final String legacyEndpointId,
                                                final DetailsFragment.EntranceReason entranceReason) {
        // Adds the legacy endpoint id and the LEGACY_CALL type to the base intent. That type later
        // disables the reconnect-failure restart path.
        Intent intent = createBaseIntent(activity, isMuted, isCameraMuted, roomId, entranceReason);
        intent.putExtra(EXTRAS_LEGACY_ENDPOINT_ID, legacyEndpointId);
        intent.putExtra(EXTRAS_CONFERENCE_TYPE, ConferenceParams.ConferenceType.LEGACY_CALL);
        return intent;
    }

    public static Intent createDialOutIntent(final Activity activity,
                                             final boolean isMuted,
                                             final boolean isCameraMuted,
                                             final String roomId) {
        // A dial-out call has no entrance reason. The DIAL_OUT_CALL type also takes the plain exit
        // path after a failed reconnect.
        Intent intent = createBaseIntent(activity, isMuted, isCameraMuted, roomId, null);
        intent.putExtra(EXTRAS_CONFERENCE_TYPE, ConferenceParams.ConferenceType.DIAL_OUT_CALL);
        return intent;
    }

    /**
     * Shared by the legacy and dial-out factories. It writes the room, the mute flags, a false
     * guest flag and the entrance reason.
     */
    private static Intent createBaseIntent(final Activity activity,
                                           final boolean isMuted,
                                           final boolean isCameraMuted,
                                           final String roomId,
                                           final DetailsFragment.EntranceReason entranceReason) {
        Intent intent = new Intent(activity, ConferenceActivity.class);

        intent.putExtra(EXTRAS_ROOM_ID_KEY, roomId);
        intent.putExtra(EXTRAS_IS_MIC_MUTED_KEY, isMuted);
        intent.putExtra(EXTRAS_IS_CAMERA_MUTED_KEY, isCameraMuted);
        intent.putExtra(EXTRAS_IS_GUEST_CONFERENCE_KEY, false);
        intent.putExtra(EXTRAS_ENTRANCE_REASON, entranceReason);
        return intent;
    }

    /**
     * The camera flag comes before the mic flag in these parameters, the reverse of the legacy and
     * dial-out factories. The guest flag is not written, so onCreate reads false.
     */
    public static Intent createDirectCallIntent(final Activity activity,
                                                final boolean isCameraMuted,
                                                final boolean isMicMuted,
                                                final String roomId,
                                                final String contactId,
                                                final DetailsFragment.EntranceReason entranceReason) {
        Intent intent = new Intent(activity, ConferenceActivity.class);

        intent.putExtra(EXTRAS_ROOM_ID_KEY, roomId);
        intent.putExtra(EXTRAS_IS_CAMERA_MUTED_KEY, isCameraMuted);
        intent.putExtra(EXTRAS_IS_MIC_MUTED_KEY, isMicMuted);
        intent.putExtra(EXTRAS_CONFERENCE_TYPE, ConferenceParams.ConferenceType.DIRECT_CALL);
        intent.putExtra(EXTRAS_CONTACT_ID, contactId);
        intent.putExtra(EXTRAS_ENTRANCE_REASON, entranceReason);

        return intent;
    }

    public static Intent createIncomingCallIntent(final Activity activity,
                                                  final boolean isCameraMuted,
                                                  final boolean isMicMuted,
                                                  final String roomId,
                                                  final String contactId) {
        Intent intent = new Intent(activity, ConferenceActivity.class);

        intent.putExtra(EXTRAS_ROOM_ID_KEY, roomId);
        intent.putExtra(EXTRAS_IS_CAMERA_MUTED_KEY, isCameraMuted);
        intent.putExtra(EXTRAS_IS_MIC_MUTED_KEY, isMicMuted);
        intent.putExtra(EXTRAS_CONFERENCE_TYPE, ConferenceParams.ConferenceType.INCOMING_CALL);
        intent.putExtra(EXTRAS_CONTACT_ID, contactId);
        // The cast picks the Serializable overload of putExtra for the null entrance reason.
        intent.putExtra(EXTRAS_ENTRANCE_REASON, (Serializable) null);

        return intent;
    }

    /**
     * Regular calls are the only factory here that writes a room password. The entrance reason is
     * passed through for the exit intent.
     */
    public static Intent createRegularCallIntent(final Activity activity,
                                                 final String roomId,
                                                 final boolean micMuted,
                                                 final boolean camMuted,
                                                 final String roomPassword,
                                                 final DetailsFragment.EntranceReason entranceReason) {
        Logger.e(TAG, "getStartIntentPassword, roomId[" + roomId + "]");

        Intent intent = new Intent(activity, ConferenceActivity.class);

        intent.putExtra(EXTRAS_ROOM_ID_KEY, roomId);
        intent.putExtra(EXTRAS_IS_MIC_MUTED_KEY, micMuted);
        intent.putExtra(EXTRAS_IS_CAMERA_MUTED_KEY, camMuted);
        intent.putExtra(EXTRA_PASSWORD, roomPassword);
        intent.putExtra(EXTRAS_CONFERENCE_TYPE, ConferenceParams.ConferenceType.REGULAR_CALL);
        intent.putExtra(EXTRAS_ENTRANCE_REASON, entranceReason);

        return intent;
    }

    /**
     * Builds a bundle with the same keys that onCreate reads. No audio-only value is written, so a
     * start from this bundle reads audio-only as false.
     */
    public static Bundle createStartBundle(final String password,
                                           final String key,
                                           final boolean isMuteMic,
                                           final boolean isMuteCamera,
                                           final String roomId,
                                           final String roomOwner,
                                           final boolean isGuestConference,
                                           final String guestPortal,
                                           String extData,
                                           String extDataType,
                                           String displayName,
                                           boolean termsDisabled,
                                           ConferenceParams.ConferenceType conferenceType,
                                           String contactId,
                                           String legacyEndpointId,
                                           DetailsFragment.EntranceReason entranceReason,
                                           GuestUriPayload guestUriPayload,
                                           boolean beautyEnabled,
                                           boolean guestRejoinEnabled,
                                           boolean chatEnabled) {
        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_PASSWORD, password);
        bundle.putString(EXTRAS_ROOM_KEY_KEY, key);
        bundle.putString(EXTRAS_ROOM_ID_KEY, roomId);
        bundle.putBoolean(EXTRAS_IS_MIC_MUTED_KEY, isMuteMic);
        bundle.putBoolean(EXTRAS_IS_CAMERA_MUTED_KEY, isMuteCamera);
        bundle.putString(EXTRAS_ROOM_OWNER_KEY, roomOwner);
        bundle.putBoolean(EXTRAS_IS_GUEST_CONFERENCE_KEY, isGuestConference);
        bundle.putString(EXTRAS_GUEST_PORTAL, guestPortal);
        bundle.putString(EXTRAS_EXT_DATA, extData);
        bundle.putString(EXTRAS_EXT_DATA_TYPE, extDataType);
        bundle.putString(EXTRAS_DISPLAY_NAME, displayName);
        bundle.putBoolean(EXTRAS_TERMS_AND_CONDITIONS_DISABLED, termsDisabled);

        bundle.putString(EXTRAS_CONTACT_ID, contactId);
        bundle.putSerializable(EXTRAS_CONFERENCE_TYPE, conferenceType);
        bundle.putString(EXTRAS_LEGACY_ENDPOINT_ID, legacyEndpointId);
        bundle.putSerializable(EXTRAS_ENTRANCE_REASON, entranceReason);

        bundle.putSerializable(EXTRAS_GUEST_URI_PAYLOAD, guestUriPayload);
        bundle.putBoolean(EXTRAS_GUEST_BEAUTY_ENABLED, beautyEnabled);
        bundle.putBoolean(EXTRAS_GUEST_REJOIN_ENABLED, guestRejoinEnabled);
        bundle.putBoolean(EXTRAS_CHAT_ENABLED, chatEnabled);

        return bundle;
    }

    @Override
    public final void onLeaveDuringReconnectionRequested() {
        callEventTracker.trackCallEnd(CallEnd.Reason.SELF_DECISION_RECONNECT);
        presenter.leaveReconnectingCall();
    }

    @Override
    public final void onGenerateLogs() {
        Logger.info(TAG, "onGenerateLogs");
        new ErrorReporter(this).generateLogs();
    }

    /**
     * Hides controls, popups and video tiles while the reconnection screen is up.
     */
    @Override
    public final void onReconnectionStarted() {
        Logger.info(TAG, "hideVideoTiles");
        ConferenceFragment conferenceFragment = conferenceFragment();
        Logger.info("ConferenceFragment", "reconnectStarted");
        conferenceFragment.jumpBar.setVisibility(View.INVISIBLE);
        conferenceFragment.participantMsgGroup.setVisibility(View.GONE);
        conferenceFragment.dismissPopups();
        conferenceFragment.hideControls();
        setVideoTilesVisibility(false);
    }

    @Override
    public final void showFeccHint() {
        Logger.info(TAG, ">> showFeccHint, is activity finishing[" + isFinishing() + "]");

        if (isFinishing()) {
            Logger.report(TAG, new RuntimeException("Screen is closing, don't show this dialog"));
            Logger.info(TAG, "<< showFeccHint, screen is closing");
            return;
        }

        hideChat();
        removeParticipantsListFragment();

        int orientation = getResources().getConfiguration().orientation;
        showFeccTutorial(orientation);

        Logger.info(TAG, "<< showFeccHint");
    }

    @Override
    public final void hideFeccHint() {
        Logger.info(TAG, "hideFeccHint");
        feccTutorialContainer.setOnTouchListener(null);
        feccTutorialContainer.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the tutorial from scratch on every call. Only a phone in landscape gets the
     * landscape layout; tablets always use the portrait one.
     */
    private void showFeccTutorial(final int orientation) {
        Logger.info(TAG, "showFeccTutorial");

        // Clears views from earlier calls, so showing the hint again after a rotation does not
        // stack two tutorials.
        feccTutorialContainer.removeAllViewsInLayout();

        boolean isPortraitMode = true;
        boolean isTabletDevice = DeviceUtils.isTablet(this);

        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) && !isTabletDevice) {
            isPortraitMode = false;
        }

        View tutorialView;

        if (isPortraitMode) {
            tutorialView = getLayoutInflater().inflate(R.layout.fecc_tutorial_portrait, feccTutorialContainer, false);
        } else {
            tutorialView = getLayoutInflater().inflate(R.layout.fecc_tutorial_landscape, feccTutorialContainer, false);
        }

        feccTutorialContainer.addView(tutorialView);

        feccTutorialContainer.setVisibility(View.VISIBLE);
        // Touches reaching the container are consumed unless isNotFeccControl returns false for
        // the touched view's id. This keeps them from reaching the conference beneath. A touch
        // outside the tutorial hides it.
        feccTutorialContainer.setOnTouchListener((view, motionEvent) -> {
            // Any released touch that reaches the container hides the hint, even one that the
            // return value then passes through as a FECC control.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                hideFeccHintIfShown(false);
            }
            return isNotFeccControl(view);
        });

        setHelperText(feccTutorialContainer,
                      R.id.conference_fecc_double_tap,
                      R.string.FECC__ENTER_CONTROL_MODE);
        setHelperText(feccTutorialContainer,
                      R.id.conference_fecc_arrow,
                      R.string.FECC__MOVE_CAMERA_WITH_ARROWS);
        setHelperText(feccTutorialContainer,
                      R.id.conference_fecc_pinch,
                      R.string.FECC__ZOOM_CAMERA);

        // The switch starts from the controller's feccHintDisabled state, and each toggle writes
        // the new value back through setFeccHintDisabled.
        SwitchCompat feccHintSwitch = feccTutorialContainer.findViewById(R.id.conference_fecc_switch);
        feccHintSwitch.setChecked(presenter.conferenceController.getConferenceState().feccHintDisabled);
        feccHintSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> presenter.conferenceController.setFeccHintDisabled(isChecked));

        TextView summary = feccTutorialContainer.findViewById(R.id.conference_fecc_summary);
        // Four text pieces, each followed by an inline icon, then a closing period.
        SpannableStringBuilder summaryStringBuilder = new SpannableStringBuilder();
        appendIconText(summaryStringBuilder, R.string.FECC__IF_PARTICIPANT_NOT_VISIBLE_1, R.drawable.ic_icon_participant_16);
        appendIconText(summaryStringBuilder, R.string.FECC__IF_PARTICIPANT_NOT_VISIBLE_2, R.drawable.ic_more_horizontal_16);
        appendIconText(summaryStringBuilder, R.string.FECC__IF_PARTICIPANT_NOT_VISIBLE_3, R.drawable.ic_icon_pin_white_16);
        appendIconText(summaryStringBuilder, R.string.FECC__IF_PARTICIPANT_NOT_VISIBLE_4, R.drawable.ic_icon_fecc_16);
        summaryStringBuilder.append(".");

        summary.setText(summaryStringBuilder, TextView.BufferType.SPANNABLE);

        TextView voiceOnlyHint = feccTutorialContainer.findViewById(R.id.conference_fecc_voice_only_hint);
        voiceOnlyHint.setText(R.string.MESSAGE__voice_content_only_fecc_hint);

        Button feccButton = feccTutorialContainer.findViewById(R.id.conference_fecc_button);
        feccButton.setOnClickListener(v -> hideFeccHintIfShown(false));
    }

    @Override
    public final void displaySnapshotPermissionConsent() {
        Logger.info(TAG, "displaySnapshotPermissionConsent");

        permissionConsentDialog = snapshotDialogFactory.create(
                R.string.SNAPSHOT__snapshot_permissions_request_title,
                R.string.SNAPSHOT__snapshot_permissions_request_message,
                R.string.SCREENSHARE__alert_continue,
                R.string.GENERIC__cancel,
                dialog -> {
                    Logger.info(TAG, "displaySnapshotPermissionConsent, positive action");
                    Logger.info("ConferenceUIPresenter", "onSnapshotConsentContinue");
                    presenter.conferenceController.onSnapshotConsentContinue();
                },
                dialog -> {
                    Logger.info(TAG, "displaySnapshotPermissionConsent, negative action");
                    ConferenceActivity.this.presenter.closeSnapshot();
                }
        );
    }

    @Override
    public final void dismissSnapshotPermissionConsent() {
        Logger.info(TAG, "dismissSnapshotPermissionConsent");
        permissionConsentDialog.dismiss();
        permissionConsentDialog = null;
    }

    @Override
    public final void displaySnapshotPermissionSentMessage() {
        Logger.info(TAG, "displaySnapshotPermissionSentMessage");
        closeParticipantList();
        showToast(R.string.SNAPSHOT__snapshot_permissions_request_sent_notification);
    }

    @Override
    public final void snapshotPermissionGranted() {
        Logger.info(TAG, "snapshotPermissionGranted");
        showToast(R.string.SNAPSHOT__snapshot_permissions_granted_notification);
        Logger.info("ConferenceUIPresenter", "activateSnapshot");
        presenter.conferenceController.activateSnapshot();
    }

    @Override
    public final void snapshotPermissionDenied() {
        Logger.info(TAG, "snapshotPermissionDenied");
        showToast(R.string.SNAPSHOT__snapshot_permissions_denied_notification);
        presenter.closeSnapshot();
    }

    @Override
    public final void displaySnapshotPermissionTimeout() {
        Logger.e(TAG, "displaySnapshotPermissionTimeout");

        // Try again asks the controller to retry the permission request, and Cancel closes the
        // snapshot flow.
        permissionTimeoutDialog = snapshotDialogFactory.create(
                R.string.SNAPSHOT__snapshot_permissions_request_title,
                R.string.ERRORS__timeout,
                R.string.ROOMDETAIL__reconnect_failed_try_again,
                R.string.SCREENSHARE__alert_cancel,
                dialog -> {
                    Logger.e(TAG, "displaySnapshotPermissionTimeout, positive action");
                    Logger.info("ConferenceUIPresenter", "retrySnapshotOnPermissionTimeout");
                    presenter.conferenceController.retrySnapshotOnPermissionTimeout();
                },
                dialog -> {
                    Logger.e(TAG, "displaySnapshotPermissionTimeout, negative action");
                    ConferenceActivity.this.presenter.closeSnapshot();
                }
        );
    }

    @Override
    public final void dismissSnapshotPermissionTimeout() {
        Logger.e(TAG, "dismissSnapshotPermissionTimeout");
        permissionTimeoutDialog.dismiss();
        permissionTimeoutDialog = null;
    }

    @Override
    public final void displaySnapshotPermissionError() {
        Logger.info(TAG, "displaySnapshotPermissionError");

        permissionErrorDialog = snapshotDialogFactory.createError(dialog -> {
            Logger.info(TAG, "displaySnapshotPermissionError, negative action");
            ConferenceActivity.this.presenter.closeSnapshot();
        });
    }

    @Override
    public final void dismissSnapshotPermissionError() {
        Logger.info(TAG, "dismissSnapshotPermissionError");
        permissionErrorDialog.dismiss();
        permissionErrorDialog = null;
    }

    @Override
    public final void displaySnapshotGenericError() {
        Logger.info(TAG, "displaySnapshotGenericError");

        if (snapshotErrorDialog == null) {

            snapshotErrorDialog = snapshotDialogFactory.createError(dialog -> {
                Logger.info(TAG, "displaySnapshotGenericError, negative action");
                ConferenceActivity.this.presenter.closeSnapshot();
            });

            snapshotErrorDialog.setOnDismissListener(dialogInterface -> presenter.closeSnapshot());
            return;
        }

        Logger.info(TAG, "displaySnapshotGenericError, dialog is already shown, return");
    }

    @Override
    public final void dismissSnapshotGenericError() {
        Logger.info(TAG, "dismissSnapshotGenericError");
        snapshotErrorDialog.dismiss();
        snapshotErrorDialog = null;
    }

    @Override
    public final void openMainSnapshotLayout() {
        Logger.info(TAG, "openMainSnapshotLayout");

        if (hasChatFragment()) {
            hideKeyboard();
            hideChat();
        }

        removeParticipantsListFragment();
        hideFeccHintIfShown(false);

        rootFragmentView.setVisibility(View.GONE);
        snapshotRootContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void displaySnapshotPreview(final Bitmap snapshotBitmap) {
        Logger.info(TAG, "displaySnapshotPreview, bitmap = " + snapshotBitmap);
        snapshotPreviewDialog = new SnapshotPreviewDialog(this, snapshotBitmap, snapshotCallback);
        snapshotPreviewDialog.setCancelable(false);
        snapshotPreviewDialog.show();
    }

    @Override
    public final void dismissSnapshotPreview() {
        Logger.info(TAG, "dismissSnapshotPreview");
        Logger.info(TAG, "dismissSnapshotPreviewIfShown");
        snapshotPreviewDialog.dismiss();
        snapshotPreviewDialog = null;
    }

    @Override
    public final void snapshotSavingInProgress() {
        Logger.info(TAG, "snapshotSavingInProgress");
        showToast(R.string.SNAPSHOT__snapshot_saving_in_progress);
    }

    @Override
    public final void snapshotSaved() {
        Logger.info(TAG, "snapshotSaved");
        showToast(R.string.SNAPSHOT__snapshot_saved);
        presenter.closeSnapshot();
    }

    @Override
    public final void showFailedToSaveSnapshot(final int titleId, final int messageId) {
        Logger.info(TAG, "showFailedToSaveSnapshot");

        // Try again asks the controller to save the snapshot again, and Cancel closes the snapshot
        // flow.
        failedToSaveSnapshotDialog = snapshotDialogFactory.create(
                titleId,
                messageId,
                R.string.ROOMDETAIL__reconnect_failed_try_again,
                R.string.GENERIC__cancel,
                dialog -> {
                    Logger.info(TAG, "showFailedToSaveSnapshot, retry action");
                    Logger.info("ConferenceUIPresenter", "saveSnapshotTryAgain, this " + presenter);
                    presenter.conferenceController.saveSnapshotTryAgain();
                },
                dialog -> {
                    Logger.info(TAG, "showFailedToSaveSnapshot, cancel action");
                    ConferenceActivity.this.presenter.closeSnapshot();
                }
        );
    }

    @Override
    public final void dismissFailedToSaveSnapshot() {
        Logger.info(TAG, "dismissFailedToSaveSnapshot");
        failedToSaveSnapshotDialog.dismiss();
        failedToSaveSnapshotDialog = null;
    }

    @Override
    public final void requestStoragePermission() {
        Logger.d(TAG, "requestStoragePermission");
        PermissionsHelper.requestStoragePermission(this);
    }

    @Override
    public final boolean shouldShowMediaPermissionRationale() {
        boolean shouldShow = PermissionsHelper.shouldShowMediaPermissionRationale(this);
        Logger.d(TAG, "shouldShowMediaPermissionRationale = " + shouldShow);
        return shouldShow;
    }

    @Override
    public final void closeSnapshotMainLayout() {
        Logger.info(TAG, "closeSnapshotMainLayout");

        snapshotRootContainer.setVisibility(View.GONE);
        rootFragmentView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void displaySnapshotCancelConsent() {
        Logger.info(TAG, "dismissSnapshotPreviewCancelConsent");
        // Yes confirms the cancel and closes the snapshot flow. No tells the controller to drop
        // the cancel request and keep the preview.
        cancelSnapshotDialog = snapshotDialogFactory.create(
                R.string.SNAPSHOT__snapshot_cancel_title,
                R.string.SNAPSHOT__snapshot_cancel_message,
                R.string.DIRECTDIAL__yes,
                R.string.GENERAL__no,
                dialog -> {
                    Logger.info(TAG, "dismissSnapshotPreviewCancelConsent, positive action");
                    ConferenceActivity.this.presenter.closeSnapshot();
                },
                dialog -> {
                    Logger.info(TAG, "dismissSnapshotPreviewCancelConsent, negative action");
                    Logger.info("ConferenceUIPresenter", "discardCancelSnapshotPreview");
                    presenter.conferenceController.discardCancelSnapshotPreview();
                }
        );
    }

    @Override
    public final void dismissSnapshotCancelConsent() {
        Logger.info(TAG, "dismissSnapshotPreviewCancelConsent");
        cancelSnapshotDialog.dismiss();
        cancelSnapshotDialog = null;
    }

    @Override
    public final boolean hasMediaPermissions() {
        PermissionsHelper helper = permissionsHelper;
        Logger.e("PermissionsHelper", "hasMediaPermissions");

        boolean hasMediaPermissions = true;
        for (String permission : PermissionsHelper.MEDIA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(helper.context, permission) != PackageManager.PERMISSION_GRANTED) {
                Logger.e("PermissionsHelper", "hasMediaPermissions false");
                hasMediaPermissions = false;
                break;
            }
        }
        if (hasMediaPermissions) {
            Logger.e("PermissionsHelper", "hasMediaPermissions true");
        }

        Logger.info(TAG, "hasMediaPermissions = " + hasMediaPermissions);
        return hasMediaPermissions;
    }

    @Override
    public final void disableSnapshotRetake() {
        Logger.info(TAG, "disableSnapshotRetake");
        SnapshotPreviewDialog previewDialog = snapshotPreviewDialog;
        previewDialog.retakeDisabled = true;
        if (previewDialog.retakeButton != null) {
            previewDialog.retakeButton.setEnabled(false);
        }
    }

    @Override
    public final void disableTakeSnapshot() {
        Logger.info(TAG, "disableTakeSnapshot");
        snapshotRootContainer.setClickable(false);
    }

    @Override
    public final void enableTakeSnapshot() {
        Logger.info(TAG, "enableTakeSnapshot");
        snapshotRootContainer.setClickable(true);
    }

    /**
     * Checks if the touched view is a control for FECC
     *
     * @param view the touched view
     *
     * @return true if the touched view is not FECC control, otherwise false
     */
    static boolean isNotFeccControl(final View view) {
        return (view.getId() != R.id.conference_fecc_button)
               && (view.getId() != R.id.conference_fecc_switch)
               && (view.getId() != R.id.fecc_tutorial_scrollview);
    }

    private void setHelperText(final View layout, final int textId, final int messageId) {
        // Masks off the alpha byte before formatting. Integer.toHexString adds no zero padding, so
        // 0xFF3399CC becomes "#3399cc", and the string has only as many digits as the masked value
        // needs.
        int color = getResources().getColor(R.color.colorFeccHelperSelection) & 0x00FFFFFF;
        String htmlColor = '#' + Integer.toHexString(color);

        int white = getResources().getColor(R.color.colorWhite) & 0x00FFFFFF;
        String htmlWhite = '#' + Integer.toHexString(white);

        TextView helperText = layout.findViewById(textId);
        // The white string fills the first format argument and the selection colour the second.
        String message = getString(messageId, htmlWhite, htmlColor);
        helperText.setText(DialOutStrings.formatText(message));
    }

    /**
     * Appends the text and two spaces, then replaces the last space with the icon. For "Tap", the
     * builder holds five characters and the icon span covers index 4 to 5.
     */
    private void appendIconText(SpannableStringBuilder summaryStringBuilder,
                                int messageId,
                                int iconResId) {
        summaryStringBuilder.append(getString(messageId));
        summaryStringBuilder.append("  ");
        int end = summaryStringBuilder.length();
        summaryStringBuilder.setSpan(new ImageSpan(this, iconResId, DynamicDrawableSpan.ALIGN_BASELINE), end - 1, end,
                                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public final void onStartShareRequested() {
        Logger.info(TAG, "requestStartShare");
        Logger.e("ConferenceUIPresenter", "requestStartShare");
        presenter.conferenceController.requestStartShare();
    }

    @Override
    public final void onStopShareRequested() {
        Logger.info(TAG, "requestStopShare");
        Logger.e("ConferenceUIPresenter", "requestStopShare");
        presenter.conferenceController.requestStopShare();
    }

    @Override
    public final void showOverrideShareDialog(final String sharerName) {
        Logger.info(TAG, "showOverrideShareDialog");
        String message = getString(R.string.SCREENSHARE__alert_description_override_share, sharerName);
        String positive = getString(R.string.SCREENSHARE__alert_continue);
        String negative = getString(R.string.GENERIC__cancel);
        overrideShareDialog = confirmDialogFactory.create(message, positive, negative);
        overrideShareDialog.show(getSupportFragmentManager(), "OVERRIDE_SHARE_DIALOG_TAG");
    }

    @Override
    public final void showShareErrorWhiteboardDialog(final String sharerName) {
        Logger.info(TAG, "showShareErrorWhiteboardDialog");
        String message = getString(R.string.SCREENSHARE__alert_description_cannot_override_whiteboard_share, sharerName);
        errorWhiteboardDialog = infoDialogFactory.create(message);
        errorWhiteboardDialog.show(getSupportFragmentManager(), "ERROR_WHITE_BOARD_DIALOG_TAG");
    }

    @Override
    public final void setShareEnabled() {
        Logger.info(TAG, ">> setShareEnabled");
        ConferenceFragment fragment = conferenceFragment();
        Logger.info("ConferenceFragment", "setShareScreenStarted");
        fragment.showJumpBar();
        ConferenceViewModel viewModel = fragment.viewModel;
        Logger.info("ConferenceViewModel", "onShareStarted");
        ConferenceModel model = viewModel.conferenceModel;
        Logger.info("ConferenceModel", "onShareStarted");
        model.jumpBarModel.onShareStarted();
        fragment.shareTextHint.setVisibility(View.VISIBLE);
        Logger.info(TAG, "<< setShareEnabled");
    }

    @Override
    public final void setShareDisabled() {
        Logger.info(TAG, ">> setShareDisabled");
        dismissStopShareDialog();
        ConferenceFragment fragment = conferenceFragment();
        Logger.info("ConferenceFragment", "setShareScreenStopped");
        ConferenceViewModel viewModel = fragment.viewModel;
        Logger.info("ConferenceViewModel", "onShareStopped");
        ConferenceModel model = viewModel.conferenceModel;
        Logger.info("ConferenceModel", "onShareStopped");
        model.jumpBarModel.onShareStopped();
        fragment.shareTextHint.setVisibility(View.GONE);
        Logger.info(TAG, "<< setShareDisabled");
    }

    @Override
    public final void requestSharePermission(final Intent intent) {
        Logger.info(TAG, "requestSharePermission");
        startActivityForResult(intent, 5);
    }

    @Override
    public final void showStopShareDialog() {
        Logger.info(TAG, "showStopShareDialog");
        dismissStopShareDialog();
        stopShareDialog = confirmDialogFactory.createFromResources(
                R.string.SCREENSHARE__alert_stop_share_title,
                R.string.SCREENSHARE__alert_description_stop_share,
                R.string.SCREENSHARE__alert_stop_share,
                R.string.GENERIC__cancel);
        stopShareDialog.show(getSupportFragmentManager(), "STOP_SHARE_DIALOG_TAG");
    }

    @Override
    public final void showStartShareToast() {
        boolean isInSplitScreen = cropObserver.isInSplitScreen();
        int gravity;

        if (isInSplitScreen) {
            ActivityCropObserver observer = cropObserver;
            if (observer.cropInfo == null) {
                throw new IllegalStateException("Do not call this method when is not in split screen.");
            }
            // In landscape, a window starting at the left edge gets a top-right toast, and
            // any other window a top-left one. Otherwise, a window starting at the top edge gets a
            // bottom toast and any other window a top one.
            if (observer.cropInfo.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gravity = (observer.cropInfo.bounds.left == 0 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
            } else if (observer.cropInfo.bounds.top == 0) {
                gravity = Gravity.BOTTOM;
            } else {
                gravity = Gravity.TOP;
            }
        } else {
            gravity = Gravity.TOP;
        }

        String message = getResources().getString(isInSplitScreen
                                                   ? R.string.SCREENSHARE__split_screen_message
                                                   : R.string.SCREENSHARE__start_sharing_screen);
        int margin = getResources().getDimensionPixelSize(R.dimen.display_share_toast_margin);

        Toast toast;
        // Top and bottom toasts use only a vertical margin. Side toasts use the margin on both
        // axes and centred text.
        if (gravity != Gravity.TOP && gravity != Gravity.BOTTOM) {
            toast = Toast.makeText(getApplicationContext(), DialOutStrings.toCenteredText(message), Toast.LENGTH_SHORT);
            toast.setGravity(gravity, margin, margin);
        } else {
            toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, margin);
        }
        toast.show();
    }

    @Override
    public final void goToHomeScreen() {
        if (!cropObserver.isInSplitScreen()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public final void requestEndCall() {
        Logger.info(TAG, "requestEndCall");
        callEventTracker.trackCallEnd(CallEnd.Reason.SELF_DECISION);
        presenter.endCall();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!isReconnectInProgress() && resultCode == RESULT_OK && requestCode == 5) {
            CropInfo cropInfo = cropObserver.cropInfo;
            Logger.e("ConferenceUIPresenter", "setShareData");
            presenter.conferenceController.setShareData(data, cropInfo);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // Only the storage request is handled. An empty permissions array is ignored, reporting neither
        // grant nor denial. Only the first grant result is checked.
        if (requestCode == PermissionsHelper.STORAGE_REQUEST) {
            Logger.info(TAG, "onRequestPermissionsResult, grantResults[" + Arrays.toString(grantResults) + "]");

            if (permissions.length > 0) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info("ConferenceUIPresenter", "onStoragePermissionGranted");
                    presenter.conferenceController.onStoragePermissionGranted();
                    return;
                }

                Logger.info("ConferenceUIPresenter", "onStoragePermissionDenied");
                presenter.conferenceController.onStoragePermissionDenied();
            }
        }
    }

    @Override
    public final void showFailedToSaveSnapshotGoToSettings() {
        Logger.info(TAG, "showFailedToSaveSnapshotGoToSettings, this " + this);
        // Go asks the controller to open settings, which may lead to goToAppSettings. Cancel
        // closes the snapshot flow.
        goToSettingsDialog = snapshotDialogFactory.create(
                R.string.SNAPSHOT__snapshot_save_failed,
                R.string.SNAPSHOT__snapshot_failed_storage_permission_settings,
                R.string.PERMISSION__go,
                R.string.GENERIC__cancel,
                dialog -> {
                    Logger.info(TAG, "onClick positive showGoToSettings, dialog " + dialog);
                    Logger.info("ConferenceUIPresenter", "goToSettingsClicked");
                    presenter.conferenceController.goToSettingsClicked();
                },
                dialog -> {
                    Logger.info(TAG, "onClick negative showGoToSettings, dialog " + dialog);
                    ConferenceActivity.this.presenter.closeSnapshot();
                }
        );
    }

    @Override
    public final void dismissFailedToSaveSnapshotGoToSettings() {
        Logger.d(TAG, "dismissFailedToSaveSnapshotGoToSettings");
        goToSettingsDialog.dismiss();
        goToSettingsDialog = null;
    }

    @Override
    public final void goToAppSettings() {
        Logger.d(TAG, "goToAppSettings");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                   Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public final void attachToJumpBarController(final JumpBarController jumpBarController) {
        ConferenceFragment conferenceFragment = conferenceFragment();

        Logger.info("ConferenceFragment", "attachToJumpBarController");
        ConferenceModel model = conferenceFragment.viewModel.conferenceModel;
        Logger.info("ConferenceModel", "setJumpBarController");
        model.jumpBarController = jumpBarController;
        model.jumpBarController.setListener(model);
        model.jumpBarModel = model.jumpBarController.getJumpBarModel();
        model.itemsField.set(model.jumpBarController.getConfiguration().items);

        boolean dtmfAllowable = Objects.requireNonNull(conferenceFragment.getArguments()).getBoolean(EXTRAS_IS_DTMF_ALLOWABLE, false);
        ConferenceViewModel viewModel = conferenceFragment.viewModel;
        Logger.info("ConferenceViewModel", "configureDtmf, enabled[" + dtmfAllowable + "]");
        ConferenceModel dtmfModel = viewModel.conferenceModel;
        Logger.info("ConferenceModel", "configureDtmf");
        if (dtmfAllowable) {
            dtmfModel.jumpBarModel.enableDtmf();
        } else {
            dtmfModel.jumpBarModel.disableDtmf();
        }

        boolean chatAllowed = Objects.requireNonNull(conferenceFragment.getArguments()).getBoolean("EXTRAS_IS_CHAT_ENABLED");
        ConferenceViewModel chatViewModel = conferenceFragment.viewModel;
        Logger.info("ConferenceViewModel", "configureChat, isChatEnabled = " + chatAllowed);
        ConferenceModel chatModel = chatViewModel.conferenceModel;
        Logger.info("ConferenceModel", "configureChat");
        if (chatAllowed) {
            chatModel.jumpBarModel.enableChat();
            return;
        }
        chatModel.jumpBarModel.disableChat();
    }

    @Override
    public final void onUpdateSecureStatus(final boolean secureStatus) {
        // The three status updates each set one observable field on the conference view model, and
        // views bound to it redraw.
        ConferenceFragment conferenceFragment = conferenceFragment();

        Logger.info("ConferenceFragment", "onUpdateSecureStatus");
        ConferenceViewModel viewModel = conferenceFragment.viewModel;
        Logger.info("ConferenceViewModel", "onUpdateSecureStatus");
        viewModel.secureStatus.set(secureStatus);
    }

    @Override
    public final void onUpdateRecordingStatus(final boolean showRecordingStatus) {
        ConferenceFragment conferenceFragment = conferenceFragment();

        Logger.info("ConferenceFragment", "onUpdateRecordingStatus");
        ConferenceViewModel viewModel = conferenceFragment.viewModel;
        Logger.info("ConferenceViewModel", "onUpdateRecordingStatus");
        viewModel.recordingStatus.set(showRecordingStatus);
    }

    @Override
    public final void onUpdateBroadcastingStatus(final boolean showBroadcastingStatus) {
        ConferenceFragment conferenceFragment = conferenceFragment();

        Logger.info("ConferenceFragment", "onUpdateBroadcastingStatus");
        ConferenceViewModel viewModel = conferenceFragment.viewModel;
        Logger.info("ConferenceViewModel", "onUpdateBroadcastingStatus");
        viewModel.broadcastingStatus.set(showBroadcastingStatus);
    }

    @Override
    public final void onConferenceStarted() {
        ConferenceFragment conferenceFragment = conferenceFragment();

        Logger.info("ConferenceFragment", "onConferenceStarted");

        conferenceFragment.showControls();
        setVideoTilesVisibility(true);
    }

    @Override
    public final void onDirectCallStarted() {
        ConferenceFragment conferenceFragment = conferenceFragment();

        Logger.info("ConferenceFragment", "onDirectCallStarted");

        conferenceFragment.showControls();
        setVideoTilesVisibility(true);
    }

    @Override
    public final void onUpdateConferenceStateHint(final boolean isSingleMode,
                                                  final boolean isAudioOnlyParticipant,
                                                  final boolean isAudioOnlyContent) {
        ConferenceFragment conferenceFragment = conferenceFragment();

        Logger.info("ConferenceFragment", "onUpdateConferenceStateHint");
        ConferenceViewModel viewModel = conferenceFragment.viewModel;
        Logger.info("ConferenceViewModel", "onUpdateConferenceStateHint");

        if (isSingleMode) {
            if (isAudioOnlyParticipant) {
                viewModel.stateHint = ConferenceViewModel.StateHint.SINGLE_AUDIO_ONLY;
            } else {
                viewModel.stateHint = ConferenceViewModel.StateHint.SINGLE;
            }
        } else {
            if (isAudioOnlyParticipant) {
                if (isAudioOnlyContent) {
                    viewModel.stateHint = ConferenceViewModel.StateHint.MULTIPLE_AUDIO_ONLY_REMOTE_SHARE;
                } else {
                    viewModel.stateHint = ConferenceViewModel.StateHint.MULTIPLE_AUDIO_ONLY;
                }
            } else {
                viewModel.stateHint = ConferenceViewModel.StateHint.MULTIPLE;
            }
        }
        // The plain stateHint field is written first and then copied into the observable field
        // that bound views read.
        viewModel.stateHintField.set(viewModel.stateHint);
    }

    @Override
    public final void onVoiceContentOnlyStateChanged(final JumpBarItemState state) {
        // Sends the voice and content only button's new state to the jump bar as an item update.
        conferenceFragment().viewModel.updateJumpBarItem(
                new ConferenceViewModel.ItemUpdate(JumpBarItem.Type.VOICE_CONTENT_ONLY, state));
    }

    @Override
    public final void onTilesReady() {
        // Tiles stay hidden while the reconnection fragment is attached;
        // updateViewsOnConnectSuccess shows them later.
        Logger.info(TAG, "onTilesReady");
        if (!isReconnectInProgress()) {
            setVideoTilesVisibility(true);
        }
    }

    @Override
    public final void onLoudestParticipantChanged(final String participantName) {
        ConferenceViewModel viewModel = conferenceFragment().viewModel;
        Logger.info("ConferenceViewModel", "onLoudestParticipantChanged, participantName = " + participantName);
        viewModel.loudestParticipantName.set(participantName);
    }

    @Override
    public final void onLoudestParticipantVisibilityChanged(final boolean visible) {
        ConferenceViewModel viewModel = conferenceFragment().viewModel;
        Logger.info("ConferenceViewModel", "onLoudestParticipantVisibilityChanged, visible = " + visible);
        viewModel.loudestParticipantVisible.set(visible);
    }
}
