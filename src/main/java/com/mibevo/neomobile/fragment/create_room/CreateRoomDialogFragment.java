/*
 * Dialog for naming and creating a room. Create is enabled only while the trimmed name has at
 * least 2 characters and the network is connected. tryCreateRoom subscribes the view model to
 * room-create results, shows progress and sends the request. Results come back through the view
 * model's live data to ProgressObserver, RoomNameObserver and ErrorMessageObserver, while
 * NetworkChangeConsumer turns a connectivity change during a pending request into an error.
 * creationInProgress and lastErrorMessage are saved and restored across recreation.
 */
package com.mibevo.neomobile.fragment.create_room;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.Toaster;
import com.mibevo.neomobile.view.ClickListener;

import javax.inject.Inject;

public final class CreateRoomDialogFragment extends DialogFragment {

    private static final String TAG = "CreateRoomDialogFragment";
    private static final String IS_CREATION_IN_PROGRESS_BUNDLE = "IS_CREATION_IN_PROGRESS_BUNDLE";
    private static final String LAST_ERROR_MESSAGE_BUNDLE = "LAST_ERROR_MESSAGE_BUNDLE";

    private static final int MAX_LENGTH = 80;

    /**
     * Runs the delayed ErrorMessageHider posts; onStop clears all of its pending callbacks.
     */
    private final Handler handler = new Handler();

    Toaster toaster;

    @Inject
    NetworkMonitor networkMonitor;

