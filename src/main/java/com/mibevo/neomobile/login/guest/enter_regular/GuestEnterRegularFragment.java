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

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.control.FeatureController;
import com.mibevo.neomobile.model.GuestUriModel;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName.AnalyticsEvent;
import com.mibevo.neomobile.util.analytics.events.CallEvent.CallOrigin;
import com.mibevo.neomobile.login.guest.BaseGuestEnterFragment;
import com.mibevo.neomobile.login.guest.BaseGuestEnterFragment.GuestEnterFragmentCallback;
import com.mibevo.neomobile.login.guest.preview.GuestPreviewFragment;
import com.mibevo.neomobile.login.guest.preview.GuestPreviewFragment.GuestPreviewListener;
import com.mibevo.neomobile.view.CheckableImageView;
import com.mibevo.neomobile.view.ClickListener;
import com.mibevo.neomobile.view.bubble.InfoBubble;

/**
 * Guest join screen. It forwards preview camera events and user input to
 * GuestEnterRegularViewModel, and it renders the view model's streams through the observer
 * classes, each of which holds this fragment.
 */
public final class GuestEnterRegularFragment extends BaseGuestEnterFragment implements View.OnClickListener, GuestPreviewListener {
    ViewGroup contentContainer;
    AnalyticsTracker analyticsTracker;
    View cancelButton;
    Button joinButton;
    TextView termsOfServiceButton;
    Button signInBeforeJoinButton;
    SwitchCompat voiceContentOnlySwitch;
    private GuestUriModel guestUriModel;
    public GuestEnterRegularViewModel viewModel;
    GuestEnterFragmentCallback callback;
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
    ProgressDialog showProgressDialog;
    boolean previewAttached;
    ProgressDialog tosProgressDialog;
    AlertDialog connectionBannerDialog;

