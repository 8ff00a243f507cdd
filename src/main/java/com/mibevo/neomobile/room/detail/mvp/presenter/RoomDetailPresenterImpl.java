/*
 * Drives the room details screen from the room as the portal last reported it. The constructor
 * injects dependencies and takes the default microphone and camera state from the contact
 * settings. attachView fills the view, replays any state already read, subscribes to connectivity
 * and reads the room again. Every read and change runs on the io scheduler, returns on the main
 * thread and is kept in calls, so a detached view only misses results while state still updates.
 * Until the first read arrives, updateControls keeps the state-based controls disabled.
 */
package com.mibevo.neomobile.room.detail.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.Editable;

import com.mibevo.MibevoClient.Directory;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.MibevoRoom;
import com.mibevo.neomobile.core.settings.ContactSettings;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.model.Room;
import com.mibevo.neomobile.room.detail.mvp.view.RoomDetailView;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;
import com.ribbon.smartoffice.collaboration.R;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows a room as the portal has it now and carries out the user's requests on it: join, favourite,
 * share, and the owner's lock, PIN, delete and schedule. Portal requests run off the main thread;
 * after each the room is read again, so the screen shows the portal's state.
 */
public class RoomDetailPresenterImpl implements RoomDetailPresenter {

    private static final String TAG = "RoomDetailPresenter";
    /**
     * Bounds handed to the edit-PIN dialog; the presenter itself never checks a PIN's length.
     */
    static final int MIN_PIN_LENGTH = 4;
    static final int MAX_PIN_LENGTH = 10;

    @Inject
    Context context;
    @Inject
    Endpoint endpoint;
    @Inject
    NetworkMonitor networkMonitor;
    @Inject
    LogFilterStore store;

    private final Room room;
    private final Directory directory;
    /**
     * Holds every room read and portal request; disposed only in onFragmentDestroyed, after which
     * CompositeDisposable disposes anything added at once.
     */
    private final CompositeDisposable calls = new CompositeDisposable();
    private Disposable network;
    private RoomDetailView view;
    /** The room as last read from the portal; null until the first answer. */
    private MibevoRoom state;
    /**
     * Text typed in the PIN field for joining; while empty it blocks joining a room that has a
     * PIN.
     */
    private String password = "";
    private String newPin = "";
    private boolean micMuted;
    private boolean cameraMuted;
    /**
     * From isAlwaysActive; when true the camera starts muted and the audio-only placeholder shows.
     */
    private final boolean voiceOnly;
    private boolean menuPrepared;
    private boolean calendarPermissionRequested;

    public RoomDetailPresenterImpl(Room room, AppComponent component) {
        this.room = room;
        component.inject(this);
        directory = new Directory(endpoint);
        ContactSettings settings = store.getContactSettings();
        voiceOnly = settings.isAlwaysActive();
        micMuted = settings.isMicrophoneMutedByDefault();
        // Voice-only forces the camera muted: with voiceOnly true and the camera default false,
        // cameraMuted is still true.
        cameraMuted = voiceOnly || settings.isCameraMutedByDefault();
    }

    @Override
    public void attachView(RoomDetailView view) {
        this.view = view;
        view.setRoomName(room.name);
        view.initializeJoinRoomButton();
        view.initializePasswordEdit();
        view.initializeLockRoomView();
        view.initializeEditPasswordView();
        view.initializeScheduleMeetingView();
        view.setMicrophoneChecked(micMuted);
        view.setCameraChecked(cameraMuted);
        if (voiceOnly) {
            view.showAudioOnlyPlaceholder();
        }
        // After re-creation the last read state shows at once, before the fresh read below
        // returns.
        if (state != null) {
            show(state);
        }
        // The current state at once, then each change.
        network = networkMonitor.connectionChanges().subscribe(connected -> updateControls());
        load();
    }

    @Override
    public void detachView() {
        // Only the connectivity subscription stops; reads and requests in flight still finish and
        // update state.
        network.dispose();
        view = null;
    }

    @Override
    public void onFragmentDestroyed() {
        calls.dispose();
    }

    /**
     * Clearing menuPrepared makes updateControls skip the menu items until onMenuPrepared runs
     * again.
     */
    @Override
    public void release() {
        // The next screen has menu items of its own once its menu is prepared.
        menuPrepared = false;
    }

