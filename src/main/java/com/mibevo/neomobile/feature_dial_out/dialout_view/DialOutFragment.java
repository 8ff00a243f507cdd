/*
 * Shows the dial-out screen and forwards user input to a presenter that decides what the widgets
 * show. onAttach injects the fragment, takes the presenter from ComponentCache or creates one, and
 * casts the host activity to DialOutHost for toolbar control and its closing flag. onCreateView
 * looks up the widgets and sets their listeners. onResume registers the number watcher and
 * attaches the presenter, and onPause undoes both. The DialOutView methods toggle widgets;
 * startConference opens the conference with request code 1, and onActivityResult hands that result
 * back to the presenter.
 */
package com.mibevo.neomobile.feature_dial_out.dialout_view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.ComponentCache;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.DialOutHost;
import com.mibevo.neomobile.feature_dial_out.dialout_presenter.DialOutPresenter;
import com.mibevo.neomobile.feature_dial_out.dialout_presenter.DialOutPresenterImpl;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.util.DialOutStrings;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName.AnalyticsEvent;
import com.mibevo.neomobile.view.DialOutActivityView;
import com.mibevo.neomobile.view.bubble.InfoBubble;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import javax.inject.Inject;

/**
 * Dial-out screen. Its presenter is kept in ComponentCache under TAG, so a new fragment instance
 * reuses the same presenter and its state. That lasts until onDestroy() or onActivityClosedPrematurely()
 * removes it.
 */
public final class DialOutFragment extends Fragment implements DialOutActivityView, CompoundButton.OnCheckedChangeListener, DialOutView {

    /**
     * Also the ComponentCache key for the presenter, so a new value makes later instances miss
     * presenters cached under the old one.
     */
    private static final String TAG = "DialOutFragment";

    /**
     * Set in onAttach; it may be a cached instance that earlier fragment instances already used.
     */
    DialOutPresenter presenter;
    /**
     * The attaching context cast to DialOutHost, so onAttach throws ClassCastException if the
     * activity does not implement it.
     */
    private DialOutHost hostListener;
    private Button callButton;
    private EditText numberEditText;
    private TextView formatErrorHint;
    private TextView connectionStatusText;
    private View progressView;
    private View rootView;
    private ViewGroup contentContainer;
    /**
     * Built on the first showInfoBubble call and reused after that, so its message text is fixed
     * at that first build.
     */
    private InfoBubble infoBubbleView;
    private SwitchCompat cameraSwitch;
    private SwitchCompat micSwitch;
    private View clearButton;
    private View audioOnlyPlaceholder;

    @Inject
    AnalyticsTracker callEntryTracker;

    /**
     * A single instance, so removeTextChangedListener in onPause removes exactly the watcher that
     * onResume added.
     */
    private final TextWatcher numberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.debug( TAG, "numberChanged to [" + s + "]");
            // Every edit is forwarded, including the programmatic setText("") from
            // clearNumberEdit. The watcher is registered only between onResume() and onPause().
            presenter.onNumberChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * The widgets exist once this returns; the presenter drives them only after attach in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView, bundle["+savedInstanceState+"]");

        this.rootView = inflater.inflate(R.layout.fragment_dial_out, container, false);

        this.initializeViews(this.rootView);
        this.setupListeners();

