/*
 * While a view is attached, every status from the ServiceLocator is delivered on the main thread.
 * Each one updates the view's connectivity and refills the card from the Endpoint. The contact is
 * rebuilt from the endpoint while logged in. Otherwise the contact restored from saved state is
 * shown, without emails or phones. Logout runs its steps in a fixed order and ends by starting the
 * post-logout activity.
 */
package com.mibevo.neomobile.fragment.contactdetails;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.domain.events.InternetStatus;
import com.mibevo.neomobile.fragment.contactdetails.views.ContactDetailsView;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.util.Logger;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The signed-in user's own card. While a view is attached it is filled again on each connection
 * status, from the portal; log-out signs out there and forgets the saved session.
 */
public class ContactDetailsPresenterImpl implements ContactDetailsPresenterContract {

    private static final String TAG = "ContactDetailsPresenterImpl";
    private static final String KEY_CONTACT = "CONTACT";

    @Inject
    Endpoint endpoint;
    @Inject
    LogFilterStore store;
    private ContactDetailsView view;
    private Contact contact;
    private Disposable statusSubscription;

    public ContactDetailsPresenterImpl() {
        // Field injection happens here, so endpoint and store are set before any other method
        // runs.
        MibevoApplication.getComponent().inject(this);
    }

    @Override
    public void attachView(ContactDetailsView view) {
        this.view = view;
        // observeOn moves each status to the main thread, since every branch below touches the
        // view.
        statusSubscription = ServiceLocator.getInstance().getStatusUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    // Only STATUS_OK counts as connected; every other status reports offline.
                    view.onConnectivityChanged(status == InternetStatus.STATUS_OK);
                    fillViews();
                });
    }

    private void fillViews() {
        // Rebuilt on every status, so a changed name or avatar appears on the next emission.
        if (endpoint.isLoggedIn()) {
            contact = new Contact();
            contact.id = endpoint.getUserId();
            contact.displayName = endpoint.getDisplayName();
            contact.avatarUrl = endpoint.getAvatarUrl();
        }
        // Reached when logged out with nothing restored: the card stays as it is.
        if (contact == null) {
            return;
        }
        view.showName(contact.displayName);
        view.showContact(contact);
        // Emails and phones come straight from the endpoint, so a restored contact shows only its
        // name and card.
        if (!endpoint.isLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(endpoint.getEmail())) {
            view.showEmail(endpoint.getEmail());
        }
        if (!TextUtils.isEmpty(endpoint.getPersonalEmail())) {
            view.showPersonalEmail(endpoint.getPersonalEmail());
        }
        // Phones in the portal's order: personal, work, other.
        List<String> phones = endpoint.getPhones();
        // Each phone needs the list to be long enough. For example, ["111", "222"] fills personal
        // and work, and no other phone is shown.
        if (phones.size() > 0) {
            view.showPersonalPhone(phones.get(0));
        }
        if (phones.size() > 1) {
            view.showWorkPhone(phones.get(1));
        }
        if (phones.size() > 2) {
            view.showPhone(phones.get(2));
        }
    }

    @Override
    public void detach() {
        statusSubscription.dispose();
        // Cleared only after the subscription is disposed, so no later status reaches a view that
        // is gone.
        view = null;
    }

    @Override
    public void onSaveInstanceState(String prefix, Bundle outState) {
        // The key is the prefix plus "CONTACT"; with prefix "self_" it is "self_CONTACT". A null
        // contact is stored as null.
        outState.putSerializable(prefix + KEY_CONTACT, contact);
    }

    @Override
    public void onRestoreInstanceState(String prefix, Bundle savedInstanceState) {
        // Restoring before attachView gives fillViews a contact to fall back on while logged out.
        contact = (Contact) savedInstanceState.getSerializable(prefix + KEY_CONTACT);
    }

    @Override
    public void logout() {
        Logger.info(TAG, "logout");
        // The steps run in order: progress on, endpoint logout, stored session cleared, progress
        // off, then the next activity. The session is cleared only after the endpoint call
        // returns.
        view.showProgressDialog();
        endpoint.logout();
        store.clearSession();
        view.hideProgressDialog();
        view.startActivityAfterLogout();
    }
}
