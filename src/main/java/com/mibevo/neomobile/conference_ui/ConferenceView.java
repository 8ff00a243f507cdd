/*
 * Callbacks through which the call service, its connection and snapshot helpers and the presenter
 * drive the call screen. They are grouped by the call, room PIN, errors, reconnection, far-end
 * camera hint, screen share and snapshot. Most methods return void; dismissEnterPinDialog,
 * shouldShowMediaPermissionRationale and hasMediaPermissions are the ones returning a value.
 */
package com.mibevo.neomobile.conference_ui;

import android.content.Intent;
import android.graphics.Bitmap;

import com.mibevo.neomobile.conference_service.ConferenceState;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarController;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItemState;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.store.validation.LogFilterValidator;

import java.util.List;

/** The call screen, as the call's presenter and service see it. */
public interface ConferenceView {

    // The call
    void conferenceResumed(ConferenceState state);

    /**
     * Sent after a join succeeds, right before attachToJumpBarController.
     */
    void onConferenceStarted();

    void onDirectCallStarted();

    /**
     * Asked for only after leave has already finished the call.
     */
    void onCloseConferenceActivity();

    void requestEndCall();

    void onTilesReady();

    void createLocalRenderer(LogFilterValidator renderer);

    void hideConferenceView(LogFilterValidator renderer);

    void attachToJumpBarController(JumpBarController jumpBarController);

    /**
     * Gets ON or OFF after the service has changed voice-and-content-only.
     */
    void onVoiceContentOnlyStateChanged(JumpBarItemState state);

    /**
     * The service passes whether the room has no remote member, whether voice-and-content-only is
     * on, and whether any remote member shares, in that order.
     */
    void onUpdateConferenceStateHint(boolean isSingleMode, boolean isAudioOnlyParticipant,
                                     boolean isAudioOnlyContent);

    void onConferenceControlsShown();

    void onConferenceControlsHidden();

    void onUpdateSecureStatus(boolean secureStatus);

    void onUpdateRecordingStatus(boolean showRecordingStatus);

    void onUpdateBroadcastingStatus(boolean showBroadcastingStatus);

    /**
     * Gets null when the room has no loudest speaker.
     */
    void onLoudestParticipantChanged(String participantName);

    void onLoudestParticipantVisibilityChanged(boolean visible);

    void showParticipants(List<Participant> participants);

    // Room PIN
    void showPinDialog(String password);

    /**
     * The presenter passes true for any PIN length above zero.
     */
    void enableDisableEnterPinPositiveButton(boolean enable);

    String dismissEnterPinDialog();

    /**
     * Sent for a wrong PIN, before the service leaves and asks the screen to close.
     */
    void onInvalidPasswordError();

    void hideKeyboard();

    void showKeyboard();

    // Progress, errors and sign-out
    void showProgressDialog();

    void dismissWaitingProgress();

    /**
     * Used both for join errors from the service and for ConnectionManager.showError, always with
     * string resource ids.
     */
    void onShowErrorDialog(int errorTitleId, int errorMessageId);

    void onInternetConnectionFailed();

    /**
     * Gets the same ids that are kept as the state's logout error.
     */
    void onUserLogOutError(int errorTitle, int errorMessage);

    void onUserLoggedOut();

    void onGuestUserLoggedOutDueToReconnectionFailure();

    void onGenerateLogs();

    // Reconnection
    void onReconnectingStateAttained(List<Participant> participants);

    /**
     * Sent after reconnecting; the service then refreshes the participants.
     */
    void onConnectedStateAttained();

    /**
     * Sent after finishCall has already ended the call.
     */
    void onConnectedStateFailed();

    // Far-end camera control hint
    void showFeccHint();

    void hideFeccHint();

    // Screen share
    void showOverrideShareDialog(String sharerName);

    /**
     * Gets the name of the member sharing a whiteboard; no share is started.
     */
    void showShareErrorWhiteboardDialog(String sharerName);

    /**
     * Sent only when the conference has accepted the screen share.
     */
    void setShareEnabled();

    /**
     * Sent when the jump bar shows the share ON but the conference has none.
     */
    void setShareDisabled();

    /**
     * Gets the screen capture intent from MediaProjectionManager.
     */
    void requestSharePermission(Intent intent);

    void showStopShareDialog();

    void showStartShareToast();

    /**
     * Sent after the share has started and its toast has been shown.
     */
    void goToHomeScreen();

    // Snapshot
    void displaySnapshotPermissionConsent();

    void dismissSnapshotPermissionConsent();

    void displaySnapshotPermissionSentMessage();

    /**
     * Sent only for the answer SnapshotController was waiting for.
     */
    void snapshotPermissionGranted();

    void snapshotPermissionDenied();

    /**
     * Sent once no answer has come within 30 seconds.
     */
    void displaySnapshotPermissionTimeout();

    void dismissSnapshotPermissionTimeout();

    /**
     * Sent when the snapshot request could not be sent.
     */
    void displaySnapshotPermissionError();

    void dismissSnapshotPermissionError();

    /**
     * Sent when taking the picture gave none.
     */
    void displaySnapshotGenericError();

    void dismissSnapshotGenericError();

    void openMainSnapshotLayout();

    /**
     * The last step of closing, after any error or preview has been dismissed.
     */
    void closeSnapshotMainLayout();

    /**
     * Gets the picture taken from the conference; retake dismisses the preview before showing a
     * new one.
     */
    void displaySnapshotPreview(Bitmap snapshotBitmap);

    void dismissSnapshotPreview();

    void snapshotSavingInProgress();

    /**
     * Sent only after the picture was written without an IOException.
     */
    void snapshotSaved();

    void showFailedToSaveSnapshot(int titleId, int messageId);

    void dismissFailedToSaveSnapshot();

    /**
     * Shown after a denial when shouldShowMediaPermissionRationale returns false.
     */
    void showFailedToSaveSnapshotGoToSettings();

    void dismissFailedToSaveSnapshotGoToSettings();

    void displaySnapshotCancelConsent();

    void dismissSnapshotCancelConsent();

    void disableSnapshotRetake();

    void disableTakeSnapshot();

    void enableTakeSnapshot();

    void requestStoragePermission();

    boolean shouldShowMediaPermissionRationale();

    /**
     * save checks this before writing and asks for storage permission when it is false.
     */
    boolean hasMediaPermissions();

    void goToAppSettings();
}
