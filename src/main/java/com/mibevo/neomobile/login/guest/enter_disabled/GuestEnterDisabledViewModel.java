/*
 * Runs the rejoin screen. It builds a GuestEnterModel for the guest's portal, room key and name,
 * and turns the model's callbacks into LiveData the fragment observes. The screen starts IDLE with
 * the left-meeting message, and setJoinState derives every indicator and button flag from the
 * state. Join failures fall back to IDLE and raise an error dialog, room properties open the
 * conference, and a sign-out closes the screen. The network subscription and the model are
 * released in onCleared.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.text.TextUtils;

import com.mibevo.MibevoClient.Endpoint.User;
import com.mibevo.neomobile.data.room.RoomPropertiesResult;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.login.guest.GuestEnterModel;
import com.mibevo.neomobile.login.guest.GuestEnterModelFactory;
import com.mibevo.neomobile.login.guest.GuestLoginParams;
import com.mibevo.neomobile.model.AlertInfo;
import com.mibevo.neomobile.model.GuestJoinRequest;
import com.mibevo.neomobile.model.GuestUriModel;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.view.LiveEvent;
import com.ribbon.smartoffice.collaboration.R;

import io.reactivex.disposables.Disposable;

/**
 * The rejoin screen's state after a guest's call: the guest's name, joining again, leaving, and
 * the connection banner.
 */
public class GuestEnterDisabledViewModel extends ViewModel {

    private static final String TAG = "GuestEnterDisabledViewModel";

    /**
     * setJoinState maps each state to the screen. IDLE shows retry, the message and Close. JOINING
     * shows the dots, the message and Cancel. LEAVING shows the dots and the leaving button,
     * without the message.
     */
    enum JoinState {
        IDLE, JOINING, LEAVING
    }

    enum CancelButtonState {
        CANCEL, CLOSE, LEAVING
    }

    final MutableLiveData<Boolean> connectionBannerVisibleLiveData = new MutableLiveData<>();
    final MutableLiveData<Boolean> showConnectionBannerDialogLiveData = new MutableLiveData<>();
    final MutableLiveData<Boolean> userAvatarVisibleLiveData = new MutableLiveData<>();
    final MutableLiveData<String> userInitialsLiveData = new MutableLiveData<>();
    final LiveEvent<Void> helpButtonClickedLiveData = new LiveEvent<>();
    final MutableLiveData<String> usernameLiveData = new MutableLiveData<>();
    final MutableLiveData<Boolean> messageVisibleLiveData = new MutableLiveData<>();
    final MutableLiveData<Boolean> loadingDotsVisibleLiveData = new MutableLiveData<>();
    final MutableLiveData<Boolean> retryButtonVisibleLiveData = new MutableLiveData<>();
    final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    final MutableLiveData<JoinState> joinStateLiveData = new MutableLiveData<>();
    final LiveEvent<Void> closeScreenLiveData = new LiveEvent<>();
    final LiveEvent<GuestLoginParams> openConferenceLiveData = new LiveEvent<>();
    final MutableLiveData<CancelButtonState> cancelButtonStateLiveData = new MutableLiveData<>();
    final LiveEvent<AlertInfo> errorDialogLiveData = new LiveEvent<>();
    final LiveEvent<Void> openLoginLiveData = new LiveEvent<>();

    /**
     * Both messages are resolved once from the constructor's context, so no Context is kept
     * afterwards.
     */
    final String joiningMessage;
    final GuestEnterModel guestEnterModel;

    private final String leftMessage;
    private final GuestUriModel guestUriModel;
    private final Disposable connectivity;