    ProgressDialog progressDialog;
    ScrollView scrollView;
    private EditText roomNameField;
    private Button createButton;
    private TextView errorView;
    /**
     * Shared with ProgressObserver and NetworkChangeConsumer, which clear it when a request ends.
     */
    boolean creationInProgress;
    /**
     * 0 means no error is shown; restoreStateFromBundle redisplays the error only when this is
     * non-zero.
     */
    private int lastErrorMessage = 0;
    private CreateRoomViewModel viewModel;
    private io.reactivex.disposables.Disposable networkSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        scrollView = (ScrollView) inflater.inflate(R.layout.dialog_create_room, container);

        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.log(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // Throws IllegalStateException if the fragment is not attached; the returned activity is
        // ignored, so the call works only as a check.
        requireActivity();

        roomNameField = scrollView.findViewById(R.id.edit_room_name);
        // Caps input at 80 characters, so isRoomNameAllowed only has to check the lower bound.
        roomNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        roomNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log(TAG, "onTextChanged, count " + count);
                // Re-evaluates the button on every edit, so it tracks the current text.
                updateCreateButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        roomNameField.setOnEditorActionListener(new RoomNameEditorActionListener(this));

        errorView = scrollView.findViewById(R.id.create_room_error_msg);

        createButton = scrollView.findViewById(R.id.btn_create);
        // Sets the initial enabled state before the user has typed anything.
        updateCreateButtonState();
        createButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Goes through tryCreateRoom, which checks connectivity and the name again at
                // click time.
                tryCreateRoom();
            }
        });

        Button cancelButton = scrollView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // Runs after errorView is found, because showErrorMessage does nothing while errorView is
        // null.
        restoreStateFromBundle(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.log(TAG, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);
        // Supplies networkMonitor, which tryCreateRoom and updateCreateButtonState read.
        MibevoApplication.getComponent().inject(this);

        toaster = new Toaster(getContext());

        CreateRoomViewModelFactory modelFactory = new CreateRoomViewModelFactory();
        // The factory is injected before ViewModelProviders uses it, so a newly created view model
        // gets its dependencies.
        MibevoApplication.getComponent().inject(modelFactory);
        // Scoped to this dialog, so the view model and its pending result survive a configuration
        // change of the dialog.
        viewModel = ViewModelProviders.of(this, modelFactory).get(CreateRoomViewModel.class);

        viewModel.showProgress.observe(getViewLifecycleOwner(), new ProgressObserver(this));
        viewModel.createdRoomName.observe(getViewLifecycleOwner(), new RoomNameObserver(this));
        viewModel.errorMessage.observe(getViewLifecycleOwner(), new ErrorMessageObserver(this));
    }

    @Override
    public void onStart() {
        Logger.log(TAG, "onStart");
        super.onStart();

        // Paired with disposeInternetSubscription in onStop, so connectivity events reach the
        // dialog only while it is started.
        registerInternetSubscription();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.log(TAG, "onSaveInstanceState");

        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_CREATION_IN_PROGRESS_BUNDLE, creationInProgress);
        outState.putInt(LAST_ERROR_MESSAGE_BUNDLE, lastErrorMessage);
    }

    @Override
    public void onStop() {
        Logger.log(TAG, "onStop");
        super.onStop();
        disposeInternetSubscription();
        // Passing null removes every pending callback, so a queued ErrorMessageHider cannot run
        // after the dialog stops.
        handler.removeCallbacksAndMessages(null);
    }

    final void tryCreateRoom() {
        boolean isConnected = networkMonitor.isConnected();

        Logger.log(TAG, "tryCreateRoom, isConnected " + isConnected);
        // Returns silently when offline, without any error or feedback.
        if (!isConnected)
            return;
        if (isRoomNameAllowed()) {
            createRoom();
        } else {
            Logger.log(TAG, "tryCreateRoom, name too short (< 2)");
        }
    }

    private boolean isRoomNameAllowed() {
        Logger.log(TAG, "isRoomNameIsAllowableForCreation, enteredText[" + roomNameField.getText().toString().trim() + "]");
        // Trims before counting, so "  a " (length 1) is rejected and "ab" is accepted.
        return roomNameField.getText().toString().trim().length() >= 2;
    }

    private void createRoom() {
        Logger.log(TAG, "createRoom");
        // The untrimmed text is stored and sent, so " ab " passes the check and goes out with its
        // spaces.
        String enteredText = roomNameField.getText().toString();
        Logger.log(TAG, "createRoom, enteredText[" + enteredText + "]");

        Logger.log("CreateRoomViewModel", "createRoom, roomName = " + enteredText);
        viewModel.roomName = enteredText;
        viewModel.statusMessage.setValue(null);
        Logger.log("CreateRoomViewModel", "startObservingCreateRoomResult");
        // The subscription is made before roomsManager.createRoom is called below, and
        // CreateRoomResultConsumer disposes it after the first result that passes the filter.
        viewModel.createRoomSubscription = viewModel.roomsManager.roomCreateResults().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new CreateRoomResultFilter(viewModel)).subscribe(new CreateRoomResultConsumer(viewModel));
        // true makes ProgressObserver open the progress dialog.
        viewModel.showProgress.setValue(true);
        viewModel.roomsManager.createRoom(enteredText);
        // This flag is cleared when a result arrives (ProgressObserver) or by a network change while waiting.
        creationInProgress = true;
    }

    private void registerInternetSubscription() {
        Logger.log(TAG, "registerInternetSubscription");
        // Delivering on the main thread lets NetworkChangeConsumer touch views and fragment fields
        // directly.
        networkSubscription = ServiceLocator.getInstance().observeInternetStatus().subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new NetworkChangeConsumer(this));
    }

    private void disposeInternetSubscription() {
        Logger.log(TAG, "disposeInternetSubscription");
        // Relies on onStart having registered the subscription; with a null subscription this
        // would throw.
        networkSubscription.dispose();
        networkSubscription = null;
    }

    /**
     * Reached from RoomNameObserver on success; clears the pending flag and closes the dialog
     * before showing the formatted success toast.
     */
    final void toastMessage(String roomName) {
        creationInProgress = false;
        dismiss();

        String message = String.format(getString(R.string.CREATEROOM__favorite_result_success), roomName);
        Logger.log(TAG, "toastMessage, message[" + message + "]");

        toaster.show(message);
    }

    final void showProgressDialog() {
        Logger.log(TAG, "showProgressDialog");
        // A new dialog is created on each call; dismissProgressDialog releases it.
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Transparent_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        Logger.log(TAG, "dismissProgressDialog");
        // The null check makes repeated dismissal harmless, since both ProgressObserver and
        // NetworkChangeConsumer call this.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    final void updateCreateButtonState() {
        Logger.log(TAG, "updatePositiveButtonEnabledState, entered text[" + roomNameField.getText() + "]");
        boolean isNameAllowed = isRoomNameAllowed();
        boolean isEnabled = isNameAllowed && networkMonitor.isConnected();
        createButton.setEnabled(isEnabled);
    }

    final void setErrorMessage(int errorMessage) {
        // Kept so onSaveInstanceState can persist the error and restoreStateFromBundle can show it
        // again.
        lastErrorMessage = errorMessage;
        showErrorMessage(errorMessage);
    }

    private void restoreStateFromBundle(Bundle state) {
        Logger.log(TAG, "restoreStateFromBundle");
        if (state != null) {

            // Missing keys fall back to false and 0, which means nothing is pending and no error
            // is shown.
            creationInProgress = state.getBoolean(IS_CREATION_IN_PROGRESS_BUNDLE, false);

            Logger.log(TAG, "restoreStateFromBundle, mIsInCreationProgress=" + creationInProgress);


            lastErrorMessage = state.getInt(LAST_ERROR_MESSAGE_BUNDLE, 0);

            if (lastErrorMessage != 0) {
                showErrorMessage(lastErrorMessage);
            }
        }
    }

    private void showErrorMessage(int messageRes) {
        if (errorView != null) {
            // Schedules ErrorMessageHider on the handler 500 ms after the error text is shown;
            // nothing is shown or scheduled while errorView is null.
            handler.postDelayed(new ErrorMessageHider(this), 500);
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(messageRes);
        }
    }
}
