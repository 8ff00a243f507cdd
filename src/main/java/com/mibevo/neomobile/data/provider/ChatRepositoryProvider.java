/*
 * Lazily builds one ChatRepository per application component under a class-wide lock, and replaces
 * it when the component changes.
 */
package com.mibevo.neomobile.data.provider;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.repository.ChatRepository;
import com.mibevo.neomobile.di.AppComponent;

/** Hands out the app's one chat repository to classes that are not injected. */
public final class ChatRepositoryProvider {

    private static ChatRepository chatRepository;
    /** The component the repository was made from; a new application makes a new one. */
    private static AppComponent owner;

    private ChatRepositoryProvider() {
    }

    public static synchronized ChatRepository getChatRepository() {
        AppComponent component = MibevoApplication.getComponent();
        // When the component has been replaced, the old repository and its kept messages are
        // dropped, and a new, empty repository is built on the new component's room repository.
        if (chatRepository == null || owner != component) {
            owner = component;
            chatRepository = new ChatRepository(component.roomRepository());
        }
        return chatRepository;
    }
}
