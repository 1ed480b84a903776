package com.mineren.muenzzaehler.global;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.mineren.muenzzaehler.main.Currency2;

/**
 * The application: gives static access to itself, its context and the chosen currency.
 */
public class MyApp extends Application {
    /**
     * Set in onCreate. getContext and getCurrency need it, so they fail before the application is
     * created.
     */
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The currency at the index stored under pref_key_currency, the first one when unset.
     */
    public static Currency2 getCurrency() {
        // The stored int is an ordinal. A value outside Currency2.values() throws.
        return Currency2.values()[PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pref_key_currency", 0)];
    }
}
