/*
 * Signs a user in to a portal, then stores the session and moves to the main screen. onCreate
 * injects the endpoint and store, binds the form and fills the portal field from the store. The
 * sign-in button and the error dialog callback both run signIn, which registers this activity as
 * the endpoint's login listener before calling login. onLoginResult then saves the session and
 * leaves, shows an inline error, or shows the connection error dialog.
 */
package com.mibevo.neomobile.login.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.activity.BaseActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivityRouter;
import com.mibevo.neomobile.fragment.ErrorDialogFragment;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.util.Logger;

import javax.inject.Inject;

/** Sign-in: the portal's address, the user's name and password. */
public class PortalActivity extends BaseActivity
        implements Endpoint.LoginListener, ErrorDialogFragment.PositiveButtonCallback {

    private static final String TAG = "PortalActivity";
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";

    @Inject
    Endpoint endpoint;
    @Inject
    LogFilterStore store;

    private EditText portalView;
    private EditText userNameView;
    private EditText passwordView;
    private TextView errorView;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PortalActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task first, so this screen becomes its only
        // activity and Back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MibevoApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_portal);
        portalView = findViewById(R.id.portal_address);
        userNameView = findViewById(R.id.portal_user_name);
        passwordView = findViewById(R.id.portal_password);
        errorView = findViewById(R.id.portal_error);
        // Only the portal is restored; user name and password always start empty.
        if (store.getPortal() != null) {
            portalView.setText(store.getPortal());
        }
        findViewById(R.id.portal_sign_in).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        errorView.setText(null);
        // A name of only spaces counts as empty because it is trimmed for the test; portal and
        // password are not checked here.
        if (TextUtils.isEmpty(userNameView.getText().toString().trim())) {
            errorView.setText(R.string.LOGIN__enter_user_name);
            return;
        }
        Logger.info(TAG, "signIn");
        // Set before every login so the result reaches this activity.
        endpoint.setLoginListener(this);
        endpoint.login(portalView.getText().toString(), userNameView.getText().toString(),
                passwordView.getText().toString());
    }

    @Override
    public void onLoginResult(Endpoint.User.UserLoginResult result) {
        Logger.info(TAG, "onLoginResult " + result);
        switch (result) {
            case MIBEVO_USERLOGINRESULT_OK:
                // The portal is saved trimmed together with the endpoint's session token, before
                // the main screen opens and this one finishes.
                store.saveSession(portalView.getText().toString().trim(), endpoint.getSessionToken());
                startActivity(MainActivityRouter.getMainIntent(this));
                finish();
                break;
            case MIBEVO_USERLOGINRESULT_InvalidUser:
            case MIBEVO_USERLOGINRESULT_InvalidPassword:
                errorView.setText(R.string.ERROR__incorrect_username_or_password);
                break;
            case MIBEVO_USERLOGINRESULT_ConnectionFailed:
            case MIBEVO_USERLOGINRESULT_ConnectionLost:
            case MIBEVO_USERLOGINRESULT_ConnectionTimeout:
            case MIBEVO_USERLOGINRESULT_NoResponse:
                ErrorDialogFragment dialog = new ErrorDialogFragment();
                dialog.setArguments(ErrorDialogFragment.createArguments(null));
                dialog.show(getSupportFragmentManager(), ERROR_DIALOG_TAG);
                break;
            default:
                // Every other result shows a generic inline error.
                errorView.setText(R.string.ERRORS__error);
                break;
        }
    }

    @Override
    public void onLoggedOut(Endpoint.User.UserLogoutReason reason) {
    }

    @Override
    public void onPositiveButtonClicked(Intent intent) {
        // Retries sign-in with the form as it stands now, so the user-name check runs again first.
        signIn();
    }
}
