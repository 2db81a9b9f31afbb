/*
 * Builds the app-wide managers at process start: reads the raw configuration resource into a
 * ConfigurationManager and registers it by name, then registers, configures and starts the
 * StadiumMobileManager that the stadium screens reach through static lookups.
 */
package com.garlavo.collegesports.application;

import android.app.Application;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.StadiumMobileManager;
import com.garlavo.framework.application.BaseManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

import org.json.JSONException;

/**
 * The app's start: loads the shipped configuration, registers the managers and starts the stadium
 * mobile service.
 */
public class CSApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the stadium manager is even created, so it is already in the registry
        // when setConfig() and start() run.
        ConfigurationManager configuration = new ConfigurationManager();
        try {
            configuration.load(getResources().openRawResource(R.raw.configuration));
        } catch (JSONException e) {
            // A parse failure is rethrown unchecked, so the app stops at start rather than running
            // without a configuration.
            throw new IllegalStateException("the shipped configuration doesn't parse", e);
        }
        BaseManager.NLManagers.register(ConfigurationManager.NAME, configuration);

        StadiumMobileManager stadiumMobile = new StadiumMobileManager();
        BaseManager.NLManagers.register("app.manager.stadium_mobile", stadiumMobile);
        stadiumMobile.setConfig();
        stadiumMobile.start();
        stadiumMobile.enableLocalSenderForTest();
    }
}
