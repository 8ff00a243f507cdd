/*
 * Holds the call screen's state as observable values that outlive the fragment. A click handler
 * reads the current jump bar item state and turns it into a request value; for example, a
 * microphone click while that item is ON sets micButtonState to true. The fragment's observers
 * pass such values on, while status values and the hint are written from outside. The jump bar
 * items come from conferenceModel, whose model must be set before updates arrive.
 */
package com.mibevo.neomobile.conference_ui.in_call;

import android.arch.lifecycle.ViewModel;

import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItemState;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarModel;
import com.mibevo.neomobile.util.Logger;

import java.util.List;

/**
 * The call screen's state. The jump bar's clicks become requests (mute states, modes) that the
 * fragment's observers hand to the host; the host sets the status values and the state hint.
 */
public class ConferenceViewModel extends ViewModel {

    private static final String TAG = "ConferenceViewModel";

    public enum StateHint {
        SINGLE, SINGLE_AUDIO_ONLY, MULTIPLE, MULTIPLE_AUDIO_ONLY, MULTIPLE_AUDIO_ONLY_REMOTE_SHARE
    }

    /** A new state of one jump bar item. */
    public static class ItemUpdate {
        final JumpBarItem.Type type;
        final JumpBarItemState state;

        public ItemUpdate(JumpBarItem.Type type, JumpBarItemState state) {
            this.type = type;
            this.state = state;
        }
    }

    public final ConferenceModel conferenceModel = new ConferenceModel();
    /**
     * The same object as conferenceModel.itemsField, not a copy, so observers of either see every
     * change to the items.
     */
    public final ViewState<List<JumpBarItem>> jumpBarState = conferenceModel.itemsField;

    /** Requests: true mutes. */
    public final ViewState<Boolean> micButtonState = new ViewState<>();
    public final ViewState<Boolean> cameraButtonState = new ViewState<>();
    /** Requests: voice and content only, sharing, recording, insecure call on or off. */
    public final ViewState<Boolean> voiceContentOnlyState = new ViewState<>();
    public final ViewState<Boolean> shareState = new ViewState<>();
    public final ViewState<Boolean> recordingState = new ViewState<>();
    public final ViewState<Boolean> insecureState = new ViewState<>();
    /** Requests the host acts on when true. */
    public final ViewState<Boolean> resumeMicStateRequest = new ViewState<>();
    public final ViewState<Boolean> resumeCameraStateRequest = new ViewState<>();
    public final ViewState<Boolean> dtmfState = new ViewState<>();
    public final ViewState<Boolean> chatState = new ViewState<>();
    public final ViewState<Boolean> endCallState = new ViewState<>();
    public final ViewState<Boolean> cycleCameraState = new ViewState<>();
    public final ViewState<Boolean> jumpBarVisibility = new ViewState<>();
    public final ViewState<String> participantMessage = new ViewState<>();

    /** The room's status, as the host last heard. */
    public final ViewState<Boolean> broadcastingStatus = new ViewState<>();
    public final ViewState<Boolean> secureStatus = new ViewState<>();
    public final ViewState<Boolean> recordingStatus = new ViewState<>();
    /**
     * Nothing here links stateHint to stateHintField; each is written on its own.
     */
    public StateHint stateHint;
    public final ViewState<StateHint> stateHintField = new ViewState<>();
    public final ViewState<String> loudestParticipantName = new ViewState<>();
    public final ViewState<Boolean> loudestParticipantVisible = new ViewState<>();

    public void onMicrophoneClicked() {
        // ON gives true, any other state false; each click sets a fresh value, and even a repeated
        // equal value reaches active observers.
        micButtonState.set(state(JumpBarItem.Type.MICROPHONE) == JumpBarItemState.ON);
    }

    public void onCameraClicked() {
        cameraButtonState.set(state(JumpBarItem.Type.CAMERA) == JumpBarItemState.ON);
    }

    public void onVoiceContentOnlyClicked() {
        // Inverted from the microphone rule: true asks for the mode on when the item is OFF or
        // DISABLED, and false when it is ON.
        voiceContentOnlyState.set(state(JumpBarItem.Type.VOICE_CONTENT_ONLY) != JumpBarItemState.ON);
    }

    public void onShareClicked() {
        shareState.set(state(JumpBarItem.Type.SHARE) != JumpBarItemState.ON);
    }

    public void onJumpBarBtnClick() {
        Logger.log(TAG, "onJumpBarBtnClick");
    }

    public void onJumpBarInfoBubbleClick() {
        Logger.log(TAG, "onJumpBarInfoBubbleClick");
    }

    public void onFullScreenContainerClicked() {
        Logger.log(TAG, "onFullScreenContainerClicked");
    }

    public void updateJumpBarItem(ItemUpdate update) {
        // Unlike the click handlers, this needs conferenceModel.jumpBarModel set; a null model
        // throws NullPointerException here.
        conferenceModel.jumpBarModel.setState(update.type, update.state);
    }

    private JumpBarItemState state(JumpBarItem.Type type) {
        JumpBarModel model = conferenceModel.jumpBarModel;
        // Falls back to DISABLED when no model is attached yet, so clicks before setup give mute
        // requests of false and mode requests of true.
        return model == null ? JumpBarItemState.DISABLED : model.getState(type);
    }
}
