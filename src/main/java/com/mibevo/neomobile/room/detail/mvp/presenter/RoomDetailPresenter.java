/*
 * The room details view and its presenter talk through these calls. The view calls attachView
 * before reporting any action and detachView when it goes, while the presenter keeps the room
 * state across re-creation. onFragmentDestroyed cancels its pending portal work, and release
 * resets its menu state.
 */
package com.mibevo.neomobile.room.detail.mvp.presenter;

import android.text.Editable;

import com.mibevo.neomobile.room.detail.mvp.view.RoomDetailView;

/** The room details screen's logic; it outlives the screen's re-creation. */
public interface RoomDetailPresenter {

    void attachView(RoomDetailView view);

    void detachView();

    void onFragmentDestroyed();

    void release();

    void onMenuPrepared();

    void onJoinRoomClicked();

    void onPasswordTextChanged(Editable password);

    void onReturnedFromConference();

    void onMicrophoneCheckedChanged(boolean checked);

    void onCameraCheckedChanged(boolean checked);

    void onAudioOnlyPlaceholderClicked();

    void onFavoriteClicked();

    void onShareRoomLinkClicked();

    void onLockRoomClicked();

    void onEditAccessCodeClicked();

    void onPinTextChanged(CharSequence pin);

    void onEditPinSaved();

    void onEditPinCancelled();

    void onEditPinRemoved();

    void onRemovePinConfirmed();

    void onRemovePinCancelled();

    void onDeleteRoomClicked();

    void onDeleteRoomConfirmed();

    /**
     * Returns whether onCalendarPermissionRequested has been called on this presenter.
     */
    boolean isCalendarPermissionRequested();

    void onCalendarPermissionRequested();

    void onCalendarPermissionGranted();
}
