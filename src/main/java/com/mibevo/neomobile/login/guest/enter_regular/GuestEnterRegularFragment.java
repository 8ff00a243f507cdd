/*
 * Hosts the guest join screen. It reads a GuestUriModel from its arguments, binds the layout's
 * widgets, builds GuestEnterRegularViewModel through an injected factory, and then mirrors
 * view-model LiveData onto the screen through small package-private observer classes that write
 * into this fragment's fields. Input flows the other way: clicks, name edits and camera-preview
 * callbacks are forwarded to view-model methods. Call order matters: onAttach injects dependencies
 * and captures the activity callback, onCreate reads the model, onViewCreated finds the views, and
 * only onActivityCreated creates the view model and subscribes the observers.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import javax.inject.Inject;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.control.FeatureController;
import com.mibevo.neomobile.model.GuestUriModel;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName.AnalyticsEvent;
import com.mibevo.neomobile.util.analytics.events.CallEvent.CallOrigin;
import com.mibevo.neomobile.login.guest.BaseGuestEnterFragment;
import com.mibevo.neomobile.login.guest.enter_disabled.ErrorDialogObserver;
import com.mibevo.neomobile.login.guest.BaseGuestEnterFragment.GuestEnterFragmentCallback;
import com.mibevo.neomobile.login.guest.preview.GuestPreviewFragment;
import com.mibevo.neomobile.login.guest.preview.GuestPreviewFragment.GuestPreviewListener;
import com.mibevo.neomobile.view.CheckableImageView;
import com.mibevo.neomobile.view.ClickListener;
import com.mibevo.neomobile.view.bubble.InfoBubble;

/**
 * Implements View.OnClickListener for the cancel and sign-in buttons, and GuestPreviewListener so
 * that the child preview fragment can report camera results back to this fragment.
 */
public final class GuestEnterRegularFragment extends BaseGuestEnterFragment implements View.OnClickListener, GuestPreviewListener {
    ViewGroup contentContainer;
    @Inject
    AnalyticsTracker analyticsTracker;
    View cancelButton;
    Button joinButton;
    TextView termsOfServiceButton;
    Button signInBeforeJoinButton;
    SwitchCompat voiceContentOnlySwitch;
    private GuestUriModel guestUriModel;
    /**
     * Null until onActivityCreated. The name watcher, onClick, onJoinClicked and the camera
     * callbacks all dereference it, so none of them may run earlier.
     */
    public GuestEnterRegularViewModel viewModel;
    /**
     * Set from the host context in onAttach and cleared again in onDetach.
     */
    GuestEnterFragmentCallback callback;
    @Inject
    FeatureController featureController;


    CheckableImageView micCheckView;
    CheckableImageView cameraCheckView;
    TextView cameraPlaceholderText;
    FrameLayout cameraPreviewContainer;
    View welcomeText;
    View bubbleArrow;
    TextView errorBubble;
    EditText guestNameInput;
    View connectionBanner;
    InfoBubble infoBubble;
    /**
     * Owned by ProgressObserver, which creates it on demand and nulls it after dismissing.
     */
    ProgressDialog showProgressDialog;
    boolean previewAttached;
    /**
     * Owned by TosProgressObserver in the same way, kept separate so that both dialogs can exist
     * independently.
     */
    ProgressDialog tosProgressDialog;
    /**
     * Written by ConnectionBannerObserver: set when the offline dialog is shown, nulled when it is
     * dismissed.
     */
    AlertDialog connectionBannerDialog;

