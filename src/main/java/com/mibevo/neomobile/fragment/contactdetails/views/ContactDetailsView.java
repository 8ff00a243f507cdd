/*
 * A narrower screen contract. It has text setters for each contact field, the whole contact, a
 * progress dialog that is shown and hidden in pairs, a connectivity flag that is true when
 * enabled, and a hook that starts the next activity after logout.
 */
package com.mibevo.neomobile.fragment.contactdetails.views;

import com.mibevo.neomobile.model.Contact;

/** A screen that shows one contact's card. */
public interface ContactDetailsView {

    void showEmail(String email);

    void showPersonalPhone(String phone);

    void showPhone(String phone);

    void showWorkPhone(String phone);

    void showPersonalEmail(String email);

    void showName(String name);

    void showContact(Contact contact);

    void showProgressDialog();

    void hideProgressDialog();

    void onConnectivityChanged(boolean enable);

    void startActivityAfterLogout();
}
