/*
 * Creates the Dagger component when the application starts and exposes it statically, so
 * activities can inject themselves; it also remembers the call screen currently showing.
 * getComponent() reads the static instance set in onCreate, so it needs onCreate to have run
 * first. getComponent(Context) instead reaches the component through the given context's
 * application object.
 */
package com.mibevo.neomobile;

import android.app.Application;
import android.content.Context;

import com.mibevo.neomobile.bus.ActiveCallScreen;
import com.mibevo.neomobile.di.AppComponent;
import com.mibevo.neomobile.di.AppModule;
import com.mibevo.neomobile.di.DaggerAppComponent;

/** Builds the app's Dagger component, which every screen injects from. */
public class MibevoApplication extends Application {

    private static MibevoApplication instance;
    private AppComponent component;
    /** The call screen showing now, if any. */
    private ActiveCallScreen lastActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public static MibevoApplication getInstance() {
        return instance;
    }

    public static AppComponent getComponent() {
        return instance.component;
    }

    public static AppComponent getComponent(Context context) {
        // Throws ClassCastException when the context's application object is not a
        // MibevoApplication.
        return ((MibevoApplication) context.getApplicationContext()).component;
    }

    public ActiveCallScreen getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(ActiveCallScreen activity) {
        lastActivity = activity;
    }
}
