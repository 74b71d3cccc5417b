/*
 * Checks the splash screen as the launcher opens it: events reaching Flurry and Firebase, the
 * once-a-process launch count, the buttons to the main, settings and store screens, the exit panel
 * and the exit interstitial, the first-start consent dialog, the more-apps strip loaded from the
 * server that CrystalBallTestRunner starts as the HTTP proxy, and the purchase flag read by
 * loadData. newProcess resets MainActivity's and SplashActivity's statics before each test, and
 * stopWatching closes the Flurry static mock after it.
 */
package com.tz.crystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(CrystalBallTestRunner.class)
public class SplashActivityTest {

    /**
     * The app's preferences file, which holds the launch count, consent flags and purchase flag.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);

    @Before
    public void newProcess() {
        // Cleared so this test's first launch counts, as in a new process.
        SplashActivity.applaunched = false;
        MainActivity.interstitialTimer = 20000;
        MainActivity.exitbool = false;
    }

    @After
    public void stopWatching() {
        Screens.stopWatchingAnalytics();
    }

    /** An event reaches Flurry and Firebase, with its one parameter or bare. */
    @Test
    public void trackedEventsReachFlurryAndFirebase() throws Exception {
        Activity splash = Screens.launch().get();
        Screens.watchAnalytics();

        splash.findViewById(R.id.ratebtn).performClick();
        // With no parameter, both services get the bare event, Firebase with a null bundle.
        MyApplication.eventAnalytics.trackEvent("Bare", null, null, false, false);

        Screens.flurry.verify(() -> FlurryAgent.logEvent("Rate", Collections.singletonMap("rate", "Rate_Spalsh")));
        // Firebase gets the same name with the parameter put into a Bundle.
        verify(Screens.firebase).logEvent(eq("Rate"), argThat(b -> "Rate_Spalsh".equals(b.getString("rate"))));
        Screens.flurry.verify(() -> FlurryAgent.logEvent("Bare"));
        verify(Screens.firebase).logEvent("Bare", null);
    }

    /** The launch count goes up once a process, however often the splash screen opens. */
    @Test
    public void launchCountGoesUpOnceAProcess() throws Exception {
        Screens.launch();
        Screens.launch();
        // Two launches in one process count once.
        assertEquals(1, prefs.getInt("applaunched", 0));

        // Clearing the flag as a new process would lets the next launch count again, to 2.
        SplashActivity.applaunched = false;
        Screens.launch();
        assertEquals(2, prefs.getInt("applaunched", 0));
    }

