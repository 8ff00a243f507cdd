/*
 * Reads the presenter's repository and contact only when it runs, so a posted or delayed task
 * refreshes whichever contact is shown at that moment, not one captured earlier.
 */
package com.mibevo.neomobile.fragment.contactdetails;

/** Asks the portal for the shown contact again; the presenter hears the answer as a contact change. */
final class ContactDetailsRefreshTask implements Runnable {

    private final ContactDetailsPresenter presenter;

    ContactDetailsRefreshTask(ContactDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.contactRepository.refreshContact(presenter.contact.id);
    }
}
