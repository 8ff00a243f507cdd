/*
 * Shows one room, lets the user join it with chosen microphone and camera settings and an optional
 * access code, and gives owners controls to lock the room, delete it, change its access code and
 * schedule a meeting. The fragment acts as a passive view. Clicks, switch changes, text edits,
 * menu picks and permission results go to a presenter, and the RoomDetailView methods below only
 * change widgets, menu items, dialogs and navigation. The presenter is taken from or stored in
 * ComponentCache in onAttach, given this fragment as its view in onStart, detached in onStop, and
 * dropped from the cache in onDestroy only when the fragment is removed or the host is closing.
 * Widgets are looked up in onCreateView and menu items in onPrepareOptionsMenu, so view methods
 * that touch them depend on those having run first. The attaching context must implement Host,
 * which is told when to finish.
 */
package com.mibevo.neomobile.room.detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.ComponentCache;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.model.Room;
import com.mibevo.neomobile.room.detail.mvp.presenter.RoomDetailPresenter;
import com.mibevo.neomobile.room.detail.mvp.presenter.RoomDetailPresenterImpl;
import com.mibevo.neomobile.room.detail.mvp.view.RoomDetailView;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.Toaster;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.CallEvent.CallOrigin;
import com.mibevo.neomobile.util.analytics.events.ScreenName;
import com.mibevo.neomobile.view.bubble.InfoBubble;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import java.io.PrintWriter;
import java.util.Objects;

import javax.inject.Inject;

