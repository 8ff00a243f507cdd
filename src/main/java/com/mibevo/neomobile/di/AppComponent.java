package com.mibevo.neomobile.di;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.neomobile.activity.main_activity.MainActivity;
import com.mibevo.neomobile.features.network.NetworkMonitor;
import com.mibevo.neomobile.login.portal.PortalActivity;
import com.mibevo.neomobile.login.splash.SplashActivity;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    Endpoint endpoint();

    NetworkMonitor networkMonitor();

    void inject(SplashActivity activity);

    void inject(PortalActivity activity);

    void inject(MainActivity activity);
}
