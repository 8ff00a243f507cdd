/*
 * Screen shown when guest entry is disabled. It inflates its layout, binds the views into
 * package-visible fields, builds a view model through an injected factory from the GuestUriModel
 * passed in its arguments, and attaches one observer per live data; the observers write back into
 * those fields. Views are bound in onViewCreated before onActivityCreated subscribes the
 * observers, so an observer never finds an unbound view. Clicks on help, retry and cancel are
 * handled here and drive the join flow through the view model's GuestEnterModel.
 */
package com.mibevo.neomobile.login.guest.enter_disabled;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.login.guest.BaseGuestEnterFragment;
import com.mibevo.neomobile.login.guest.GuestEnterModel;
import com.mibevo.neomobile.model.GuestUriModel;

/**
 * The host context must implement GuestEnterFragmentCallback; onAttach enforces this.
 */
public final class GuestEnterDisabledFragment extends BaseGuestEnterFragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    GuestEnterFragmentCallback callback;

    /**
     * The key used here must match the one read back in onCreate.
     */
    public static GuestEnterDisabledFragment newInstance(GuestUriModel guestUriModel) {
        GuestEnterDisabledFragment fragment = new GuestEnterDisabledFragment();
        Bundle args = new Bundle();
        args.putSerializable("bundle_guest_uri_model", guestUriModel);
        fragment.setArguments(args);
        return fragment;
    }

    private final static String TAG = "GuestEnterDisabledFragment";

    /**
     * Stays null if the fragment was created without arguments.
     */
    private GuestUriModel guestUriModel;

    /**
     * Package-private so the observers in this package can write to them; valid only between
     * onViewCreated and the destruction of that view.
     */
    View connectionBanner;
    View btnHelp;
    View userAvatar;
    TextView tvUserInitials;
    TextView tvUsername;
    TextView guestEnterDisabledMsg;
    View loadingDots;
    View btnRetry;
    Button btnCancel;

    /**
     * Written and cleared by ConnectionBannerObserver; null while no banner dialog is open.
     */
    AlertDialog connectionBannerDialog;

    /**
     * Assigned in onActivityCreated, so it is null before that point.
     */
    public GuestEnterDisabledViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(TAG, "onAttach");
        if (context instanceof GuestEnterFragmentCallback) {
            callback = (GuestEnterFragmentCallback) context;
        } else {
            // Fails fast at attach time rather than later, when a callback would be needed.
            throw new RuntimeException(context.toString() + " must implement GuestEnterFragmentCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate, hashcode = " + hashCode());
        if (getArguments() != null) {
            // The cast relies on newInstance having stored a GuestUriModel under this key.
            guestUriModel = (GuestUriModel) getArguments().getSerializable("bundle_guest_uri_model");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_guest_enter_disabled, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log(TAG, "onViewCreated");
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated");
        // The observers are bound to the view lifecycle, so each new view gets its own set and the
        // old set is dropped when its view is destroyed.
        setupViewModel(guestUriModel);
        setupListeners();
    }

    private void initViews(View containerView) {
        Logger.log(TAG, "initViews, view = " + containerView);
        connectionBanner = containerView.findViewById(R.id.connection_banner);
        // The banner has its own listener, which is why its id is not a case in onClick.
        connectionBanner.setOnClickListener(new ConnectionBannerClickListener(this));

        btnHelp = containerView.findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(this);
        userAvatar = containerView.findViewById(R.id.user_avatar);
        tvUserInitials = containerView.findViewById(R.id.tv_user_initials);
        tvUsername = containerView.findViewById(R.id.tv_username);
        guestEnterDisabledMsg = containerView.findViewById(R.id.guest_enter_disabled_msg);
        loadingDots = containerView.findViewById(R.id.loading_dots);
        btnRetry = containerView.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        btnCancel = containerView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log(TAG, "onDetach");
        // Dropping the reference keeps no pointer to the host after detaching.
        callback = null;
    }

    private void setupViewModel(GuestUriModel guestUriModel) {
        GuestEnterDisabledViewModelFactory factory = new GuestEnterDisabledViewModelFactory(guestUriModel);
        // Injection must happen before get, so the factory's injected members are ready if the
        // provider asks it to create a view model; when one already exists for this fragment, the
        // provider returns it and does not use the factory.
        MibevoApplication.getComponent().inject(factory);
        viewModel = ViewModelProviders.of(this, factory).get(GuestEnterDisabledViewModel.class);
    }

    private void setupListeners() {
        Logger.log(TAG, "setupListeners");
        // Each observer receives this fragment so it can reach the view fields and dialogs
        // directly.
        viewModel.connectionBannerVisibleLiveData.observe(getViewLifecycleOwner(), new ConnectionBannerVisibilityObserver(this));
        viewModel.showConnectionBannerDialogLiveData.observe(getViewLifecycleOwner(), new ConnectionBannerObserver(this));
        viewModel.userAvatarVisibleLiveData.observe(getViewLifecycleOwner(), new UserAvatarVisibilityObserver(this));
        viewModel.userInitialsLiveData.observe(getViewLifecycleOwner(), new UserInitialsObserver(this));
        viewModel.helpButtonClickedLiveData.observe(getViewLifecycleOwner(), new HelpButtonClickedObserver(this));
        viewModel.usernameLiveData.observe(getViewLifecycleOwner(), new UsernameObserver(this));
        viewModel.messageVisibleLiveData.observe(getViewLifecycleOwner(), new MessageVisibilityObserver(this));
        viewModel.loadingDotsVisibleLiveData.observe(getViewLifecycleOwner(), new LoadingDotsVisibilityObserver(this));
        viewModel.retryButtonVisibleLiveData.observe(getViewLifecycleOwner(), new RetryButtonVisibilityObserver(this));
        viewModel.messageLiveData.observe(getViewLifecycleOwner(), new MessageObserver(this));
        viewModel.joinStateLiveData.observe(getViewLifecycleOwner(), new JoinStateObserver(this));
        viewModel.closeScreenLiveData.observe(getViewLifecycleOwner(), new CloseScreenObserver(this));
        viewModel.openConferenceLiveData.observe(getViewLifecycleOwner(), new OpenConferenceObserver(this));
        viewModel.cancelButtonStateLiveData.observe(getViewLifecycleOwner(), new CancelButtonStateObserver(this));
        viewModel.errorDialogLiveData.observe(getViewLifecycleOwner(), new ErrorDialogObserver(this));
        viewModel.openLoginLiveData.observe(getViewLifecycleOwner(), new OpenLoginObserver(this));
    }

    @Override
    public void onClick(View view) {
        // Only help, retry and cancel register this fragment as their listener, so no other id
        // reaches here.
        switch (view.getId()) {
            case R.id.btn_help:
                Logger.log("GuestEnterDisabledViewModel", "onHelpButtonClicked");
                // Fires the event that HelpButtonClickedObserver handles.
                viewModel.helpButtonClickedLiveData.call();
                break;
            case R.id.btn_retry: {
                Logger.log("GuestEnterDisabledViewModel", "onRetryButtonClicked");
                // The join state and message are set before the flow restarts, so the screen shows
                // the joining text at once.
                viewModel.setJoinState(GuestEnterDisabledViewModel.JoinState.JOINING);
                viewModel.messageLiveData.setValue(viewModel.joiningMessage);
                GuestEnterModel guestEnterModel = viewModel.guestEnterModel;
                Logger.log("GuestEnterModel", "restartJoinFlow");
                Logger.log("GuestEnterModel", "restartJoinFlow, isLoggedInAsGuest = "
                        + guestEnterModel.endpoint.isLoggedInAsGuest());
                // An existing guest session only needs the call rejoined; without one, the whole
                // join flow starts over.
                if (guestEnterModel.endpoint.isLoggedInAsGuest()) {
                    guestEnterModel.rejoinCall();
                } else {
                    guestEnterModel.startJoinFlow();
                }
                break;
            }
            case R.id.btn_cancel: {
                Logger.log("GuestEnterDisabledViewModel", "onCancelButtonClicked");
                // One button serves as both Cancel and Close. Only the CANCEL state leaves the
                // call; CLOSE, or a live data that was never set, falls through to close(). During
                // LEAVING the button has no listener, so this method is not reached.
                if (viewModel.cancelButtonStateLiveData.getValue() == GuestEnterDisabledViewModel.CancelButtonState.CANCEL) {
                    // The join state moves to LEAVING before the model is asked to leave.
                    viewModel.setJoinState(GuestEnterDisabledViewModel.JoinState.LEAVING);
                    GuestEnterModel guestEnterModel = viewModel.guestEnterModel;
                    Logger.log("GuestEnterModel", "leaveTheCallByCancel");
                    Logger.log("GuestEnterModel", "leaveTheCallByCancel, mUserCallbackManager.isLoggedInAsGuest() = "
                            + guestEnterModel.endpoint.isLoggedInAsGuest());
                    if (guestEnterModel.endpoint.isLoggedInAsGuest()) {
                        // The call is left first, then the guest session is finished.
                        guestEnterModel.leaveCall();
                        guestEnterModel.finishGuestSession();
                    } else {
                        // not logged in as guest yet: only remember that leaving was requested
                        guestEnterModel.leaveRequested = true;
                    }
                } else {
                    // Any state other than CANCEL simply closes the screen through the model,
                    // without leaving a call.
                    viewModel.guestEnterModel.close();
                }
                break;
            }
        }
    }

}
