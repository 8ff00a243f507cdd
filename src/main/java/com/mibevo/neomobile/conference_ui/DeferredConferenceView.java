/*
 * Wraps another call screen view and replays each of its void calls onto the main thread's message
 * queue. The wrapped view therefore gets those calls later, one after another, in the order they
 * were made, whatever thread made them. The three methods that return a value cannot wait for the
 * queue: the PIN dialog's text and the two media permission checks. They go straight to the
 * wrapped view on the caller's thread. The wrapped view is fixed at construction, and every
 * deferred call reaches that same object.
 */
package com.mibevo.neomobile.conference_ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mibevo.neomobile.conference_service.ConferenceState;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarController;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItemState;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.store.validation.LogFilterValidator;

import java.util.List;

/**
 * Stands for the call screen once it has saved its state: each call reaches the screen later, from
 * the main thread's queue, rather than in the middle of the screen's stop. Answers are asked at once.
 */
public class DeferredConferenceView implements ConferenceView {

    /**
     * The wrapped view; every queued call and every direct answer goes to it. Nothing here checks
     * it for null, so a null view fails only when a queued call runs or an answer is asked.
     */
    private final ConferenceView view;
    /**
     * Bound to the main looper rather than the creating thread's, so queued calls always run on
     * the main thread even when this object is built elsewhere. Posting from the main thread
     * itself still defers: the call runs after the current message finishes, never inside it.
     * Nothing here removes posted calls, so each one runs once the queue reaches it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DeferredConferenceView(ConferenceView view) {
        this.view = view;
    }

    @Override
    public void conferenceResumed(final ConferenceState state) {
        // The lambda captures the state reference, not a copy, so the view receives the object as
        // it stands when the queued call runs, including any changes made to it after this method
        // returns.
        handler.post(() -> view.conferenceResumed(state));
    }

    @Override
    public void onConferenceStarted() {
        handler.post(() -> view.onConferenceStarted());
    }

    @Override
    public void onDirectCallStarted() {
        handler.post(() -> view.onDirectCallStarted());
    }

    @Override
    public void onCloseConferenceActivity() {
        // Queued like the rest, so calls posted before it still reach the view first, and calls
        // posted after it still run once the queue reaches them.
        handler.post(() -> view.onCloseConferenceActivity());
    }

    @Override
    public void requestEndCall() {
        handler.post(() -> view.requestEndCall());
    }

    @Override
    public void onTilesReady() {
        handler.post(() -> view.onTilesReady());
    }

    @Override
    public void createLocalRenderer(final LogFilterValidator renderer) {
        handler.post(() -> view.createLocalRenderer(renderer));
    }

    @Override
    public void hideConferenceView(final LogFilterValidator renderer) {
        handler.post(() -> view.hideConferenceView(renderer));
    }

    @Override
    public void attachToJumpBarController(final JumpBarController jumpBarController) {
        handler.post(() -> view.attachToJumpBarController(jumpBarController));
    }

    @Override
    public void onVoiceContentOnlyStateChanged(final JumpBarItemState state) {
        handler.post(() -> view.onVoiceContentOnlyStateChanged(state));
    }

    @Override
    public void onUpdateConferenceStateHint(final boolean isSingleMode, final boolean isAudioOnlyParticipant, final boolean isAudioOnlyContent) {
        // All three flags are captured as primitives at call time, so the view gets the values
        // passed here even if the caller's own values change before the call runs.
        handler.post(() -> view.onUpdateConferenceStateHint(isSingleMode, isAudioOnlyParticipant, isAudioOnlyContent));
    }

    @Override
    public void onConferenceControlsShown() {
        handler.post(() -> view.onConferenceControlsShown());
    }

    @Override
    public void onConferenceControlsHidden() {
        handler.post(() -> view.onConferenceControlsHidden());
    }

    @Override
    public void onUpdateSecureStatus(final boolean secureStatus) {
        handler.post(() -> view.onUpdateSecureStatus(secureStatus));
    }

    @Override
    public void onUpdateRecordingStatus(final boolean showRecordingStatus) {
        handler.post(() -> view.onUpdateRecordingStatus(showRecordingStatus));
    }

    @Override
    public void onUpdateBroadcastingStatus(final boolean showBroadcastingStatus) {
        handler.post(() -> view.onUpdateBroadcastingStatus(showBroadcastingStatus));
    }

    @Override
    public void onLoudestParticipantChanged(final String participantName) {
        handler.post(() -> view.onLoudestParticipantChanged(participantName));
    }

    @Override
    public void onLoudestParticipantVisibilityChanged(final boolean visible) {
        handler.post(() -> view.onLoudestParticipantVisibilityChanged(visible));
    }

    @Override
    public void showParticipants(final List<Participant> participants) {
        // The list is handed over by reference; if the caller changes it before the main thread
        // reaches this call, the view sees the changed list.
        handler.post(() -> view.showParticipants(participants));
    }

    @Override
    public void showPinDialog(final String password) {
        handler.post(() -> view.showPinDialog(password));
    }

    @Override
    public void enableDisableEnterPinPositiveButton(final boolean enable) {
        handler.post(() -> view.enableDisableEnterPinPositiveButton(enable));
    }

    @Override
    public String dismissEnterPinDialog() {
        // Runs at once on the caller's thread, not the main thread, and ahead of any calls still
        // waiting in the queue, so a showPinDialog posted just before may not have reached the
        // view yet when this is asked.
        return view.dismissEnterPinDialog();
    }

    @Override
    public void onInvalidPasswordError() {
        handler.post(() -> view.onInvalidPasswordError());
    }

    @Override
    public void hideKeyboard() {
        handler.post(() -> view.hideKeyboard());
    }

    @Override
    public void showKeyboard() {
        handler.post(() -> view.showKeyboard());
    }

    @Override
    public void showProgressDialog() {
        handler.post(() -> view.showProgressDialog());
    }

    @Override
    public void dismissWaitingProgress() {
        handler.post(() -> view.dismissWaitingProgress());
    }

    @Override
    public void onShowErrorDialog(final int errorTitleId, final int errorMessageId) {
        handler.post(() -> view.onShowErrorDialog(errorTitleId, errorMessageId));
    }

    @Override
    public void onInternetConnectionFailed() {
        handler.post(() -> view.onInternetConnectionFailed());
    }

    @Override
    public void onUserLogOutError(final int errorTitle, final int errorMessage) {
        handler.post(() -> view.onUserLogOutError(errorTitle, errorMessage));
    }

    @Override
    public void onUserLoggedOut() {
        handler.post(() -> view.onUserLoggedOut());
    }

    @Override
    public void onGuestUserLoggedOutDueToReconnectionFailure() {
        handler.post(() -> view.onGuestUserLoggedOutDueToReconnectionFailure());
    }

    @Override
    public void onGenerateLogs() {
        handler.post(() -> view.onGenerateLogs());
    }

    @Override
    public void onReconnectingStateAttained(final List<Participant> participants) {
        // Queued in call order with the other posts, so a showParticipants made before this one
        // reaches the view first; the list is shared by reference, as in showParticipants.
        handler.post(() -> view.onReconnectingStateAttained(participants));
    }

    @Override
    public void onConnectedStateAttained() {
        handler.post(() -> view.onConnectedStateAttained());
    }

    @Override
    public void onConnectedStateFailed() {
        handler.post(() -> view.onConnectedStateFailed());
    }

    @Override
    public void showFeccHint() {
        handler.post(() -> view.showFeccHint());
    }

    @Override
    public void hideFeccHint() {
        handler.post(() -> view.hideFeccHint());
    }

    @Override
    public void showOverrideShareDialog(final String sharerName) {
        handler.post(() -> view.showOverrideShareDialog(sharerName));
    }

    @Override
    public void showShareErrorWhiteboardDialog(final String sharerName) {
        handler.post(() -> view.showShareErrorWhiteboardDialog(sharerName));
    }

    @Override
    public void setShareEnabled() {
        handler.post(() -> view.setShareEnabled());
    }

    @Override
    public void setShareDisabled() {
        handler.post(() -> view.setShareDisabled());
    }

    @Override
    public void requestSharePermission(final Intent intent) {
        // The intent object is passed by reference and used when the main thread runs the call,
        // not when it is asked.
        handler.post(() -> view.requestSharePermission(intent));
    }

    @Override
    public void showStopShareDialog() {
        handler.post(() -> view.showStopShareDialog());
    }

    @Override
    public void showStartShareToast() {
        handler.post(() -> view.showStartShareToast());
    }

    @Override
    public void goToHomeScreen() {
        handler.post(() -> view.goToHomeScreen());
    }

    @Override
    public void displaySnapshotPermissionConsent() {
        handler.post(() -> view.displaySnapshotPermissionConsent());
    }

    @Override
    public void dismissSnapshotPermissionConsent() {
        handler.post(() -> view.dismissSnapshotPermissionConsent());
    }

    @Override
    public void displaySnapshotPermissionSentMessage() {
        handler.post(() -> view.displaySnapshotPermissionSentMessage());
    }

    @Override
    public void snapshotPermissionGranted() {
        handler.post(() -> view.snapshotPermissionGranted());
    }

    @Override
    public void snapshotPermissionDenied() {
        handler.post(() -> view.snapshotPermissionDenied());
    }

    @Override
    public void displaySnapshotPermissionTimeout() {
        handler.post(() -> view.displaySnapshotPermissionTimeout());
    }

    @Override
    public void dismissSnapshotPermissionTimeout() {
        handler.post(() -> view.dismissSnapshotPermissionTimeout());
    }

    @Override
    public void displaySnapshotPermissionError() {
        handler.post(() -> view.displaySnapshotPermissionError());
    }

    @Override
    public void dismissSnapshotPermissionError() {
        handler.post(() -> view.dismissSnapshotPermissionError());
    }

    @Override
    public void displaySnapshotGenericError() {
        handler.post(() -> view.displaySnapshotGenericError());
    }

    @Override
    public void dismissSnapshotGenericError() {
        handler.post(() -> view.dismissSnapshotGenericError());
    }

    @Override
    public void openMainSnapshotLayout() {
        handler.post(() -> view.openMainSnapshotLayout());
    }

    @Override
    public void closeSnapshotMainLayout() {
        handler.post(() -> view.closeSnapshotMainLayout());
    }

    @Override
    public void displaySnapshotPreview(final Bitmap snapshotBitmap) {
        // The bitmap is held by the queued lambda until the call runs, so it stays reachable at
        // least until then.
        handler.post(() -> view.displaySnapshotPreview(snapshotBitmap));
    }

    @Override
    public void dismissSnapshotPreview() {
        handler.post(() -> view.dismissSnapshotPreview());
    }

    @Override
    public void snapshotSavingInProgress() {
        handler.post(() -> view.snapshotSavingInProgress());
    }

    @Override
    public void snapshotSaved() {
        handler.post(() -> view.snapshotSaved());
    }

    @Override
    public void showFailedToSaveSnapshot(final int titleId, final int messageId) {
        handler.post(() -> view.showFailedToSaveSnapshot(titleId, messageId));
    }

    @Override
    public void dismissFailedToSaveSnapshot() {
        handler.post(() -> view.dismissFailedToSaveSnapshot());
    }

    @Override
    public void showFailedToSaveSnapshotGoToSettings() {
        handler.post(() -> view.showFailedToSaveSnapshotGoToSettings());
    }

    @Override
    public void dismissFailedToSaveSnapshotGoToSettings() {
        handler.post(() -> view.dismissFailedToSaveSnapshotGoToSettings());
    }

    @Override
    public void displaySnapshotCancelConsent() {
        handler.post(() -> view.displaySnapshotCancelConsent());
    }

    @Override
    public void dismissSnapshotCancelConsent() {
        handler.post(() -> view.dismissSnapshotCancelConsent());
    }

    @Override
    public void disableSnapshotRetake() {
        handler.post(() -> view.disableSnapshotRetake());
    }

    @Override
    public void disableTakeSnapshot() {
        handler.post(() -> view.disableTakeSnapshot());
    }

    @Override
    public void enableTakeSnapshot() {
        handler.post(() -> view.enableTakeSnapshot());
    }

    @Override
    public void requestStoragePermission() {
        handler.post(() -> view.requestStoragePermission());
    }

    @Override
    public boolean shouldShowMediaPermissionRationale() {
        // Answered synchronously on the caller's thread because a posted call could not return the
        // result. It therefore does not see the effect of queued calls that have not run yet, such
        // as a pending requestStoragePermission.
        return view.shouldShowMediaPermissionRationale();
    }

    @Override
    public boolean hasMediaPermissions() {
        // Also asked at once; the result reflects the moment of asking, which can differ from the
        // state when earlier queued calls later run.
        return view.hasMediaPermissions();
    }

    @Override
    public void goToAppSettings() {
        // Queued like the other navigation calls, so goToHomeScreen and goToAppSettings made one
        // after the other reach the view in that same order.
        handler.post(() -> view.goToAppSettings());
    }
}
