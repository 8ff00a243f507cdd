/*
 * Stands between the call screen and ConferenceService. The screen calls it, and it forwards to
 * the service's conference, session state, media controller and snapshot helper. attachService and
 * attachView may come in either order, because whichever arrives second sets the service's view
 * field. Most calls dereference the service and so need attachService to have run; only some check
 * for null. It also remembers whether the camera-control tutorial is up, so it can show it again
 * after a configuration change.
 */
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
 * and gives the service the screen as its view.
 */
public class ConferenceController {

    private static final String TAG = "ConferenceController";

    private ConferenceService service;
    private ConferenceView view;
    /** Whether the far-end camera control tutorial shows. */
    private boolean feccHintShown;

    public void attachService(ConferenceService service) {
        this.service = service;
        // Gives the service the current view, which is null if attachView has not run yet.
        service.view = view;
    }

    public void detachService() {
        service = null;
    }

    public void attachView(ConferenceView view) {
        this.view = view;
        // With no service bound yet, attachService passes this view along later.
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
        // False before a service is attached, or while the service has no params, that is, before
        // any call has been set up.
        return service != null && service.params != null;
    }

    public boolean isConferenceActive() {
        // An error state also counts as active.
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

    /**
     * Without a service, recording and broadcasting read false and isSecure reads true.
     */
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

    /** FECC mode is the gesture mode on a participant's video, which the stand-in doesn't render. */
    public boolean isFeccModeActive() {
        return false;
    }

    /**
     * What the user can do to a participant: nothing to themselves; another is pinned or unpinned,
     * and while their camera sends, a snapshot can be asked for, and camera control where the
     * camera allows it.
     */
    public List<ParticipantAction> getParticipantActions(Participant participant) {
        List<ParticipantAction> actions = new ArrayList<>();
        // The user's own participant, matched by id against the endpoint's user id, gets no
        // actions, and so does everyone when no service is bound.
        if (service == null || participant.id.equals(service.endpoint.getUserId())) {
            return actions;
        }
        boolean pinned = participant.id.equals(service.conference.getPinnedParticipant());
        // Whoever matches the pinned id gets UNPIN and everyone else gets PIN. Example: another
        // participant who is not pinned, has the camera on and has a controllable camera gets PIN,
        // SNAPSHOT and FECC, in that order.
        actions.add(new ParticipantAction(pinned ? ParticipantAction.Type.UNPIN : ParticipantAction.Type.PIN, participant));
        if (!participant.cameraMuted) {
            actions.add(new ParticipantAction(ParticipantAction.Type.SNAPSHOT, participant));
        }
        if (service.conference.canControlCamera(participant.id)) {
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
                // Pinning null clears the pin.
                service.conference.pinParticipant(null);
                break;
            case SNAPSHOT:
                service.snapshot.request(action.participant);
                break;
            case FECC:
                // Control of the camera starts with the tutorial, unless the user turned it off.
                if (service.conference.controlCamera(action.participant.id)
                        && !service.session.state.feccHintDisabled) {
                    // Remembered so that handleFeccHintOnConfigChange can show the tutorial again;
                    // only hideFeccHint clears it.
                    feccHintShown = true;
                    view.showFeccHint();
                }
                break;
            default:
                break;
        }
    }

    public void sendMessage(String roomId, String message) {
        // Only the room id is logged, never the message text.
        Logger.info(TAG, "sendMessage, room " + roomId);
        service.conference.sendChatMessage(message);
    }

    public void clearNewMessagesCounter() {
        if (service != null) {
            service.clearNewMessages();
        }
    }

    public void onRecordingChanged(boolean recording) {
        service.conference.setRoomFlag("recording", recording);
    }

    public void onInsecureChanged(boolean insecure) {
        service.conference.setRoomFlag("insecure", insecure);
    }

    /** The tutorial shows again in the new orientation's layout. */
    public void handleFeccHintOnConfigChange() {
        if (feccHintShown) {
            view.showFeccHint();
        }
    }

    public void hideFeccHint() {
        feccHintShown = false;
        view.hideFeccHint();
    }

    public void setFeccHintDisabled(boolean disabled) {
        // Stored in the session state, which the FECC branch reads before it shows the tutorial.
        service.session.state.feccHintDisabled = disabled;
    }

    public void requestStartShare() {
        service.requestStartShare();
    }

    public void requestStopShare() {
        // Stopping a share first asks the user through the view; stopShare does the actual
        // stopping.
        view.showStopShareDialog();
    }

    public void startShare(CropInfo cropInfo) {
        service.startShare();
    }

    public void stopShare() {
        service.conference.stopShare();
    }

    public void cancelStopShareRequest() {
        Logger.info(TAG, "cancelStopShareRequest");
    }

    public void setShareData(Intent data, CropInfo cropInfo) {
        service.setShareData(cropInfo);
    }

    public void saveSnapshot() {
        service.snapshot.save();
    }

    public void requestCancelSnapshotPreview() {
        // The view asks before the preview is cancelled, and discardCancelSnapshotPreview
        // dismisses that question.
        view.displaySnapshotCancelConsent();
    }

    public void retakeSnapshot() {
        service.snapshot.retake();
    }

    public void onSnapshotConsentContinue() {
        // The snapshot is sent once the user agrees.
        service.snapshot.send();
    }

    public void activateSnapshot() {
        service.snapshot.activate();
    }

    public void retrySnapshotOnPermissionTimeout() {
        service.snapshot.retryOnTimeout();
    }

    public void saveSnapshotTryAgain() {
        service.snapshot.saveTryAgain();
    }

    public void discardCancelSnapshotPreview() {
        view.dismissSnapshotCancelConsent();
    }

    public void onStoragePermissionGranted() {
        // Granting storage access retries the same save that saveSnapshot starts.
        service.snapshot.save();
    }

    public void onStoragePermissionDenied() {
        service.snapshot.onStoragePermissionDenied();
    }

    public void goToSettingsClicked() {
        service.snapshot.goToSettings();
    }

    public void closeSnapshot() {
        service.snapshot.close();
    }
}
