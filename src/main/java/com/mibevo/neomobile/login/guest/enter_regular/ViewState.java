/*
 * Values sent through the view model's viewStateEvent and handled by ViewStateObserver.
 */
package com.mibevo.neomobile.login.guest.enter_regular;

/** Where the guest screen sends the guest, or that it has no terms to offer. */
enum ViewState {
    OPEN_SIGN_IN, OPEN_TERMS, HIDE_TERMS
}
