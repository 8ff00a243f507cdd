/*
 * Drives a conference call the way the app starts one, then hands tests the live call screen, its
 * service and the signed-in main screen. Each factory supplies only the step that turns the main
 * screen into a call-screen intent. The shared constructor turns that intent into a running call:
 * it creates the conference service, registers its binder, launches the activity and passes the
 * service the start the activity requested. Tests then reach into the call through the jump bar
 * and the participants list. Static helpers add a second client in a room and switch connectivity
 * on or off.
 */
package com.mibevo.neomobile.conference_service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.features.search.SearchTest;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.login.SignInTest;
import com.ribbon.smartoffice.collaboration.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.Function;

/** A call joined as the app joins one: alice signs in, the call screen opens with an intent, the service binds. */
final class JoinedCall {

    final MainActivity main;
    final ConferenceActivity activity;
    final ServiceController<ConferenceService> service;

    /**
     * The order matters. The binder is registered before the activity is set up, so a bind during
     * the activity's lifecycle reaches this service. The started-service intent only exists after
     * setup, so startCommand runs last, with that same intent.
     */
    private JoinedCall(Function<MainActivity, Intent> intentFromMainScreen) {
        Application app = RuntimeEnvironment.getApplication();
        main = SignInTest.startSignedIn();
        Intent intent = intentFromMainScreen.apply(main);
        // The service is created but not yet started. Its onBind result is the binder the shadow
        // returns for any bind to this component.
        service = Robolectric.buildService(ConferenceService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConferenceService.class),
                service.get().onBind(null));
        activity = Robolectric.buildActivity(ConferenceActivity.class, intent).setup().get();
        // The activity must have started the service during setup. The assert fails if the next
        // started service is another component.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ConferenceService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as for the first start of a service.
        service.withIntent(started).startCommand(0, 1);
    }

    /** A room call as the app opens it: alice finds the room in search, opens it and taps Join. */
    static JoinedCall fromRoomScreen(String roomName, boolean micMuted, boolean cameraMuted) {
        return new JoinedCall(main -> {
            // Searches, then clicks the result row labelled with the ROOM prefix plus the name. It
            // then waits until the room details show the Join button.
            SearchTest.clickRow(main, SearchTest.search(main, roomName).indexOf("ROOM " + roomName));
            SearchTest.waitFor(() -> main.findViewById(R.id.room_detail_join_room) != null);
            // Each flag clicks its toggle once before Join, so "muted" means one click away from
            // the state the room details open in.
            if (micMuted) {
                main.findViewById(R.id.room_detail_join_room_microphone).performClick();
            }
            if (cameraMuted) {
                main.findViewById(R.id.room_detail_join_room_camera).performClick();
            }
            main.findViewById(R.id.room_detail_join_room).performClick();
            // Join starts the call screen from the main screen. The recorded intent is what the
            // constructor launches.
            return shadowOf(main).getNextStartedActivity();
        });
    }

    /** A room call started with the room screen's intent, for what the room screen doesn't offer (no PIN, a locked room). */
    static JoinedCall room(String roomId, String pin, boolean micMuted, boolean cameraMuted) {
        return new JoinedCall(main -> ConferenceActivity.createRegularCallIntent(main, roomId, micMuted, cameraMuted,
                pin, DetailsFragment.EntranceReason.ENTRANCE_REASON_SEARCH));
    }

    /** A call to a legacy endpoint, held in a room. */
    static JoinedCall legacy(String roomId, String endpointId) {
        return new JoinedCall(main -> ConferenceActivity.createLegacyCallIntent(main, false, false, roomId, endpointId,
                DetailsFragment.EntranceReason.ENTRANCE_REASON_SEARCH));
    }

    /**
     * Jump bar items carry their Type as the view tag, so lookup is by tag. The result is null
     * when the bar holds no item of that type.
     */
    View jumpBarItem(JumpBarItem.Type type) {
        return activity.findViewById(R.id.jump_bar).findViewWithTag(type);
    }

    /** Opens the participants list and picks a row's menu action by its title; false when the menu lacks it. */
    boolean chooseRowAction(int row, String title) {
        // The contacts item is clicked only when the participants fragment is absent, so repeated
        // calls reuse the list that is already open.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.participants_fragment) == null) {
            jumpBarItem(JumpBarItem.Type.CONTACTS).performClick();
            ShadowLooper.idleMainLooper();
        }
        RecyclerView list = activity.findViewById(R.id.participants_list);
        // Robolectric performs no real layout pass, so the list is measured and laid out at a
        // fixed 800 by 2000. This makes the RecyclerView create its children, so getChildAt can
        // find rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        // The row index counts laid-out children from the top, so row 0 is the first visible row.
        list.getChildAt(row).performClick();
        // The row click is expected to show a popup menu, and this takes the most recent one.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) {
                // The menu's listener is called directly instead of clicking a view. The looper is
                // then drained so the action's UI work has run before the caller asserts.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                ShadowLooper.idleMainLooper();
                return true;
            }
        }
        return false;
    }

    /** Another user's client in the same room, playing the far side. */
    static Conference farSide(String login, String roomId, String pin) {
        // A separate endpoint logs in and joins the given room. Asserting the join result makes a
        // failed join stop the test here rather than at a later, less clear assertion.
        Endpoint endpoint = new Endpoint();
        endpoint.login("portal.mibevo.test", login, login + "-pass");
        Conference conference = new Conference(endpoint);
        assertEquals(Conference.JoinResult.MIBEVO_JOINRESULT_OK, conference.join(roomId, pin));
        return conference;
    }

    /**
     * Online installs a connected Wi-Fi network as the active one, and offline clears it to null.
     * The connectivity broadcast and the drained looper let the app's receivers react before this
     * returns.
     */
    static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
