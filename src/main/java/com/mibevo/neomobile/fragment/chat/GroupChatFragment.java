/*
 * Shows and sends the chat messages of one room. newInstance stores the room id in the arguments,
 * and onCreateView reads it back before it wires the input, list and toolbar. Each onResume builds
 * a fresh adapter from the repository's current messages and subscribes to that room's changes on
 * the main thread; onPause disposes of the subscription. A presenter is shared through
 * ComponentCache. Outgoing text goes to the host activity's ChatListener, and connectivity
 * callbacks lock or unlock the input.
 */
package com.mibevo.neomobile.fragment.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.ComponentCache;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.adapter.ChatMessageAdapter;
import com.mibevo.neomobile.data.provider.ChatRepositoryProvider;
import com.mibevo.neomobile.data.repository.ChatRepository;
import com.mibevo.neomobile.listeners.ChatListener;
import com.mibevo.neomobile.model.ChatMessage;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.Toaster;
import com.mibevo.neomobile.util.analytics.AnalyticsTracker;
import com.mibevo.neomobile.util.analytics.events.ScreenName;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class GroupChatFragment extends Fragment implements TextWatcher, View.OnClickListener, ConnectivityListener {
    private static final String KEY_ROOM_ID = "KEY_ROOM_ID";
    /**
     * The cache key is constant, so every instance of this fragment, whatever its room, finds the
     * same cached presenter.
     */
    private static final String KEY_CHAT_PRESENTER = "GroupChatFragment";
    /**
     * isValidMessage accepts only lengths strictly below this, so a 9999-character message passes
     * and one of 10000 fails.
     */
    private static final int MAX_MESSAGE_LENGTH = 10000;

    private EditText messageInput;
    View sendButton;

    @Inject
    AnalyticsTracker tracker;

    private RecyclerView messageList;
    private LinearLayoutManager layoutManager;

    ChatListener listener;
    private Toaster toaster;
    private ChatMessageAdapter messageAdapter;
    private Disposable subscription;
    private ChatPresenter presenter;

    private ChatRepository chatRepository;
    private String roomId;

    /**
     * Putting the room id in the arguments rather than in a field lets onCreateView recover it
     * when the fragment is recreated.
     */
    public static GroupChatFragment newInstance(String roomId) {
        GroupChatFragment fragment = new GroupChatFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ROOM_ID, roomId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        Logger.d("GroupChatFragment", "onAttach");
        super.onAttach(context);
        MibevoApplication.getComponent(context).inject(this);

        // The host context must implement ChatListener, or this cast throws ClassCastException;
        // sendMessage relies on it until onDetach clears it.
        listener = (ChatListener)context;

        // A new presenter is made and cached only when the cache holds none, so a recreated
        // fragment keeps the earlier presenter.
        presenter = (ChatPresenter)ComponentCache.getInstance(context).get(KEY_CHAT_PRESENTER);
        if (presenter == null) {
            presenter = new ChatPresenter();
            ComponentCache.getInstance(context).put(KEY_CHAT_PRESENTER, presenter);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("GroupChatFragment", "onDetach");
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("GroupChatFragment", "onCreateView");
        toaster = new Toaster(getContext());
        View contentView = inflater.inflate(R.layout.group_chat_frg, container, false);

        // The repository must be set before setupToolbar, which reads the room name from it.
        chatRepository = ChatRepositoryProvider.getChatRepository();

        roomId = getArguments().getString(KEY_ROOM_ID);

        setupInput(contentView);
        setupToolbar(contentView);

        return contentView;
    }

    @Override
    public void onResume() {
        Logger.d("GroupChatFragment", "onResume");
        super.onResume();

        tracker.trackScreen(ScreenName.AnalyticsEvent.PUBLIC_CHAT);

        // Recomputes the button for any text the input already holds when the fragment comes back.
        updateSendButton();

        List<ChatMessage> list = chatRepository.getMessages(roomId);
        messageAdapter = new ChatMessageAdapter(list);
        messageList.setAdapter(messageAdapter);

        // The callback ignores the emitted value: it only redraws this adapter and scrolls, so the
        // adapter is rebuilt above on every resume from the repository's current list.
        subscription = chatRepository
                       .observeMessages(roomId)
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Consumer<Object>() {
                           @Override
                           public void accept(Object value) {
                               Logger.d("GroupChatFragment", ">> accept, messageInChat, itemCount [" + messageAdapter.getItemCount() + "]");

                               messageAdapter.notifyDataSetChanged();
                               scrollToBottom();

                               Logger.d("GroupChatFragment", "<< accept, messageInChat, itemCount [" + messageAdapter.getItemCount() + "]");
                           }
                       });

        // Attached only after the subscription exists, and paired with detachView in onPause.
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        Logger.d("GroupChatFragment", "onPause");
        super.onPause();

        // This pairs with the subscription created in onResume(). A second subscription made
        // without disposing the first would leak.
        subscription.dispose();
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        sendMessage();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void setupInput(View view) {
        Logger.d("GroupChatFragment", "setupInput");
        messageInput = (EditText)view.findViewById(R.id.chat_text_input);
        messageInput.setOnEditorActionListener(new EditorActionListener(this));
        messageInput.addTextChangedListener(this);

        messageList = (RecyclerView)view.findViewById(R.id.chat_history);
        layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short history pinned to the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());

        sendButton = view.findViewById(R.id.chat_send_message);
        sendButton.setOnClickListener(this);
    }

    private void setupToolbar(View view) {
        Logger.d("GroupChatFragment", "setupToolbar");
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.conference_toolbar);
        TextView title = (TextView)view.findViewById(R.id.chat_toolbar_title);

        title.setText(chatRepository.getRoom(roomId).name);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    private void updateSendButton() {
        Editable text = messageInput.getText();
        // Enables sending only when the text has a non-whitespace character: "   " gives an empty
        // trimmed string and leaves the button disabled.
        boolean enable = !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.toString().trim());
        sendButton.setEnabled(enable);
    }

    /**
     * Trims the text and passes it to the listener only when it is non-empty and short enough.
     * Empty text raises no toast, because isValidMessage("") is true (0 < 10000); a
     * 12000-character text shows the toast instead. In every case the input is cleared and the
     * list is refreshed.
     */
    final void sendMessage() {
        String message = messageInput.getText().toString().trim();

        if (!TextUtils.isEmpty(message) && isValidMessage(message)) {
            listener.sendMessage(message);
        } else {
            if (!isValidMessage(message)) {
                toaster.show(getString(R.string.CONFERENCE__LESS_CHARACTERS));
            }
        }

        // Clearing the text fires onTextChanged, which disables the send button again through
        // updateSendButton.
        messageInput.setText("");
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private static boolean isValidMessage(String message) {
        return message.length() < MAX_MESSAGE_LENGTH;
    }

    private void scrollToBottom() {
        // jump to the last item: set the pending scroll position and request a new layout
        // Targets the last adapter position. With an empty list this is -1.
        layoutManager.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        Logger.d("GroupChatFragment", "onConnectivityChanged, isConnected[" + isConnected + "]");

        // Offline, the input can neither be edited nor focused and sending is blocked.
        // Reconnecting enables the send button whatever the input holds, until the next text
        // change or resume recomputes it.
        messageInput.setEnabled(isConnected);
        messageInput.setFocusable(isConnected);
        messageInput.setFocusableInTouchMode(isConnected);
        sendButton.setEnabled(isConnected);
    }
}