    GuestEnterDisabledViewModel(Context context, NetworkMonitor networkMonitor, GuestUriModel guestUriModel) {
        this.guestUriModel = guestUriModel;
        joiningMessage = context.getString(R.string.GUEST__joining);
        leftMessage = context.getString(R.string.GUEST__left_meeting);
        // The callback is an inner class, so the model's answers reach this view model's LiveData.
        // The join request is set right after, before any join can start.
        guestEnterModel = new GuestEnterModelFactory().create(new GuestLoginCallback());
        guestEnterModel.joinRequest = new GuestJoinRequest(guestUriModel.portal, guestUriModel.roomKey,
                guestUriModel.userName);

        String name = guestUriModel.userName;
        usernameLiveData.setValue(name);
        userAvatarVisibleLiveData.setValue(!TextUtils.isEmpty(name));
        // The initial is the name's first character upper-cased, for example "lee" gives "L". An
        // empty or null name gives "" and hides the avatar.
        userInitialsLiveData.setValue(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase());
        // The banner shows while disconnected, since false gives visible true. setValue here needs
        // the stream to emit on the main thread.
        connectivity = networkMonitor.connectionChanges()
                .subscribe(connected -> connectionBannerVisibleLiveData.setValue(!connected));
        // IDLE is set first, then the left message, so a new screen shows retry and close under
        // the left-meeting text.
        setJoinState(JoinState.IDLE);
        messageLiveData.setValue(leftMessage);
    }

    /** The loading dots, the retry button, the message and the cancel button follow the state. */
    void setJoinState(JoinState state) {
        Logger.log(TAG, "setJoinState, state = " + state);
        joinStateLiveData.setValue(state);
        loadingDotsVisibleLiveData.setValue(state != JoinState.IDLE);
        retryButtonVisibleLiveData.setValue(state == JoinState.IDLE);
        messageVisibleLiveData.setValue(state != JoinState.LEAVING);
        cancelButtonStateLiveData.setValue(state == JoinState.IDLE ? CancelButtonState.CLOSE
                : state == JoinState.JOINING ? CancelButtonState.CANCEL : CancelButtonState.LEAVING);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops connectivity updates and drops any queued join step. release does not log out, so
        // a signed-in guest session stays with the endpoint.
        connectivity.dispose();
        guestEnterModel.release();
    }

    /**
     * Every failure path ends here: back to IDLE, the left message restored, and a dialog with the
     * shared unable-to-join title and the given message.
     */
    private void showJoinError(int messageId) {
        setJoinState(JoinState.IDLE);
        messageLiveData.setValue(leftMessage);
        errorDialogLiveData.setValue(new AlertInfo(R.string.ERRORS__unable_to_join_title, messageId));
    }

    private final class GuestLoginCallback implements GuestEnterModel.Callback {
        @Override
        public void onLoginAsGuestRejected() {
            showJoinError(R.string.PORTAL__get_auth_type_error);
        }

        @Override
        public void onLoginAsGuestError(User.UserLoginResult loginResult) {
            Logger.log(TAG, "onLoginAsGuestError, loginResult = " + loginResult);
            // Only a disabled room gets its own message; any other failed login result gets the
            // generic remote error.
            showJoinError(loginResult == User.UserLoginResult.MIBEVO_USERLOGINRESULT_RoomIsDisabled
                    ? R.string.ERRORS__room_roomDisabledFaultDescription : R.string.ERRORS__room_miscRemoteErrorDescription);
        }

        @Override
        public void onRoomPropertiesRejected() {
            showJoinError(R.string.ERRORS__guest_link_local_error);
        }

        @Override
        public void onLoggedIn() {
        }

        /** The guest session ended: the guest left, so the screen closes. */
        @Override
        public void onLoggedOut(User.UserLogoutReason logoutReason) {
            Logger.log(TAG, "onLoggedOut, logoutReason = " + logoutReason);
            closeScreenLiveData.call();
        }

        @Override
        public void onRoomPropertiesResult(RoomPropertiesResult result) {
            if (!result.isSuccessful()) {
                showJoinError(R.string.ERRORS__room_miscRemoteErrorDescription);
                return;
            }
            // The mute flags come from this screen's model, the lock flag is passed as false, and
            // the room key comes from the result rather than from the link.
            openConferenceLiveData.setValue(new GuestLoginParams(guestUriModel.isMicMuted, guestUriModel.isCameraMuted,
                    false, result.room.getId(), result.getRoomKey(), guestUriModel.userName));
        }
    }
}
