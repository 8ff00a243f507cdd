package com.mibevo.neomobile.data.repository;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The meetings' chat messages; one for the app. */
@Singleton
public class ChatRepository {

    @Inject
    public ChatRepository() {
    }
}
