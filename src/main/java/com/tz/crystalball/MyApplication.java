/*
 * Sets up app-wide services when the process starts. It initialises AppLovin, fills the static id
 * and key fields, and then builds one EventAnalytics and one AppOpenManager into static fields
 * that other classes read. MultiDex is installed earlier, while the base context is attached.
 */
package com.tz.crystalball;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.applovin.sdk.AppLovinSdk;

public class MyApplication extends Application {

    public static String AD_UNIT_ID_OPEN_AD = "";
    public static AppOpenManager appOpenManager;

    private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";
    static String ADMOBADS_APP_ID = "YOUR_ADMOB_APP_ID";
    static String AD_UNIT_ID_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    static String AD_UNIT_ID_INTER_EXIT = "YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID";
    static String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";
    static String AD_UNIT_ID_NATIVEBANNER = "YOUR_NATIVE_BANNER_AD_UNIT_ID";


    /**
     * Has no value until onCreate assigns it, and the EventAnalytics constructor reads it, so the
     * assignment must stay ahead of that construction.
     */
    static String Flurry_APIKEY;

    /**
     * Single instance created in onCreate and read statically elsewhere, such as by the settings
     * screen's click handlers.
     */
    public static EventAnalytics eventAnalytics;
    static final String icon_URL = "http://moreapps.example/android/icon_xml/crystalball.xml";
    static final String appurl = "https://play.google.com/store/apps/details?id=com.tz.crystalball";
    static final String privacyPolicy = "http://www.publisher.example/privacy/";


    @Override
    public void onCreate() {

        try {
            // Loading AsyncTask here runs its static initialisation on the main thread before the
            // SDK setup below; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }
        super.onCreate();

        AppLovinSdk.initializeSdk(this);

        ADMOBADS_APP_ID = "YOUR_ADMOB_APP_ID";
        AD_UNIT_ID_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        AD_UNIT_ID_INTER_EXIT = "YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID";
        AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";
        AD_UNIT_ID_NATIVEBANNER = "YOUR_NATIVE_BANNER_AD_UNIT_ID";
        Flurry_APIKEY = "YOUR_FLURRY_API_KEY";
        AD_UNIT_ID_OPEN_AD = "YOUR_APP_OPEN_AD_UNIT_ID";

        eventAnalytics = new EventAnalytics(getApplicationContext());
        appOpenManager = new AppOpenManager(this);


    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before onCreate, so classes in secondary
        // dex files can be loaded on platforms without native multidex support.
        MultiDex.install(this);
    }

}
