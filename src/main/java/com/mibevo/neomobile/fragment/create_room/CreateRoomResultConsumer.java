/*
 * Handles a single room-create result for the view model. It stops listening, hides progress, and
 * then either publishes the created room name or maps the result code to an error string for
 * showError.
 */
package com.mibevo.neomobile.fragment.create_room;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.MibevoClient.Endpoint.User;
import com.mibevo.neomobile.data.rooms.MibevoRoomWrapper;
import com.mibevo.neomobile.util.Logger;

final class CreateRoomResultConsumer implements io.reactivex.functions.Consumer<MibevoRoomWrapper> {

    private final CreateRoomViewModel viewModel;

    CreateRoomResultConsumer(CreateRoomViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(MibevoRoomWrapper mibevoRoomWrapper) {
        Logger.log("CreateRoomViewModel", "startObservingCreateRoomResult, accept, mibevoRoomWrapper = " + mibevoRoomWrapper);

        // Disposing after the first result means each request is handled once; createRoom
        // subscribes afresh for every request.
        viewModel.createRoomSubscription.dispose();

        // false makes ProgressObserver dismiss the progress dialog and clear creationInProgress,
        // before any of the branches below run.
        viewModel.showProgress.setValue(false);

        User.UserRoomCreateResult result = mibevoRoomWrapper.createResult;

        // A wrapper with no result code is reported as a remote error.
        if (result == null) {
            viewModel.showError(R.string.ERRORS__remote_error);
            return;
        }

        switch (result) {
            case MIBEVO_USERROOMCREATERESULT_OK:
                // Publishes the name that createRoom stored, which RoomNameObserver turns into the
                // success toast and closes the dialog.
                viewModel.createdRoomName.setValue(viewModel.roomName);
                break;
            case MIBEVO_USERROOMCREATERESULT_NoResponse:
                viewModel.showError(R.string.ERRORS__timeout);
                break;
            // No error is shown here; the progress indicator has already been hidden above.
            case MIBEVO_USERROOMCREATERESULT_NotFound:
                //we disable the button if room name is less than 2 character length
                //we shouldn't get this error code as we call api method with validated room name
                break;
            case MIBEVO_USERROOMCREATERESULT_Unauthorized:
                viewModel.showError(R.string.CREATEROOM__feedback_failure_unauthorized);
                break;
            case MIBEVO_USERROOMCREATERESULT_MiscLocalError:
                viewModel.showError(R.string.ERRORS__local_error);
                break;
            case MIBEVO_USERROOMCREATERESULT_MiscRemoteError:
                viewModel.showError(R.string.ERRORS__remote_error);
                break;
            case MIBEVO_USERROOMCREATERESULT_DuplicateName:
                viewModel.showError(R.string.CREATEROOM__feedback_failure_duplicate_name);
                break;
            case MIBEVO_USERROOMCREATERESULT_LimitReached:
                viewModel.showError(R.string.CREATEROOM__feedback_failure_limit_reached);
                break;
            case MIBEVO_USERROOMCREATERESULT_NotSupported:
                viewModel.showError(R.string.CREATEROOM__feedback_failure_not_supported);
                break;
            // Any result code not listed above gets the generic failure message.
            default:
                viewModel.showError(R.string.CREATEROOM__feedback_failure);
                break;
        }
    }
}