    /** Start opens the main screen, the settings button the settings screen. */
    @Test
    public void buttonsOpenTheMainAndSettingsScreens() throws Exception {
        Activity splash = Screens.launch().get();

        splash.findViewById(R.id.startbtn).performClick();
        // Start opens MainActivity; the settings button opens SettingsActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.settingsbtn).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rate opens the store page. */
    @Test
    public void rateOpensTheStorePage() throws Exception {
        Activity splash = Screens.launch().get();

        splash.findViewById(R.id.ratebtn).performClick();

        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is MyApplication.appurl.
        assertEquals(MyApplication.appurl, intent.getDataString());
    }

    /** Back shows the exit panel; No hides it; Yes closes and stops the ad countdown. */
    @Test
    public void exitPanelNoHidesItYesClosesTheApp() throws Exception {
        Activity splash = Screens.launch().get();
        View panel = splash.findViewById(R.id.exitlayout);

        // Back shows the exit panel and hides the Start button.
        splash.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.startbtn).getVisibility());
        splash.findViewById(R.id.nobtn).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // No hides the panel and leaves the screen open.
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        // The ad countdown is pending while the splash screen shows; Yes removes it as it finishes
        // the screen.
        assertTrue(MainActivity.handler.hasCallbacks(MainActivity.changeAdBool));
        splash.findViewById(R.id.yesbtn).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(MainActivity.handler.hasCallbacks(MainActivity.changeAdBool));
    }

    /** Back from the main screen, the exit panel and the exit interstitial show. */
    @Test
    public void backFromTheMainScreenShowsTheExitPanelAndInterstitial() throws Exception {
        ActivityController<? extends Activity> splash = Screens.launch();
        splash.get().findViewById(R.id.startbtn).performClick();
        // The splash screen is paused while the main screen shows, as the system would do.
        splash.pause();
        MainActivity main = Screens.follow(splash.get(), MainActivity.class).setup().get();
        InterstitialAd exitAd = mock(InterstitialAd.class);
        when(exitAd.isLoaded()).thenReturn(true);
        MainActivity.exitInterstitial = exitAd;

        // Back on the main screen, then the splash screen resumes: the exit panel is up and the
        // loaded exit interstitial is shown.
        main.onBackPressed();
        splash.resume();

        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.exitlayout).getVisibility());
        verify(exitAd).show();
    }

    /** The consent dialog of a first start, with its policy link; the checkbox gates agreeing. */
    @Test
    public void consentDialogStoresTheAgreement() throws Exception {
        Activity splash = Screens.launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ConsentInformation consent = ConsentInformation.getInstance(splash);
        // Set to UNKNOWN so the final check sees the status that agreeing writes.
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.settingsbtn).getVisibility());

        // The second text line opens the privacy page.
        dialog.findViewById(R.id.displayads_text2).performClick();
        assertEquals("http://www.studio.example/privacy/", shadowOf(splash).getNextStartedActivity().getDataString());
        // Agreeing without the checkbox keeps the dialog open and stores nothing.
        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(prefs.getBoolean("googleads_consent", false));

        dialog.findViewById(R.id.check).performClick();
        // With the box checked, agreeing closes the dialog, stores both consent flags and sets the
        // SDK status to non-personalized.
        dialog.findViewById(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("googleads_consent", false));
        assertTrue(prefs.getBoolean("googleads_consent_np", false));
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
    }

    /** Offline: no consent answer comes, so the settings button stays hidden. */
    @Test
    public void settingsButtonStaysHiddenWithoutAConsentAnswer() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        Activity splash = Screens.launch().get();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog still shows, but with no consent answer the settings button stays gone.
        assertEquals(View.GONE, splash.findViewById(R.id.settingsbtn).getVisibility());
    }

    /** Six of the listed apps show; a tap opens the app's store link with the referrer. */
    @Test
    public void moreAppsStripShowsAndOpensTheStoreLink() throws Exception {
        Activity splash = Screens.launch().get();
        RecyclerView strip = splash.findViewById(R.id.moreapps_recycler);
        // The strip loads on real background threads, so the test waits for it rather than idling
        // a fixed time.
        assertTrue(Screens.waitFor(() -> splash.findViewById(R.id.moreappsview).isShown()));
        // Six apps are shown.
        assertEquals(6, strip.getAdapter().getItemCount());
        View first = strip.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.text1)).getText().toString();
        // Finds the server's entry by the shown name; its second field forms the package name and
        // its third the utm content and campaign.
        String[] app = Arrays.stream(standin.MoreAppsServer.APPS)
                .filter(a -> a[0].equals(name)).findFirst().get();
        ImageView icon = first.findViewById(R.id.img1);
        assertTrue(Screens.waitFor(() -> icon.getDrawable() != null));
        Screens.watchAnalytics();
        // Rebinds the first item and lets the looper lay it out before the click goes to the view
        // at position 0.
        strip.getAdapter().notifyItemChanged(0);
        Screens.idle(100);

        strip.getChildAt(0).findViewById(R.id.img1).performClick();

        // The referrer is percent-encoded: %3D stands for = and %26 for &, so
        // utm_source=CrystalBall, utm_medium=Moreapps_AppIcons, then content and campaign from the
        // app's third field.
        assertEquals("https://play.google.com/store/apps/details?id=com.example." + app[1]
                        + "&referrer=utm_source%3DCrystalBall%26utm_medium%3DMoreapps_AppIcons%26utm_content%3D"
                        + app[2] + "_Icon%26utm_campaign%3D" + app[2] + "_Icon",
                shadowOf(splash).getNextStartedActivity().getDataString());
        // The tap is logged with the app's shown name.
        Screens.flurry.verify(() -> FlurryAgent.logEvent("MoreApps", Collections.singletonMap("icon", name)));
    }

    /** A missing icon is fetched again, and a later resume shows the strip. */
    @Test
    public void missingIconIsFetchedAgain() throws Exception {
        ActivityController<? extends Activity> splash = Screens.launch();
        RecyclerView strip = splash.get().findViewById(R.id.moreapps_recycler);
        assertTrue(Screens.waitFor(() -> strip.getAdapter() != null));
        RecyclerView.Adapter<?> shown = strip.getAdapter();
        File icon = new File(splash.get().getFilesDir(), "starmap.png");
        // Deletes one stored icon after the strip has shown.
        assertTrue(icon.delete());

        splash.pause().resume();
        // The next resume keeps the current adapter but fetches the missing icon again.
        assertSame(shown, strip.getAdapter());
        assertTrue(Screens.waitFor(icon::exists));
        splash.pause().resume();

        // Once the icon is back, the following resume shows a new adapter.
        assertNotSame(shown, strip.getAdapter());
    }

    /** loadData tells whether the purchase flag is recorded. */
    @Test
    public void loadDataReadsThePurchaseFlag() {
        Context app = RuntimeEnvironment.getApplication();
        // False while no purchase flag is stored.
        assertFalse(SplashActivity.loadData(app));

        prefs.edit().putBoolean("removeads", true).commit();
        // True once removeads is stored as true.
        assertTrue(SplashActivity.loadData(app));
    }
}
