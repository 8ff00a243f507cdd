package com.mibevo.neomobile.conference_service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.Function;

/** A call joined as the app joins one: alice signs in, the call screen opens with an intent, the service binds. */
final class JoinedCall {

    final ConferenceActivity activity;
    final ServiceController<ConferenceService> service;

    private JoinedCall(Function<MainActivity, Intent> intentFromMainScreen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = intentFromMainScreen.apply(SignInTest.startSignedIn());
        service = Robolectric.buildService(ConferenceService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConferenceService.class),
                service.get().onBind(null));
        activity = Robolectric.buildActivity(ConferenceActivity.class, intent).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ConferenceService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
    }

    /** A room call, as the room screen's Join opens it. */
    static JoinedCall room(String roomId, String pin, boolean micMuted, boolean cameraMuted) {
        return new JoinedCall(main -> ConferenceActivity.createRegularCallIntent(main, roomId, micMuted, cameraMuted,
                pin, DetailsFragment.EntranceReason.ENTRANCE_REASON_SEARCH));
    }

    /** A call to a legacy endpoint, held in a room. */
    static JoinedCall legacy(String roomId, String endpointId) {
        return new JoinedCall(main -> ConferenceActivity.createLegacyCallIntent(main, false, false, roomId, endpointId,
                DetailsFragment.EntranceReason.ENTRANCE_REASON_SEARCH));
    }

    View jumpBarItem(JumpBarItem.Type type) {
        return activity.findViewById(R.id.jump_bar).findViewWithTag(type);
    }

    /** Another user's client in the same room, playing the far side. */
    static Conference farSide(String login, String roomId, String pin) {
        Endpoint endpoint = new Endpoint();
        endpoint.login("portal.mibevo.test", login, login + "-pass");
        Conference conference = new Conference(endpoint);
        assertEquals(Conference.JoinResult.MIBEVO_JOINRESULT_OK, conference.join(roomId, pin));
        return conference;
    }

    static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
