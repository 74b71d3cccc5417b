/*
 * Holds at most one app-open ad and shows it in a full-screen dialog when the process comes to the
 * foreground. The constructor registers for activity callbacks, which keep currentActivity on the
 * latest started or resumed activity, and for the process lifecycle, whose start calls onStart.
 * onStart shows the held ad if there is an activity to host it, otherwise fetchAd requests one.
 * Both a successful load and a failed one clear loadCallback, and closing a shown ad requests the
 * next one.
 */
package com.tz.crystalball;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

/**
 * Shows the app-open ad when the app comes to the foreground. ProcessLifecycleOwner delivers
 * ON_START through AppOpenManager_LifecycleAdapter, which calls onStart().
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Log tag; AppStartTest reads the log under this tag to see that a request was answered.
     */
    private static final String TAG = "AppOpenManager";
    private final Application application;
    private Activity currentActivity;
    private AppOpenAd appOpenAd;
    /**
     * The ads SDK holds the load callback only weakly, so it is kept here until it answers; it is
     * set while a request is in flight.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Both registrations happen here, so activity tracking and foreground starts begin as soon as
     * the manager is built.
     */
    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Shows a loaded ad over the current activity, else requests one. */
    public void onStart() {
        // Showing needs a loaded ad and an activity for the dialog; if either is missing, a new
        // request goes out instead.
        if (appOpenAd != null && currentActivity != null) {
            showAd();
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        // A request is already in flight, so this returns without starting a second one.
        if (loadCallback != null) {
            return;
        }
        Log.d(TAG, "requesting an app-open ad");
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                // Cleared first, so that the next onStart or ad close can request again.
                loadCallback = null;
                appOpenAd = ad;
            }

            @Override
            public void onAppOpenAdFailedToLoad(int errorCode) {
                // A failure also clears the callback, so a later foreground start retries; no ad
                // is held after it.
                loadCallback = null;
                Log.e(TAG, "onAppOpenAdFailedToLoad " + errorCode);
            }
        };
        // The request is made with the application context, not an activity, and asks for a
        // portrait ad.
        AppOpenAd.load(application, MyApplication.AD_UNIT_ID_OPEN_AD, new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private void showAd() {
        // A full-screen dialog on the current activity hosts the ad view.
        final Dialog dialog = new Dialog(currentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        AppOpenAdView view = new AppOpenAdView(currentActivity);
        view.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed() {
                dialog.dismiss();
                // Closing dismisses the dialog and requests the next ad, so one can be ready by
                // the next foreground start.
                fetchAd();
            }
        });
        view.setAppOpenAd(appOpenAd);
        // The ad is handed to the view and dropped here, so it is shown once; the next onStart
        // fetches rather than showing it again.
        appOpenAd = null;
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field; destroying an older activity leaves a newer
        // current one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * The remaining callbacks are left empty; only start, resume and destroy change the tracked
     * activity.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