    private OnEditorActionListener editorActionListener = new EditorActionHandler(this);
    /**
     * Each edit is pushed to the view model untrimmed. viewModel must already be assigned when the
     * first change fires, because only e() sets it.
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
     * match the one read back in a().
     */
    public static GuestEnterRegularFragment newInstance(GuestUriModel guestUriModel) {
        GuestEnterRegularFragment guestEnterRegularFragment = new GuestEnterRegularFragment();

        Bundle args = new Bundle();
        args.putSerializable("bundle_guest_uri_model", guestUriModel);
        guestEnterRegularFragment.f(args);
        return guestEnterRegularFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.log("GuestEnterRegularFragment", "onAttach");

        // Inject dependencies
        MibevoApplication.getAppComponent(context).inject(this);

        // Fails at attach time rather than later, when callback would otherwise be null.
        if (context instanceof GuestEnterFragmentCallback) {
            callback = (GuestEnterFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement GuestEnterFragmentCallback");
        }
    }

    @Override
    public void a(@Nullable Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Logger.log("GuestEnterRegularFragment", "onCreate");

        // With no arguments, guestUriModel stays null and is handed to the factory as is.
        if (q != null) {
            guestUriModel = (GuestUriModel) q.getSerializable("bundle_guest_uri_model");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.log("GuestEnterRegularFragment", "onCreateView");
        return inflater.inflate(R.layout.fragment_guest_enter_regular,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("GuestEnterRegularFragment", "onViewCreated");
        contentContainer = view.findViewById(R.id.content_container);
        connectionBanner = view.findViewById(R.id.connection_banner);
        connectionBanner.setOnClickListener(new ConnectionBannerClick(this));
        cancelButton = view.findViewById(R.id.activity_login_guest_cancel_button);
        welcomeText = view.findViewById(R.id.welcome_text);
        bubbleArrow = view.findViewById(R.id.guest_bubble_arrow);
        errorBubble = view.findViewById(R.id.guest_error_bubble);
        guestNameInput = view.findViewById(R.id.activity_login_guest_name);
        guestNameInput.setOnEditorActionListener(editorActionListener);
        // Puts the cursor after any text already in the field. The watcher is added afterwards, so
        // it sees only later edits.
        guestNameInput.setSelection(guestNameInput.getText().length());
        guestNameInput.addTextChangedListener(nameTextWatcher);
        joinButton = view.findViewById(R.id.activity_login_guest_btn_join);
        joinButton.setOnClickListener(new JoinClickListener(this));
        termsOfServiceButton = view.findViewById(R.id.show_terms_of_service_button);
        // OR keeps the existing paint flags and adds only the underline.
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
        setupClickListeners();
    }

    @Override
    public void e(Bundle bundle) {
        super.e(bundle);
        Logger.log("GuestEnterRegularFragment", "onActivityCreated");

        // The factory must be injected before get(), since get() may build the view model through
        // it.
        GuestEnterViewModelFactory guestEnterViewModelFactory = new GuestEnterViewModelFactory(guestUriModel);
        // Inject dependencies into the factory
        MibevoApplication.getAppComponent().inject(guestEnterViewModelFactory);
        viewModel = ViewModelProviders.of(this, guestEnterViewModelFactory).get(GuestEnterRegularViewModel.class);

        // setup listeners
        setupListeners();
    }

    @Override
    public void h() {
        super.h();

        Logger.log("GuestEnterRegularFragment", "onStart");
    }

    @Override
    public void u() {
        super.u();

        Logger.log("GuestEnterRegularFragment", "onResume");
        // Tracked on every pass through this method, so returning to the screen counts again.
        analyticsTracker.track(AnalyticsEvent.GUEST_JOIN);
    }

    @Override
    public void d() {
        super.d();

        Logger.log("GuestEnterRegularFragment", "onStop");
    }

    @Override
    public void g() {
        super.g();
        Logger.log("GuestEnterRegularFragment", "onDetach");

        // Dropped so the fragment keeps no reference to the context it was attached to.
        callback = null;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Logger.log("GuestEnterRegularFragment", "onAttachFragment");

        //Subscribe to preview fragment events
        if (childFragment instanceof GuestPreviewFragment) {
            GuestPreviewFragment guestPreviewFragment = (GuestPreviewFragment) childFragment;
            // The listener is wired when the child attaches rather than where it is created, so
            // any GuestPreviewFragment attached here reports camera events, including one the
            // fragment manager restores.
            guestPreviewFragment.listener = this;
        }
    }

    /**
     * Adds one observer per view-model stream. All of them write to this fragment's views and
     * dialog fields, so the views from onViewCreated must exist before these fire.
     */
    private void setupListeners() {
        Logger.log("GuestEnterRegularFragment", "setupListeners");

        viewModel.sessionConnected.a(j(), new ConnectionBannerClickListener(this));

        viewModel.sessionReconnecting.a(j(), new ConnectionBannerObserver(this));

        viewModel.dismissEvent.a(j(), new DismissObserver(this));

        viewModel.errorBubbleVisible.a(j(), new ErrorBubbleVisibleObserver(this));

        viewModel.errorMessageId.a(j(), new ErrorMessageObserver(this));

        viewModel.errorDialogEvent.a(j(), new ErrorDialogObserver(this));

        viewModel.welcomeText.a(j(), new WelcomeTextObserver(this));

        viewModel.networkConnected.a(j(), new NetworkConnectedObserver(this));

        viewModel.loginEnabled.a(j(), new LoginEnabledObserver(this));

        viewModel.portalInfo.a(j(), new ShowTosProgressObserver(this));

        viewModel.tosLoaded.a(j(), new TosProgressObserver(this));

        viewModel.networkAvailable.a(j(), new NetworkAvailableObserver(this));
        viewModel.joinRequestEvent.a(j(), new JoinRequestObserver(this));
        viewModel.toastMessage.a(j(), new ToastMessageObserver(this));
        viewModel.micContentDesc.a(j(), new MicContentDescObserver(this));
        viewModel.videoEnabled.a(j(), new VideoEnabledObserver(this));
        viewModel.cameraContentDesc.a(j(), new CameraContentDescObserver(this));
        viewModel.micIconMuted.a(j(), new MicIconMutedObserver(this));
        viewModel.cameraIconMuted.a(j(), new CameraIconMutedObserver(this));
        viewModel.cameraIconOn.a(j(), new CameraIconOnObserver(this));
        viewModel.joinButtonEnabled.a(j(), new JoinButtonEnabledObserver(this));
        viewModel.toastResId.a(j(), new ToastResIdObserver(this));
        viewModel.guestLoginResultEvent.a(j(), new GuestLoginResultObserver(this));
        viewModel.progressVisible.a(j(), new ProgressObserver(this));
        viewModel.finishScreenEvent.a(j(), new FinishScreenObserver(this));
        viewModel.loadingFinished.a(j(), new LoadingFinishedObserver(this));
        viewModel.viewStateEvent.a(j(), new ViewStateObserver(this));
    }

    @Override
    public void onClick(View view) {
        Logger.log("GuestEnterRegularFragment", "onClick, view.getId() = " + view.getId());

        // Only cancel and sign-in-before-join are routed here. Join, terms of service, the switch,
        // mic and camera have their own listeners, and any other id is ignored.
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
        // The name is trimmed only at join, so "  Ann " is sent as "Ann", while the text watcher
        // still reports the raw text.
        viewModel.onJoinClicked(guestNameInput.getText().toString().trim());
    }

    void setupPreview() {
        FragmentManager fm = o();
        Fragment fragment = fm.a(R.id.activity_login_guest_camera_preview_frg);
        // Adds a preview only when the container is empty, so repeated calls never stack preview
        // fragments.
        if (fragment == null) {
            Logger.log("GuestEnterRegularFragment", "setupPreview");
            GuestPreviewFragment guestPreviewFragment = new GuestPreviewFragment();
            fm.a().a(R.id.activity_login_guest_camera_preview_frg, guestPreviewFragment).c();
        }
    }

    void removePreview() {
        FragmentManager fm = o();
        Fragment fragment = fm.a(R.id.activity_login_guest_camera_preview_frg);
        // Does nothing when no preview is present, so it can be called unconditionally.
        if (fragment != null) {
            Logger.log("GuestEnterRegularFragment", "removePreview");
            fm.a().a(fragment).c();
        }
    }

    void setupClickListeners() {
        cancelButton.setOnClickListener(this);
        signInBeforeJoinButton.setOnClickListener(this);
        // Uses its own ClickListener rather than onClick, which would ignore this id.
        termsOfServiceButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Logger.trace("GuestEnterRegularFragment", ">> onClick mBtnShowToS");

                viewModel.onTermsAndConditionsClicked();
            }
        });
    }
}
