/*
 * Builds a GuestEnterModel from three parts: the application instance as its Context, the endpoint
 * from the app's component, and an AndroidLoginSessionStore where the guest name is saved.
 */
package com.mibevo.neomobile.login.guest;

import com.mibevo.neomobile.MibevoApplication;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;

/** Makes the guest screens' model over the app's endpoint. */
public class GuestEnterModelFactory {

    public GuestEnterModel create(GuestEnterModel.Callback callback) {
        MibevoApplication application = MibevoApplication.getInstance();
        return new GuestEnterModel(application, MibevoApplication.getComponent().endpoint(),
                new AndroidLoginSessionStore(application), callback);
    }
}
