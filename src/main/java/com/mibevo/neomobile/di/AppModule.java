/*
 * Supplies the Android-dependent and hand-built objects of AppComponent's graph. Only the Endpoint
 * and the NetworkMonitor are scoped; the others are made anew on each request.
 */
package com.mibevo.neomobile.di;

import android.content.Context;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.data.AndroidLoginSessionStore;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.storage.LogFilterStore;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        // Keeps the application context, so the singletons built from it never hold on to the
        // activity or service passed in.
        this.context = context.getApplicationContext();
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    Endpoint provideEndpoint() {
        return new Endpoint();
    }

    @Provides
    LogFilterStore provideLogFilterStore() {
        return new AndroidLoginSessionStore(context);
    }

    @Provides
    @Singleton
    NetworkMonitor provideNetworkMonitor() {
        return new NetworkMonitor(context);
    }
}
