/*
 * Contract for the own profile card's presenter. The view is attached and detached, the contact
 * state is saved and restored under a prefix, and logout signs the user out.
 */
package com.mibevo.neomobile.fragment.contactdetails;

import android.os.Bundle;

import com.mibevo.neomobile.fragment.contactdetails.views.ContactDetailsView;

/** Drives the own profile card: fills the view while attached, logs out. */
public interface ContactDetailsPresenterContract {

    void attachView(ContactDetailsView view);

    void detach();

    /**
     * The prefix keeps this presenter's keys apart within a shared Bundle.
     */
    void onSaveInstanceState(String prefix, Bundle outState);

    void onRestoreInstanceState(String prefix, Bundle savedInstanceState);

    void logout();
}
