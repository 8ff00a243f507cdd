package com.mibevo.neomobile.conference_service;

import android.content.Intent;

import com.mibevo.neomobile.conference_ui.ConferenceView;
import com.mibevo.neomobile.features.media.MediaController;
import com.mibevo.neomobile.features.participants.list.actions.ParticipantAction;
import com.mibevo.neomobile.features.share.model.CropInfo;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screen's hold on the call: hands the screen's requests to the bound ConferenceService
 * and gives the service the screen as its view. The share, snapshot and far-camera requests are
 * logged here until those features come in.
 */
public class ConferenceController {

    private static final String TAG = "ConferenceController";

    private ConferenceService service;
    private ConferenceView view;

    public void attachService(ConferenceService service) {
        this.service = service;
        service.view = view;
    }

    public void detachService() {
        service = null;
    }

    public void attachView(ConferenceView view) {
        this.view = view;
        if (service != null) {
            service.view = view;
        }
    }

    public void detachView() {
        view = null;
        if (service != null) {
            service.view = null;
        }
    }

    public MediaController getMediaController() {
        return service.mediaController;
    }

    /** Whether the service holds a call. */
    public boolean hasConference() {
        return service != null && service.params != null;
    }

    public boolean isConferenceActive() {
        return service.session.state.isInConference() || service.session.state.isInError();
    }

    public ConferenceState getConferenceState() {
        return service.session.state;
    }

    public void initRoomProperties(ConferenceParams params) {
        service.initRoomProperties(params);
    }

    /** Joins the room of the properties given, unless the call is already on its way. */
    public void joinRoom() {
        service.joinRoom();
    }

    public void joinWithPin(String pin) {
        service.joinWithPin(pin);
    }

    public void leave() {
        service.leave();
    }

    /** The call is over: the service stops once the screen lets it go. */
    public void finishCall() {
        if (service != null) {
            service.finishCall();
        }
    }

    public boolean isRecording() {
        return service != null && service.session.state.isRecording();
    }

    public boolean isBroadcasting() {
        return service != null && service.session.state.isBroadcasting();
    }

    public boolean isSecure() {
        return service == null || service.session.state.isSecure();
    }

    public void resumeMicState() {
        service.mediaController.applyMicrophoneState();
    }

    public void resumeCameraState() {
        service.mediaController.applyCameraState();
    }

    public void activateVoiceContentOnly() {
        service.setVoiceContentOnly(true);
    }

    public void deactivateVoiceContentOnly() {
        service.setVoiceContentOnly(false);
    }

    public void cycleLocalCamera() {
        service.conference.cycleCamera();
    }

    /** No far-end camera control here: FECC mode never starts. */
    public boolean isFeccModeActive() {
        return false;
    }

    /**
     * What the user can do to a participant: nothing to themselves; another is pinned or unpinned,
     * and while their camera sends, a snapshot or camera control can be asked for.
     */
    public List<ParticipantAction> getParticipantActions(Participant participant) {
        List<ParticipantAction> actions = new ArrayList<>();
        if (service == null || participant.id.equals(service.endpoint.getUserId())) {
            return actions;
        }
        boolean pinned = participant.id.equals(service.conference.getPinnedParticipant());
        actions.add(new ParticipantAction(pinned ? ParticipantAction.Type.UNPIN : ParticipantAction.Type.PIN, participant));
        if (!participant.cameraMuted) {
            actions.add(new ParticipantAction(ParticipantAction.Type.SNAPSHOT, participant));
            actions.add(new ParticipantAction(ParticipantAction.Type.FECC, participant));
        }
        return actions;
    }

    public void onParticipantActionItemClicked(ParticipantAction action) {
        Logger.info(TAG, "onParticipantActionItemClicked " + action);
        switch (action.type) {
            case PIN:
                service.conference.pinParticipant(action.participant.id);
                break;
            case UNPIN:
                service.conference.pinParticipant(null);
                break;
            default:
                break;
        }
    }

    public void sendMessage(String roomId, String message) {
        Logger.info(TAG, "sendMessage, room " + roomId);
        service.conference.sendChatMessage(message);
    }

    public void clearNewMessagesCounter() {
        if (service != null) {
            service.clearNewMessages();
        }
    }

    public void onRecordingChanged(boolean recording) {
        Logger.info(TAG, "onRecordingChanged " + recording);
    }

    public void onInsecureChanged(boolean insecure) {
        Logger.info(TAG, "onInsecureChanged " + insecure);
    }

    public void handleFeccHintOnConfigChange() {
        Logger.info(TAG, "handleFeccHintOnConfigChange");
    }

    public void setFeccHintDisabled(boolean disabled) {
        Logger.info(TAG, "setFeccHintDisabled " + disabled);
    }

    public void requestStartShare() {
        Logger.info(TAG, "requestStartShare");
    }

    public void requestStopShare() {
        Logger.info(TAG, "requestStopShare");
    }

    public void startShare(CropInfo cropInfo) {
        Logger.info(TAG, "startShare");
    }

    public void stopShare() {
        Logger.info(TAG, "stopShare");
    }

    public void cancelStopShareRequest() {
        Logger.info(TAG, "cancelStopShareRequest");
    }

    public void setShareData(Intent data, CropInfo cropInfo) {
        Logger.info(TAG, "setShareData");
    }

    public void saveSnapshot() {
        Logger.info(TAG, "saveSnapshot");
    }

    public void requestCancelSnapshotPreview() {
        Logger.info(TAG, "requestCancelSnapshotPreview");
    }

    public void retakeSnapshot() {
        Logger.info(TAG, "retakeSnapshot");
    }

    public void onSnapshotConsentContinue() {
        Logger.info(TAG, "onSnapshotConsentContinue");
    }

    public void activateSnapshot() {
        Logger.info(TAG, "activateSnapshot");
    }

    public void retrySnapshotOnPermissionTimeout() {
        Logger.info(TAG, "retrySnapshotOnPermissionTimeout");
    }

    public void saveSnapshotTryAgain() {
        Logger.info(TAG, "saveSnapshotTryAgain");
    }

    public void discardCancelSnapshotPreview() {
        Logger.info(TAG, "discardCancelSnapshotPreview");
    }

    public void onStoragePermissionGranted() {
        Logger.info(TAG, "onStoragePermissionGranted");
    }

    public void onStoragePermissionDenied() {
        Logger.info(TAG, "onStoragePermissionDenied");
    }

    public void goToSettingsClicked() {
        Logger.info(TAG, "goToSettingsClicked");
    }
}
