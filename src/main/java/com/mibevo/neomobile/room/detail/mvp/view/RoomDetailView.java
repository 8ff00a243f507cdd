/*
 * Declares every change the room details presenter can make to its screen. These are paired show
 * and hide, enable and disable, and initialize calls for dialogs, icons, menu items and panels,
 * plus setters for texts and toggles. Hand-offs share the room, start a conference, launch an
 * intent or finish the host. No method returns anything, so the presenter decides each control's
 * state and tells the view.
 */
package com.mibevo.neomobile.room.detail.mvp.view;

import android.content.Intent;

import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

/** The room details screen as its presenter drives it. */
public interface RoomDetailView {

    /**
     * Receives the allowed PIN length range, the PIN to prefill and whether the room has a
     * password now.
     */
    void showEditOrRemovePasswordDialog(int minPinLength, int maxPinLength, CharSequence initialPin, boolean isPasswordProtected);
    void closeEditOrRemovePasswordDialog();
    void postShowSpinner();
    void showProgressSpinner();
    void hideProgressSpinner();
    void showLockedRoomIcon();
    void hideLockedRoomIcon();
    void showDeleteRoomDialog();
    void hideDeleteRoomDialog();
    void showAccessCodeRequiredView();
    void hideAccessCodeRequiredView();
    void showRoomOwnerPanel();
    void hideRoomOwnerPanel();
    void hideAllRoomDetailControls();
    void showAllRoomDetailControls();
    void favoriteRoom();
    void unfavoriteRoom();
    void sendShareIntent(String roomName, String roomUrl);
    void startConference(String conferenceId);
    void showPasswordEdit();
    void hidePasswordEdit();
    void initializePasswordEdit();
    void setRoomName(String roomName);
    void disableJoinButton();
    void enableJoinButton();
    void initializeLockRoomView();
    void initializeEditPasswordView();
    void initializeDeleteRoomView(boolean isPersonalRoom);
    void initializeScheduleMeetingView();
    void showShareMenuItem();
    void hideShareMenuItem();
    void showFavouriteMenuItem();
    void hideFavouriteMenuItem();
    void showToast(int messageId);
    void setRoomIsUnlockedText();
    void setRoomIsLockedText();
    void initializeJoinRoomButton();
    void onRoomDeleted();
    void onRoomDeletedMessage(int messageId);
    void showChangePasswordMessage(int messageId);
    void showDeletePasswordConfirmationDialog();
    void hideDeletePasswordConfirmationDialog();
    void disableLockRoomIcon();
    void disableEditPasswordIcon();
    void disableDeleteRoomIcon();
    void disableShareMenuItem();
    void disableFavoriteMenuItem();
    void disableScheduleMeeting();
    void enableLockRoomIcon();
    void enableEditPasswordIcon();
    void enableDeleteRoomIcon();
    void enableShareMenuItem();
    void enableFavoriteMenuItem();
    void enableScheduleMeeting();
    void finishHost();
    void setCameraChecked(boolean isChecked);
    void setMicrophoneChecked(boolean isChecked);
    void disableAccessCodeField();
    void enableAccessCodeField();
    void launchIntent(Intent intent);
    void showCreateMeetingError();
    /**
     * The message carries a message string id and a hint string id, which
     * DialOutStrings.getMessageText joins on two lines.
     */
    void showInfoBubble(InfoBubbleMessage message);
    void hideInfoBubble();
    void showAudioOnlyPlaceholder();
}
