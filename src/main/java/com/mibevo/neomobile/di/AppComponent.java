/*
 * Dagger component for the app's single object graph. It builds every @Singleton object once per
 * component instance and hands a few shared services out directly. It also fills the @Inject
 * fields of screens, presenters and models that Android or the app creates itself. AppModule
 * supplies the context, the Endpoint, the log-filter store and the network monitor. Classes with
 * an @Inject constructor, such as RoomRepository, need no module entry. Code must keep using one
 * component instance, or the singletons it holds, the Endpoint among them, would be built again.
 */
package com.mibevo.neomobile.di;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.activity.ConferenceActivity;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.conference_service.ConferenceService;
import com.mibevo.neomobile.conference_ui.in_call.ConferenceFragment;
import com.mibevo.neomobile.conference_ui.reconnection.ReconnectionFragment;
import com.mibevo.neomobile.data.contacts.ContactRepository;
import com.mibevo.neomobile.data.repository.RoomRepository;
import com.mibevo.neomobile.feature_dial_out.dialout_presenter.DialOutPresenterImpl;
import com.mibevo.neomobile.feature_dial_out.dialout_view.DialOutFragment;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.presenter.EndpointDetailsPresenter;
import com.mibevo.neomobile.feature_dial_out.endpointdetails.view.EndpointDetailsFragment;
import com.mibevo.neomobile.feature_dial_out.endpoints.ui.details.interactor.EndpointDetailsInteractor;
import com.mibevo.neomobile.feature_dial_out.ui.dial.mvp.dialout_model.DialOutModelImpl;
import com.mibevo.neomobile.features.direct_call.incoming_call.IncomingCallFragment;
import com.mibevo.neomobile.features.direct_call.incoming_call.IncomingCallViewModelFactory;
import com.mibevo.neomobile.features.direct_call.incoming_call.MissedCallDialog;
import com.mibevo.neomobile.features.direct_call.outgoing_call.OutgoingCallFragment;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.features.preferences.PreferencesFragment;
import com.mibevo.neomobile.features.search.SearchFragment;
import com.mibevo.neomobile.fragment.SettingsTabFragment;
import com.mibevo.neomobile.fragment.chat.GroupChatFragment;
import com.mibevo.neomobile.fragment.contactdetail.ContactDetailFragment;
import com.mibevo.neomobile.fragment.contactdetail.SelfContactFragment;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenter;
import com.mibevo.neomobile.fragment.contactdetails.ContactDetailsPresenterImpl;
import com.mibevo.neomobile.fragment.contacts.ContactsFragment;
import com.mibevo.neomobile.fragment.create_room.CreateRoomDialogFragment;
import com.mibevo.neomobile.fragment.create_room.CreateRoomViewModelFactory;
import com.mibevo.neomobile.login.guest.enter_disabled.GuestEnterDisabledViewModelFactory;
import com.mibevo.neomobile.login.guest.enter_regular.GuestEnterRegularFragment;
import com.mibevo.neomobile.login.guest.enter_regular.GuestEnterViewModelFactory;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.login.splash.SplashActivity;
import com.mibevo.neomobile.room.detail.DeleteRoomDialogFragment;
import com.mibevo.neomobile.room.detail.EditRoomPinDialogFragment;
import com.mibevo.neomobile.room.detail.RoomDetailFragment;
import com.mibevo.neomobile.room.detail.mvp.presenter.RoomDetailPresenterImpl;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Provision methods for code that isn't injected. DtmfPresenterImpl gets its Endpoint this
     * way, the same instance that is injected elsewhere.
     */
    Endpoint endpoint();

    NetworkMonitor networkMonitor();

    RoomRepository roomRepository();

    ContactRepository contactRepository();

    void inject(SplashActivity activity);

    void inject(PortalActivity activity);

    void inject(MainActivity activity);

    void inject(SearchFragment fragment);

    void inject(ContactsFragment fragment);

    void inject(ContactDetailFragment fragment);

    /**
     * Overloads are chosen by the argument's compile-time type, so an object must be passed as the
     * exact class whose fields should be filled, ContactDetailsPresenter or
     * ContactDetailsPresenterImpl.
     */
    void inject(ContactDetailsPresenter presenter);

    void inject(IncomingCallFragment fragment);

    void inject(IncomingCallViewModelFactory factory);

    void inject(OutgoingCallFragment fragment);

    void inject(MissedCallDialog dialog);

    void inject(ConferenceActivity activity);

    /**
     * Android creates the service itself, so its dependencies come through field injection here
     * rather than through a constructor.
     */
    void inject(ConferenceService service);

    void inject(ConferenceFragment fragment);

    void inject(ReconnectionFragment fragment);

    void inject(GroupChatFragment fragment);

    void inject(SettingsTabFragment fragment);

    void inject(SelfContactFragment fragment);

    void inject(ContactDetailsPresenterImpl presenter);

    void inject(PreferencesFragment fragment);

    void inject(RoomDetailFragment fragment);

    void inject(RoomDetailPresenterImpl presenter);

    void inject(DeleteRoomDialogFragment fragment);

    void inject(EditRoomPinDialogFragment fragment);

    void inject(CreateRoomDialogFragment fragment);

    void inject(CreateRoomViewModelFactory factory);

    void inject(DialOutFragment fragment);

    void inject(DialOutPresenterImpl presenter);

    /**
     * Fills store, client and networkMonitor, which DialOutModelImpl.init and every later call
     * rely on.
     */
    void inject(DialOutModelImpl model);

    void inject(EndpointDetailsFragment fragment);

    void inject(EndpointDetailsPresenter presenter);

    /**
     * Fills contactRepository and, through the superclass, the dial-out model's store, client and
     * networkMonitor.
     */
    void inject(EndpointDetailsInteractor interactor);

    void inject(GuestEnterRegularFragment fragment);

    void inject(GuestEnterViewModelFactory factory);

    void inject(GuestEnterDisabledViewModelFactory factory);
}