public final class RoomDetailFragment
  extends DetailsFragment
  implements CompoundButton.OnCheckedChangeListener, RoomDetailView
{
  /**
   * One listener shared by the join button and the four owner text views. It dispatches on the
   * clicked view's id. It is attached to each view only when the matching initialize...View method
   * or initializeJoinRoomButton is called.
   */
  private final View.OnClickListener ownerButtonListener;
  private Runnable showSpinnerRunnable;
  /**
   * Set in onAttach, either to the cached instance or to a new one. Because it can come from
   * ComponentCache, it may outlive this fragment instance and carry state from a previous one.
   */
  RoomDetailPresenter presenter;
  /**
   * Filled by the inject call in onAttach, so it is null before attach.
   */
  @Inject
  AnalyticsTracker analyticsTracker;
  /**
   * Holds only the calendar settings alert built in the schedule-meeting branch.
   */
  private Dialog dialog;
  /**
   * The attaching context, cast in onAttach. A context that does not implement Host fails there
   * with a ClassCastException.
   */
  private Host host;
  private View rootView;
  private LinearLayout mainInfoBlock;
  private View lockBlock;
  private View ownerControlsGroup;
  private TextView roomNameText;
  private TextView lockRoomText;
  private Button joinRoomButton;
  private TextView deleteRoomText;
  private TextView editAccessCodeText;
  private TextView scheduleMeetingText;
  /**
   * Non-null only while a delete dialog shown by this fragment has not yet been hidden through
   * hideDeleteRoomDialog.
   */
  private DeleteRoomDialogFragment deleteRoomDialog = null;
  /**
   * Non-null from showEditOrRemovePasswordDialog until closeEditOrRemovePasswordDialog. The
   * pin-removal confirmation methods reach the dialog through this field.
   */
  private EditRoomPinDialogFragment editPasswordDialog = null;
  /**
   * Non-null exactly while a spinner created by showProgressSpinner has not yet been hidden. This
   * is what keeps repeated show calls from stacking dialogs.
   */
  private ProgressDialog progressSpinner;
  private Toaster toaster;
  private EditText passwordEdit;
  private View accessCodeRequiredView;
  private View lockedStatusView;
  /**
   * Assigned on every onPrepareOptionsMenu. Until the first prepare, the favourite and share view
   * methods have no item to act on.
   */
  private MenuItem favoriteMenuItem;
  private MenuItem shareMenuItem;
  private SwitchCompat microphoneSwitch;
  private SwitchCompat cameraSwitch;
  /**
   * Bound to the main looper, so a runnable posted from any thread runs on the UI thread where
   * dialogs may be shown.
   */
  private final Handler handler;
  private View audioOnlyPlaceholder;
  /**
   * Built lazily by the first showInfoBubble and reused afterwards.
   */
  private InfoBubble infoBubble;
  private ViewGroup cardContainer;
  
  /**
   * The constructor runs before any view exists, so it only builds the objects that later
   * lifecycle methods share: the spinner runnable, the main-thread handler and the click listener.
   */
  public RoomDetailFragment() {
    super();
    
    // Keep this one instance: postShowSpinner posts it, and both hideProgressSpinner and onStop()
    // cancel it with removeCallbacks. That only works on the same object, so a fresh lambda at
    // each call would never be removed.
    showSpinnerRunnable = RoomDetailFragment.this::showProgressSpinner;
    
    handler = new Handler(Looper.getMainLooper());
    
    
    // The delete, edit-access-code, lock and join cases each forward one call to the presenter.
    // The schedule case first decides how to obtain calendar permission.
    ownerButtonListener = new View.OnClickListener() {
      
      @Override
      public final void onClick(View view) {
        Logger.debug("RoomDetailFragment", "mOnClickListener");
        switch (view.getId()) {
          case R.id.room_detail_join_room: {
            Logger.debug("RoomDetailFragment", "mOnClickListener, join room");
            // The call origin is recorded before the presenter starts the join, so the origin is
            // in place for whatever the join triggers.
            analyticsTracker.trackCallOrigin(CallOrigin.ROOM);
            presenter.onJoinRoomClicked();
            break;
          }
          
          case R.id.room_detail_owner_delete_room: {
            Logger.debug("RoomDetailFragment", "mOnClickListener, delete room");
            presenter.onDeleteRoomClicked();
            break;
          }
          
          case R.id.room_detail_owner_edit_access_code: {
            Logger.debug("RoomDetailFragment", "mOnClickListener, edit or remove password");
            presenter.onEditAccessCodeClicked();
            break;
          }
          
          case R.id.room_detail_owner_lock_room: {
            Logger.debug("RoomDetailFragment", "mOnClickListener, lock/unlock room");
            presenter.onLockRoomClicked();
            break;
          }
          
          case R.id.room_detail_owner_schedule_meeting: {
            Logger.debug("RoomDetailFragment", "mOnClickListener, schedule meeting");
            // Scheduling needs calendar access: use it, send the user to settings, or ask for it
            boolean isPermissionGranted = ContextCompat.checkSelfPermission(
              RoomDetailFragment.this.getActivity(), "android.permission.READ_CALENDAR"
            ) == PackageManager.PERMISSION_GRANTED;
            // Whether this flow has already asked once, as remembered by the presenter through
            // onCalendarPermissionRequested.
            boolean isPermissionRequested = RoomDetailFragment.this.presenter.isCalendarPermissionRequested();
            // Android returns false here both before the first request and after the user has
            // refused with the option not to be asked again. Combined with isPermissionRequested,
            // that separates the second case from the first.
            boolean shouldShowRationale =
              RoomDetailFragment.this.shouldShowRequestPermissionRationale("android.permission.READ_CALENDAR");
            
            // Worked cases. Permission granted: go straight to the presenter. Asked before and no
            // rationale to show: the system will not prompt again, so the settings dialog is
            // shown. First click ever (not granted, not asked): request the permission. Asked
            // before but a rationale is offered: request again.
            if (isPermissionGranted) {
              RoomDetailFragment.this.presenter.onCalendarPermissionGranted();
            } else if (isPermissionRequested && !shouldShowRationale) {
              // The dialog is not cancelable, so it closes only through Cancel or through the
              // button that opens the app settings.
              AlertDialog.Builder builder =
                new AlertDialog.Builder(
                  RoomDetailFragment.this.getContext(),
                  R.style.GeneralV2DialogStyle
                );
              
              builder
                .setTitle(R.string.MEETINGS__permission_settings_title)
                .setMessage(R.string.MEETINGS__permission_settings_message).setCancelable(false)
                .setNegativeButton(R.string.GENERIC__cancel, NoOpClickListener.INSTANCE)
                .setPositiveButton(R.string.PERMISSION__go, new OpenAppSettingsListener(RoomDetailFragment.this));
              
              // Kept in a field so that onDestroy() can dismiss it if it is still showing on teardown.
              RoomDetailFragment.this.dialog = builder.create();
              RoomDetailFragment.this.dialog.show();
            } else {
              // Request code 1 must match the check in onRequestPermissionsResult. Otherwise a
              // grant would never reach the presenter.
              RoomDetailFragment.this.requestPermissions(
                new String[]{"android.permission.READ_CALENDAR"}, 1
              );
              // Marks the request so that the next click, if still denied, can take the settings
              // branch.
              RoomDetailFragment.this.presenter.onCalendarPermissionRequested();
            }
            
            break;
          }
        }
      }
    };
  }
  
  /**
   * Returns only the argument Bundle, not a fragment. The caller attaches it as this fragment's
   * arguments. The ROOM_EXTRA key must match the read in onAttach, and both values go in as
   * Serializable.
   */
  public static Bundle newInstance(Room room, EntranceReason reason) {
    final Bundle bundle = new Bundle();
    bundle.putSerializable("ROOM_EXTRA", room);
    bundle.putSerializable("EXTRA_ENTRANCE_REASON", reason);
    
    return bundle;
  }
  
  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Logger.debug("RoomDetailFragment", ">> onCreateView");
    // Inflated with attachToRoot false because the fragment framework attaches the returned view
    // itself.
    rootView = layoutInflater.inflate(R.layout.fragment_room_detail, viewGroup, false);
    // The Toaster is created here, so showToast, and every message method that uses it, works only
    // after the view has been created.
    toaster = new Toaster(getContext());
    View view = rootView;
    
    cardContainer = view.findViewById(R.id.card_view_content_container);
    mainInfoBlock = view.findViewById(R.id.room_detail_main_info_block);
    lockBlock = view.findViewById(R.id.room_detail_owner_lock_block);
    roomNameText = view.findViewById(R.id.room_detail_room_name);
    lockedStatusView = view.findViewById(R.id.room_detail_locked_status);
    passwordEdit = view.findViewById(R.id.room_detail_join_room_password);
    ownerControlsGroup = view.findViewById(R.id.room_detail_owner_controls_group);
    lockRoomText = view.findViewById(R.id.room_detail_owner_lock_room);
    accessCodeRequiredView = view.findViewById(R.id.room_detail_pin_needed_status);
    joinRoomButton = view.findViewById(R.id.room_detail_join_room);
    deleteRoomText = view.findViewById(R.id.room_detail_owner_delete_room);
    editAccessCodeText = view.findViewById(R.id.room_detail_owner_edit_access_code);
    scheduleMeetingText = view.findViewById(R.id.room_detail_owner_schedule_meeting);
    microphoneSwitch = view.findViewById(R.id.room_detail_join_room_microphone);
    cameraSwitch = view.findViewById(R.id.room_detail_join_room_camera);
    audioOnlyPlaceholder = view.findViewById(R.id.audio_only_popup_placeholder);
    Logger.debug("RoomDetailFragment", "<< onCreateView. View " + rootView);
    return rootView;
  }
  
  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // Inflates through the activity's MenuInflater instead of the one passed in. requireNonNull
    // throws if the fragment is no longer attached.
    Logger.debug("RoomDetailFragment", ">> onCreateOptionsMenu");
    Objects
      .requireNonNull(getActivity())
      .getMenuInflater()
      .inflate(R.menu.room_detail_menu, menu);
  }
  
  @Override
  public final void onPrepareOptionsMenu(Menu menu) {
    Logger.debug("RoomDetailFragment", ">> onPrepareOptionsMenu");
    // The items are looked up again on every prepare, and presenter.onMenuPrepared runs only after
    // both fields are set, so the presenter's menu callbacks see the current items.
    favoriteMenuItem = menu.findItem(R.id.action_favorite_room_btn);
    shareMenuItem = menu.findItem(R.id.action_share_room_link);
    presenter.onMenuPrepared();
    Logger.debug("RoomDetailFragment", ">> updateMenuItemsVisibility, menu size = " + menu.size());
    Activity activity = Objects.requireNonNull(getActivity());

    // When the device reports low memory or the activity is finishing, no items are hidden and the
    // rest of the menu stays as inflated.
    if (!DeviceUtils.isLowMemory(activity) && !activity.isFinishing()) {
      Logger.debug("RoomDetailFragment", "updateMenuItemsVisibility, getEntranceReason() " + entranceReason);
      // A list entry hides the create-room item, and a search entry hides the search and
      // search-filter items. Any other entrance reason leaves the menu unchanged.
      switch (entranceReason) {
        case ENTRANCE_REASON_LIST: {
          // A false result means the item is not in the merged menu at all. That case is logged
          // through reportMissingMenuItem, not thrown.
          if (!hideMenuItem(menu, R.id.action_create_room_btn)) {
            reportMissingMenuItem(entranceReason, "action_create_room_btn", getFragmentManager());
          }
          break;
        }
        case ENTRANCE_REASON_SEARCH: {
          if (!hideMenuItem(menu, R.id.action_search)) {
            reportMissingMenuItem(entranceReason, "action_search", getFragmentManager());
          }
          if (!hideMenuItem(menu, R.id.action_search_filter)) {
            reportMissingMenuItem(entranceReason, "action_search_filter", getFragmentManager());
          }
          break;
        }
      }
    } else {
      Logger.debug("RoomDetailFragment", "<< updateMenuItemsVisibility, no need to update items");
    }

  }
  
  /**
   * Builds a message with the entrance reason, the missing item and the name of every back-stack
   * entry. For example, two entries named a and b add "fragment=a,fragment=b,". It dumps the
   * fragment manager to standard output and logs the message wrapped in a RuntimeException, which
   * is never thrown.
   */
  private static void reportMissingMenuItem(DetailsFragment.EntranceReason entranceReason, String missingItem, FragmentManager fragmentManager) {
    StringBuilder stringBuilder = new StringBuilder(
      "Menu item on RoomDetailFragment is disappeared. id[" + entranceReason + "], action[" + missingItem + "], "
        + "fragment manager["
    );

    if (fragmentManager != null) {
      for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
        stringBuilder.append("fragment=");
        stringBuilder.append(fragmentManager.getBackStackEntryAt(i).getName());
        stringBuilder.append(",");
      }
      fragmentManager.dump("", null, new PrintWriter(System.out, true), null);
    } else {
      stringBuilder.append("fragment manager is null");
    }
    
    Logger.error("RoomDetailFragment", new RuntimeException(stringBuilder.toString()));
  }
  
  /**
   * Returns true only if the item was found and hidden, and false when the menu has no item with
   * that id.
   */
  private static boolean hideMenuItem(Menu menu, int menuItemId) {
    Logger.debug("RoomDetailFragment", "makeMenuItemInvisible");
    MenuItem menuItem = menu.findItem(menuItemId);

    if (menuItem != null) {
      Logger.debug("RoomDetailFragment", "makeMenuItemInvisible, menu item exists");
      menuItem.setVisible(false);
      return true;
    }

    return false;
  }
  
  /**
   * The favourite and share picks go to the presenter. The return value always comes from the
   * superclass, so this method never reports those picks as consumed by itself.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem menuItem) {
    Logger.debug("RoomDetailFragment", "onOptionsItemSelected");
    switch (menuItem.getItemId()) {
      case R.id.action_favorite_room_btn: {
        presenter.onFavoriteClicked();
        break;
      }
      case R.id.action_share_room_link: {
        presenter.onShareRoomLinkClicked();
        break;
      }
    }
    return super.onOptionsItemSelected(menuItem);
  }
  
  /**
   * Every return clears the typed access code, whatever the codes are. Result 1 shows the get-room
   * error toast, result 2 tells the presenter the user came back from the conference, and any
   * other result only clears the field. requireNonNull throws if the view is already gone.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.debug("RoomDetailFragment", "onActivityResult, resultCode[" + resultCode + "]");

    EditText editText = Objects.requireNonNull(getView())
      .findViewById(R.id.room_detail_join_room_password);
    editText.setText("");
    switch (resultCode) {
      case 1:
        showToast(R.string.ROOMDETAIL__error_get_room);
        break;
      case 2:
        presenter.onReturnedFromConference();
        break;
    }
  }
  
  /**
   * Only request code 1, the calendar request, is handled. An empty grantResults array, as for an
   * interrupted request, and a denial both do nothing.
   */
  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    
    if (requestCode == 1) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        presenter.onCalendarPermissionGranted();
      }
    }
  }
  
  /**
   * attachView runs before the listeners are registered. If the presenter sets the switches while
   * attaching, those changes do not echo back through onCheckedChanged.
   */
  @Override
  public final void onStart() {
    Logger.debug("RoomDetailFragment", ">> onStart");
    super.onStart();
    presenter.attachView(this);
    microphoneSwitch.setOnCheckedChangeListener(this);
    cameraSwitch.setOnCheckedChangeListener(this);
    // A new placeholder listener is created on each start and removed again in onStop.
    audioOnlyPlaceholder.setOnClickListener(new AudioOnlyPlaceholderClickListener(this));
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    // The screen event is tracked every time onResume() runs, not once per instance.
    analyticsTracker.trackEvent(ScreenName.AnalyticsEvent.ROOM_DETAILS);
  }
  
  /**
   * Each of the three calls does nothing when there is nothing to close, so onPause can run them
   * unconditionally.
   */
  @Override
  public final void onPause() {
    super.onPause();
    hideProgressSpinner();
    closeEditOrRemovePasswordDialog();
    hideDeleteRoomDialog();
  }
  
  @Override
  public final void onStop() {
    super.onStop();
    Logger.debug("RoomDetailFragment", ">> onStop, isRemoving " + isRemoving() + ", isClosing " + host.isClosing());
    // Drops a spinner post that is queued but has not yet run, so no dialog appears after the
    // fragment has stopped.
    handler.removeCallbacks(showSpinnerRunnable);
    // The listeners are cleared before detachView, so no switch or placeholder event reaches the
    // presenter while it has no view.
    microphoneSwitch.setOnCheckedChangeListener(null);
    cameraSwitch.setOnCheckedChangeListener(null);
    audioOnlyPlaceholder.setOnClickListener(null);
    presenter.detachView();
    // Finishing the host is tied to the same condition that makes onDestroy() drop the cached presenter.
    if (isRemoving() || host.isClosing()) {
      host.finishHost();
    }
  }
  
  @Override
  public final void onDestroy() {
    Logger.debug("RoomDetailFragment", "onDestroy");
    // The calendar settings alert is not a dialog fragment, so it would outlive the fragment
    // unless it is dismissed here.
    super.onDestroy();
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    // Same condition as in onStop(). Only then is the cached presenter dropped; otherwise the next
    // onAttach finds and reuses it.
    if (isRemoving() || host.isClosing()) {
      presenter.onFragmentDestroyed();
      ComponentCache.getInstance(getContext()).remove("RoomDetailFragment");
    }
    // release runs on every destroy, including ones where the presenter stays cached for reuse.
    presenter.release();
  }
  
  /**
   * Runs before onCreateView, so the presenter and the host exist before any widget or lifecycle
   * callback needs them.
   */
  @Override
  public final void onAttach(Context context) {
    Logger.debug("RoomDetailFragment", "onAttach");
    super.onAttach(context);
    // Injection must run before anything reads analyticsTracker, such as the join click or onResume().
    MibevoApplication.getComponent(context).inject(this);
    host = ((Host) context);
    Logger.debug("RoomDetailFragment", "initPresenter");

    // The presenter lives in ComponentCache under "RoomDetailFragment", so a new instance of this
    // fragment reuses it and its state. It is built from the room in the arguments only when
    // nothing is cached. The key must match the remove in onDestroy().
    ComponentCache componentCache = ComponentCache.getInstance(getContext());
    presenter = ((RoomDetailPresenter) componentCache.get("RoomDetailFragment"));
    Logger.debug("RoomDetailFragment", "initPresenter, mPresenter[" + presenter + "]");

    if (presenter == null) {
      // The room is read from the arguments only when nothing is cached. On reuse, a room passed
      // in the arguments is ignored.
      Room room = (Room) getArguments().getSerializable("ROOM_EXTRA");
      AppComponent appComponent = MibevoApplication.getComponent(getContext());

      presenter = new RoomDetailPresenterImpl(room, appComponent);
      componentCache.put("RoomDetailFragment", presenter);
    }
  }
  
  /**
   * Each call builds a new dialog and replaces the field, configures its pin length limits,
   * initial pin and listener, and shows it in the child fragment manager. The dialog is not
   * cancelable, so it closes only through its own buttons or closeEditOrRemovePasswordDialog.
   */
  @Override
  public final void showEditOrRemovePasswordDialog(int minPinLength, int maxPinLength, CharSequence initialPin, boolean isPasswordProtected) {
    Logger.debug("RoomDetailFragment", ">> showEditOrRemovePasswordDialog");
    editPasswordDialog = new EditRoomPinDialogFragment();
    
    // Each dialog action is logged and forwarded one-to-one to the presenter. The dialog itself
    // makes no decisions.
    editPasswordDialog.listener = new EditRoomPinDialogFragment.PinDialogListener() {
      private final String tag;
      
      {
        tag = "OnEditRoomPinDialogListener";
      }
      
      @Override
      public final void onCancel() {
        Logger.debug(tag, "onCancelClickedOnEditScreen");
        presenter.onEditPinCancelled();
      }
      
      @Override
      public final void onSaveRequested() {
        Logger.debug(tag, "onSaveClickedOnEditScreen");
        presenter.onEditPinSaved();
      }
      
      @Override
      public final void onRemoveRequested() {
        Logger.debug(tag, "onRemoveClickedOnEditScreen");
        presenter.onEditPinRemoved();
      }
      
      @Override
      public final void onRemovePinConfirmed() {
        Logger.debug(tag, "onRemoveClickedOnRemoveScreen");
        presenter.onRemovePinConfirmed();
      }
      
      @Override
      public final void onRemovePinCancelled() {
        Logger.debug(tag, "onCancelClickedOnRemoveScreen");
        presenter.onRemovePinCancelled();
      }
      
      @Override
      public final void onSetPin(CharSequence pin) {
        Logger.debug(tag, "onTextChanged");
        presenter.onPinTextChanged(pin);
      }
    };
    editPasswordDialog.minPinLength = minPinLength;
    
    editPasswordDialog.maxPinLength = maxPinLength;
    editPasswordDialog.initialPin = initialPin;
    
  
    Logger.debug(
      "EditRoomPinDialogFragment",
        "setIsPasswordProtected, isPasswordProtected = " + isPasswordProtected
    );
    // The remove option is offered only when the room already has a code.
    editPasswordDialog.removeEnabled = (isPasswordProtected);
    
    editPasswordDialog.setCancelable(false);
    editPasswordDialog.show(getChildFragmentManager(), "EditRoomPinDialogFragment");
    
    // Forces the show transaction to run now instead of on a later pass of the main loop, so the
    // dialog is added by the time this method returns.
    getChildFragmentManager().executePendingTransactions();
    Logger.debug("RoomDetailFragment", "<< showEditOrRemovePasswordDialog");
  }
  
  @Override
  public final void closeEditOrRemovePasswordDialog() {
    Logger.debug("RoomDetailFragment", ">> closeEditOrRemovePasswordDialog, "
        + String.valueOf(editPasswordDialog != null));
    
    // Nulled after dismissing, so repeated calls, such as the one from onPause() when no dialog was
    // opened, do nothing.
    if (editPasswordDialog != null) {
      editPasswordDialog.dismissAllowingStateLoss();
      editPasswordDialog = null;
    }
    
    Logger.debug("RoomDetailFragment", "<< closeEditOrRemovePasswordDialog");
  }
  
  /**
   * Defers the spinner to the next main-loop pass. A hideProgressSpinner that runs before then
   * cancels it through removeCallbacks.
   */
  @Override
  public final void postShowSpinner() {
    handler.post(showSpinnerRunnable);
  }
  
  /**
   * Creates and shows a spinner only when none is held, so a second call while one is showing
   * changes nothing. The spinner has an empty message and cannot be cancelled by the user.
   */
  @Override
  public final void showProgressSpinner() {
    Logger.debug("RoomDetailFragment", ">> showProgressSpinner");
    
    if (progressSpinner == null) {
      progressSpinner = new ProgressDialog(
        getActivity(),
        R.style.AppTheme_Transparent_Dialog
      );
      progressSpinner.setIndeterminate(true);
      progressSpinner.setMessage("");
      progressSpinner.setCancelable(false);
      progressSpinner.show();
    }
    
    Logger.debug("RoomDetailFragment", "<< showProgressSpinner");
  }
  
  /**
   * Cancels any queued show first, then dismisses the spinner if it is visible. The field is
   * nulled so that the next show builds a fresh dialog.
   */
  @Override
  public final void hideProgressSpinner() {
    Logger.debug("RoomDetailFragment", ">> hideProgressSpinner");
    handler.removeCallbacks(showSpinnerRunnable);
    
    if (progressSpinner != null) {
      if (progressSpinner.isShowing()) {
        progressSpinner.dismiss();
      }
      
      progressSpinner = null;
    }
    
    Logger.debug("RoomDetailFragment", "<< hideProgressSpinner");
  }
  
  @Override
  public final void showLockedRoomIcon() {
    Logger.debug("RoomDetailFragment", ">> showLockedRoomIcon");
    lockedStatusView.setVisibility(View.VISIBLE);
    Logger.debug("RoomDetailFragment", "<< showLockedRoomIcon");
  }
  
  @Override
  public final void hideLockedRoomIcon() {
    Logger.debug("RoomDetailFragment", ">> hideLockedRoomIcon");
    lockedStatusView.setVisibility(View.GONE);
    Logger.debug("RoomDetailFragment", "<< hideLockedRoomIcon");
  }
  
  /**
   * Unlike the pin dialog, this one is shown in the parent fragment manager, tagged with a
   * localized heading string. requireNonNull throws when the fragment has no manager. Each call
   * builds a new dialog and overwrites the field.
   */
  @Override
  public final void showDeleteRoomDialog() {
    Logger.debug("RoomDetailFragment", ">> showDeleteRoomDialog");
    FragmentManager fragmentManager = Objects.requireNonNull(
      getFragmentManager()
    );
    deleteRoomDialog = new DeleteRoomDialogFragment();
    deleteRoomDialog.setCancelable(false);
    deleteRoomDialog.negativeListener = new DeleteRoomCancelListener(this);
    deleteRoomDialog.positiveListener = new DeleteRoomConfirmListener(this);
    deleteRoomDialog.show(
      fragmentManager,
      getString(
        R.string.CALLINITIATION__notification_heading_deleteRoom)
    );
    Logger.debug("RoomDetailFragment", "<< showDeleteRoomDialog");
  }
  
  @Override
  public final void hideDeleteRoomDialog() {
    Logger.debug("RoomDetailFragment", ">> hideDeleteRoomDialog");
    
    // Nulled after dismissing, so onPause() can call this whether or not a delete dialog was shown.
    if (deleteRoomDialog != null) {
      deleteRoomDialog.dismissAllowingStateLoss();
      deleteRoomDialog = null;
    }
    
    Logger.debug("RoomDetailFragment", "<< hideDeleteRoomDialog");
  }
  
  @Override
  public final void showAccessCodeRequiredView() {
    Logger.debug("RoomDetailFragment", ">> showAccessCodeRequiredView");
    accessCodeRequiredView.setVisibility(View.VISIBLE);
    Logger.debug("RoomDetailFragment", "<< showAccessCodeRequiredView");
  }
  
  @Override
  public final void hideAccessCodeRequiredView() {
    Logger.debug("RoomDetailFragment", ">> hideAccessCodeRequiredView");
    accessCodeRequiredView.setVisibility(View.GONE);
    Logger.debug("RoomDetailFragment", "<< hideAccessCodeRequiredView");
  }
  
  @Override
  public final void showRoomOwnerPanel() {
    Logger.debug("RoomDetailFragment", ">> showRoomOwnerPanel");
    ownerControlsGroup.setVisibility(View.VISIBLE);
    Logger.debug("RoomDetailFragment", "<< showRoomOwnerPanel");
  }
  
  @Override
  public final void hideRoomOwnerPanel() {
    Logger.debug("RoomDetailFragment", ">> hideRoomOwnerPanel");
    ownerControlsGroup.setVisibility(View.GONE);
    Logger.debug("RoomDetailFragment", "<< hideRoomOwnerPanel");
  }
  
  /**
   * Despite the name, this swaps the two blocks: the lock block becomes visible and the main info
   * block is removed. After either this method or its counterpart, exactly one of the two blocks
   * is visible.
   */
  @Override
  public final void hideAllRoomDetailControls() {
    Logger.debug("RoomDetailFragment", ">> hideAllRoomDetailControls");
    lockBlock.setVisibility(View.VISIBLE);
    mainInfoBlock.setVisibility(View.GONE);
    Logger.debug("RoomDetailFragment", "<< hideAllRoomDetailControls");
  }
  
  @Override
  public final void showAllRoomDetailControls() {
    Logger.debug("RoomDetailFragment", ">> showAllRoomDetailControls");
    lockBlock.setVisibility(View.GONE);
    mainInfoBlock.setVisibility(View.VISIBLE);
    Logger.debug("RoomDetailFragment", "<< showAllRoomDetailControls");
  }
  
  /**
   * Sets the filled star and a literal "Checked" title. The menu item must already have been
   * prepared.
   */
  @Override
  public final void favoriteRoom() {
    Logger.debug("RoomDetailFragment", ">> favoriteRoom");
    favoriteMenuItem.setIcon(R.drawable.ic_star_filled_white);
    favoriteMenuItem.setTitle("Checked");
    Logger.debug("RoomDetailFragment", "<< favoriteRoom");
  }
  
  @Override
  public final void unfavoriteRoom() {
    Logger.debug("RoomDetailFragment", ">> unfavoriteRoom");
    favoriteMenuItem.setIcon(R.drawable.ic_star_hollow_white);
    favoriteMenuItem.setTitle("Unchecked");
    Logger.debug("RoomDetailFragment", "<< unfavoriteRoom");
  }
  
  /**
   * Builds a plain-text ACTION_SEND with the room name as subject and the URL as text, and always
   * wraps it in a chooser titled from a string resource.
   */
  @Override
  public final void sendShareIntent(String roomName, String roomUrl) {
    Logger.debug("RoomDetailFragment", ">> sendShareIntent");
    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.SUBJECT", roomName);
    shareIntent.putExtra("android.intent.extra.TEXT", roomUrl);
    Intent intent = Intent.createChooser(
      shareIntent,
      getResources().getString(
        R.string.SHAREROOMLINK__share_using
      )
    );
    
    startActivity(intent);
    Logger.debug("RoomDetailFragment", "<< sendShareIntent");
  }
  
  /**
   * The checked state of each switch is passed on as that device's muted flag. The typed access
   * code and the entrance reason travel in the same intent.
   */
  @Override
  public final void startConference(String conferenceId) {
    Logger.debug("RoomDetailFragment", "startConference");
    final FragmentActivity activity = getActivity();

    boolean isMicMutedByUser = microphoneSwitch.isChecked();
    Logger.info("RoomDetailFragment", "isMicMutedByUser "+ isMicMutedByUser);
    boolean isCameraMutedByUser = cameraSwitch.isChecked();
    Logger.info("RoomDetailFragment", "isCameraMutedByUser "+ isCameraMutedByUser);

    Intent conferenceIntent =
      ConferenceActivity.createRegularCallIntent(
        activity,
        conferenceId,
        isMicMutedByUser,
        isCameraMutedByUser,
        passwordEdit.getText().toString(),
        entranceReason
      );

    // Request code 0. The outcome returns through onActivityResult, which clears the access code
    // field.
    startActivityForResult(conferenceIntent, 0);
  }
  
  @Override
  public final void showPasswordEdit() {
    Logger.debug("RoomDetailFragment", ">> showPasswordEdit");
    passwordEdit.setVisibility(View.VISIBLE);
    Logger.debug("RoomDetailFragment", "<< showPasswordEdit");
  }
  
  @Override
  public final void hidePasswordEdit() {
    Logger.debug("RoomDetailFragment", ">> hidePasswordEdit");
    passwordEdit.setVisibility(View.GONE);
    Logger.debug("RoomDetailFragment", "<< hidePasswordEdit");
  }
  
  /**
   * Each call adds one more watcher, so two calls would forward every edit twice. Only
   * afterTextChanged reports, passing the whole current text rather than the changed range.
   */
  @Override
  public final void initializePasswordEdit() {
    Logger.debug("RoomDetailFragment", ">> initializePasswordEdit");
    passwordEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      
      @Override
      public final void afterTextChanged(Editable s) {
        Logger.debug("RoomDetailFragment", "initializePasswordEdit, password edit text changed");
        presenter.onPasswordTextChanged(s);
      }
    });
    Logger.debug("RoomDetailFragment", "<< initializePasswordEdit");
  }
  
  @Override
  public final void setRoomName(String roomName) {
    Logger.debug("RoomDetailFragment", ">> setRoomName, roomName[" + roomName + "]");
    roomNameText.setText(roomName);
    Logger.debug("RoomDetailFragment", "<< setRoomName");
  }
  
  @Override
  public final void disableJoinButton() {
    Logger.debug("RoomDetailFragment", "disableJoinButton");
    joinRoomButton.setEnabled(false);
  }
  
  @Override
  public final void enableJoinButton() {
    Logger.debug("RoomDetailFragment", "enableJoinButton");
    joinRoomButton.setEnabled(true);
  }
  
  @Override
  public final void initializeLockRoomView() {
    Logger.debug("RoomDetailFragment", "initializeLockRoomView");
    // Uses the shared listener, so a click on the lock text takes the lock branch by view id.
    lockRoomText.setOnClickListener(ownerButtonListener);
  }
  
  @Override
  public final void initializeEditPasswordView() {
    Logger.debug("RoomDetailFragment", "initializeEditPasswordView");
    editAccessCodeText.setOnClickListener(ownerButtonListener);
  }
  
  @Override
  public final void initializeDeleteRoomView(boolean isPersonalRoom) {
    Logger.debug("RoomDetailFragment", ">> initializeDeleteRoomView, isPersonalRoom ? "
        + String.valueOf(isPersonalRoom));
    // Personal rooms hide the delete entry. The listener is still attached either way.
    deleteRoomText.setVisibility((isPersonalRoom) ? View.GONE : View.VISIBLE);
    deleteRoomText.setOnClickListener(ownerButtonListener);
    Logger.debug("RoomDetailFragment", "<< initializeDeleteRoomView");
  }
  
  @Override
  public final void initializeScheduleMeetingView() {
    Logger.debug("RoomDetailFragment", "initializeScheduleMeetingView");
    scheduleMeetingText.setOnClickListener(ownerButtonListener);
  }
  
  @Override
  public final void showShareMenuItem() {
    Logger.debug("RoomDetailFragment", ">> showShareMenuItem");
    shareMenuItem.setVisible(true);
    Logger.debug("RoomDetailFragment", "<< showShareMenuItem");
  }
  
  @Override
  public final void hideShareMenuItem() {
    Logger.debug("RoomDetailFragment", ">> hideShareMenuItem");
    shareMenuItem.setVisible(false);
    Logger.debug("RoomDetailFragment", "<< hideShareMenuItem");
  }
  
  @Override
  public final void showFavouriteMenuItem() {
    Logger.debug("RoomDetailFragment", "showFavouriteMenuItem");
    favoriteMenuItem.setVisible(true);
  }
  
  @Override
  public final void hideFavouriteMenuItem() {
    Logger.debug("RoomDetailFragment", "hideFavouriteMenuItem");
    favoriteMenuItem.setVisible(false);
  }
  
  @Override
  public final void showToast(int messageId) {
    Logger.debug("RoomDetailFragment", "showToast, message[" + getString(messageId) + "]");
    toaster.show(messageId);
  }
  
  @Override
  public final void setRoomIsUnlockedText() {
    Logger.debug("RoomDetailFragment", "setRoomIsUnlockedText");
    lockRoomText.setText(R.string.CALLINITIATION__info_lockRoom);
  }
  
  @Override
  public final void setRoomIsLockedText() {
    Logger.debug("RoomDetailFragment", "setRoomIsLockedText");
    lockRoomText.setText(R.string.ROOMDETAIL__owner_unlock_label);
  }
  
  @Override
  public final void initializeJoinRoomButton() {
    Logger.debug("RoomDetailFragment", "initializeJoinRoomButton");
    joinRoomButton.setOnClickListener(ownerButtonListener);
  }
  
  @Override
  public final void onRoomDeleted() {
    Logger.debug("RoomDetailFragment", "onRoomDeleted");
    host.finishAfterRoomDeleted();
  }
  
  @Override
  public final void onRoomDeletedMessage(int messageId) {
    Logger.debug("RoomDetailFragment", "onRoomDeleted");
    showToast(messageId);
  }
  
  @Override
  public final void showChangePasswordMessage(int messageId) {
    Logger.debug("RoomDetailFragment", "showChangePasswordMessage");
    showToast(messageId);
  }
  
  /**
   * Valid only while the edit dialog opened by showEditOrRemovePasswordDialog is still held,
   * because the field is used directly. The task is posted to that dialog's handler, so the
   * confirmation appears on a later pass of its queue.
   */
  @Override
  public final void showDeletePasswordConfirmationDialog() {
    Logger.debug("RoomDetailFragment", "showDeletePasswordConfirmationDialog");
    Logger.debug("EditRoomPinDialogFragment", "showDeletePasswordConfirmationDialog");
    editPasswordDialog.handler.post(
      new RemoveConfirmationTask(
        editPasswordDialog
      )
    );
  }
  
  @Override
  public final void hideDeletePasswordConfirmationDialog() {
    Logger.debug("RoomDetailFragment", "hideDeletePasswordConfirmationDialog");
    
    // Unlike the show method, this one tolerates a missing dialog.
    if (editPasswordDialog != null) {
      editPasswordDialog.hideDeletePasswordConfirmationDialog();
    }
    
  }
  
  @Override
  public final void disableLockRoomIcon() {
    Logger.debug("RoomDetailFragment", "disableLockRoomIcon");
    lockRoomText.setEnabled(false);
  }
  
  @Override
  public final void disableEditPasswordIcon() {
    Logger.debug("RoomDetailFragment", "disableEditPasswordIcon");
    editAccessCodeText.setEnabled(false);
  }
  
  @Override
  public final void disableDeleteRoomIcon() {
    Logger.debug("RoomDetailFragment", "disableDeleteRoomIcon");
    deleteRoomText.setEnabled(false);
  }
  
  @Override
  public final void disableShareMenuItem() {
    Logger.debug("RoomDetailFragment", "disableShareMenuItem");
    shareMenuItem.setEnabled(false);
  }
  
  @Override
  public final void disableFavoriteMenuItem() {
    Logger.debug("RoomDetailFragment", "disableFavoriteMenuItem");
    favoriteMenuItem.setEnabled(false);
  }
  
  @Override
  public final void disableScheduleMeeting() {
    Logger.debug("RoomDetailFragment", "disableScheduleMeeting");
    scheduleMeetingText.setEnabled(false);
  }
  
  @Override
  public final void enableLockRoomIcon() {
    Logger.debug("RoomDetailFragment", "enableLockRoomIcon");
    lockRoomText.setEnabled(true);
  }
  
  @Override
  public final void enableEditPasswordIcon() {
    Logger.debug("RoomDetailFragment", "enableEditPasswordIcon");
    editAccessCodeText.setEnabled(true);
  }
  
  @Override
  public final void enableDeleteRoomIcon() {
    Logger.debug("RoomDetailFragment", "enableDeleteRoomIcon");
    deleteRoomText.setEnabled(true);
  }
  
  @Override
  public final void enableShareMenuItem() {
    Logger.debug("RoomDetailFragment", "enableShareMenuItem");
    shareMenuItem.setEnabled(true);
  }
  
  @Override
  public final void enableFavoriteMenuItem() {
    Logger.debug("RoomDetailFragment", "enableFavoriteMenuItem");
    favoriteMenuItem.setEnabled(true);
  }
  
  @Override
  public final void enableScheduleMeeting() {
    Logger.debug("RoomDetailFragment", "enableScheduleMeeting");
    scheduleMeetingText.setEnabled(true);
  }
  
  /**
   * Lets the presenter finish the host directly, apart from the lifecycle path in onStop.
   */
  @Override
  public final void finishHost() {
    host.finishHost();
  }
  
  @Override
  public final void setCameraChecked(boolean isChecked) {
    cameraSwitch.setChecked(isChecked);
  }
  
  @Override
  public final void setMicrophoneChecked(boolean isChecked) {
    microphoneSwitch.setChecked(isChecked);
  }
  
  /**
   * Disabling also removes both kinds of focusability, so the field cannot take focus or show a
   * keyboard. The enable method sets the same flags back in reverse order.
   */
  @Override
  public final void disableAccessCodeField() {
    Logger.debug("RoomDetailFragment", "disableAccessCodeField");
    passwordEdit.setEnabled(false);
    passwordEdit.setFocusable(false);
    passwordEdit.setFocusableInTouchMode(false);
  }
  
  @Override
  public final void enableAccessCodeField() {
    Logger.debug("RoomDetailFragment", "enableAccessCodeField");
    passwordEdit.setFocusableInTouchMode(true);
    passwordEdit.setFocusable(true);
    passwordEdit.setEnabled(true);
  }

  @Override
  public final void launchIntent(Intent intent) {
    startActivity(intent);
  }
  
  @Override
  public final void showCreateMeetingError() {
    showToast(
      R.string.MEETINGS__create_meeting_error_message
    );
  }
  
  /**
   * The bubble is anchored to the camera switch inside the card container, and its text is
   * resolved through DialOutStrings from the message id.
   */
  @Override
  public final void showInfoBubble(InfoBubbleMessage message) {
    Logger.debug("RoomDetailFragment", "showInfoBubble");
    // The bubble is built once, with the text of the first message shown. Later calls reuse it and
    // its text whatever message they pass.
    if (infoBubble == null) {
      String infoText = DialOutStrings.getString(
        getContext(), message.messageId
      );
      infoBubble = InfoBubble.builder(
        getActivity(),
        cardContainer,
        cameraSwitch,
        infoText
      ).setListener(new InfoBubbleClickListener(this)).build();
    }
    
    infoBubble.show();
  }
  
  @Override
  public final void hideInfoBubble() {
    Logger.debug("RoomDetailFragment", "hideInfoBubble");
    if (infoBubble != null) {
      infoBubble.hide();
    }
    
  }
  
  /**
   * Shows the placeholder and disables the camera switch. Nothing in this fragment hides the
   * placeholder again.
   */
  @Override
  public final void showAudioOnlyPlaceholder() {
    audioOnlyPlaceholder.setVisibility(View.VISIBLE);
    cameraSwitch.setEnabled(false);
  }
  
  /**
   * Closes whatever dialog is passed in. Being static, it needs no fragment instance.
   */
  static final void dismissDialog(DialogInterface dialogInterface) {
    dialogInterface.dismiss();
  }
  
  /**
   * Registered on the two switches in onStart and cleared in onStop. Each switch change is
   * forwarded to the presenter with the new state.
   */
  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
    case R.id.room_detail_join_room_microphone:
      presenter.onMicrophoneCheckedChanged(isChecked);
      return;
    case R.id.room_detail_join_room_camera:
      presenter.onCameraCheckedChanged(isChecked);
      return;
    default:
      break;
    }
    // A separate dispatch for the placeholder id, reached only when the id matched neither switch.
    switch (buttonView.getId()) {
      case R.id.audio_only_popup_placeholder:
        presenter.onAudioOnlyPlaceholderClicked();
    }
  }
  
  /**
   * Must be implemented by the context this fragment attaches to. isClosing decides, with the
   * condition in onStop() and onDestroy(), when the host is finished and the cached presenter dropped.
   */
  public interface Host {
    /**
     * Called from onRoomDeleted once the presenter reports that the room was deleted.
     */
    void finishAfterRoomDeleted();
    
    boolean isClosing();
    
    /**
     * Called from onStop when the fragment is being removed or the host is closing, and from the
     * view method of the same name.
     */
    void finishHost();
  }
}