        return this.rootView;
    }

    /**
     * Looks the same as disableCallButton apart from the enabled flag; setCallButtonPending is
     * what switches the button to cancel.
     */
    @Override
    public void enableCallButton() {
        Logger.debug(TAG, "enableCallButton");
        this.callButton.setBackgroundResource(R.drawable.btn_round_join_loggedin);
        this.callButton.setText(R.string.CALLINITIATION__call);
        this.callButton.setEnabled(true);
    }

    @Override
    public void disableCallButton() {
        Logger.debug(TAG, "disableCallButton");
        this.callButton.setBackgroundResource(R.drawable.btn_round_join_loggedin);
        this.callButton.setText(R.string.CALLINITIATION__call);
        this.callButton.setEnabled(false);
    }

    /**
     * The button stays enabled while pending, so a click reaches the presenter, which cancels
     * while its state is 1.
     */
    @Override
    public void setCallButtonPending() {
        Logger.debug(TAG, "setCallButtonPending");
        this.callButton.setBackgroundResource(R.drawable.dial_out_call_button_background_pending);
        this.callButton.setText(R.string.GENERIC__cancel);
        this.callButton.setEnabled(true);
    }

    @Override
    public void showInvalidNumberColor() {
        Logger.debug(TAG, "setInvalidNumberColor");
        int color = getResources().getColor(R.color.colorDialOutCallBusy);
        numberEditText.setTextColor(color);
    }

    @Override
    public void showValidNumberColor() {
        Logger.debug(TAG, "setValidNumberColor");
        int color = getResources().getColor(R.color.colorDialOutInputText);
        numberEditText.setTextColor(color);
    }

    @Override
    public void showFormatErrorHint() {
        Logger.debug(TAG, "showIncorrectDialOutFormatTip");
        formatErrorHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFormatErrorHint() {
        Logger.debug(TAG, "hideIncorrectDialOutFormatTip");
        // INVISIBLE keeps the hint's layout space, so nearby widgets do not shift as it toggles.
        formatErrorHint.setVisibility(View.INVISIBLE);
    }

    /**
     * connectionStatusText is shared by the error and progress messages; the last show call sets
     * its text and color.
     */
    @Override
    public void showConnectionError() {
        Logger.debug(TAG, "showConnectionErrorView");
        connectionStatusText.setVisibility(View.VISIBLE);
        connectionStatusText.setText(R.string.DIALOUT__connection_error);
        final int color = getResources().getColor(R.color.colorDialOutCallBusy);
        connectionStatusText.setTextColor(color);
    }

    @Override
    public void hideConnectionError() {
        Logger.debug(TAG, "hideConnectionErrorView");
        connectionStatusText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showConnectionInProgress() {
        Logger.debug(TAG, "showConnectionInProgressView");
        connectionStatusText.setVisibility(View.VISIBLE);
        connectionStatusText.setText(R.string.CALLINITIATION__establishingConnection);
        final int color = getResources().getColor(R.color.colorDialOutEstablishingConnectionText);
        connectionStatusText.setTextColor(color);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * This also hides the shared status text, so callers hide progress before showConnectionError;
     * the other order would hide the error.
     */
    @Override
    public void hideConnectionInProgress() {
        Logger.debug(TAG, "hideConnectionInProgressView");
        connectionStatusText.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void disableNumberEdit() {
        this.numberEditText.setEnabled(false);
    }

    @Override
    public void enableNumberEdit() {
        this.numberEditText.setEnabled(true);
    }

    /**
     * The presenter is fetched here, before onCreateView, but it is only attached to this view in
     * onResume.
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(TAG, "onAttach");
        super.onAttach(context);
        MibevoApplication.getComponent(context).inject(this);
        this.initPresenter();
        this.hostListener = (DialOutHost) context;
    }

    /**
     * The switch states are read at launch time, and request code 1 is the one onActivityResult
     * checks for.
     */
    @Override
    public void startConference(String roomId) {
        Logger.debug(TAG, "startConference, roomId["+roomId+"]");
        Intent intent = ConferenceActivity.createDialOutIntent(getActivity(),
                micSwitch.isChecked(), cameraSwitch.isChecked(), roomId);
        this.startActivityForResult(intent, 1);
    }

    /**
     * setText("") fires numberTextWatcher while it is registered, so the presenter sees the empty
     * number and resets the call controls.
     */
    @Override
    public void clearNumberEdit() {
        Logger.debug(TAG, "clearNumberEdit");
        this.numberEditText.setText("");
    }

    @Override
    public void disableClearButton() {
        this.clearButton.setEnabled(false);
    }

    @Override
    public void enableClearButton() {
        this.clearButton.setEnabled(true);
    }

    /**
     * Changes visibility only; whether the button is enabled is controlled separately by enable
     * and disableClearButton.
     */
    @Override
    public void updateClearButtonState() {
        Logger.debug(TAG, "updateClearEditButtonState, mNumberEditText.getText["+this.numberEditText.getText()+"]");
        if (TextUtils.isEmpty(this.numberEditText.getText())) {
            this.clearButton.setVisibility(View.INVISIBLE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The watcher is added before attach, so text changes from then on reach the presenter.
     * attach() calls setChecked on the switches, which notifies onCheckedChanged only when a value
     * actually changes.
     */
    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        callEntryTracker.track(AnalyticsEvent.DIALOUT);
        this.numberEditText.addTextChangedListener(numberTextWatcher);
        this.presenter.attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause, isRemoving " + isRemoving() + ", isClosing " + hostListener.isClosing());
        // This mirrors onResume(): edits made while detached do not reach the presenter, and the
        // presenter drops its view.
        this.numberEditText.removeTextChangedListener(numberTextWatcher);
        this.presenter.detach();
    }

    /**
     * The presenter is released and dropped from the cache only when the fragment is being removed
     * or the host is closing. Otherwise it stays cached for a later instance of this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRemoving() || hostListener.isClosing()) {
            this.presenter.viewRemoved();
            // drop the cached presenter
            ComponentCache.getInstance(getContext()).remove(TAG);
        }
    }

    @Override
    public void hideHostToolbar() {
        this.hostListener.hideToolbar();
    }

    @Override
    public void showHostToolbar() {
        this.hostListener.showToolbar();
    }

    /**
     * Only results for request code 1 from startConference are handled. Mute values are reloaded
     * first, and result code 4 is then handled as a failed connection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            this.presenter.onAfterConference();
            if (resultCode == 4) {
                this.presenter.connectionFailed();
            }
        }
    }

    /**
     * Each call installs a new EnterKeyListener in place of the previous one; disableEnterKey
     * clears it with null.
     */
    @Override
    public void enableEnterKey() {
        Logger.debug(TAG, "setEnterButtonEnabled");
        this.numberEditText.setOnEditorActionListener(new EnterKeyListener(this));
    }

    @Override
    public void disableEnterKey() {
        Logger.debug(TAG, "setEnterButtonDisabled");
        this.numberEditText.setOnEditorActionListener(null);
    }

    @Override
    public void setCameraChecked(boolean isChecked) {
        this.cameraSwitch.setChecked(isChecked);
    }

    @Override
    public void setMicChecked(boolean isChecked) {
        this.micSwitch.setChecked(isChecked);
    }

    /**
     * The bubble is anchored to the camera switch inside contentContainer, and its message comes
     * from the first InfoBubbleMessage passed in.
     */
    @Override
    public void showInfoBubble(InfoBubbleMessage bubble) {
        Logger.debug(TAG, "showInfoBubble");
        if (null == infoBubbleView) {
            String message = DialOutStrings.getMessageText(getContext(), bubble);
            infoBubbleView = InfoBubble.builder(getActivity(), contentContainer, cameraSwitch, message)
                    .setListener(new InfoBubbleActionListener(this)).build();
        }
        infoBubbleView.show();
    }

    @Override
    public void hideInfoBubble() {
        Logger.debug(TAG, "hideInfoBubble");
        if (infoBubbleView != null) {
            infoBubbleView.hide();
        }
    }

    /**
     * The switch is disabled so it cannot be toggled, and the now-visible placeholder receives
     * taps through AudioOnlyPlaceholderListener.
     */
    @Override
    public void showCameraDisabled() {
        Logger.debug(TAG, "disabledCamera");
        this.audioOnlyPlaceholder.setVisibility(View.VISIBLE);
        this.cameraSwitch.setEnabled(false);
    }

    @Override
    public void onActivityClosedPrematurely() {
        Logger.debug(TAG, "activityClosedPrematurely");
        // This is the same cleanup as in onDestroy(), but without its condition.
        this.presenter.viewRemoved();
        // drop the cached presenter
        ComponentCache.getInstance(getContext()).remove(TAG);
    }

    /**
     * The checked state is passed straight through as the muted flag, the same mapping attach()
     * uses when it sets the switches from the muted values.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        switch (viewId) {
            case R.id.dial_out_camera:
                this.presenter.onMuteCameraChanged(isChecked);
                break;
            case R.id.dial_out_mic:
                this.presenter.onMuteMicChanged(isChecked);
                break;
        }
    }

    /**
     * On first use the cache is empty, so a presenter is created and stored. A later instance
     * finds that presenter and keeps its state until the entry is removed.
     */
    private void initPresenter() {
        Logger.debug(TAG, "initPresenter");
        ComponentCache cache = ComponentCache.getInstance(getContext());
        this.presenter = (DialOutPresenter) cache.get(TAG);

        Logger.debug(TAG, "initPresenter, mPresenter["+presenter+"]");

        if (this.presenter == null) {
            AppComponent appComponent = MibevoApplication.getComponent(getContext());
            this.presenter = new DialOutPresenterImpl(appComponent);
            cache.put(TAG, presenter);
        }
    }

    /**
     * The casts must match the widget types in fragment_dial_out, or they throw ClassCastException
     * here.
     */
    private void initializeViews(View view) {
        Logger.debug(TAG, "initializeViews");
        contentContainer = (ViewGroup) view.findViewById(R.id.view_content_container);
        callButton = (Button) view.findViewById(R.id.dial_out_call_button);
        numberEditText = (EditText) view.findViewById(R.id.dial_out_participant_contact_edit);
        formatErrorHint = (TextView) view.findViewById(R.id.dial_out_format_error_hint);
        connectionStatusText = (TextView) view.findViewById(R.id.connection_establishing_text);
        progressView = view.findViewById(R.id.loadingView);
        clearButton = view.findViewById(R.id.dial_out_x_button);
        cameraSwitch = (SwitchCompat) view.findViewById(R.id.dial_out_camera);
        micSwitch = (SwitchCompat) view.findViewById(R.id.dial_out_mic);
        audioOnlyPlaceholder = view.findViewById(R.id.audio_only_popup_placeholder);
    }

    /**
     * The fragment itself listens to both switches, and onCheckedChanged tells them apart by view
     * id.
     */
    private void setupListeners() {
        Logger.debug(TAG, "setupListeners");
        callButton.setOnClickListener(new CallButtonListener(this));
        audioOnlyPlaceholder.setOnClickListener(new AudioOnlyPlaceholderListener(this));
        clearButton.setOnClickListener(new ClearButtonListener(this));
        cameraSwitch.setOnCheckedChangeListener(this);
        micSwitch.setOnCheckedChangeListener(this);
    }
}
