package com.tz.crystalball;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;

/**
 * The splash and main screens' entry to the interstitial ads, which run through MainActivity's
 * static ad code: its two interstitials, the consent check and the countdown that paces them.
 */
public enum Ads_Interstitial {
    INSTANCE;

    public void startRunnable(Context context) {
        usePreferences(context);
        MainActivity.startRunnable();
    }

    public void loadInterstitial(Context context) {
        usePreferences(context);
        if (MainActivity.interstitial == null) {
            MainActivity.interstitial = new InterstitialAd(context);
            MainActivity.interstitial.setAdUnitId(MyApplication.AD_UNIT_ID_INTER);
        }
        MainActivity.loadAdWithConsent(2, context);
    }

    public void loadExitInterstitial(Context context) {
        usePreferences(context);
        if (MainActivity.exitInterstitial == null) {
            MainActivity.exitInterstitial = new InterstitialAd(context);
            MainActivity.exitInterstitial.setAdUnitId(MyApplication.AD_UNIT_ID_INTER_EXIT);
        }
        MainActivity.loadAdWithConsent(3, context);
    }

    public void displayInterstitial(Activity activity) {
        MainActivity.displayInterstitial();
    }

    public void displayExitInterstitial(Activity activity) {
        MainActivity.displayExitInterstitial();
    }

    public void adsOnResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public void adsOnPause(Activity activity) {
        IronSource.onPause(activity);
    }

    /**
     * MainActivity's ad code reads prefs and editor, which its onCreate sets; the splash screen
     * calls in before any MainActivity exists, so they are taken from the given context, as there.
     */
    private static void usePreferences(Context context) {
        MainActivity.prefs = context.getApplicationContext().getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
        MainActivity.editor = MainActivity.prefs.edit();
    }
}
