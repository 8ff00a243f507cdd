/*
 * Tests how the guest entry view model turns sign-in results, sign-out reasons, name changes and
 * camera errors into UI state, by calling its login manager's callbacks directly instead of going
 * through a portal. setUp builds the view model from a factory that holds a parsed link and is
 * injected from the application component before create is called. Every value is read right after
 * the call that sets it, which works because setValue on LiveData is synchronous on the main
 * thread the Robolectric test runs on.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibevo.MibevoClient.Endpoint.User.UserLoginResult;
import com.mibevo.MibevoClient.Endpoint.User.UserLogoutReason;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.model.AlertInfo;
import com.mibevo.neomobile.model.GuestUriModel;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** How the guest screen's view model shows each outcome of a guest sign-in and a sign-out. */
@RunWith(RobolectricTestRunner.class)
public class GuestEnterRegularViewModelTest {

    private GuestEnterRegularViewModel viewModel;

    @Before
    public void setUp() {
        Portal.reset();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        GuestUriModel link = new GuestUriModel();
        link.portal = "portal.mibevo.test";
        link.roomKey = "Xq7P2r";
        GuestEnterViewModelFactory factory = new GuestEnterViewModelFactory(link);
        // inject runs before create so the factory's injected members are set when it builds the
        // view model.
        MibevoApplication.getComponent().inject(factory);
        viewModel = factory.create(GuestEnterRegularViewModel.class);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The message a sign-in result shows: in a dialog when dialog is set, else in the bubble; 0 for none. */
    private void assertLoginResultShows(UserLoginResult result, boolean dialog, int messageId) {
        // These values are reset before each result so a message or dialog left by the previous
        // result cannot satisfy this one, and progress starts shown so its hiding can be seen.
        viewModel.errorMessageId.setValue(0);
        viewModel.errorDialogEvent.setValue(null);
        viewModel.progressVisible.setValue(true);
        viewModel.guestLoginManager.onLoginResult(result);
        AlertInfo alert = viewModel.errorDialogEvent.getValue();
        // dialog picks where the message is read from: the dialog event's messageId or the
        // bubble's errorMessageId. The result name is the assertion message, so a failing case
        // names itself.
        assertEquals(result.name(), messageId, dialog ? alert.messageId : (int) viewModel.errorMessageId.getValue());
        if (!dialog) {
            // A result shown in the bubble must leave no dialog event behind.
            assertNull(result.name(), alert);
        }
        assertFalse(viewModel.progressVisible.getValue());
        // Every result, dialog or bubble, hides the progress and marks loading finished.
        assertTrue(viewModel.loadingFinished.getValue());
    }

    @Test
    public void loginErrorsShowTheirDialogOrBubble() {
        // The first three results open a dialog, with RoomIsFull showing the room-disabled
        // message; the other four go to the bubble, and TlsFailed falls back to the general remote
        // error.
        assertLoginResultShows(UserLoginResult.MIBEVO_USERLOGINRESULT_ConnectionLost, true,
                R.string.ERRORS__alert_noInternetConnectionMessage);
        assertLoginResultShows(UserLoginResult.MIBEVO_USERLOGINRESULT_ServiceUnavailable, true,
                R.string.ERROR__logout_no_response);
        assertLoginResultShows(UserLoginResult.MIBEVO_USERLOGINRESULT_RoomIsFull, true,
                R.string.ERRORS__room_roomDisabledFaultDescription);
        assertLoginResultShows(UserLoginResult.MIBEVO_USERLOGINRESULT_ConnectionTimeout, false,
                R.string.PORTAL__get_auth_type_error);
        assertLoginResultShows(UserLoginResult.MIBEVO_USERLOGINRESULT_InvalidPassword, false,
                R.string.ERROR__incorrect_username_or_password);
        assertLoginResultShows(UserLoginResult.MIBEVO_USERLOGINRESULT_CertificateVerificationFailed, false,
                R.string.LOGIN__connection_unsupported_tenant_version);
        assertLoginResultShows(UserLoginResult.MIBEVO_USERLOGINRESULT_TlsFailed, false,
                R.string.ERRORS__room_miscRemoteErrorDescription);
    }

    @Test
    public void signOutShowsLicencesOrRemoteErrorAndJoinFollowsCamera() {
        viewModel.guestLoginManager.onLoggedOut(UserLogoutReason.MIBEVO_USERLOGOUTREASON_OutOfLicenses);
        // Out of licenses shows its own message and leaves join enabled while the camera is on.
        assertEquals(R.string.ERROR__logout_out_of_licenses, (int) viewModel.errorMessageId.getValue());
        assertTrue(viewModel.joinButtonEnabled.getValue());
        // After the camera is muted, a sign-out for another reason shows the general remote error
        // in the visible bubble, and join is disabled.
        viewModel.onCameraMuted();
        viewModel.guestLoginManager.onLoggedOut(UserLogoutReason.MIBEVO_USERLOGOUTREASON_LoggedInElsewhere);
        assertEquals(R.string.ERRORS__room_miscRemoteErrorDescription, (int) viewModel.errorMessageId.getValue());
        assertTrue(viewModel.errorBubbleVisible.getValue());
        assertFalse(viewModel.joinButtonEnabled.getValue());
    }

    @Test
    public void nameDecidesJoinAndCameraErrorMutesCamera() {
        // A name of only spaces counts as no name and disables join.
        viewModel.onGuestNameChanged("  ");
        assertFalse(viewModel.joinButtonEnabled.getValue());
        viewModel.onGuestNameChanged("Ann");
        assertTrue(viewModel.joinButtonEnabled.getValue());
        // A camera error mutes the camera in all three places: the cameraMuted field, the icon and
        // the video flag, and asks for a toast.
        viewModel.onCameraError();
        assertTrue(viewModel.cameraMuted);
        assertFalse(viewModel.cameraIconOn.getValue());
        assertFalse(viewModel.videoEnabled.getValue());
        assertEquals(R.string.GUEST__camera_error, (int) viewModel.toastResId.getValue());
    }
}
