/*
 * A settings screen that injects its stores when its view is created, reads the current values
 * from ContactSettings and sets each switch's checked and enabled state. One shared listener
 * writes every toggled switch straight back to the store. Toggling voice content always active
 * re-runs the battery-saving, cellular and camera initializers, so those switches become enabled
 * or disabled to match it. Disabled switches sit under overlays whose clicks open a ConfirmDialog.
 * The calendar group appears only when personal or scheduled rooms are enabled.
 */
package com.mibevo.neomobile.features.preferences;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.core.settings.ContactSettings;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;

import java.util.Objects;

import javax.inject.Inject;

public final class PreferencesFragment extends DetailsFragment {

    /**
     * Holds the most recently shown dialog; each displayDialog call replaces it.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Room feature availability, read once each time the view is created.
     */
    private ContactRepository.ScheduledRoomState scheduledRoomState;
    private ContactSettings preferencesStore;

    /**
     * The injected fields are filled in onCreateView, so they are null before the view exists.
     */
    @Inject
    LogFilterStore logFilterStore;
    @Inject
    AnalyticsTracker analyticsTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug("AppPreferencesFragment", "onCreateView args " + getArguments());
        // Injection must happen before the next line, which reads logFilterStore.
        MibevoApplication.getComponent(Objects.requireNonNull(getActivity())).inject(this);
        this.preferencesStore = logFilterStore.getContactSettings();
        this.scheduledRoomState = ServiceLocator.getInstance().getScheduledRoomState();
        View rootView = inflater.inflate(R.layout.fragment_preferences, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        Logger.debug("AppPreferencesFragment", "initViews");
        initVoiceContentOnlySubHeader(rootView);
        initCameraDefault(rootView);
        initMicDefault(rootView);
        initAutoAnswerDefault(rootView);
        initVoiceContentAlwaysActive(rootView);
        initPlatformBatterySaving(rootView);
        initLimitForCellular(rootView);

        boolean isPersonalRoomEnabled = scheduledRoomState.personalRoomEnabled;

        // When neither room feature is on, the whole calendar group is hidden, and its switches
        // get no listeners or overlays.
        if ((isPersonalRoomEnabled || scheduledRoomState.scheduledRoomEnabled)) {
            initPersonalRoom(rootView);
            initPin(rootView);
        } else {
            rootView.findViewById(R.id.calendar_group).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        analyticsTracker.trackEvent(ScreenName.AnalyticsEvent.PREFERENCES);
    }

    private void initVoiceContentOnlySubHeader(View rootView) {
        Logger.debug("AppPreferencesFragment", "initVoiceContentOnlySubHeader");
        TextView subHeader = rootView.findViewById(R.id.sub_header_voice_content_only);
        String partOne = getString(R.string.MESSAGE__guest_voice_content_only_will_be_disabled_hint);
        String partTwo = getString(R.string.PREFERENCES__voice_content_only_instructions_additional);
        // The two strings are joined with a single space.
        subHeader.setText(String.format("%s %s", partOne, partTwo));
    }

    private void initMicDefault(View rootView) {
        boolean microphoneMutedByDefault = preferencesStore.isMicrophoneMutedByDefault();
        Logger.debug("AppPreferencesFragment", "initMicDefault, microphoneMutedByDefault[" + microphoneMutedByDefault + "]");
        SwitchCompat micDefaultSwitch = rootView.findViewById(R.id.turn_off_mic_checkbox);
        micDefaultSwitch.setChecked(microphoneMutedByDefault);
        micDefaultSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * Also re-run from switchListener. While always active is on, the switch is disabled but still
     * shows the stored value.
     */
    private void initPlatformBatterySaving(View rootView) {
        boolean shouldUsePlatformBatterySaving = preferencesStore.shouldUsePlatformBatterySaving();
        Logger.debug("AppPreferencesFragment", "initPlatformBatterySaving, shouldUse[" + shouldUsePlatformBatterySaving + "]");
        boolean isAlwaysActive = preferencesStore.isAlwaysActive();
        SwitchCompat batteryDefaultSwitch = rootView.findViewById(R.id.platform_battery_saving_switch);
        batteryDefaultSwitch.setChecked(shouldUsePlatformBatterySaving);
        batteryDefaultSwitch.setEnabled(!isAlwaysActive);
        batteryDefaultSwitch.setOnCheckedChangeListener(switchListener);
    }

    private void initLimitForCellular(View rootView) {
        // On devices without the telephony feature the switch is hidden and gets no listener.
        boolean isPhone = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        SwitchCompat limitForCellularSwitch = rootView.findViewById(R.id.limit_for_cellular_data_switch);
        if (isPhone) {
            boolean shouldLimitCellularData = preferencesStore.shouldLimitCellularData();
            Logger.debug("AppPreferencesFragment", "initLimitForCellular, shouldLimit[" + shouldLimitCellularData + "]");
            boolean isAlwaysActive = preferencesStore.isAlwaysActive();
            limitForCellularSwitch.setChecked(shouldLimitCellularData);
            limitForCellularSwitch.setEnabled(!isAlwaysActive);
            limitForCellularSwitch.setOnCheckedChangeListener(switchListener);
        } else {
            limitForCellularSwitch.setVisibility(View.GONE);
        }

    }

    private void initVoiceContentAlwaysActive(View rootView) {
        boolean isAlwaysActive = preferencesStore.isAlwaysActive();
        Logger.debug("AppPreferencesFragment", "initVoiceContentAlwaysActive, isAlwaysActive[" + isAlwaysActive + "]");
        SwitchCompat voiceContentAlwaysActiveSwitch = rootView.findViewById(R.id.voice_content_always_active_switch);
        voiceContentAlwaysActiveSwitch.setChecked(isAlwaysActive);
        voiceContentAlwaysActiveSwitch.setOnCheckedChangeListener(switchListener);
    }

    private void initPin(View rootView) {
        // Shown as checked only when both the stored flag and the scheduled room feature are on.
        // For example, stored true with the feature off shows unchecked.
        boolean scheduledPin = preferencesStore.isScheduledPinEnabled() && scheduledRoomState.scheduledRoomEnabled;
        SwitchCompat scheduledPinSwitch = rootView.findViewById(R.id.scheduled_pin_checkbox);
        // initViews calls this only when at least one room feature is on, so the else branch means
        // the personal room is on and scheduled rooms are off.
        if (scheduledRoomState.scheduledRoomEnabled) {
            scheduledPinSwitch.setEnabled(true);
            scheduledPinSwitch.setOnCheckedChangeListener(switchListener);
        } else {
            scheduledPinSwitch.setEnabled(false);
            rootView.findViewById(R.id.scheduled_pin_checkbox_disabled_overlay)
                    .setOnClickListener(overlayClickListener);
        }
        scheduledPinSwitch.setChecked(scheduledPin);
    }

    private void initPersonalRoom(View rootView) {
        boolean personalRoom = preferencesStore.isPersonalRoomEnabled(scheduledRoomState);
        SwitchCompat personalRoomSwitch = rootView.findViewById(R.id.personal_room_checkbox);
        // Editable only when both room features are on. Otherwise the overlay click explains why
        // the switch is locked.
        if (scheduledRoomState.personalRoomEnabled && scheduledRoomState.scheduledRoomEnabled) {
            personalRoomSwitch.setEnabled(true);
            personalRoomSwitch.setOnCheckedChangeListener(switchListener);
        } else {
            personalRoomSwitch.setEnabled(false);
            rootView.findViewById(R.id.personal_room_checkbox_disabled_overlay)
                    .setOnClickListener(overlayClickListener);
        }
        personalRoomSwitch.setChecked(personalRoom);
    }

    private void initAutoAnswerDefault(View rootView) {
        boolean autoAnswerEnabledByDefault = preferencesStore.isAutoAnswerEnabledByDefault();
        Logger.debug("AppPreferencesFragment", "initAutoAnswerDefault, autoAnswerEnabledByDefault[" + autoAnswerEnabledByDefault + "]");
        SwitchCompat autoAnswerDefaultSwitch = rootView.findViewById(R.id.turn_off_auto_answer_checkbox);
        autoAnswerDefaultSwitch.setChecked(autoAnswerEnabledByDefault);
        autoAnswerDefaultSwitch.setOnCheckedChangeListener(switchListener);
    }

    private void initCameraDefault(View rootView) {
        boolean cameraMutedByDefault = preferencesStore.isCameraMutedByDefault();
        boolean isAlwaysActive = preferencesStore.isAlwaysActive();
        Logger.debug("AppPreferencesFragment", "initCameraDefault, cameraMutedByDefault[" + cameraMutedByDefault + "], isAlwaysActive[" + isAlwaysActive + "]");
        SwitchCompat cameraDefaultSwitch = rootView.findViewById(R.id.turn_off_camera_checkbox);
        View cameraDefaultOverlay = rootView.findViewById(R.id.turn_off_camera_checkbox_disabled_overlay);

        // The visible overlay takes the clicks meant for the disabled switch and opens an
        // explanation dialog instead.
        if (isAlwaysActive) {
            cameraDefaultSwitch.setEnabled(false);
            cameraDefaultOverlay.setVisibility(View.VISIBLE);
            cameraDefaultOverlay.setOnClickListener(overlayClickListener);
        } else {
            cameraDefaultSwitch.setEnabled(true);
            cameraDefaultSwitch.setOnCheckedChangeListener(switchListener);
            cameraDefaultOverlay.setVisibility(View.GONE);
            // just not to handle it mistakenly from the previous assignment
            cameraDefaultOverlay.setOnClickListener(null);
        }

        // This runs after the listener is attached in the enabled branch. If it changes the switch
        // state, the listener writes the same value back to the store.
        cameraDefaultSwitch.setChecked(cameraMutedByDefault);
    }

    /**
     * A single listener serves every switch, dispatching on view id and saving the new state
     * immediately.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {
            case R.id.turn_off_camera_checkbox:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged turn_off_camera_checkbox, isChecked " + isChecked);
                preferencesStore.setCameraMuted(isChecked);
                break;
            case R.id.turn_off_mic_checkbox:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged turn_off_mic_checkbox, isChecked " + isChecked);
                preferencesStore.setMicMuted(isChecked);
                break;
            case R.id.turn_off_auto_answer_checkbox:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged turn_off_auto_answer_checkbox, isChecked " + isChecked);
                preferencesStore.setAutoAnswer(isChecked);
                break;
            case R.id.personal_room_checkbox:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged personal_room_checkbox, isChecked " + isChecked);
                preferencesStore.setPersonalRoom(isChecked);
                break;
            case R.id.scheduled_pin_checkbox:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged scheduled_pin_checkbox, isChecked " + isChecked);
                preferencesStore.setScheduledPin(isChecked);
                break;
            case R.id.voice_content_always_active_switch:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged voice_content_always_active_switch, isChecked " + isChecked);
                preferencesStore.setVoiceContentAlwaysActive(isChecked);
                // After always active changes, the three dependent switches are re-initialized on
                // the current view. For example, turning it on disables battery saving and the
                // cellular limit and shows the camera overlay.
                initPlatformBatterySaving(getView());
                initLimitForCellular(getView());
                initCameraDefault(getView());
                break;
            case R.id.platform_battery_saving_switch:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged use_platform_batter_saving_switch, isChecked " + isChecked);
                preferencesStore.setPlatformBatterySaving(isChecked);
                break;
            case R.id.limit_for_cellular_data_switch:
                Logger.debug("AppPreferencesFragment",
                        "onCheckedChanged limit_for_cellular_data_switch, isChecked " + isChecked);
                preferencesStore.setLimitForCellularData(isChecked);
                break;
            // Unknown ids are ignored.
            default:

        }
    };

    /**
     * Each overlay explains why the switch beneath it is disabled.
     */
    private View.OnClickListener overlayClickListener = v -> {
        switch (v.getId()) {
            case R.id.turn_off_camera_checkbox_disabled_overlay:
                Logger.debug("AppPreferencesFragment",
                        "mOnClickListener turn_off_camera_checkbox_disabled_overlay");
                displayDialog(R.string.MESSAGE__voice_content_only_enabled,
                        R.string.MESSAGE__disable_it_to_change_this_parameter);
                break;
            case R.id.personal_room_checkbox_disabled_overlay:
                Logger.debug("AppPreferencesFragment",
                        "mOnClickListener personal_room_checkbox_disabled_overlay, isScheduledRoomEnabled = " + scheduledRoomState.scheduledRoomEnabled);
                // With scheduled rooms on, this overlay is only active when the personal room is
                // off, so the personal-meetings text applies. Otherwise the ad-hoc text is shown.
                if (scheduledRoomState.scheduledRoomEnabled) {
                    displayDialog(R.string.MEETINGS__personal_meetings_disabled_alert_title,
                            R.string.MEETINGS__personal_meetings_disabled_alert_message);
                } else {
                    displayDialog(R.string.MEETINGS__adhoc_meetings_disabled_alert_title,
                            R.string.MEETINGS__adhoc_meetings_disabled_alert_message);
                }
                break;
            case R.id.scheduled_pin_checkbox_disabled_overlay:
                Logger.debug("AppPreferencesFragment",
                        "mOnClickListener personal_pin_checkbox_disabled_overlay");
                displayDialog(R.string.MEETINGS__adhoc_meetings_disabled_alert_title,
                        R.string.MEETINGS__adhoc_meetings_disabled_alert_message);
                break;
            default:

        }
    };

    private void displayDialog(int titleResId, int messageResId) {
        Logger.debug("AppPreferencesFragment", "displayDialog");
        // This throws if the fragment is not attached. Every dialog is shown with the same tag.
        FragmentManager fm = Objects.requireNonNull(getFragmentManager());
        confirmDialog = ConfirmDialog.newInstance(titleResId, messageResId);
        confirmDialog.show(fm, "AppPreferencesFragment");
    }

    /**
     * Returns only the argument bundle carrying the entrance reason, not a fragment instance.
     */
    public static Bundle newInstance(DetailsFragment.EntranceReason entranceReason) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_ENTRANCE_REASON", entranceReason);
        return args;
    }
}
