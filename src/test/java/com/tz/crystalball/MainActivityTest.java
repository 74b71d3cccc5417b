/*
 * Drives the main screen as a user reaches it, through the splash screen's Start button, and
 * checks answers by tap and by shake, the refusal dialogs, Ask another question, sharing, hiding
 * the keyboard, the consent-driven ad requests and the interstitial countdown. freshProcess resets
 * the statics of SplashActivity and MainActivity before each test, and openMainScreen builds the
 * screen with an accelerometer added before setup. Answers are read after idling the main looper
 * through the animation, and analytics are checked on the Flurry static mock that stopWatching
 * closes after each test.
 */
package com.tz.crystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(CrystalBallTestRunner.class)
public class MainActivityTest {

    /**
     * The same preferences file that the app's ad code reads; tests write consent and launch-count
     * keys here before opening the screen.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ShadowSensorManager sensors;
    /**
     * A shadowed accelerometer, added to the screen's sensor manager in openMainScreen.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** A fresh process: the splash screen, then Start; the device has an accelerometer. */
    @Before
    public void freshProcess() {
        // MainActivity's and SplashActivity's statics are reset so each test starts from the
        // values a new process would have, not from whatever an earlier test left; clearing
        // applaunched lets the splash screen count this launch.
        SplashActivity.applaunched = false;
        MainActivity.interstitialTimer = 0;
        MainActivity.answervisible = false;
        MainActivity.dialogvisible = false;
    }

    @After
    public void stopWatching() {
        // Closes the Flurry static mock; Mockito refuses a second static mock of the same class on
        // a thread while one is open, so a later watchAnalytics would fail without this.
        Screens.stopWatchingAnalytics();
    }

    private void openMainScreen() throws Exception {
        Activity splash = Screens.launch().get();
        splash.findViewById(R.id.startbtn).performClick();
        // follow() builds the started screen without creating it, which leaves room to add the
        // sensor first.
        controller = Screens.follow(splash, MainActivity.class);
        sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        // The accelerometer is added before setup(), which runs create, start and resume, so it is
        // already present when the screen starts.
        sensors.addSensor(accelerometer);
        main = controller.setup().get();
    }

    private void ask(String question) {
        ((EditText) main.findViewById(R.id.enterquestion)).setText(question);
    }

