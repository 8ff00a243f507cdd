package com.mibevo.neomobile.data.provider;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.repository.ChatRepository;

/** Hands out the app's one chat repository to classes that are not injected. */
public final class ChatRepositoryProvider {

    private static ChatRepository chatRepository;

    private ChatRepositoryProvider() {
    }

    public static synchronized ChatRepository getChatRepository() {
        if (chatRepository == null) {
            chatRepository = new ChatRepository(MibevoApplication.getComponent().roomRepository());
        }
        return chatRepository;
    }
}
