/*
 * Drives a contact detail screen: it decides whether calling is allowed, keeps a refresh running
 * while online, toggles favorites, and starts outgoing calls. The constructor subscribes at once
 * to internet-status and contact-change streams, delivered on the main thread. These subscriptions
 * last until viewRemoved, while the view itself comes and goes through attachView and detach. The
 * injected fields must be filled, and init must run, before attachView, because attachView reads
 * the mute and audio-only flags and the network monitor. The shared contact object is changed by
 * restore, by contact events and by favorite toggles. Every handler that can run without a view
 * checks view for null.
 */
package com.mibevo.neomobile.fragment.contactdetails;

import android.os.Bundle;
import android.view.MenuItem;

import com.ribbon.smartoffice.collaboration.R;
import com.mibevo.neomobile.domain.events.ContactChangeEvent;
import com.mibevo.neomobile.domain.events.InternetStatus;
import com.mibevo.neomobile.storage.LogFilterStore;
import com.mibevo.neomobile.storage.provider.ServiceLocator;
import com.mibevo.neomobile.core.settings.ContactSettings;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallParams;
import com.mibevo.neomobile.features.direct_call.outgoing_call.controller.OutgoingCallController;
import com.mibevo.neomobile.fragment.DetailsFragment;
import com.mibevo.neomobile.fragment.contactdetails.views.ContactDetailView;
import com.mibevo.neomobile.model.Contact;
import com.mibevo.neomobile.util.Logger;
import com.mibevo.neomobile.util.call.CallManager;
import com.mibevo.neomobile.view.bubble.InfoBubbleController;
import com.mibevo.neomobile.view.bubble.InfoBubbleMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class ContactDetailsPresenter extends BasePresenter implements ContactDetailPresenter {

	/**
	 * The contact this screen shows. restore replaces it, contact events overwrite its telephones
	 * and presence state, and favoriteButtonPressed flips its favorite flag.
	 */
	Contact contact;
	private boolean micMuted;
	private boolean cameraMuted;
	/**
	 * Null before the first attachView and after detach. Stream handlers may still fire in that
	 * time, so they test it before use.
	 */
	ContactDetailView view;
	private boolean audioOnlyEnabled;
	private final InfoBubbleController infoBubbleController;
	/**
	 * Null when no refresh is scheduled. Each start builds a new executor, and each cancel shuts
	 * it down and clears this field.
	 */
	private ScheduledExecutorService periodicExecutor;
	private DetailsFragment.EntranceReason entranceReason;
	ContactRepository contactRepository;
	@Inject
	CallManager callManager;
	private Disposable internetSubscription;
	private Disposable contactSubscription;
	@Inject
	OutgoingCallController outgoingCallController;
	@Inject
	LogFilterStore settings;
	@Inject
	NetworkMonitor networkMonitor;

	/**
	 * Both the repository and the internet-status source come from ServiceLocator.getInstance().
	 * The subscriptions start here, before any view is attached.
	 */
	public ContactDetailsPresenter(Contact contact, DetailsFragment.EntranceReason entranceReason) {
		this.contact = contact;
		this.entranceReason = entranceReason;
		this.contactRepository = ServiceLocator.getInstance();
		this.infoBubbleController = new InfoBubbleController(new VoiceOnlyBubbleListener());
		registerInternetListener();
		registerContactChanges();
	}

	@Override
	public void init() {
		Logger.debug("ContactDetailsPresenter", "init");
		// Sets the three flags that attachView and callButtonPressed read. audioOnlyEnabled
		// controls registration of the info bubble.
		ContactSettings contactSettings = settings.getContactSettings();
		audioOnlyEnabled = contactSettings.isAlwaysActive();
		cameraMuted = contactSettings.isCameraMutedByDefault();
		micMuted = contactSettings.isMicrophoneMutedByDefault();
	}

	@Override
	public void attachView(Object view) {
		// A view that is not a ContactDetailView makes this cast throw ClassCastException.
		ContactDetailView contactDetailsView = ((ContactDetailView) view);
		Logger.debug("ContactDetailsPresenter", ">> attach, view [" + contactDetailsView + "]");
		this.view = contactDetailsView;
		// The view field is assigned before this call because updateCallButtonState dereferences
		// view.
		updateCallButtonState();
		this.view.setCameraMuted(cameraMuted);
		this.view.setMicMuted(micMuted);
		this.view.onInitialViewState();
		boolean isConnectionAvailable = networkMonitor.isInternetAvailable();
		Logger.debug("ContactDetailsPresenter", "attach, isConnectionAvailable[" + isConnectionAvailable + "]");
		// Online, the refresh starts and its first run happens at once. Offline, the view is told
		// the connection is gone and any stale refresh is cancelled.
		if (isConnectionAvailable) {
			invokeContactDetailsPeriodically();
		} else {
			onInternetDisabled();
		}
		// Registered only when voice and content is always on. detach unregisters under the same
		// condition.
		if (audioOnlyEnabled) {
			infoBubbleController.register();
            this.view.showAudioOnlyState();
        }
		Logger.debug("ContactDetailsPresenter", "<< attach, view [" + contactDetailsView + "]");
	}

	@Override
	public void detach() {
		Logger.debug("ContactDetailsPresenter", "detach");
		if (audioOnlyEnabled) {
			infoBubbleController.unregister();
		}
		// The refresh is stopped before view is cleared. The contact and internet subscriptions
		// stay alive; only viewRemoved ends them.
		cancelInvokeContactDetailsPeriodically();
		this.view = null;
	}

	@Override
	public void resume() {
		if (audioOnlyEnabled) {
			infoBubbleController.resume();
		}
	}

	@Override
	public void pause() {
		// Passed on whether or not audio-only mode is on, unlike resume, register and unregister.
		infoBubbleController.pause();
	}

	@Override
	public void onSaveInstanceState(String baseKey, Bundle outState) {
		Logger.debug("ContactDetailsPresenter", "onSaveInstanceState");
		// The key is the base key followed by EXTRA_CONTACT_DETAILS. With the fragment's prefix it
		// becomes "EXTRA_PRESENTER_PREFIXEXTRA_CONTACT_DETAILS".
		outState.putSerializable(baseKey.concat("EXTRA_CONTACT_DETAILS"), contact);
	}

	@Override
	public void onRestoreInstanceState(String baseKey, Bundle savedInstanceState) {
		Logger.debug("ContactDetailsPresenter", "onRestoreInstanceState");
		// Replaces the whole contact object. If the bundle lacks the key, getSerializable returns
		// null and contact becomes null.
		contact = (Contact) savedInstanceState.getSerializable(baseKey.concat("EXTRA_CONTACT_DETAILS"));
	}

	/**
	 * Needs a non-null view. Its callers are attachView, after the view is set, and
	 * onInternetEnabled, inside its view check.
	 */
	final void updateCallButtonState() {
		Logger.debug("ContactDetailsPresenter", "updateCallButtonState, isCallButtonShouldBeActive [" + isCallButtonShouldBeActive() + "]");
		if (isCallButtonShouldBeActive()) {
			view.onCallButtonEnable();
		} else {
			view.onCallButtonDisable();
		}
	}

	private boolean isCallButtonShouldBeActive() {
		// Both conditions must hold. State 4 while online gives true, state 2 while online gives
		// false, and state 0 while offline gives false.
		Logger.debug("ContactDetailsPresenter", "isCallButtonShouldBeActive, presence state [" + contact.presenceState + "], isInternetAvailable [" +
				networkMonitor.isInternetAvailable() + "]");
		// presence states 0 and 4 allow calling the contact
		return (contact.presenceState == 0 || contact.presenceState == 4) && networkMonitor.isInternetAvailable();
	}

	@Override
	public void callButtonPressed() {
		Logger.debug("ContactDetailsPresenter", "callButtonPressed");
		// The mute flags are copied into the call parameters at press time. They come from init's
		// defaults or from the latest setCameraMuted and setMicMuted.
		view.startDirectCall();
		callManager.onOutgoingCallRequested();

		OutgoingCallParams params = new OutgoingCallParams(contact, micMuted, cameraMuted, entranceReason);
		outgoingCallController.setCallParams(params);
		outgoingCallController.startCall();
	}

	@Override
	public void fillContactDetailsViews() {
		Logger.debug("ContactDetailsPresenter", ">> fillContactDetailsViews");

		Logger.debug("ContactDetailsPresenter", "fillContactViews");
		fillMainContactViews(contact, view);
		fillExtraContactViews(contact, view);

		view.showName(contact.displayName);
		view.updateContactDetails(contact);
	}

	@Override
	public void favoriteButtonPressed() {
		Logger.debug("ContactDetailsPresenter", "favoriteButtonPressed, isFavorite " + contact.favorite);
		// Updates the repository first, then the local flag, then the view. For example, a
		// favorite contact goes through removeFavorite(contact.id), its flag becomes false, and
		// the view receives false.
		if (contact.favorite) {
			contactRepository.removeFavorite(contact.id);
			contact.favorite = false;
		} else {
			contactRepository.addFavorite(contact.id);
			contact.favorite = true;
		}
		view.onFavoriteStateChanged(contact.favorite);
	}

	@Override
	public void onFavoriteMenuItemLoaded(MenuItem item) {
		Logger.debug("ContactDetailsPresenter",
				"onFavoriteMenuItemLoaded, isInternetAvailable [" + networkMonitor.isInternetAvailable() + "]");

		// With no view, the item's enabled state is left as it was.
		if (view == null) {
			Logger.debug("ContactDetailsPresenter", "onFavoriteMenuItemLoaded, mContactDetailsView is null, return");
			return;
		}

		view.onFavoriteStateChanged(contact.favorite);
		item.setEnabled(networkMonitor.isInternetAvailable());
	}

	public final void onInternetDisabled() {
		Logger.debug("ContactDetailsPresenter", "onInternetDisabled, mContactDetailsView [" + this.view + "]");
		// Cancels the refresh even when no view is attached, so losing connectivity always stops
		// it.
		cancelInvokeContactDetailsPeriodically();

		if (view == null) {
			return;
		}

		view.onInternetConnectionDisappeared();
	}

	final void invokeContactDetailsPeriodically() {
		Logger.debug("ContactDetailsPresenter",
				"invokeContactDetailsPeriodically, isInternetAvailable [" + networkMonitor.isInternetAvailable() + "]");
		// Stops a refresh already running, then builds a new single-thread executor. The initial
		// delay of 0 runs the first refresh at once.
		cancelInvokeContactDetailsPeriodically();
		periodicExecutor = Executors.newSingleThreadScheduledExecutor();
		// refresh the contact details every 5 seconds
		periodicExecutor.scheduleAtFixedRate(new ContactDetailsRefreshTask(this), 0, 5, TimeUnit.SECONDS);
	}

	private void cancelInvokeContactDetailsPeriodically() {
		Logger.debug("ContactDetailsPresenter", "cancelInvokeContactDetailsPeriodically, [" + periodicExecutor + "]");
		if (periodicExecutor != null) {
			// shutdownNow interrupts a refresh in progress and drops pending runs. Clearing the
			// field lets the next call skip the shutdown.
			periodicExecutor.shutdownNow();
			periodicExecutor = null;
		}
	}

	private void registerInternetListener() {
		Logger.debug("ContactDetailsPresenter", "registerInternetListener");
		// The stream is subscribed on the io scheduler and results arrive on the main thread. Only
		// STATUS_OK and ERROR trigger work; the default branch ignores all other statuses.
		internetSubscription = ServiceLocator.getInstance().observeInternetStatus().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<InternetStatus>() {
					@Override
					public void accept(InternetStatus internetStatus) {
						Logger.debug("ContactDetailsPresenter", "internet connection changed");
						switch (internetStatus) {
							case STATUS_OK:
								Logger.debug("ContactDetailsPresenter",
										"accept, internet status changed to STATUS_OK");
								onInternetEnabled();
								break;

							case ERROR:
								Logger.debug("ContactDetailsPresenter",
										"accept, internet status changed to ERROR");
								onInternetDisabled();
								break;

							default:
								break;
						}
					}
				});
	}

	private void registerContactChanges() {
		Logger.debug("ContactDetailsPresenter", "registerContactChanges");
		contactSubscription = contactRepository.observeContactChanges().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ContactChangeEvent>() {
					@Override
					public void accept(ContactChangeEvent contactEvent) {
						// Only this event contact's telephones and presence state are copied into
						// the stored contact, in onUpdateContact.
						Contact contact = contactEvent.contact;
						Logger.debug("ContactDetailsPresenter",
								"registerContactChanges, accept. Contact presence state = " + contact.presenceState);
						// States 0 and 4 enable calling while online, as isCallButtonShouldBeActive
						// does. Every other state, including 2 and 5, disables calling.
						switch (contact.presenceState) {
							case 4:
                            case 0:
								onContactAvailable();
								break;

							case 2:
                            case 5:
                            default:
								onContactUnavailable();
								break;
						}
						// The call button was already set from the event's presence state; the
						// stored contact is updated after that.
						onUpdateContact(contact);
					}
				});
	}

	private void onContactAvailable() {
		Logger.debug("ContactDetailsPresenter", "onContactAvailable, mContact.getPresenceState() [" + contact.presenceState + "]");

		// Applies the same two conditions as isCallButtonShouldBeActive: an attached view and an
		// available internet connection.
		if (view == null || !networkMonitor.isInternetAvailable()) {
			return;
		}
		view.onCallButtonEnable();
	}

	private void onContactUnavailable() {
		Logger.debug("ContactDetailsPresenter", "onContactUnavailable, mContact.getPresenceState() [" + contact.presenceState + "]");

		if (view == null) {
			return;
		}
		view.onCallButtonDisable();
	}

	private void onUpdateContact(Contact contact) {
        Logger.debug("ContactDetailsPresenter", "onUpdateContact, mContact.getPresenceState() [" + this.contact.presenceState + "]");

        // Whenever the event carries a non-null list, that list replaces the stored telephones,
        // even if it is equal to them.
        if (contact.telephones != null) {
            Logger.debug("ContactDetailsPresenter", "telephones: " + contact.telephones);
            this.contact.telephones = contact.telephones;
            if (view != null) {
                view.updateContactDetails(this.contact);
            }
        }

        // Copied only when the state differs. A stored 2 and an incoming 4 make the stored state 4
        // and refresh the view, while an incoming 2 changes nothing here.
        if (this.contact.presenceState != contact.presenceState) {
            this.contact.presenceState = contact.presenceState;
            if (view != null) {
                view.updateContactDetails(this.contact);
            }
        }
    }

	private void onInternetEnabled() {
		Logger.debug("ContactDetailsPresenter", "onInternetEnabled");
		// Without a view nothing happens. The refresh then restarts only at the next attachView
		// that finds the connection available.
		if (view != null) {
			invokeContactDetailsPeriodically();
			view.onInternetConnectionAppeared();
			updateCallButtonState();
		}
	}

	@Override
	public void viewRemoved() {
		Logger.debug("ContactDetailsPresenter", "viewRemoved");
		// Ends both subscriptions made in the constructor. After this the presenter no longer
		// reacts to connectivity or contact changes.
		if (internetSubscription != null && !internetSubscription.isDisposed()) {
			internetSubscription.dispose();
		}

		if (contactSubscription != null && !contactSubscription.isDisposed()) {
			contactSubscription.dispose();
		}
	}

	@Override
	public void setCameraMuted(boolean cameraMuted) {
		// Only stores the flag; it takes effect at the next callButtonPressed.
		this.cameraMuted = cameraMuted;
	}

	@Override
	public void setMicMuted(boolean micMuted) {
		this.micMuted = micMuted;
	}

	@Override
	public void audioOnlyPlaceholderClicked() {
		infoBubbleController.showBubble();
	}

	@Override
	public void infoBubbleClosed() {
		infoBubbleController.hideBubble();
	}

	/**
	 * Both callbacks use view without a null check, so they rely on the controller being
	 * registered only between attachView and detach, both guarded by audioOnlyEnabled.
	 */
	private final class VoiceOnlyBubbleListener implements InfoBubbleController.InfoBubbleListener {
        @Override
        public void onShowMessage() {
            view.showInfoBubble(new InfoBubbleMessage(R.string.MESSAGE__voice_content_only_enabled, R.string.MESSAGE__go_to_prefs_to_change_it));
        }

        @Override
        public void onHideMessage() {
            view.hideInfoBubble();
        }
    }
}
