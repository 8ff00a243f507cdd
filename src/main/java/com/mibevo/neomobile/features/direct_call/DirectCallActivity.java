/*
 * Hosts one direct-call screen, chosen by the action of the launching intent: the incoming screen
 * or the outgoing contact screen. onCreate first sends the user back to the splash screen if any
 * permission is denied. It then adds the chosen fragment under a fixed tag, but only when no
 * fragment with that tag was restored, and observes the shared call-flow view model. Back presses
 * are ignored, so the activity closes only when a screen calls onStopDirectCallScreen through
 * CallFlowListener.
 */
package com.mibevo.neomobile.features.direct_call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.features.direct_call.incoming_call.IncomingCallFragment;
import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallFragment;
import com.mibevo.neomobile.login.permissions.PermissionsChecker;
import com.mibevo.neomobile.login.splash.SplashActivity;
import com.mibevo.neomobile.util.Logger;

public class DirectCallActivity extends com.mibevo.neomobile.activity.BaseActivity
                                implements CallFlowListener {
    private DirectCallViewModel viewModel;

    /**
     * These two action strings are the only values onCreate accepts; any other action makes it
     * throw a RuntimeException.
     */
    private static final String INCOMING_CALL_ACTION = "ACTION_INCOMING_CALL";
    private static final String OUTGOING_CONTACT_CALL_ACTION = "ACTION_OUTGOING_CONTACT_CALL";
    private static final String FRAGMENT_TAG = "ACTIVE_FRAGMENT_TAG";
    private static final String TAG = "DirectCallActivity";

    /**
     * The returned intent carries only the action; no caller data is attached here.
     */
    public static Intent createIncomingCallIntent(Activity activityContext) {
        Intent intent = new Intent(activityContext, DirectCallActivity.class);
        intent.setAction(INCOMING_CALL_ACTION);

        return intent;
    }

    /**
     * Carries only the action; onCreate passes the launching intent's extras, if there are any,
     * straight to the outgoing fragment.
     */
    public static Intent createOutgoingContactCallIntent(Activity activityContext) {
        Intent intent = new Intent(activityContext, DirectCallActivity.class);
        intent.setAction(OUTGOING_CONTACT_CALL_ACTION);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_incoming_call);

        Logger.debug(TAG, "arePermissionsGranted");
        PermissionsChecker permissionsChecker = new PermissionsChecker(this);
        Logger.debug(TAG, "onCreate, hasDeniedPermissions " + permissionsChecker.hasDeniedPermissions());
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity. The return skips fragment and view model setup, so viewModel stays null on
        // this path.
        if (permissionsChecker.hasDeniedPermissions()) {
            // Missing permissions: restart from the splash screen
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finishAffinity();
            return;
        }

        // After a configuration change the fragment manager restores the tagged fragment by
        // itself, so adding another one here would stack a second call screen on top.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            Logger.debug(TAG, "initFragment");
            String type = getIntent().getAction();
            BaseDirectCallFragment fragmentToShow;
            // getAction returns null when no action was set, and switching on a null String throws
            // NullPointerException before any case is checked.
            switch (type) {
                case INCOMING_CALL_ACTION:
                    fragmentToShow = IncomingCallFragment.newInstance();
                    break;
                case OUTGOING_CONTACT_CALL_ACTION:
                    fragmentToShow = OutgoingCallFragment.newInstance(getIntent().getExtras());
                    break;
                default:
                    throw new RuntimeException("Unsupported type = " + type);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_incoming_call_container,
                    fragmentToShow,
                    FRAGMENT_TAG).commit();
        }

        // The view model is scoped to this activity, so the same instance survives recreation and
        // is shared with anything that requests it with this activity as owner.
        viewModel = android.arch.lifecycle.ViewModelProviders.of(this, new DirectCallViewModelFactory()).get(DirectCallViewModel.class);

        Logger.debug(TAG, "setupListeners");
        // The observer is given this activity, which implements CallFlowListener.
        viewModel.callFlow.observe(this, new CallFlowObserver(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.debug(TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Because super.onBackPressed is never called, the back key cannot close the call screen.
        Logger.debug(TAG, "onBackPressed. You can't close this activity using it.");
        // The simple way to prevent from an activity to be closed from system is to override
        // onBackPressed and do nothing here.
    }

    /**
     * A direct call screen wants to finish this activity.
     */
    @Override
    public final void onStopDirectCallScreen() {
        Logger.debug(TAG, "onStopDirectCallScreen");
        finish();
    }
}