    /**
     * Created once per fragment instance and attached to the name input in onViewCreated.
     */
    private OnEditorActionListener editorActionListener = new EditorActionHandler(this);
    /**
     * Each edit is pushed to the view model untrimmed. viewModel must already be assigned when the
     * first change fires, because only onActivityCreated sets it.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            viewModel.onGuestNameChanged(String.valueOf(s));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The model travels in the arguments bundle under "bundle_guest_uri_model". That key must
     * match the one read back in onCreate.
     */
    public static GuestEnterRegularFragment newInstance(GuestUriModel guestUriModel) {
        GuestEnterRegularFragment guestEnterRegularFragment = new GuestEnterRegularFragment();

        Bundle args = new Bundle();
        args.putSerializable("bundle_guest_uri_model", guestUriModel);
        guestEnterRegularFragment.setArguments(args);
        return guestEnterRegularFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.log("GuestEnterRegularFragment", "onAttach");

        // Inject dependencies
        MibevoApplication.getComponent(context).inject(this);

        // The host activity must implement GuestEnterFragmentCallback; otherwise attaching fails
        // at once with a RuntimeException that names the context.
        if (context instanceof GuestEnterFragmentCallback) {
            callback = (GuestEnterFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement GuestEnterFragmentCallback");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("GuestEnterRegularFragment", "onCreate");

        // Without arguments, guestUriModel stays null and that null is passed to the view-model
        // factory in onActivityCreated.
        if (getArguments() != null) {
            guestUriModel = (GuestUriModel) getArguments().getSerializable("bundle_guest_uri_model");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.log("GuestEnterRegularFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_guest_enter_regular,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("GuestEnterRegularFragment", "onViewCreated");
        // All widget lookups and listener wiring happen here, before the view model exists.
        contentContainer = view.findViewById(R.id.content_container);
        connectionBanner = view.findViewById(R.id.connection_banner);
        connectionBanner.setOnClickListener(new ConnectionBannerClick(this));
        cancelButton = view.findViewById(R.id.activity_login_guest_cancel_button);
        welcomeText = view.findViewById(R.id.welcome_text);
        bubbleArrow = view.findViewById(R.id.guest_bubble_arrow);
        errorBubble = view.findViewById(R.id.guest_error_bubble);
        guestNameInput = view.findViewById(R.id.activity_login_guest_name);
        guestNameInput.setOnEditorActionListener(editorActionListener);
        // Moves the cursor to the end of any existing text. For example, with five characters the
        // selection index becomes 5.
        guestNameInput.setSelection(guestNameInput.getText().length());
        guestNameInput.addTextChangedListener(nameTextWatcher);
        joinButton = view.findViewById(R.id.activity_login_guest_btn_join);
        joinButton.setOnClickListener(new JoinClickListener(this));
        termsOfServiceButton = view.findViewById(R.id.show_terms_of_service_button);
        // ORs the underline bit into the current paint flags, so flags that are already set are
        // kept.
        termsOfServiceButton.setPaintFlags(termsOfServiceButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInBeforeJoinButton = view.findViewById(R.id.activity_login_guest_btn_sign_in_before_join);
        voiceContentOnlySwitch = view.findViewById(R.id.voice_content_only_switch);
        voiceContentOnlySwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
        micCheckView = view.findViewById(R.id.activity_login_guest_btn_mic_check_view);
        micCheckView.setOnClickListener(new MicClickListener(this));
        cameraCheckView = view.findViewById(R.id.activity_login_guest_btn_camera_check_view);
        cameraCheckView.setOnClickListener(new CameraClickListener(this));
        cameraPlaceholderText = view.findViewById(R.id.tv_guest_camera_placeholder_text);
        cameraPreviewContainer = view.findViewById(R.id.activity_login_guest_camera_preview_frg);
        // Must run after the lookups above, because setupClickListeners dereferences cancelButton,
        // signInBeforeJoinButton and termsOfServiceButton.
        setupClickListeners();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Logger.log("GuestEnterRegularFragment", "onActivityCreated");

        // The factory receives the model read in onCreate and gets its own dependencies injected
        // before the provider may call it.
        GuestEnterViewModelFactory guestEnterViewModelFactory = new GuestEnterViewModelFactory(guestUriModel);
        // Inject dependencies into the factory
        MibevoApplication.getComponent().inject(guestEnterViewModelFactory);
        // ViewModelProviders scopes the view model to this fragment, so after a configuration
        // change it returns the existing instance instead of calling the factory again.
        viewModel = ViewModelProviders.of(this, guestEnterViewModelFactory).get(GuestEnterRegularViewModel.class);

        // setup listeners
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log("GuestEnterRegularFragment", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.log("GuestEnterRegularFragment", "onResume");
        // Records the GUEST_JOIN screen event on every resume, including a return from the
        // background.
        analyticsTracker.track(AnalyticsEvent.GUEST_JOIN);
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.log("GuestEnterRegularFragment", "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("GuestEnterRegularFragment", "onDetach");

        // Drops the activity reference so that a detached fragment does not keep the activity
        // alive.
        callback = null;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Logger.log("GuestEnterRegularFragment", "onAttachFragment");

        //Subscribe to preview fragment events
        if (childFragment instanceof GuestPreviewFragment) {
            // Registers this fragment as the preview child's listener. This is how onCameraOpened
            // and onCameraError reach the view model, and it runs on every attach, including a
            // child that the fragment manager recreates.
            GuestPreviewFragment guestPreviewFragment = (GuestPreviewFragment) childFragment;
            guestPreviewFragment.listener = this;
        }
    }

    /**
     * Each subscription uses the view lifecycle owner, so observers stop with the view and are
     * removed when it is destroyed. A recreated view therefore does not collect duplicates. Both
     * viewModel and the view must exist, which calling this from onActivityCreated provides.
     */
    private void setupListeners() {
        Logger.log("GuestEnterRegularFragment", "setupListeners");

        viewModel.sessionConnected.observe(getViewLifecycleOwner(), new ConnectionBannerClickListener(this));

        // The reconnecting flag drives the offline dialog; see ConnectionBannerObserver.
        viewModel.sessionReconnecting.observe(getViewLifecycleOwner(), new ConnectionBannerObserver(this));

        viewModel.dismissEvent.observe(getViewLifecycleOwner(), new DismissObserver(this));

        viewModel.errorBubbleVisible.observe(getViewLifecycleOwner(), new ErrorBubbleVisibleObserver(this));

        viewModel.errorMessageId.observe(getViewLifecycleOwner(), new ErrorMessageObserver(this));

        viewModel.errorDialogEvent.observe(getViewLifecycleOwner(), new ErrorDialogObserver(this));

        viewModel.welcomeText.observe(getViewLifecycleOwner(), new WelcomeTextObserver(this));

        viewModel.networkConnected.observe(getViewLifecycleOwner(), new NetworkConnectedObserver(this));

        viewModel.loginEnabled.observe(getViewLifecycleOwner(), new LoginEnabledObserver(this));

        viewModel.portalInfo.observe(getViewLifecycleOwner(), new ShowTosProgressObserver(this));

        viewModel.tosLoading.observe(getViewLifecycleOwner(), new TosProgressObserver(this));

        viewModel.networkAvailable.observe(getViewLifecycleOwner(), new NetworkAvailableObserver(this));
        viewModel.joinRequestEvent.observe(getViewLifecycleOwner(), new JoinRequestObserver(this));
        viewModel.infoBubbleMessage.observe(getViewLifecycleOwner(), new ToastMessageObserver(this));
        viewModel.micContentDesc.observe(getViewLifecycleOwner(), new MicContentDescObserver(this));
        viewModel.videoEnabled.observe(getViewLifecycleOwner(), new VideoEnabledObserver(this));
        viewModel.cameraContentDesc.observe(getViewLifecycleOwner(), new CameraContentDescObserver(this));
        viewModel.micIconMuted.observe(getViewLifecycleOwner(), new MicIconMutedObserver(this));
        viewModel.cameraIconMuted.observe(getViewLifecycleOwner(), new CameraIconMutedObserver(this));
        viewModel.cameraIconOn.observe(getViewLifecycleOwner(), new CameraIconOnObserver(this));
        viewModel.joinButtonEnabled.observe(getViewLifecycleOwner(), new JoinButtonEnabledObserver(this));
        viewModel.toastResId.observe(getViewLifecycleOwner(), new ToastResIdObserver(this));
        viewModel.guestLoginResultEvent.observe(getViewLifecycleOwner(), new GuestLoginResultObserver(this));
        // progressVisible and tosLoading map to two separate dialogs, each created and nulled by
        // its own observer.
        viewModel.progressVisible.observe(getViewLifecycleOwner(), new ProgressObserver(this));
        viewModel.finishScreenEvent.observe(getViewLifecycleOwner(), new FinishScreenObserver(this));
        viewModel.loadingFinished.observe(getViewLifecycleOwner(), new LoadingFinishedObserver(this));
        viewModel.viewStateEvent.observe(getViewLifecycleOwner(), new ViewStateObserver(this));
    }

    @Override
    public void onClick(View view) {
        Logger.log("GuestEnterRegularFragment", "onClick, view.getId() = " + view.getId());

        // Only the sign-in and cancel buttons are registered with this listener; any other id
        // falls through to the empty default.
        switch (view.getId()) {
            case R.id.activity_login_guest_btn_sign_in_before_join:
                viewModel.onSignInBeforeJoiningClicked();
                break;
            case R.id.activity_login_guest_cancel_button:
                viewModel.onCancelClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the child GuestPreviewFragment after onAttachFragment has set this fragment as its
     * listener, and forwarded straight to the view model.
     */
    @Override
    public void onCameraOpened() {
        viewModel.onCameraOpened();
    }

    @Override
    public void onCameraError() {
        viewModel.onCameraError();
    }

    void onJoinClicked() {
        Logger.log("GuestEnterRegularFragment", "onJoinClicked");
        analyticsTracker.track(CallOrigin.GUEST);
        // Submits the trimmed name, so "  Ann " becomes "Ann", whereas the text watcher pushes the
        // raw text on every edit.
        viewModel.onJoinClicked(guestNameInput.getText().toString().trim());
    }

    void setupPreview() {
        FragmentManager fm = getChildFragmentManager();
        // Looks up the child by its container id, so a repeat call, or a child the fragment
        // manager has already restored, does not add a second preview.
        Fragment fragment = fm.findFragmentById(R.id.activity_login_guest_camera_preview_frg);
        if (fragment == null) {
            Logger.log("GuestEnterRegularFragment", "setupPreview");
            GuestPreviewFragment guestPreviewFragment = new GuestPreviewFragment();
            fm.beginTransaction().add(R.id.activity_login_guest_camera_preview_frg, guestPreviewFragment).commit();
        }
    }

    void removePreview() {
        FragmentManager fm = getChildFragmentManager();
        // When no child is present this does nothing, so calling it twice does no harm.
        Fragment fragment = fm.findFragmentById(R.id.activity_login_guest_camera_preview_frg);
        if (fragment != null) {
            Logger.log("GuestEnterRegularFragment", "removePreview");
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Cancel and sign-in share this fragment's onClick switch, while the terms link gets its own
     * ClickListener that forwards to the view model.
     */
    void setupClickListeners() {
        cancelButton.setOnClickListener(this);
        signInBeforeJoinButton.setOnClickListener(this);
        termsOfServiceButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Logger.trace("GuestEnterRegularFragment", ">> onClick mBtnShowToS");

                viewModel.onTermsAndConditionsClicked();
            }
        });
    }
}
