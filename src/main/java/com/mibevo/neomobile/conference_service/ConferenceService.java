/*
 * Keeps one call alive as a started and bound service, whatever the call screen does. onCreate
 * wires up several parts: a Conference whose callbacks come back here, a ConferenceSession holding
 * the shared ConferenceState, the jump bar and media controllers, a ConnectionManager for
 * reconnects, a SnapshotController, and a subscription to internet status. A call runs
 * initRoomProperties and then joinRoom, and the join result moves the state on; finishCall ends
 * the call, clears params and stops the service. Participant, chat and room callbacks do nothing
 * while params is null, and most view calls are skipped while no view is set.
 */
package com.mibevo.neomobile.conference_service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.bus.events.ParticipantChangedEvent;
import com.mibevo.neomobile.bus.events.ParticipantsAddedRemovedEvent;
import com.mibevo.neomobile.conference_ui.ConferenceView;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarController;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItemState;
import com.mibevo.neomobile.data.provider.ChatRepositoryProvider;
import com.mibevo.neomobile.data.repository.RoomRepository;
import com.mibevo.neomobile.features.media.MediaController;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.share.model.CropInfo;
import com.mibevo.neomobile.listeners.ParticipantEventsListener;
import com.mibevo.neomobile.model.ChatMessage;
import com.mibevo.neomobile.model.Participant;
import com.mibevo.neomobile.model.Room;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.ribbon.smartoffice.collaboration.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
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

    /**
     * Package-visible so that ConnectionManager and SnapshotController, which hold this service,
     * can read session, conference and view directly. params is null outside a call.
     */
    ConnectionManager connectionManager;
    ConferenceSession session;
    Conference conference;
    MediaController mediaController;
    JumpBarController jumpBarController;
    ConferenceParams params;
    ConferenceView view;
    SnapshotController snapshot;

    /**
     * getService returns this very instance, so a client bound in the same process calls the
     * service's methods directly.
     */
    private final IBinder binder = new ConferenceServiceBinder();
    private Disposable internetStatus;
    /** Chat messages from others since the chat was last closed. */
    private int newMessages;

    public class ConferenceServiceBinder extends Binder {
        public ConferenceService getService() {
            return ConferenceService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        // Injection runs first, because the Conference and ConferenceSession below are built from
        // the injected endpoint.
        MibevoApplication.getComponent(this).inject(this);
        // The order matters. The conference comes first, with this service as its listener. The
        // jump bar comes before MediaController, which takes its model. The session and conference
        // come before ConnectionManager, whose stop and retry read service.session and
        // service.conference.
        conference = new Conference(endpoint);
        conference.setListener(this);
        session = new ConferenceSession(endpoint);
        jumpBarController = new JumpBarController();
        mediaController = new MediaController(conference, jumpBarController.getJumpBarModel());
        connectionManager = new ConnectionManager(this, networkMonitor);
        snapshot = new SnapshotController(this);
        // Heard on the main thread's queue, after the screens that follow the network themselves.
        internetStatus = ServiceLocator.getInstance().getStatusUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new InternetStatusListener(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start. The channel is created only on Android O and later, where
        // NotificationChannel exists and a foreground notification needs a channel.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.CONFERENCE__notification_title), NotificationManager.IMPORTANCE_LOW));
        }
        // Running in the foreground with a low-importance call notification keeps the service
        // going while the call screen is gone; finishCall removes the notification.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_call)
                .setContentTitle(getString(R.string.CONFERENCE__notification_title))
                .build());
        // The system does not restart the service after killing it, so a killed call is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The status subscription is disposed before finishCall, so no internet update is handled
        // for a call being torn down.
        Logger.info(TAG, "onDestroy");
        internetStatus.dispose();
        finishCall();
        super.onDestroy();
    }

    /**
     * Setting IDLE also clears any join or logout error, since ConferenceState keeps errors only
     * in ERROR. So after a failed join, new params make joinRoom possible again.
     */
    void initRoomProperties(ConferenceParams params) {
        this.params = params;
        session.setState(ConferenceState.IDLE);
    }

    /** Joins the room of the params given, with the password they carry. */
    void joinRoom() {
        // Works only from IDLE. A second call while entering, waiting for a PIN or in the call
        // does nothing, and so does a call before initRoomProperties.
        if (params != null && session.state.getState() == ConferenceState.IDLE) {
            join(params.password);
        }
    }

    void joinWithPin(String pin) {
        // The dialog and keyboard are dismissed first; join then runs with the typed PIN in place
        // of the params' password.
        if (view != null) {
            view.dismissEnterPinDialog();
            view.hideKeyboard();
        }
        join(pin);
    }

    private void join(String pin) {
        // ENTERING_ROOM is set before conference.join, which returns its result directly, so
        // isEnteringRoom holds while the join runs.
        session.setState(ConferenceState.ENTERING_ROOM);
        Conference.JoinResult result = conference.join(params.roomId, pin);
        Logger.info(TAG, "join, room " + params.roomId + ", result " + result);
        switch (result) {
            case MIBEVO_JOINRESULT_OK:
                // IN_CONFERENCE must be set before onRoomChanged and onParticipantsChanged,
                // because updateStateHint sends the hint only while isInConference holds.
                session.setState(ConferenceState.IN_CONFERENCE);
                roomRepository.putRoom(new Room(params.roomId, conference.getRoomName()));
                // The room's chat history replaces what the repository held for this room, and the
                // new-message badge restarts at zero.
                List<ChatMessage> history = new ArrayList<>();
                for (Conference.ChatMessage message : conference.getChatHistory()) {
                    history.add(new ChatMessage(message.name, message.text));
                }
                ChatRepositoryProvider.getChatRepository().setMessages(params.roomId, history);
                clearNewMessages();
                // An audio-only join turns on voice-and-content-only at once and marks its jump
                // bar item ON, before the view attaches to the jump bar.
                if (params.audioOnly) {
                    conference.setVoiceContentOnly(true);
                    jumpBarController.getJumpBarModel().setState(JumpBarItem.Type.VOICE_CONTENT_ONLY,
                            JumpBarItemState.ON);
                }
                onRoomChanged();
                if (view != null) {
                    view.onConferenceStarted();
                    view.attachToJumpBarController(jumpBarController);
                }
                // Fills the participant list; members the repository did not already hold for this
                // room reach the view as added.
                onParticipantsChanged();
                break;
            case MIBEVO_JOINRESULT_PinRequired:
                // The PIN dialog is prefilled with the PIN just tried, or is empty when there was
                // none.
                session.setState(ConferenceState.WAITING_FOR_PIN);
                if (view != null) {
                    view.showPinDialog(pin == null ? "" : pin);
                }
                break;
            case MIBEVO_JOINRESULT_WrongPin:
                // A wrong PIN is reported to the view, then leave ends the call at IDLE with
                // params cleared and asks the view to close.
                session.setState(ConferenceState.IDLE);
                if (view != null) {
                    view.onInvalidPasswordError();
                }
                leave();
                break;
            case MIBEVO_JOINRESULT_RoomLocked:
                // These results end in ERROR through showConferenceError. params stays set, but
                // joinRoom needs IDLE, so nothing retries until initRoomProperties or leave resets
                // the state.
                showConferenceError(R.string.ERRORS__room_locked);
                break;
            case MIBEVO_JOINRESULT_NotSignedIn:
                showConferenceError(R.string.ERRORS__connection_lost);
                break;
            // Any result not named above shows the room-not-found message.
            default:
                showConferenceError(R.string.ERRORS__room_not_found);
                break;
        }
    }

    private void showConferenceError(int messageId) {
        // The error is kept in the state, where getConferenceError returns it, and is also shown
        // now when a view is set.
        session.state.setConferenceError(new ServiceError(R.string.ERRORS__unable_to_join_title, messageId));
        if (view != null) {
            view.onShowErrorDialog(R.string.ERRORS__unable_to_join_title, messageId);
        }
    }

    /** Leaves the call at the user's request; the call screen closes. */
    void leave() {
        // LEAVING holds only while finishCall runs, because finishCall sets IDLE before returning;
        // the view is asked to close last.
        session.setState(ConferenceState.LEAVING);
        finishCall();
        if (view != null) {
            view.onCloseConferenceActivity();
        }
    }

    /** Ends whatever is left of the call and lets the service stop once unbound. */
    void finishCall() {
        // Pending reconnect retries are removed first, so none can reconnect the call after it
        // ends.
        connectionManager.cancel();
        // A reconnecting call is disconnected but still held, so it is left as well.
        if (conference.isInRoom() || session.state.isReconnecting()) {
            conference.leave();
        }
        // With params null, participant, chat and room callbacks return early from now on.
        params = null;
        session.setState(ConferenceState.IDLE);
        stopForeground(true);
        stopSelf();
    }

    void setVoiceContentOnly(boolean enabled) {
        // The view hears the new state as ON or OFF, and then the state hint is recomputed, since
        // the hint includes this flag.
        conference.setVoiceContentOnly(enabled);
        if (view != null) {
            view.onVoiceContentOnlyStateChanged(enabled ? JumpBarItemState.ON : JumpBarItemState.OFF);
        }
        updateStateHint();
    }

    /**
     * Takes the room's members as they are now: the participants kept get their new media state,
     * and the view hears who came, went or changed.
     */
    @Override
    public void onParticipantsChanged() {
        if (params == null) {
            return;
        }
        // For an id already known, update returns the kept object, so before and now share those
        // instances and the contains checks below find them; new ids get new objects.
        List<Participant> before = roomRepository.getParticipants(params.roomId);
        List<Participant> now = new ArrayList<>();
        List<Participant> changed = new ArrayList<>();
        for (Conference.Participant member : conference.getRemoteParticipants()) {
            now.add(update(before, changed, member.userId, member.name, member.microphoneMuted, member.cameraMuted));
        }
        // The local user is added last, with the conference's own mute states, and the
        // repository's list for the room is replaced by now.
        now.add(update(before, changed, endpoint.getUserId(), endpoint.getDisplayName(),
                conference.isMicrophoneMuted(), conference.isCameraMuted()));
        roomRepository.setParticipants(params.roomId, now);
        if (view instanceof ParticipantEventsListener) {
            ParticipantEventsListener listener = (ParticipantEventsListener) view;
            // Removed events go out before added and changed ones. For example, before holds A and
            // the local user; now A has muted the mic and B has joined. Nobody is removed, B comes
            // as ADDED and A as CHANGED.
            for (Participant participant : before) {
                if (!now.contains(participant)) {
                    listener.onParticipantsAddedRemoved(new ParticipantsAddedRemovedEvent(participant,
                            ParticipantsAddedRemovedEvent.REMOVED));
                }
            }
            for (Participant participant : now) {
                if (!before.contains(participant)) {
                    listener.onParticipantsAddedRemoved(new ParticipantsAddedRemovedEvent(participant,
                            ParticipantsAddedRemovedEvent.ADDED));
                } else if (changed.contains(participant)) {
                    listener.onParticipantChanged(new ParticipantChangedEvent(participant));
                }
            }
        }
        // The room status and the state hint follow, since both depend on who is in the room.
        onRoomChanged();
    }

    /** The participant kept for this id, its media state brought up to date, or a new one. */
    private static Participant update(List<Participant> kept, List<Participant> changed, String id, String name,
                                      boolean microphoneMuted, boolean cameraMuted) {
        // Participants are found by id with a linear search, and a kept participant keeps its old
        // name. It goes into changed only when a flag differs. For example, kept mic false and now
        // true: both flags are set, it is added to changed, and the same object is returned.
        for (Participant participant : kept) {
            if (participant.id.equals(id)) {
                if (participant.microphoneMuted != microphoneMuted || participant.cameraMuted != cameraMuted) {
                    participant.microphoneMuted = microphoneMuted;
                    participant.cameraMuted = cameraMuted;
                    changed.add(participant);
                }
                return participant;
            }
        }
        return new Participant(id, name, microphoneMuted, cameraMuted);
    }

    /** A message in the room's chat: kept for the chat screen, and counted as new when another sent it. */
    @Override
    public void onChatMessage(Conference.ChatMessage message) {
        if (params == null) {
            return;
        }
        // Every message is stored, the user's own included, but only messages from other user ids
        // raise the badge. Two messages from others and one own give a count of 2.
        ChatRepositoryProvider.getChatRepository().addMessage(params.roomId, new ChatMessage(message.name, message.text));
        if (!message.userId.equals(endpoint.getUserId())) {
            newMessages++;
            jumpBarController.getJumpBarModel().setCount(JumpBarItem.Type.CHAT, newMessages);
        }
    }

    /**
     * The room's flags give the status icons; the loudest other member is named; a share of this
     * client that another's share ended shows as stopped; the state hint follows who is in and shares.
     */
    @Override
    public void onRoomChanged() {
        // Outside a room the last room status stays as it was.
        if (params == null || !conference.isInRoom()) {
            return;
        }
        ConferenceState state = session.state;
        // The state is updated even with no view set; secure is the inverse of the room's insecure
        // flag.
        state.setRoomStatus(conference.getRoomFlag("recording"), conference.getRoomFlag("broadcasting"),
                !conference.getRoomFlag("insecure"));
        Conference.Participant loudest = conference.getLoudestSpeaker();
        if (view != null) {
            view.onUpdateRecordingStatus(state.isRecording());
            view.onUpdateBroadcastingStatus(state.isBroadcasting());
            view.onUpdateSecureStatus(state.isSecure());
            // When there is no loudest speaker, the view gets a null name.
            view.onLoudestParticipantChanged(loudest == null ? null : loudest.name);
            updateStateHint();
            // If the jump bar still shows the share ON while the conference has no share, the view
            // marks the share stopped.
            if (conference.getShare() == null
                    && jumpBarController.getJumpBarModel().getState(JumpBarItem.Type.SHARE) == JumpBarItemState.ON) {
                view.setShareDisabled();
            }
        }
    }

    /** A whiteboard shared by another can't be replaced; another's screen share only once the user agrees. */
    void requestStartShare() {
        // The first remote member with a share decides: a whiteboard blocks, and any other share
        // asks to override. With no sharer, the capture request starts at once.
        for (Conference.Participant member : conference.getRemoteParticipants()) {
            if (Conference.SHARE_WHITEBOARD.equals(member.share)) {
                view.showShareErrorWhiteboardDialog(member.name);
                return;
            } else if (member.share != null) {
                view.showOverrideShareDialog(member.name);
                return;
            }
        }
        startShare();
    }

    /** Asks the user to let the screen be captured; the answer comes to setShareData. */
    void startShare() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The capture consent intent comes from MediaProjectionManager, and the view launches it.
        view.requestSharePermission(manager.createScreenCaptureIntent());
    }

    /** Capture allowed: the window's part of the screen goes to the room, and the user to the home screen. */
    void setShareData(CropInfo cropInfo) {
        // Crop bounds are passed only when crop info came. When startShare returns false, the view
        // is left unchanged.
        if (conference.startShare(Conference.SHARE_SCREEN, cropInfo == null ? null : cropInfo.bounds)) {
            view.setShareEnabled();
            view.showStartShareToast();
            view.goToHomeScreen();
        }
    }

    @Override
    public void onSnapshotAnswer(String userId, boolean granted) {
        // SnapshotController drops any answer it is not waiting for.
        snapshot.onAnswer(userId, granted);
    }

    /**
     * Also runs on every successful join.
     */
    void clearNewMessages() {
        newMessages = 0;
        jumpBarController.getJumpBarModel().setCount(JumpBarItem.Type.CHAT, 0);
    }

    @Override
    public void onSignedOut(Endpoint.User.UserLogoutReason reason) {
        Logger.info(TAG, "onSignedOut, reason " + reason);
        // Retries stop and the logout error is kept with the state at ERROR; the call is not left
        // here.
        connectionManager.cancel();
        session.setError(new ServiceError(R.string.ERRORS__signed_out_title, R.string.ERRORS__signed_out));
        if (view != null) {
            view.onUserLogOutError(R.string.ERRORS__signed_out_title, R.string.ERRORS__signed_out);
        }
    }

    void onReconnecting() {
        if (view != null) {
            // The view gets the participants as the repository held them when the connection
            // dropped.
            view.onReconnectingStateAttained(roomRepository.getParticipants(params.roomId));
        }
    }

    void onReconnected() {
        if (view != null) {
            view.onConnectedStateAttained();
        }
        // The refresh after reconnecting sends the view added, removed and changed events for
        // whatever happened while away.
        onParticipantsChanged();
    }

    void onReconnectFailed() {
        // The call is finished first, so params is null and the state is IDLE by the time the view
        // hears of the failure.
        finishCall();
        if (view != null) {
            view.onConnectedStateFailed();
        }
    }

    private void updateStateHint() {
        // Nothing is sent while reconnecting. For example, with two remote members, one sharing,
        // and voice-and-content-only off, the view gets (false, false, true).
        if (view != null && session.state.isInConference() && !session.state.isReconnecting()) {
            boolean remoteShare = false;
            for (Conference.Participant member : conference.getRemoteParticipants()) {
                remoteShare |= member.share != null;
            }
            view.onUpdateConferenceStateHint(conference.getRemoteParticipants().isEmpty(),
                    conference.isVoiceContentOnly(), remoteShare);
        }
    }
}