    @Override
    public void onMenuPrepared() {
        menuPrepared = true;
        updateControls();
    }

    private void load() {
        // The portal read runs on the io scheduler and its result is handled on the main thread,
        // where the view may be touched.
        calls.add(Single.fromCallable(() -> MibevoRoom.get(endpoint, room.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, error -> {
                    Logger.error(TAG, error);
                    // The view may have detached during the read; the error is logged either way
                    // and state keeps its last value.
                    if (view != null) {
                        view.showToast(R.string.ROOMDETAIL__error_get_room);
                    }
                }));
    }

    /** Sends a change to the portal with the spinner up; once done, toasts doneMessage (if any) and runs after. */
    private void request(Callable<Boolean> change, int doneMessage, Runnable after) {
        // Uses the view without a check, so callers need it attached.
        view.postShowSpinner();
        calls.add(Single.fromCallable(change)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    Logger.info(TAG, "request done " + done);
                    if (view != null) {
                        view.hideProgressSpinner();
                        // Failure always toasts the remote error; success toasts doneMessage only
                        // when it is not 0, e.g. a favourite toggle passes 0 and stays silent.
                        if (!done || doneMessage != 0) {
                            view.showToast(done ? doneMessage : R.string.ERRORS__remote_error);
                        }
                    }
                    // after runs even when the view has detached, which is why the delete callback
                    // checks view itself.
                    if (done) {
                        after.run();
                    }
                }));
    }

    private void show(MibevoRoom state) {
        // Stored before the view check, so a result arriving while detached is replayed by the
        // next attachView.
        this.state = state;
        if (view == null) {
            return;
        }
        view.setRoomName(state.name);
        // A locked room admits only its owner: anyone else sees the lock instead of the join controls.
        if (state.locked && !state.owned) {
            view.hideAllRoomDetailControls();
        } else {
            view.showAllRoomDetailControls();
        }
        // Lock icon and text follow locked alone, so the owner of a locked room sees the lock and
        // the join controls together.
        if (state.locked) {
            view.showLockedRoomIcon();
            view.setRoomIsLockedText();
        } else {
            view.hideLockedRoomIcon();
            view.setRoomIsUnlockedText();
        }
        if (state.hasPin) {
            view.showAccessCodeRequiredView();
            view.showPasswordEdit();
        } else {
            view.hideAccessCodeRequiredView();
            view.hidePasswordEdit();
        }
        if (state.owned) {
            view.showRoomOwnerPanel();
            view.initializeDeleteRoomView(state.personal);
        } else {
            view.hideRoomOwnerPanel();
        }
        updateControls();
    }

    /** Requests need the room read and a connection; joining a room with a PIN needs one typed. */
    private void updateControls() {
        if (view == null) {
            return;
        }
        // ready needs a read room and a connection; e.g. offline with state read, every portal
        // action is disabled while the typed PIN is kept.
        boolean ready = state != null && networkMonitor.isConnected();
        // A room without a PIN needs only ready to join; one with a PIN also needs typed text, so
        // hasPin true with an empty password keeps join disabled.
        if (ready && (!state.hasPin || !password.isEmpty())) {
            view.enableJoinButton();
        } else {
            view.disableJoinButton();
        }
        if (ready) {
            view.enableLockRoomIcon();
            view.enableEditPasswordIcon();
            view.enableDeleteRoomIcon();
            view.enableScheduleMeeting();
        } else {
            view.disableLockRoomIcon();
            view.disableEditPasswordIcon();
            view.disableDeleteRoomIcon();
            view.disableScheduleMeeting();
        }
        if (menuPrepared) {
            if (ready) {
                view.enableFavoriteMenuItem();
                view.enableShareMenuItem();
            } else {
                view.disableFavoriteMenuItem();
                view.disableShareMenuItem();
            }
            // The favourite mark follows state even offline; before the first read it shows as not
            // favourite.
            if (state != null && state.favorite) {
                view.favoriteRoom();
            } else {
                view.unfavoriteRoom();
            }
        }
    }

    @Override
    public void onJoinRoomClicked() {
        view.startConference(room.id);
    }

    @Override
    public void onPasswordTextChanged(Editable password) {
        this.password = password.toString();
        updateControls();
    }

    /** Back from a call the PIN was wrong for: the screen has cleared the PIN; the room is read again. */
    @Override
    public void onReturnedFromConference() {
        view.showToast(R.string.ERRORS__room_invalidPasswordDescription);
        load();
    }

    @Override
    public void onMicrophoneCheckedChanged(boolean checked) {
        // Both mute flags are kept in the presenter so attachView restores the checkboxes after
        // the screen is re-created.
        micMuted = checked;
    }

    @Override
    public void onCameraCheckedChanged(boolean checked) {
        cameraMuted = checked;
    }

    @Override
    public void onAudioOnlyPlaceholderClicked() {
        view.showInfoBubble(new InfoBubbleMessage(R.string.MESSAGE__voice_content_only_enabled,
                R.string.MESSAGE__go_to_prefs_to_change_it));
    }

    @Override
    public void onFavoriteClicked() {
        // Read on the main thread before the request, so the background call acts on the flag the
        // user saw; favorite true sends removeFavorite.
        final boolean favorite = state.favorite;
        request(() -> {
            if (favorite) {
                directory.removeFavorite(room.id);
            } else {
                directory.addFavorite(room.id);
            }
            return true;
        }, 0, this::load);
    }

    @Override
    public void onShareRoomLinkClicked() {
        view.sendShareIntent(state.name, state.getLink());
    }

    @Override
    public void onLockRoomClicked() {
        // Captures the current state object, so the toggle inverts the locked flag the screen
        // showed even if a read replaces state meanwhile.
        final MibevoRoom room = state;
        request(() -> room.setLocked(!room.locked), 0, this::load);
    }

    @Override
    public void onEditAccessCodeClicked() {
        // Seeds newPin so saving without typing writes the current PIN back unchanged.
        newPin = state.pin;
        view.showEditOrRemovePasswordDialog(MIN_PIN_LENGTH, MAX_PIN_LENGTH, state.pin, state.hasPin);
    }

    @Override
    public void onPinTextChanged(CharSequence pin) {
        newPin = pin.toString();
    }

    @Override
    public void onEditPinSaved() {
        // The dialog closes before the request, and the PIN captured here is what gets saved even
        // if newPin changes later.
        view.closeEditOrRemovePasswordDialog();
        final MibevoRoom room = state;
        final String pin = newPin;
        request(() -> room.setPin(pin), R.string.ROOMDETAIL__pin_saved, this::load);
    }

    @Override
    public void onEditPinCancelled() {
        view.closeEditOrRemovePasswordDialog();
    }

    @Override
    public void onEditPinRemoved() {
        view.showDeletePasswordConfirmationDialog();
    }

    @Override
    public void onRemovePinConfirmed() {
        view.hideDeletePasswordConfirmationDialog();
        view.closeEditOrRemovePasswordDialog();
        final MibevoRoom room = state;
        request(() -> room.setPin(""), R.string.ROOMDETAIL__pin_removed, this::load);
    }

    @Override
    public void onRemovePinCancelled() {
        view.hideDeletePasswordConfirmationDialog();
    }

    @Override
    public void onDeleteRoomClicked() {
        view.showDeleteRoomDialog();
    }

    @Override
    public void onDeleteRoomConfirmed() {
        view.hideDeleteRoomDialog();
        // On success the view is told the room is gone instead of reading it again; failure keeps
        // the screen and toasts the remote error.
        request(state::delete, R.string.ROOMDETAIL__room_deleted, () -> {
            if (view != null) {
                view.onRoomDeleted();
            }
        });
    }

    @Override
    public boolean isCalendarPermissionRequested() {
        return calendarPermissionRequested;
    }

    @Override
    public void onCalendarPermissionRequested() {
        calendarPermissionRequested = true;
    }

    /** Opens the calendar's new-event screen with the room's name and link. */
    @Override
    public void onCalendarPermissionGranted() {
        Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, state.name)
                .putExtra(CalendarContract.Events.DESCRIPTION, state.getLink());
        // resolveActivity returns null when no installed app handles the insert, and starting such
        // an intent would throw, so an error shows instead.
        if (insert.resolveActivity(context.getPackageManager()) != null) {
            view.launchIntent(insert);
        } else {
            view.showCreateMeetingError();
        }
    }
}
