package com.mibevo.neomobile.data.di;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.repository.ChatRepository;

/** The app's chat repository, for classes that are not injected. */
public final class ChatRepositoryProvider {

    private ChatRepositoryProvider() {
    }

    public static ChatRepository get() {
        return MibevoApplication.getComponent().chatRepository();
    }
}
