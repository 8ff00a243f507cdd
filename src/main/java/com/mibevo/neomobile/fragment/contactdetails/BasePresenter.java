/*
 * Shared base for contact detail presenters. Each fill method shows one email row on the view and
 * only when that address is non-empty; null counts as empty. Both methods are final, so subclasses
 * reuse them unchanged.
 */
package com.mibevo.neomobile.fragment.contactdetails;

import android.text.TextUtils;

import com.mibevo.neomobile.fragment.contactdetails.views.ContactDetailView;
import com.mibevo.neomobile.model.Contact;

/** Fills a contact's email rows; each row shows only when the contact has that address. */
abstract class BasePresenter {

    /**
     * Shows only the main email; nothing is hidden when it is missing, so the view keeps its prior
     * state.
     */
    final void fillMainContactViews(Contact contact, ContactDetailView view) {
        if (!TextUtils.isEmpty(contact.email)) {
            view.showEmail(contact.email);
        }
    }

    /**
     * Shows only the personal email, under the same empty-means-skip rule.
     */
    final void fillExtraContactViews(Contact contact, ContactDetailView view) {
        if (!TextUtils.isEmpty(contact.personalEmail)) {
            view.showPersonalEmail(contact.personalEmail);
        }
    }
}