    private String answer() {
        return ((TextView) main.findViewById(R.id.txtanswer)).getText().toString();
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog has been dismissed, so assertions can tell a shown message
        // from none.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Two readings apart in real time, as the screen times them with the wall clock. */
    private void shake() throws InterruptedException {
        // Gravity alone on y, then after a real 150 ms pause a reading with large x and z added;
        // the pair makes the shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        Thread.sleep(150);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 9.8f, 10}).build());
    }

    /**
     * The answer view shows the answertxt string, a newline, then the answer; tests strip this
     * prefix to compare against the answer arrays.
     */
    private String prefix() {
        return main.getString(R.string.answertxt) + "\n";
    }

    /** A tap on the crystal answers after the 4 s animation, by the kind of question. */
    @Test
    public void tapAnswersFromTheWhenOrTheOtherAnswers() throws Exception {
        openMainScreen();
        Screens.watchAnalytics();
        ask("When will I travel abroad?");

        main.findViewById(R.id.imgcrystal).performClick();
        // Right after the tap nothing shows yet; the answer appears only once the 4 s animation
        // has run on the looper.
        assertEquals("", answer());
        Screens.idle(4000);
        // A question starting with When draws from whenanswer, and the tap is logged as a
        // Touch_event.
        assertTrue(Arrays.asList(main.whenanswer).contains(answer().replace(prefix(), "")));
        Screens.flurry.verify(() -> FlurryAgent.logEvent("Answer_viewed", Collections.singletonMap("selected", "Touch_event")));

        // Ask another question clears the screen so the second question starts over.
        main.findViewById(R.id.otherquestion).performClick();
        ask("Will I travel abroad soon?");
        main.findViewById(R.id.imgcrystal).performClick();
        Screens.idle(4000);
        // A question without When draws from otheranswer.
        assertTrue(Arrays.asList(main.otheranswer).contains(answer().replace(prefix(), "")));
    }

    /** A shake answers too; shake detection is off while the answer shows and once the screen is closed. */
    @Test
    public void shakeAnswers() throws Exception {
        openMainScreen();
        Screens.watchAnalytics();
        ask("Will I travel abroad soon?");

        shake();
        // The listener is gone as soon as the shake is taken, so further shaking during the
        // animation and answer cannot start another.
        assertTrue(sensors.getListeners().isEmpty());
        Screens.idle(4000);

        assertTrue(answer().startsWith(prefix()));
        Screens.flurry.verify(() -> FlurryAgent.logEvent("Answer_viewed", Collections.singletonMap("selected", "Shake_event")));

        main.findViewById(R.id.otherquestion).performClick();
        // Ask another question registers the listener again, and destroying the screen removes it.
        assertFalse(sensors.getListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    /** An empty or short question brings its dialog; no shake counts while it shows. */
    @Test
    public void emptyAndShortQuestionsAreRefused() throws Exception {
        openMainScreen();

        // An empty question brings the Ask your Question dialog instead of an answer.
        main.findViewById(R.id.imgcrystal).performClick();
        Screens.idle(1000);
        assertEquals("Ask your Question", dialogMessage());
        // Shakes are not listened for while the dialog shows; the listener comes back once it is
        // dismissed and the looper has run.
        assertTrue(sensors.getListeners().isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        Screens.idle(100);
        assertFalse(sensors.getListeners().isEmpty());

        ask("  Why now?  ");
        shake();
        Screens.idle(1000);
        // A short question brings its own message, again with no listener and no answer.
        assertEquals("Think carefully and ask again.", dialogMessage());
        assertTrue(sensors.getListeners().isEmpty());
        assertEquals("", answer());
    }

    /** Ask another question clears the screen, listens for shakes, asks for the ad. */
    @Test
    public void askAnotherQuestionStartsOver() throws Exception {
        openMainScreen();
        ask("Will I travel abroad soon?");
        main.findViewById(R.id.imgcrystal).performClick();
        Screens.idle(4000);
        // A loaded interstitial with showbool set is the case in which the screen shows it, so the
        // tap on Ask another question must show this mock.
        InterstitialAd ad = mock(InterstitialAd.class);
        when(ad.isLoaded()).thenReturn(true);
        MainActivity.interstitial = ad;
        MainActivity.showbool = true;

        main.findViewById(R.id.otherquestion).performClick();

        verify(ad).show();
        assertEquals("", answer());
        assertEquals("", ((EditText) main.findViewById(R.id.enterquestion)).getText().toString());
        // The Ask another question button hides itself until the next answer.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.otherquestion).getVisibility());
        assertFalse(sensors.getListeners().isEmpty());
    }

    /** Share sends the generic text, or the question once an answer shows. */
    @Test
    public void shareSendsTheQuestionOnceAnswered() throws Exception {
        openMainScreen();
        Screens.watchAnalytics();

        main.findViewById(R.id.sharebtn).performClick();
        // Share starts a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Without an answer shown, the text begins with the share3 string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.share3)));

        ask("Will I travel abroad soon?");
        main.findViewById(R.id.imgcrystal).performClick();
        Screens.idle(4000);
        main.findViewById(R.id.sharebtn).performClick();
        share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Once answered, the text carries the question on a line of its own.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\nWill I travel abroad soon?\n"));
        Screens.flurry.verify(() -> FlurryAgent.logEvent("Share", Collections.singletonMap("selected", "With_answer")));
    }

    /** A touch outside the focused question field hides the keyboard; inside, it stays. */
    @Test
    public void touchOutsideTheQuestionHidesTheKeyboard() throws Exception {
        openMainScreen();
        EditText field = main.findViewById(R.id.enterquestion);
        field.requestFocus();
        // The activity's current focus is set through its shadow as well, so the screen sees the
        // field as focused.
        shadowOf(main).setCurrentFocus(field);
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationOnScreen(at);

        // A touch at the field's centre lands inside it and leaves the keyboard open.
        main.dispatchTouchEvent(touch(at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // A touch 300 px below the field's bottom edge is outside it and hides the keyboard.
        main.dispatchTouchEvent(touch(at[0] + 5, at[1] + field.getHeight() + 300));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    private static MotionEvent touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP with equal down and event times and no meta state.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
    }

    /** The banner is attached online; requests follow the stored consent choice. */
    @Test
    public void adRequestsFollowTheStoredConsent() throws Exception {
        // Consent is stored as personalized both in the preferences and in the consent SDK.
        prefs.edit().putBoolean("googleads_consent", true).commit();
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        openMainScreen();
        // Online, the static banner view is the first child of adsLayout.
        assertSame(MainActivity.adView, ((LinearLayout) main.findViewById(R.id.adsLayout)).getChildAt(0));
        assertTrue(MainActivity.interstitial.isLoading());
        assertTrue(MainActivity.exitInterstitial.isLoading());
        // Personalized requests carry no AdMob extras bundle.
        assertNull(MainActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));

        // With the non-personalized flag added, the next main screen's request carries npa set to
        // 1.
        prefs.edit().putBoolean("googleads_consent_np", true).commit();
        openMainScreen();
        assertEquals("1", MainActivity.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    /** Offline: no banner is attached, and the interstitials still load. */
    @Test
    public void offlineTheBannerStaysOutAndInterstitialsStillLoad() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline to the screen.
        shadowOf(manager).setActiveNetworkInfo(null);

        openMainScreen();

        // Offline, adsLayout gets no banner, yet both interstitials are still asked to load.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.adsLayout)).getChildCount());
        assertTrue(MainActivity.interstitial.isLoading());
        assertTrue(MainActivity.exitInterstitial.isLoading());
    }

    /** The countdown sets showbool after two delays, tripled while the app has had at most 3 starts. */
    @Test
    public void countdownTriplesForTheFirstStarts() throws Exception {
        // One launch so far, at most 3, so the delays are tripled: showbool is still false at 100
        // s and true by 120 s, three times 40 s.
        openMainScreen();
        Screens.idle(100_000);
        assertFalse(MainActivity.showbool);
        Screens.idle(20_000);
        assertTrue(MainActivity.showbool);

        // With 4 launches stored, pausing and resuming restarts the countdown with showbool
        // cleared, and it now fires between 30 s and 40 s, the untripled 40 s.
        prefs.edit().putInt("applaunched", 4).commit();
        controller.pause().resume();
        assertFalse(MainActivity.showbool);
        Screens.idle(30_000);
        assertFalse(MainActivity.showbool);
        Screens.idle(10_000);
        assertTrue(MainActivity.showbool);
    }

    /** The interstitial shows only when loaded and allowed; else one is requested. */
    @Test
    public void interstitialShowsOnlyWhenLoadedAndAllowed() throws Exception {
        openMainScreen();
        InterstitialAd ad = mock(InterstitialAd.class);
        MainActivity.interstitial = ad;

        // Allowed but not loaded: the mock reports not loaded, so a load is requested once the
        // looper runs.
        MainActivity.showbool = true;
        Ads_Interstitial.INSTANCE.displayInterstitial(main);
        Screens.idle(100);
        verify(ad).loadAd(any());

        when(ad.isLoaded()).thenReturn(true);
        // Loaded but not allowed: nothing shows.
        MainActivity.showbool = false;
        Ads_Interstitial.INSTANCE.displayInterstitial(main);
        verify(ad, never()).show();

        MainActivity.showbool = true;
        // Loaded and allowed: it shows and showbool drops back to false, so the next showing waits
        // for the countdown.
        Ads_Interstitial.INSTANCE.displayInterstitial(main);
        verify(ad).show();
        assertFalse(MainActivity.showbool);
    }

    /** Closing the interstitial reloads it and restarts the countdown. */
    @Test
    public void closingTheInterstitialReloadsAndRestartsTheCountdown() throws Exception {
        openMainScreen();
        // The listener is taken from the real interstitial before the mock replaces it; the
        // listener works on the static field, so it reloads the mock.
        AdListener listener = MainActivity.interstitial.getAdListener();
        InterstitialAd ad = mock(InterstitialAd.class);
        MainActivity.interstitial = ad;
        // The pending countdown is removed first, so the final check sees a new post made by
        // onAdClosed.
        MainActivity.handler.removeCallbacks(MainActivity.changeAdBool);

        listener.onAdClosed();
        Screens.idle(100);

        verify(ad).loadAd(any());
        assertFalse(MainActivity.showbool);
        assertTrue(MainActivity.handler.hasCallbacks(MainActivity.changeAdBool));
    }
}
