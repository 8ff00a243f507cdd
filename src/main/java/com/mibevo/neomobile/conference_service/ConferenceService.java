package com.mibevo.neomobile.conference_service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.conference_ui.ConferenceView;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarController;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItemState;
import com.mibevo.neomobile.data.repository.RoomRepository;
import com.mibevo.neomobile.features.media.MediaController;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.model.Room;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.ribbon.smartoffice.collaboration.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

/**
 * Holds the call while the call screen comes and goes: joins the room in the meeting server with
 * the chosen microphone and camera states, keeps its state, and tells the attached view what
 * happens. Started as a foreground service and bound by ConferenceActivity.
 */
public class ConferenceService extends Service implements Conference.Listener {

    private static final String TAG = "ConferenceService";
    private static final String CHANNEL_ID = "conference";
    private static final int NOTIFICATION_ID = 1;

    @Inject
    Endpoint endpoint;
    @Inject
    NetworkMonitor networkMonitor;
    @Inject
    RoomRepository roomRepository;
    @Inject
    AnalyticsTracker analytics;

    ConnectionManager connectionManager;
    ConferenceSession session;
    Conference conference;
    MediaController mediaController;
    JumpBarController jumpBarController;
    ConferenceParams params;
    ConferenceView view;

    private final IBinder binder = new ConferenceServiceBinder();
    private Disposable internetStatus;

    public class ConferenceServiceBinder extends Binder {
        public ConferenceService getService() {
            return ConferenceService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        MibevoApplication.getComponent(this).inject(this);
        conference = new Conference(endpoint);
        conference.setListener(this);
        session = new ConferenceSession(endpoint);
        jumpBarController = new JumpBarController();
        mediaController = new MediaController(conference, jumpBarController.getJumpBarModel());
        connectionManager = new ConnectionManager(this, networkMonitor);
        internetStatus = ServiceLocator.getInstance().getStatusUpdates().subscribe(new InternetStatusListener(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.CONFERENCE__notification_title), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(getString(R.string.CONFERENCE__notification_title))
                .build());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        internetStatus.dispose();
        finishCall();
        super.onDestroy();
    }

    void initRoomProperties(ConferenceParams params) {
        this.params = params;
        session.setState(ConferenceState.IDLE);
    }

    /** Joins the room of the params given, with the password they carry. */
    void joinRoom() {
        if (params != null && session.state.getState() == ConferenceState.IDLE) {
            join(params.password);
        }
    }

    void joinWithPin(String pin) {
        if (view != null) {
            view.dismissEnterPinDialog();
            view.hideKeyboard();
        }
        join(pin);
    }

    private void join(String pin) {
        session.setState(ConferenceState.ENTERING_ROOM);
        Conference.JoinResult result = conference.join(params.roomId, pin);
        Logger.info(TAG, "join, room " + params.roomId + ", result " + result);
        switch (result) {
            case MIBEVO_JOINRESULT_OK:
                session.setState(ConferenceState.IN_CONFERENCE);
                roomRepository.putRoom(new Room(params.roomId, conference.getRoomName()));
                if (params.audioOnly) {
                    conference.setVoiceContentOnly(true);
                    jumpBarController.getJumpBarModel().setState(JumpBarItem.Type.VOICE_CONTENT_ONLY,
                            JumpBarItemState.ON);
                }
                if (view != null) {
                    view.onConferenceStarted();
                    view.attachToJumpBarController(jumpBarController);
                }
                onParticipantsChanged();
                break;
            case MIBEVO_JOINRESULT_PinRequired:
                session.setState(ConferenceState.WAITING_FOR_PIN);
                if (view != null) {
                    view.showPinDialog(pin == null ? "" : pin);
                }
                break;
            case MIBEVO_JOINRESULT_WrongPin:
                session.setState(ConferenceState.IDLE);
                if (view != null) {
                    view.onInvalidPasswordError();
                }
                leave();
                break;
            case MIBEVO_JOINRESULT_RoomLocked:
                showConferenceError(R.string.ERRORS__room_locked);
                break;
            case MIBEVO_JOINRESULT_NotSignedIn:
                showConferenceError(R.string.ERRORS__connection_lost);
                break;
            default:
                showConferenceError(R.string.ERRORS__room_not_found);
                break;
        }
    }

    private void showConferenceError(int messageId) {
        session.state.setConferenceError(new ServiceError(R.string.ERRORS__unable_to_join_title, messageId));
        if (view != null) {
            view.onShowErrorDialog(R.string.ERRORS__unable_to_join_title, messageId);
        }
    }

    /** Leaves the call at the user's request; the call screen closes. */
    void leave() {
        session.setState(ConferenceState.LEAVING);
        finishCall();
        if (view != null) {
            view.onCloseConferenceActivity();
        }
    }

    /** Ends whatever is left of the call and lets the service stop once unbound. */
    void finishCall() {
        connectionManager.cancel();
        if (conference.isInRoom() || session.state.isReconnecting()) {
            conference.leave();
        }
        params = null;
        session.setState(ConferenceState.IDLE);
        stopForeground(true);
        stopSelf();
    }

    void setVoiceContentOnly(boolean enabled) {
        conference.setVoiceContentOnly(enabled);
        if (view != null) {
            view.onVoiceContentOnlyStateChanged(enabled ? JumpBarItemState.ON : JumpBarItemState.OFF);
        }
        updateStateHint();
    }

    @Override
    public void onParticipantsChanged() {
        if (params == null) {
            return;
        }
        roomRepository.setParticipants(params.roomId, participants());
        updateStateHint();
    }

    @Override
    public void onSignedOut(Endpoint.User.UserLogoutReason reason) {
        Logger.info(TAG, "onSignedOut, reason " + reason);
        connectionManager.cancel();
        session.setError(new ServiceError(R.string.ERRORS__signed_out_title, R.string.ERRORS__signed_out));
        if (view != null) {
            view.onUserLogOutError(R.string.ERRORS__signed_out_title, R.string.ERRORS__signed_out);
        }
    }

    void onReconnecting() {
        if (view != null) {
            view.onReconnectingStateAttained(roomRepository.getParticipants(params.roomId));
        }
    }

    void onReconnected() {
        if (view != null) {
            view.onConnectedStateAttained();
        }
        onParticipantsChanged();
    }

    void onReconnectFailed() {
        finishCall();
        if (view != null) {
            view.onConnectedStateFailed();
        }
    }

    private List<Participant> participants() {
        List<Participant> list = new ArrayList<>();
        for (Conference.Participant remote : conference.getRemoteParticipants()) {
            list.add(new Participant(remote.userId, remote.name, remote.microphoneMuted, remote.cameraMuted));
        }
        return list;
    }

    private void updateStateHint() {
        if (view != null && session.state.isInConference() && !session.state.isReconnecting()) {
            view.onUpdateConferenceStateHint(conference.getRemoteParticipants().isEmpty(),
                    conference.isVoiceContentOnly(), false);
        }
    }
}
