/*
 * Shows one endpoint's details, lets the user call it with chosen camera and mic settings, and
 * toggles it as a favourite, acting as the view half of a presenter pair. onAttach takes the
 * presenter from ComponentCache or creates and stores one, so a recreated fragment keeps the same
 * presenter. onStart attaches it and onStop detaches it, while onDestroy or
 * onActivityClosedPrematurely release it and drop the cache entry once the screen is really going
 * away. Presenter commands arrive through the EndpointDetailsView methods, and switch, menu and
 * activity-result events flow back to it. A started conference runs as an activity launched for
 * result with request code 1.
 */
package com.mibevo.neomobile.feature_dial_out.endpointdetails.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.ComponentCache;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.DialOutHost;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.presenter.EndpointDetailsPresenter;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.presenter.EndpointDetailsPresenterContract;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.util.DeviceUtils;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.Toaster;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;
import com.mibevo.neomobile.view.DialOutActivityView;
import com.mibevo.neomobile.view.bubble.InfoBubble;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import java.util.Objects;

import javax.inject.Inject;

public final class EndpointDetailsFragment extends DetailsFragment
        implements CompoundButton.OnCheckedChangeListener, EndpointDetailsView, DialOutActivityView {

    private static final String TAG = "EndpointDetailsFragment";
    /**
     * Bundle key for the serialized EndpointEntity, written by newArguments and read in
     * initPresenter.
     */
    private static final String BUNDLE_ENDPOINT_ENTITY = "BUNDLE_ENDPOINT_ENTITY";

    private ViewGroup connectionWrapper;
    private Button callButton;
    private TextView nameView;
    private TextView extensionView;
    private View connectionFailedView;
    private View connectionInProgressView;
    private SwitchCompat cameraSwitch;
    private SwitchCompat micSwitch;
    /**
     * Null until onPrepareOptionsMenu runs, which is why the enable and disable methods check it.
     */
    private MenuItem favoriteMenuItem;
    private View audioOnlyPlaceholder;
    private Toaster toaster;

    /**
     * Built lazily on the first showInfoBubble call and reused after that.
     */
    private InfoBubble infoBubble;
    /**
     * The attaching activity, cast in onAttach; it receives connecting and idle notices and
     * answers isClosing.
     */
    private DialOutHost host;

    @Inject
    AnalyticsTracker screenTracker;

    EndpointDetailsPresenterContract presenter;

    /**
     * Arguments for a new instance; the entity is only read when no cached presenter exists yet.
     */
    public static Bundle newArguments(EndpointEntity endpointEntity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_ENDPOINT_ENTITY, endpointEntity);
        return bundle;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Lifecycle
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(TAG, "onAttach");

        // This sets screenTracker, which onResume uses.
        MibevoApplication.getComponent(getContext()).inject(this);
        toaster = new Toaster(context);

        // The presenter is ready before any view exists, because onStart and the menu callbacks
        // use it.
        initPresenter();

        // The cast throws ClassCastException if the activity does not implement DialOutHost.
        host = (DialOutHost) context;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView, bundle[" + savedInstanceState + "]");

        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_endpoint_details, container, false);
        initializeViews(view);

        callButton.setOnClickListener(new CallButtonClickListener(this));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart");

        // Attach runs before the switch listeners are set, so the cached mute values it writes
        // into the switches do not echo back into the presenter through onCheckedChanged.
        presenter.attach(this);
        cameraSwitch.setOnCheckedChangeListener(this);
        micSwitch.setOnCheckedChangeListener(this);
        audioOnlyPlaceholder.setOnClickListener(new AudioOnlyPopupClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(TAG, "onResume");

        screenTracker.trackEvent(ScreenName.AnalyticsEvent.ENDPOINT_DETAILS);
    }

    @Override
    public void onPause() {
        Logger.log(TAG, "onPause, isRemoving ? " + isRemoving());
        Logger.log(TAG, "onPause, isClosing ? " + host.isClosing());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(TAG, "onStop");

        // Listeners are removed before detach, mirroring onStart, so no switch change reaches the
        // presenter while it has no view.
        cameraSwitch.setOnCheckedChangeListener(null);
        micSwitch.setOnCheckedChangeListener(null);

        audioOnlyPlaceholder.setOnClickListener(null);

        presenter.detach();
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        super.onDestroy();

        // Only a fragment that is being removed, or whose host is closing, ends the presenter;
        // otherwise the cached presenter stays for the next instance to pick up in initPresenter.
        if (isRemoving() || host.isClosing()) {
            presenter.viewRemoved();
            ComponentCache.getInstance(getContext()).remove(TAG);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.log(TAG, "onCreateOptionsMenu");

        // Inflated with the activity's menu inflater, then adjusted by entrance reason.
        getActivity().getMenuInflater().inflate(R.menu.legacy_endpoint_detail_menu, menu);
        updateMenuItemsVisibility(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger.log(TAG, "onPrepareOptionsMenu");

        // The favourite item is captured here, and the presenter then sets its star and its
        // enabled state.
        favoriteMenuItem = menu.findItem(R.id.action_favorite_legacy_endpoint_btn);
        presenter.onMenuCreated();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.log(TAG, "onOptionsItemSelected");

        switch (item.getItemId()) {
            case R.id.action_favorite_legacy_endpoint_btn: {
                presenter.onFavoriteButtonPressed();
                break;
            }
        }


        // The super result is returned even after the favourite click has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult, requestCode[" + requestCode + "], resultCode["
                + resultCode + "]");

        // Request code 1 matches the one used in startConference; only result code 4 is reported
        // as a failed connection, and other results are ignored.
        if (requestCode == 1 && resultCode == 4) {
            presenter.connectionFailed();
        }
    }

    @Override
    public void onActivityClosedPrematurely() {
        Logger.log(TAG, "activityClosedPrematurely");

        // Same teardown as the removal branch of onDestroy.
        presenter.viewRemoved();
        ComponentCache.getInstance(getContext()).remove(TAG);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // View overrides
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void enableCallButton() {
        Logger.log(TAG, "enableCallButton");

        // Both methods restore the Call background and label and differ only in the enabled flag,
        // so a disabled button never keeps the Cancel look.
        callButton.setBackgroundResource(R.drawable.btn_round_join_loggedin);
        callButton.setText(R.string.CALLINITIATION__call);
        callButton.setEnabled(true);
    }

    @Override
    public void disableCallButton() {
        Logger.log(TAG, "disableCallButton");

        callButton.setBackgroundResource(R.drawable.btn_round_join_loggedin);
        callButton.setText(R.string.CALLINITIATION__call);
        callButton.setEnabled(false);
    }

    @Override
    public void enableFavoriteMenuItem() {
        Logger.log(TAG, "setFavoriteMenuItemEnabled");

        if (favoriteMenuItem == null) {
            return;
        }

        favoriteMenuItem.setEnabled(true);
    }

    @Override
    public void disableFavoriteMenuItem() {
        Logger.log(TAG, "setFavoriteMenuItemDisabled");

        if (favoriteMenuItem == null) {
            return;
        }

        favoriteMenuItem.setEnabled(false);
    }

    @Override
    public void setCallButtonPending() {
        Logger.log(TAG, "setCallButtonPending");

        // Turns the button into Cancel and keeps it enabled, so the pending call can be stopped.
        callButton.setBackgroundResource(R.drawable.dial_out_call_button_background_pending);
        callButton.setText(R.string.GENERIC__cancel);
        callButton.setEnabled(true);
    }

    @Override
    public void showConnectionErrorView() {
        Logger.log(TAG, "showConnectionErrorView");

        connectionFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConnectionErrorView() {
        Logger.log(TAG, "hideConnectionErrorView");

        // INVISIBLE keeps the error view's space in the layout, while the progress view is hidden
        // with GONE and gives up its space.
        connectionFailedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showConnectionInProgressView() {
        Logger.log(TAG, "showConnectionInProgressView");

        connectionInProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConnectionInProgressView() {
        Logger.log(TAG, "hideConnectionInProgressView");

        connectionInProgressView.setVisibility(View.GONE);
    }

    @Override
    public void startConference(String roomId, String legacyEndpointId) {

        Logger.log(TAG, "startConference, roomId[" + roomId + "]");

        // Mic and camera values are taken from the switches at the moment the conference starts,
        // not from the presenter's cached flags.
        Intent intent = ConferenceActivity.createLegacyCallIntent(
                getActivity(), micSwitch.isChecked(),
                cameraSwitch.isChecked(), roomId, legacyEndpointId, entranceReason);

        startActivityForResult(intent, 1);
    }

    @Override
    public void setNameText(@Nullable String text) {
        nameView.setText(text);
    }

    @Override
    public void setExtensionText(@Nullable String text) {
        extensionView.setText(text);
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            favoriteMenuItem.setIcon(R.drawable.ic_star_filled_white);
            // The title is set together with the icon, so both report the same favourite state.
            favoriteMenuItem.setTitle("Checked");
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_star_hollow_white);
            favoriteMenuItem.setTitle("Unchecked");
        }
    }

    @Override
    public void setCameraMuted(boolean cameraMuted) {
        Logger.log(TAG, "setCameraMuted[" + cameraMuted + "]");

        cameraSwitch.setChecked(cameraMuted);
    }

    @Override
    public void setMicMuted(boolean micMuted) {
        Logger.log(TAG, "setMicMuted[" + micMuted + "]");

        micSwitch.setChecked(micMuted);
    }

    @Override
    public void showInfoBubble(@NonNull InfoBubbleMessage infoBubbleMessage) {
        Logger.log(TAG, "showInfoBubble");

        // The bubble is built only on the first call, so its text comes from that first message;
        // later calls show the same bubble again.
        if (infoBubble == null) {
            final String bubbleText = DialOutStrings.getMessageText(getContext(), infoBubbleMessage);
            infoBubble = InfoBubble.builder(getActivity(), connectionWrapper, cameraSwitch,
                    bubbleText).setListener(new BubbleDismissListener(this)).build();
        }

        infoBubble.show();
    }

    @Override
    public void hideInfoBubble() {
        Logger.log(TAG, "hideInfoBubble");

        // Nothing happens if no bubble was ever built.
        if (infoBubble != null) {
            infoBubble.hide();
        }
    }

    @Override
    public void showAudioOnlyPopup() {
        audioOnlyPlaceholder.setVisibility(View.VISIBLE);

        // The camera switch is locked while the audio-only placeholder is shown.
        cameraSwitch.setEnabled(false);
    }

    @Override
    public void notifyHostConnecting() {
        host.onConnectionStarted();
    }

    @Override
    public void notifyHostIdle() {
        host.onConnectionIdle();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Callbacks
    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Dispatches by view id; only the two switches register this listener, and any other id is
        // ignored.
        switch (compoundButton.getId()) {
            case R.id.dial_out_endpoint_details_camera:
                presenter.setCameraMuted(isChecked);
                break;
            case R.id.dial_out_endpoint_details_mic:
                presenter.setMicMuted(isChecked);
                break;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Private
    //-----------------------------------------------------------------------------------------------------------------

    private void updateMenuItemsVisibility(Menu menu) {
        Logger.log(TAG, ">> updateMenuItemsVisibility, menu size = " + menu.size());

        // requireNonNull throws if the fragment has no activity; on a tablet or a finishing
        // activity the menu is left as inflated.
        if (DeviceUtils.isTablet(Objects.requireNonNull(getActivity())) || getActivity().isFinishing()) {
            Logger.log(TAG, "<< updateMenuItemsVisibility, no need to update items");
            return;
        }

        Logger.log(TAG, "updateMenuItemsVisibility, getEntranceReason() " + entranceReason);

        // Only entry from search hides the search items; entry from the list, or any other reason,
        // keeps them.
        switch (entranceReason) {
            case ENTRANCE_REASON_LIST:
                Logger.log(TAG, "updateMenuItemsVisibility, no need to update items");
                break;
            case ENTRANCE_REASON_SEARCH:
                Logger.log(TAG, "updateMenuItemsVisibility, hide search menu items");
                menu.findItem(R.id.action_search).setVisible(false);
                menu.findItem(R.id.action_search_filter).setVisible(false);
                break;
        }
    }

    private void initializeViews(View view) {
        Logger.log(TAG, "initializeViews, view = " + view);

        // Each widget is looked up once, and the fields keep pointing into this hierarchy until
        // the next onCreateView.
        connectionWrapper = view.findViewById(R.id.connection_wrapper);

        callButton = view.findViewById(R.id.dial_out_endpoint_details_call);
        nameView = view.findViewById(R.id.dial_out_endpoint_details_name);
        extensionView = view.findViewById(R.id.tv_extension_value);

        connectionInProgressView = view.findViewById(R.id.dial_out_endpoint_details_connection_in_progress);
        connectionFailedView = view.findViewById(R.id.dial_out_endpoint_details_connection_failed);

        cameraSwitch = view.findViewById(R.id.dial_out_endpoint_details_camera);
        micSwitch = view.findViewById(R.id.dial_out_endpoint_details_mic);

        audioOnlyPlaceholder = view.findViewById(R.id.audio_only_popup_placeholder);
    }

    private void initPresenter() {
        Logger.log(TAG, "initPresenter");

        // The cache key is TAG, so every instance of this fragment shares one cached presenter
        // until onDestroy or onActivityClosedPrematurely removes it.
        ComponentCache componentCache = ComponentCache.getInstance(getContext());
        presenter = (EndpointDetailsPresenterContract) componentCache.get(TAG);

        if (presenter == null) {
            AppComponent appComponent = MibevoApplication.getComponent(getContext());
            // The endpoint is deserialized from the arguments only here, when no cached presenter
            // exists.
            presenter = new EndpointDetailsPresenter(appComponent, entranceReason,
                    (EndpointEntity) getArguments().getSerializable(BUNDLE_ENDPOINT_ENTITY));
            componentCache.put(TAG, presenter);
        }
    }
}
