/*
 * Subscribes once, at construction, to the repository's favourites stream. Each emission is
 * republished on the main thread as LiveData: the items, whether the list is empty, and a loading
 * flag. A stream error clears loading and posts an error string resource. Row taps from the
 * adapter split by type into selectedContact or dialOutEndpoint, which the fragment's observers
 * act on. The subscription lives until onCleared.
 */
package com.mibevo.neomobile.fragment.contacts;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.feature_dial_out.endpoints.core.EndpointEntity;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.util.Logger;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** The signed-in user's favourites from the portal, reloaded after each change, and the row picked. */
public class ContactsViewModel extends ViewModel {

    private static final String TAG = "ContactsViewModel";

    /** On tablets the picked row stays picked; on phones it is cleared once its screen opens. */
    boolean isTablet;
    /** Contact and EndpointEntity items. */
    final MutableLiveData<List<Object>> contacts = new MutableLiveData<>();
    final MutableLiveData<Boolean> showEmptyView = new MutableLiveData<>();
    final MutableLiveData<Contact> selectedContact = new MutableLiveData<>();
    final MutableLiveData<EndpointEntity> dialOutEndpoint = new MutableLiveData<>();
    final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /** A string resource to show once. */
    final MutableLiveData<Integer> error = new MutableLiveData<>();
    private final Disposable favorites;

    ContactsViewModel(ContactRepository repository) {
        // Set before subscribing, so the empty label stays hidden until the first result or error
        // arrives.
        loading.setValue(true);
        // observeOn the main thread is needed because LiveData.setValue may only be called there.
        favorites = repository.observeFavorites().observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            Logger.log(TAG, "favorites " + list.size());
            loading.setValue(false);
            contacts.setValue(list);
            showEmptyView.setValue(list.isEmpty());
        }, throwable -> {
            Logger.error(TAG, throwable);
            loading.setValue(false);
            error.setValue(R.string.ERRORS__error);
        });
    }

    void onItemClicked(Object item) {
        if (item instanceof Contact) {
            selectedContact.setValue((Contact) item);
        } else {
            dialOutEndpoint.setValue((EndpointEntity) item);
        }
    }

    @Override
    protected void onCleared() {
        // Stops the favourites stream when the view model is cleared, so no later emission touches
        // its LiveData.
        favorites.dispose();
    }
}
