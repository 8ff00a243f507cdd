/*
 * Forwards the call screen's actions to a ConferenceController that it creates itself. It also
 * holds the view, the media controller set after binding, a LogFilterValidator as localRenderer,
 * and the room repository taken from the application component when the presenter is built.
 */
package com.mibevo.neomobile.conference_service.presenter;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.conference_service.ConferenceController;
import com.mibevo.neomobile.conference_ui.ConferenceView;
import com.mibevo.neomobile.data.repository.RoomRepository;
import com.mibevo.neomobile.features.media.MediaController;
import com.mibevo.neomobile.store.validation.LogFilterValidator;

/** The call screen's presenter: the controller of the call, its media, the local preview and the rooms. */
public class ConferenceUIPresenter {

    public final ConferenceController conferenceController = new ConferenceController();
    /** Set once the service is bound. */
    public MediaController mediaController;
    public ConferenceView view;
    public final LogFilterValidator localRenderer = new LogFilterValidator();
    public final RoomRepository roomRepository = MibevoApplication.getComponent().roomRepository();

    /** The call's room and media are set: joins the room, unless the call is already on. */
    public void onRoomPropertiesReady() {
        // Joining is left entirely to the controller.
        conferenceController.joinRoom();
    }

    /** Join is enabled while a PIN is typed. */
    public void onPinLengthChanged(int length) {
        // For example, a length of 0 disables the button and a length of 4 enables it.
        view.enableDisableEnterPinPositiveButton(length > 0);
    }

    public void endCall() {
        conferenceController.leave();
    }

    /** Leaves the call that is reconnecting. */
    public void leaveReconnectingCall() {
        // Same call as endCall; a reconnecting call is left like any other.
        conferenceController.leave();
    }

    /** The call screen is closing after the call: nothing of the call is kept. */
    public void cleanup() {
        // Goes to finishCall rather than leave.
        conferenceController.finishCall();
    }

    public boolean isFeccModeEnabled() {
        return conferenceController.isFeccModeActive();
    }

    public void hideFeccHint(boolean feccControlTouched) {
        conferenceController.hideFeccHint();
    }

    public void closeSnapshot() {
        conferenceController.closeSnapshot();
    }
}
