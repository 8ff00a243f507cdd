/*
 * Checks the participants, chat and keypad panels opened from the call screen's jump bar. Each
 * test builds a JoinedCall and adds far-side clients with farSide. It then opens a panel with
 * click and reads it through helpers that find fragments by container id and views by id on the
 * call activity. Lists are RecyclerViews, so rows reads them only after measuring and laying them
 * out by hand, which creates the row views.
 */
package com.mibevo.neomobile.conference_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mibevo.MibevoClient.Conference;
import com.mibevo.MibevoClient.Portal;
import com.mibevo.neomobile.conference_ui.in_call.jump_bar.JumpBarItem;
import com.mibevo.neomobile.feature_dial_out.dtmf.fragment.DtmfFragment;
import com.ribbon.smartoffice.collaboration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InCallPanelsTest {

    private JoinedCall call;

    @Before
    public void setUp() {
        Portal.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Idles after each click so that the fragment transaction that opens or closes a panel has run
     * before the test looks.
     */
    private void click(JumpBarItem.Type type) {
        call.jumpBarItem(type).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when nothing sits in the container; tests use this to check that a panel
     * closed.
     */
    private Fragment panel(int containerId) {
        return call.activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private <T extends View> T view(int id) {
        return call.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The texts of a list's rows, each the text of the view of this id in the row (0: the row). */
    private List<String> rows(int listId, int textId) {
        // Measures at exactly 800 by 2000 pixels and lays out, so the RecyclerView creates its
        // rows. Only rows that fit in 2000 pixels exist afterwards and get read.
        RecyclerView list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // textId 0 reads the row itself as a TextView, as for the chat history. Participant
            // rows need R.id.participant_name to reach the name.
            texts.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return texts;
    }

    private View participantRow(int index) {
        // Calls rows only for its layout pass, so the row at index exists and shows current data
        // before it is returned.
        rows(R.id.participants_list, R.id.participant_name);
        return ((RecyclerView) view(R.id.participants_list)).getChildAt(index);
    }

    /** Clicks a participant's row; the titles of the menu it opens, or none. */
    private List<String> openMenu(int index) {
        // Takes the latest popup before the click. If the click opens no menu, the latest popup is
        // still that same object, the loop never runs and the list stays empty, as for alice's own
        // row.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        participantRow(index).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; menu != before && i < menu.getMenu().size(); i++) {
            titles.add(menu.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    private void choose(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item at this index of the menu that was
        // opened last, instead of clicking through the shown popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    @Test
    public void participantsListShowsEveryoneSortedFollowsTheRoomAndRunsRowActions() {
        // Rows are ordered by display name, not by join order: carol joins before bob, yet the
        // list reads Alice, Bob, Carol.
        call = JoinedCall.fromRoomScreen("Alice Adams", false, false);
        Conference carol = JoinedCall.farSide("carol", "r1", "");
        Conference bob = JoinedCall.farSide("bob", "r1", "");
        click(JumpBarItem.Type.CONTACTS);
        assertEquals("Participants (3)", text(R.id.participants_title));
        assertEquals("Alice Adams", text(R.id.participants_room_name));
        assertEquals(Arrays.asList("Alice Adams", "Bob Brown", "Carol Clark"),
                rows(R.id.participants_list, R.id.participant_name));

        // The panel follows the room without a looper drain. After carol leaves and bob mutes, the
        // title reads 2, and bob's row, still index 1, shows the mic-muted icon but not the
        // camera-muted one.
        carol.leave();
        bob.setMicrophoneMuted(true);
        assertEquals("Participants (2)", text(R.id.participants_title));
        assertEquals(Arrays.asList("Alice Adams", "Bob Brown"), rows(R.id.participants_list, R.id.participant_name));
        assertEquals(View.VISIBLE, participantRow(1).findViewById(R.id.participant_mic_muted).getVisibility());
        assertEquals(View.GONE, participantRow(1).findViewById(R.id.participant_camera_muted).getVisibility());

        // bob, with his camera on, is offered Pin, Take a snapshot and Camera control. Choosing
        // item 0 pins him, and u2 is his id.
        assertEquals(Arrays.asList("Pin", "Take a snapshot", "Camera control"), openMenu(1));
        choose(0);
        assertEquals("u2", call.service.get().conference.getPinnedParticipant());

        view(R.id.participants_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(panel(R.id.participants_fragment));
    }

    @Test
    public void rowMenuOffersNothingForSelfPinOnlyWithoutCameraAndUnpinOnceOnBackCloses() {
        call = JoinedCall.fromRoomScreen("Alice Adams", false, false);
        Conference bob = JoinedCall.farSide("bob", "r1", "");
        click(JumpBarItem.Type.CONTACTS);
        assertEquals(Collections.emptyList(), openMenu(0));
        bob.setCameraMuted(true);
        assertEquals(View.VISIBLE, participantRow(1).findViewById(R.id.participant_camera_muted).getVisibility());
        assertEquals(Collections.singletonList("Pin"), openMenu(1));
        choose(0);
        assertEquals(Collections.singletonList("Unpin"), openMenu(1));
        choose(0);
        assertNull(call.service.get().conference.getPinnedParticipant());

        // Back closes only the open panel; it does not finish the call screen.
        call.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(panel(R.id.participants_fragment));
        assertFalse(call.activity.isFinishing());
    }

    @Test
    public void chatShowsRoomHistorySendsByButtonAndKeyboardReceivesAndCloseClearsUnread() {
        // bob's first message is sent before alice joins, yet it appears in her history. Only the
        // message that arrives after she joins counts toward the unread label Chat (1).
        Conference bob = JoinedCall.farSide("bob", "r1", "");
        bob.sendChatMessage("Hi all");
        call = JoinedCall.fromRoomScreen("Alice Adams", false, false);
        // The keypad item is GONE in this room call, unlike the legacy call in the keypad test.
        assertEquals(View.GONE, call.jumpBarItem(JumpBarItem.Type.DTMF).getVisibility());
        bob.sendChatMessage("Welcome");
        ShadowLooper.idleMainLooper();
        assertEquals("Chat (1)", ((TextView) call.jumpBarItem(JumpBarItem.Type.CHAT)).getText().toString());

        click(JumpBarItem.Type.CHAT);
        assertEquals("Alice Adams", text(R.id.chat_toolbar_title));
        assertEquals(Arrays.asList("Bob Brown: Hi all", "Bob Brown: Welcome"), rows(R.id.chat_history, 0));
        EditText input = view(R.id.chat_text_input);
        input.setText("Hello");
        view(R.id.chat_send_message).performClick();
        // The second message is sent with the keyboard's send action instead of the button. Its
        // trailing space is trimmed, so the room receives Bye, and the input is empty after
        // sending.
        input.setText("Bye ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        bob.sendChatMessage("See you");
        ShadowLooper.idleMainLooper();
        // Indices 2 and 3 are alice's messages because bob's two earlier ones come first in the
        // room's history.
        List<Conference.ChatMessage> room = bob.getChatHistory();
        assertEquals("Alice Adams", room.get(2).name);
        assertEquals(Arrays.asList("Hello", "Bye"), Arrays.asList(room.get(2).text, room.get(3).text));
        assertEquals(Arrays.asList("Bob Brown: Hi all", "Bob Brown: Welcome", "Alice Adams: Hello", "Alice Adams: Bye",
                "Bob Brown: See you"), rows(R.id.chat_history, 0));
        assertEquals("", input.getText().toString());

        // Clicks every ImageButton in the conference toolbar, which includes its close control.
        // Closing the chat resets the jump bar label to plain Chat, so the unread count is
        // cleared.
        Toolbar toolbar = view(R.id.conference_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertNull(panel(R.id.group_chat_frg_frame));
        assertEquals("Chat", ((TextView) call.jumpBarItem(JumpBarItem.Type.CHAT)).getText().toString());
    }

    @Test
    public void chatSendsOnlyNonBlankTextUnderTenThousandCharactersAndBackClosesIt() {
        call = JoinedCall.fromRoomScreen("Alice Adams", false, false);
        Conference bob = JoinedCall.farSide("bob", "r1", "");
        click(JumpBarItem.Type.CHAT);
        EditText input = view(R.id.chat_text_input);
        View send = view(R.id.chat_send_message);
        assertFalse(send.isEnabled());
        input.setText("   ");
        assertFalse(send.isEnabled());

        // 10000 characters enable the button, but sending is refused with the less-characters
        // toast; the input is cleared and nothing reaches bob.
        char[] tooLong = new char[10000];
        Arrays.fill(tooLong, 'a');
        input.setText(new String(tooLong));
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CONFERENCE__LESS_CHARACTERS),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertTrue(bob.getChatHistory().isEmpty());
        // 9999 characters, taken from the same array starting at index 1, go through whole, so
        // 9999 is the longest message accepted.
        input.setText(new String(tooLong, 1, 9999));
        send.performClick();
        assertEquals(9999, bob.getChatHistory().get(0).text.length());

        call.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(panel(R.id.group_chat_frg_frame));
        assertFalse(call.activity.isFinishing());
    }

    @Test
    public void offlineDisablesChatInputAndReconnectionReopensTheChat() {
        // Text is typed before going offline, so the input and send button are checked while
        // enabled text is present.
        call = JoinedCall.fromRoomScreen("Alice Adams", false, false);
        click(JumpBarItem.Type.CHAT);
        EditText input = view(R.id.chat_text_input);
        input.setText("Hello");
        View send = view(R.id.chat_send_message);
        // The input and send views were captured before going offline. By the time they are
        // checked disabled, the chat panel has already been removed from its container.
        JoinedCall.setOnline(false);
        assertFalse(input.isEnabled());
        assertFalse(send.isEnabled());
        assertNull(panel(R.id.group_chat_frg_frame));

        // After 2 seconds back online, the chat panel is open again with an enabled input, and a
        // toast with the reconnect-missing-messages text appears.
        JoinedCall.setOnline(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(panel(R.id.group_chat_frg_frame));
        assertTrue(view(R.id.chat_text_input).isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.CONFERENCE__reconnect_chat_missing_messages),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keypadInLegacyCallSendsEachToneToTheCallAndShowsIt() {
        // A legacy call shows the keypad item, and its panel is a DtmfFragment.
        call = JoinedCall.legacy("r1", "e1");
        Conference far = JoinedCall.farSide("bob", "r1", "");
        click(JumpBarItem.Type.DTMF);
        assertTrue(panel(R.id.conference_dtmf_fragment) instanceof DtmfFragment);
        int[] keys = {R.id.dial_out_dtmf_tone_0, R.id.dial_out_dtmf_tone_1, R.id.dial_out_dtmf_tone_2,
                R.id.dial_out_dtmf_tone_3, R.id.dial_out_dtmf_tone_4, R.id.dial_out_dtmf_tone_5, R.id.dial_out_dtmf_tone_6,
                R.id.dial_out_dtmf_tone_7, R.id.dial_out_dtmf_tone_8, R.id.dial_out_dtmf_tone_9,
                R.id.dial_out_dtmf_tone_star, R.id.dial_out_dtmf_tone_hash};
        // Clicks all 12 keys in order. Each tone reaches the far side at once and is appended to
        // the command text, so both read 0123456789*# exactly.
        for (int key : keys) {
            view(key).performClick();
        }
        assertEquals("0123456789*#", far.getReceivedTones());
        assertEquals("0123456789*#", text(R.id.dial_out_dtmf_command_text));

        view(R.id.dial_out_dtmf_close_screen_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(panel(R.id.conference_dtmf_fragment));
    }
}
