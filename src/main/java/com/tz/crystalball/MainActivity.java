/*
 * Runs a crystal-ball screen: the user types a question, then taps the crystal image or shakes the
 * device, and view_answer spins the stars and, after a delay, shows a random canned answer or a
 * dialog asking for a better question. The accelerometer listener is unregistered while an answer
 * or dialog is up and registered again when the dialog closes or another question is started, so
 * one shake yields one result. Alongside this, onCreate builds a banner, a native ad and two
 * interstitials, each loaded through loadAdWithConsent, which settles personalization from stored
 * preferences or a consent lookup before Req_Admob builds the shared adRequest and starts the
 * load. A Handler-driven countdown in changeAdBool decides when the main interstitial may be
 * shown; onResume restarts it, and so does each close of that interstitial.
 */
package com.tz.crystalball;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;

import java.util.Random;

/**
 * Also serves as the accelerometer listener through the older SensorListener interface, whose
 * callbacks identify the sensor by an int constant.
 */
public class MainActivity extends AppCompatActivity implements
        SensorListener {
    /**
     * Compared against the scaled change computed in onSensorChanged; with samples just over 100
     * ms apart, the sum x+y+z must move by a little more than 10 between them.
     */
    private static final int SHAKE_THRESHOLD = 1000;
    RelativeLayout rel, answerLayout;
    FrameLayout frameLayout;
    Button sharebtn, otherquestion;
    EditText enterquestion;
    TextView answertxt, txtquestion;
    ImageView imgcrystal, stars;
    AlertDialog dialog;
    String question;
    /**
     * Index of the last answer drawn in view_answer, into whenanswer or otheranswer depending on
     * the question.
     */
    int number;
    /**
     * Static flags shared with the callbacks below: answervisible blocks a second spin while an
     * answer is up, dialogvisible blocks a second prompt dialog, and touchtoview and shaketoview
     * record which gesture led to the answer for analytics.
     */
    public static boolean answervisible,
            dialogvisible, touchtoview, shaketoview;
    /**
     * Set in onCreate; displayInterstitial and displayExitInterstitial pass it to
     * loadAdWithConsent, and the click and shake handlers pass it to view_answer.
     */
    public static Activity activity;
    Intent intent;
    Random random;
    float x, y, z;
    /**
     * Previous accelerometer sample; all three start at zero, so the first accepted reading is
     * compared against a zero sum.
     */
    float last_x = 0;
    float last_y = 0;
    float last_z = 0;
    Typeface typeface;
    SensorManager sensorManager;
    /**
     * Time of the last accepted sample in ms; starting at 0 makes the first diffTime the whole
     * epoch time, so the first reading scores far below the threshold.
     */
    long lastupdate = 0;
    /**
     * whenmax and othermax must equal the lengths of whenanswer (13) and otheranswer (18), since
     * nextInt(max) yields 0 to max - 1 and indexes those arrays directly.
     */
    int min = 0, whenmax = 13, othermax = 18;
    DisplayMetrics displayMetrics;
    /**
     * Screen size in pixels, read once in onCreate.
     */
    int height, width, relheight;
    /**
     * Native ad currently on screen; a replaced one is destroyed in the load listener, and the
     * last one in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    public static InterstitialAd interstitial,exitInterstitial;
    public static Handler handler = new Handler();
    /**
     * Base delay in ms for the interstitial countdown; set in onStart, before onResume starts the
     * countdown.
     */
    public static int interstitialTimer;
    /**
     * Built by Req_Admob and shared by every ad load in this class, so it carries whichever
     * personalization setting held at the last Req_Admob call.
     */
    static AdRequest adRequest;
    public static AdView adView;
    static ConsentInformation consentInformation;
    public static SharedPreferences prefs;
    /**
     * showbool allows the main interstitial to show; stopbool lets stopRunnable cancel pending
     * countdown runs; while startbool is true, startRunnable does nothing.
     */
    public static boolean showbool = false, stopbool = false,startbool=false,exitbool = false;
    static SharedPreferences.Editor editor;
    /**
     * 0 means the next changeAdBool run schedules another delay; 1 means it enables the
     * interstitial.
     */
    static int countdownPhase=0;
    static AdLoader adLoader;
    /**
     * Two-step countdown that sets showbool. A run with countdownPhase == 0 reschedules itself
     * after interstitialTimer, and a run with countdownPhase == 1 enables the interstitial. Because
     * startRunnable sets countdownPhase back to 0 after its first run, the flag turns on after two
     * delays. At 20000 ms that is 40 s, or 120 s while "applaunched" is at most 3.
     */
    public static Runnable changeAdBool = new Runnable() {
        @Override
        public void run() {
            if (countdownPhase == 0) {
                int timer = interstitialTimer;

                countdownPhase = countdownPhase + 1;
                // Both branches post the same runnable and differ only in the delay, tripled while
                // the stored launch count is 3 or less.
                if (prefs.getInt("applaunched", 0) <= 3) {
                    timer = interstitialTimer*3;
                    handler.postDelayed(changeAdBool, timer);
                } else {
                    handler.postDelayed(changeAdBool, timer);
                }


            } else {
                showbool = true;
                // Reset so the next run begins a fresh two-step count.
                countdownPhase=0;
                // stopRunnable removes pending callbacks only when stopbool is set.
                stopRunnable();

            }
        }
    };


    /**
     * Order matters here. prefs and editor must exist before any loadAdWithConsent call, and each
     * ad object must be built before the call that loads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newlayout);
        // The font is loaded from assets once and applied to the five text widgets below.
        typeface = Typeface.createFromAsset(getAssets(),
                "fonts/Almendra-Regular.ttf");
        // The completion listener is empty, so the ad loads below do not wait for initialization
        // to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        activity = MainActivity.this;
        // Must come before every loadAdWithConsent and Req_Admob call, which read the consent
        // flags from prefs, and before the countdown, which reads "applaunched".
        prefs = getApplicationContext().getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
        editor = prefs.edit();

        sharebtn = findViewById(R.id.sharebtn);
        enterquestion = findViewById(R.id.enterquestion);
        imgcrystal = findViewById(R.id.imgcrystal);
        stars = findViewById(R.id.stars);
        answertxt = findViewById(R.id.txtanswer);
        txtquestion = findViewById(R.id.txtquestion);
        otherquestion = findViewById(R.id.otherquestion);
        answerLayout = findViewById(R.id.txtrel);
        rel = findViewById(R.id.rel);
        random = new Random();
        sharebtn.setTypeface(typeface);
        enterquestion.setTypeface(typeface);
        answertxt.setTypeface(typeface);
        txtquestion.setTypeface(typeface);
        otherquestion.setTypeface(typeface);
        ViewGroup.LayoutParams params = answerLayout.getLayoutParams();
        // The answer area takes 22% of the screen height, e.g. 1920 px gives (int) 422.4 = 422 px.
        params.height = (int) (height * 0.22);
        isNetworkAvailable();
        // Questions are capped at 100 characters.
        InputFilter[] newFilters = {new InputFilter.LengthFilter(100)};
        enterquestion.setFilters(newFilters);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Shake detection starts here; view_answer unregisters the listener while an answer or
        // dialog is up.
        sensorManager.registerListener(MainActivity.this,
                SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        Log.e("***sensor", "enabled");
        otherquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ads_Interstitial.INSTANCE.displayInterstitial(activity);
                // Registers shaking again, since view_answer turned it off when the previous
                // answer was shown.
                sensorManager.registerListener(MainActivity.this,
                        SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
                txtquestion.setVisibility(View.VISIBLE);
                otherquestion.setVisibility(View.INVISIBLE);
                enterquestion.setVisibility(View.VISIBLE);
                enterquestion.setText("");
                // Clearing the answer is required because the delayed answer step writes a new
                // answer only into an empty answer area.
                answertxt.setText("");
                // Without this reset view_answer would ignore the next tap or shake.
                answervisible = false;
                enterquestion.requestFocus();
            }
        });
        imgcrystal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read after the 4 s delay to log which gesture produced the answer, then cleared
                // there.
                touchtoview = true;
                // view_answer works from this field, not from the text box directly.
                question = enterquestion.getText().toString();
                view_answer(activity);
            }
        });
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // With no answer yet, an invitation with the store link is shared; otherwise the
                // last question is shared between share1 and share2.
                if ((answertxt.getText()).equals("")) {
                    try {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources()
                                .getString(R.string.share3) + "\nhttps://play.google.com/store/apps/details?id=com.tz.crystalball");
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                                .getString(R.string.title));
                        startActivity(Intent.createChooser(intent,
                                getResources().getString(R.string.sharevia)));
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    // The analytics event records whether an answer was included in the share.
                    MyApplication.eventAnalytics.trackEvent("Share", "selected", "Without_answer", false, true);
                } else {
                    try {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources()
                                .getString(R.string.share1)
                                + "\n"
                                + question
                                + "\n"
                                + getResources().getString(R.string.share2)
                                + "\nhttps://play.google.com/store/apps/details?id=com.tz.crystalball");
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                                .getString(R.string.title));
                        startActivity(Intent.createChooser(intent,
                                getResources().getString(R.string.sharevia)));
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    MyApplication.eventAnalytics.trackEvent("Share", "selected", "With_answer", false, true);
                }

            }
        });
        //-----------------------Ads-----------------------------------------------------
        adView = new AdView(this);
        // Sized to the full screen width by getAdSize.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        adView.setAdUnitId(MyApplication.AD_UNIT_ID_BANNER);
        final LinearLayout layout = findViewById(R.id.adsLayout);
        // The banner is attached only if a network is up at creation; the container is shown
        // either way and collapses when a load fails.
        if (isNetworkAvailable()) {
            layout.addView(adView);
        }
        layout.setVisibility(View.VISIBLE);
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed banner load hides its container so it takes no space.
                layout.setVisibility(View.GONE);
                Log.e("FACEBOOK","ONFAILEDTOLOAD");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                layout.setVisibility(View.VISIBLE);
                Log.e("FACEBOOK","ONADOPENED");
            }
        });

        // Created before its consent call below, because Req_Admob may run synchronously and
        // loadExitAdMob skips a null interstitial.
        exitInterstitial = new InterstitialAd(this);
        exitInterstitial.setAdUnitId(MyApplication.AD_UNIT_ID_INTER_EXIT);

        // Each interstitial exists before its consent call. Req_Admob can run synchronously, and
        // loadAdMob/loadExitAdMob quietly skip a null interstitial.
        loadAdWithConsent(3,activity);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(MyApplication.AD_UNIT_ID_INTER);
        loadAdWithConsent(2,activity);

        // Once the main interstitial closes, the next one is requested and the countdown
        // restarted.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdWithConsent(2,activity);
                // With countdownPhase reset, whether or not startRunnable acts, the direct run
                // leaves the phase at 1 with a run posted, so showbool turns on after a single
                // delay (20 s, or 60 s while applaunched is at most 3) instead of two.
                countdownPhase=0;
                startRunnable();
                changeAdBool.run();
                Log.e("AAAAA","ADCLOSED");

            }
        });
        exitInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("AAAAAA","2222222&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();


            }
        });

        // Placeholder that the native ad replaces its contents with when it loads.
        final FrameLayout frameLayout =
                findViewById(R.id.fl_adplaceholder);
        AdLoader.Builder builder = new AdLoader.Builder(this, MyApplication.AD_UNIT_ID_NATIVEBANNER);
        // OnUnifiedNativeAdLoadedListener implementation.
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The previous native ad is destroyed before its reference is replaced.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;

                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_app_install, null);
                        populateAppInstallAdView(unifiedNativeAd, adView);
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        // A loaded native ad takes the banner's place by hiding the banner
                        // container.
                        layout.setVisibility(View.GONE);
                        Log.e("NATIVE", "onAppInstallAdLoaded ");

                    }


                });
        // In this class the banner loads only from here, when the native ad fails; adView here is
        // the static banner field, loaded with the shared adRequest.
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("NATIVEFavorite", "failedtoload ");
                adView.loadAd(adRequest);
            }

        }).build();
        // The native load goes last because Req_Admob with 1 calls adLoader.loadAd directly, so
        // adLoader must already be built.
        loadAdWithConsent(1,activity);

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banner sizes take a width in dp, e.g. 1080 px at density 2.625 gives (int)
        // 411.4 = 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Binds one native ad's assets into the inflated layout and registers the ad with the view;
     * each optional asset that is missing has its view hidden, and each one present is filled and
     * shown.
     */
    private void populateAppInstallAdView(UnifiedNativeAd nativeAd,
                                          UnifiedNativeAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));

        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else if (adView.getBodyView() != null) {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else if (adView.getCallToActionView() != null){
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        }else if (adView.getIconView() != null){
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }else if (adView.getPriceView() != null){
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }



        // The rating arrives as a Double; floatValue fits RatingBar.setRating.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }else if (adView.getStarRatingView() != null){
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Starts a load only when the interstitial exists and is neither loading nor loaded, so
     * repeated calls while a load is running or an ad is ready do nothing.
     */
    public static void loadAdMob() {
        if(interstitial!=null) {
            if (!interstitial.isLoading()) {
                if (!interstitial.isLoaded()) {
                    interstitial.loadAd(adRequest);
                }
            }
        }

    }
    /**
     * Same guards as loadAdMob, for the exit interstitial.
     */
    public static void loadExitAdMob() {
        if(exitInterstitial!=null) {
            if (!exitInterstitial.isLoading()) {
                if (!exitInterstitial.isLoaded()) {
                    exitInterstitial.loadAd(adRequest);
                }
            }
        }

    }
    /**
     * Shows the main interstitial only when it is loaded and the countdown has set showbool, then
     * clears showbool so the next show waits for the countdown restarted in onAdClosed. Otherwise
     * a load is requested; if the ad is already loaded, that only rebuilds adRequest, because
     * loadAdMob skips loaded ads.
     */
    public static void displayInterstitial() {

        if(interstitial!=null) {
            if (interstitial.isLoaded() && showbool) {
                interstitial.show();
                showbool = false;
            } else {
                loadAdWithConsent(2, activity);
            }
        }


    }
    /**
     * Not gated by showbool: a loaded exit ad is shown at once, and an unloaded one is requested.
     */
    public static void displayExitInterstitial() {

        if(exitInterstitial!=null) {
            if (exitInterstitial.isLoaded()) {

                exitInterstitial.show();

            } else {
                loadAdWithConsent(3, activity);
            }
        }


    }
    /**
     * Takes effect only if stopbool was set after the last startRunnable, since startRunnable
     * clears it.
     */
    public static void stopRunnable(){

        if(stopbool){
            Log.e("AAAAaA","StopRunnnable");
            handler.removeCallbacks(changeAdBool);

        }
    }
    /**
     * Restarts the countdown from phase 0 and withholds the interstitial until it finishes.
     */
    public static  void startRunnable(){

        if(!startbool){
            // A countdown still pending from an earlier call would share countdownPhase with this
            // one.
            handler.removeCallbacks(changeAdBool);
            changeAdBool.run();
            countdownPhase=0;
            // Each restart withholds the interstitial until a full countdown has passed.
            showbool=false;
            stopbool=false;
            Log.e("AAAA","starrunnable");

        }
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Set here, which runs before onResume, the first caller of startRunnable; a zero here
        // would post the countdown steps with no delay.
        interstitialTimer = 20000;



    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

        Ads_Interstitial.INSTANCE.adsOnResume(this);
        if (adView != null) {
            adView.resume();
        }
        // Each return to the screen restarts the countdown, so leaving and coming back delays the
        // next interstitial.
        startRunnable();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Banner refreshing is paused while the screen is in the background and resumed in
            // onResume.
            adView.pause();
        }
        IronSource.onPause(this);

        Ads_Interstitial.INSTANCE.adsOnPause(this);


        super.onPause();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The shake listener registered in onCreate goes with this screen.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // answervisible is static, so without this reset it would outlive the screen and block the
        // next answer.
        exitbool = true;
        answervisible = false;
        super.onBackPressed();
    }
    /**
     * True only when there is an active network and it is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // Samples at most every 100 ms; readings in between are dropped and do not update
            // last_x, last_y or last_z.
            if ((curTime - lastupdate) > 100) {
                long diffTime = (curTime - lastupdate);
                lastupdate = curTime;
                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];
                // Example: the sum changes from 9.8 to 21.8 over 110 ms, so 12 / 110 * 10000 is
                // about 1091, above 1000, and counts as a shake; the same change over 130 ms gives
                // about 923 and does not.
                float speed = (Math.abs((x + y + z) - (last_x + last_y + last_z)) / diffTime) * 10000;
                if (speed > SHAKE_THRESHOLD) {
                    // The keyboard is closed so the answer area is not covered.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            getWindow().getDecorView().getApplicationWindowToken(), 0);
                    shaketoview = true;
                    Log.e("***shake", "detected");
                    // Reads the question the same way the crystal tap does before asking for an
                    // answer.
                    question = enterquestion.getText().toString();
                    view_answer(activity);
                }
                // Stored even when no shake is found, so the next sample is measured from this
                // one.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }

    /**
     * Decides what a tap or shake produces from the question text: blank gives an "Ask your
     * Question" dialog, fewer than 10 trimmed characters gives a "Think carefully" dialog, and
     * anything longer spins the stars and picks an answer after 4 s. The activity parameter is
     * used only by the blank branch's isFinishing check.
     */
    public void view_answer(final Activity activity) {

        Log.e("***edittexttext", "....." + question);
        // Whitespace-only questions count as blank.
        if (!question.equals("") && !question.trim().equals("")) {
            // Example: "will i?" trims to 7 characters and gets the dialog instead of an answer.
            if (question.trim().length() < 10) {
                Log.e("***Value of edit text", "...less than 10");
                // The prompt appears only while no answer is showing.
                if (answertxt.getText().equals("")) {
                    // Half turn about the image centre over 1 s; the dialog is posted to appear as
                    // the turn ends.
                    RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(1000);
                    stars.startAnimation(rotate);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    new ContextThemeWrapper(MainActivity.this, R.style.Dialog));
                            builder.setMessage("Think carefully and ask again.");
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.cancel();
                                            dialogvisible = false;
                                            sensorManager.registerListener(
                                                    MainActivity.this,
                                                    SensorManager.SENSOR_ACCELEROMETER,
                                                    SensorManager.SENSOR_DELAY_GAME);
                                        }
                                    });

                            AlertDialog alert = builder.create();


                            alert.setCanceledOnTouchOutside(true);
                            alert.requestWindowFeature(
                                    Window.FEATURE_NO_TITLE);
                            // dialogvisible prevents stacked dialogs from repeated taps, and the
                            // sensor is off while the dialog is up so shaking cannot post another.
                            if (!dialogvisible && !isFinishing()) {
                                alert.show();
                                dialogvisible = true;
                                sensorManager.unregisterListener(MainActivity.this);
                                Log.e("***sensor", "disabled");
                            }

                            // Listeners are attached after show(); closing the dialog by the
                            // button, a touch outside or back registers the sensor again and
                            // clears the flag.
                            alert.setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(
                                                DialogInterface dialog) {
                                            sensorManager.registerListener(
                                                    MainActivity.this,
                                                    SensorManager.SENSOR_ACCELEROMETER,
                                                    SensorManager.SENSOR_DELAY_GAME);
                                            dialogvisible = false;
                                            Log.e("***sensor", "enabled");
                                        }
                                    });
                            alert.setOnDismissListener(
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(
                                                DialogInterface dialog) {
                                            sensorManager.registerListener(
                                                    MainActivity.this,
                                                    SensorManager.SENSOR_ACCELEROMETER,
                                                    SensorManager.SENSOR_DELAY_GAME);
                                            dialogvisible = false;
                                            Log.e("***sensor", "enabled");
                                        }
                                    });
                        }
                    }, 1000);
                }
            } else {
                Log.e("***Value of edit text", "..."
                        + enterquestion.getText().toString());
                Log.e("***answervisible", "..."+answervisible);
                // Repeat taps or shakes are ignored while an answer is showing; the "ask another"
                // button and back clear the flag.
                if (!answervisible) {
                    Log.e("***inside loop", "...");
                    Animation rotate = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);
                    // fillAfter keeps the stars at their final angle after the spin.
                    rotate.setFillAfter(true);
                    stars.startAnimation(rotate);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("***inside handler","...");
                            enterquestion.setVisibility(View.INVISIBLE);
                            // Re-read when the delay ends, so text typed during the spin decides
                            // the list; lowercasing makes "When will it rain?" match "when".
                            String lowercaseQuestion = enterquestion.getText().toString().toLowerCase();
                            // An answer is written only into an empty answer area.
                            if (answertxt.getText().toString().equals("")) {
                                if (lowercaseQuestion.contains("when")) {
                                    // whenmax - min + min equals whenmax, so nextInt(13) gives 0
                                    // to 12, one per whenanswer entry; the other branch likewise
                                    // gives 0 to 17.
                                    int j = random.nextInt(whenmax - min + min);
                                    number = j;
                                    answertxt.setText(getResources().getString(
                                            R.string.answertxt)+"\n"+whenanswer[j]);
                                } else {
                                    int j = random.nextInt(othermax - min + min);
                                    number = j;
                                    answertxt.setText(getResources().getString(
                                            R.string.answertxt)+"\n"+otheranswer[j]);
                                }
                            }
                            enterquestion.setVisibility(View.INVISIBLE);
                            // Saved for the share text.
                            question = enterquestion.getText().toString();
                            txtquestion.setVisibility(View.INVISIBLE);
                            otherquestion.setVisibility(View.VISIBLE);
                            answervisible = true;

                            if (touchtoview) {
                                MyApplication.eventAnalytics.trackEvent("Answer_viewed", "selected", "Touch_event", false, true);
                            }
                            if (shaketoview) {
                                MyApplication.eventAnalytics.trackEvent("Answer_viewed", "selected", "Shake_event", false, true);
                            }
                            // Cleared so the next answer logs only its own gesture.
                            touchtoview = false;
                            shaketoview = false;
                        }
                    }, 4000);
                    // Unregistered at once, not after the delay, so shaking during the 4 s spin
                    // cannot start another answer; the "ask another" button registers it again.
                    sensorManager.unregisterListener(MainActivity.this);
                }
            }
        } else {
            Log.e("***Value of edit text", "...null");
            // Same guard as the short-question branch: a prompt appears only while no answer is
            // showing.
            if (answertxt.getText().equals("")) {
                RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                stars.startAnimation(rotate);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                new ContextThemeWrapper(MainActivity.this, R.style.Dialog));
                        builder.setMessage("Ask your Question");
                        builder.setCancelable(true);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        dialogvisible = false;
                                        sensorManager.registerListener(MainActivity.this, SensorManager.SENSOR_ACCELEROMETER,
                                                SensorManager.SENSOR_DELAY_GAME);
                                    }
                                });
                        // Kept in the dialog field, unlike the short-question dialog, which stays
                        // local.
                        dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        if (!dialogvisible && !activity.isFinishing()) {
                            // A BadTokenException from show() is printed and does not stop the
                            // lines below from running.
                            try {
                                dialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                            dialogvisible = true;
                            sensorManager.unregisterListener(MainActivity.this);
                            Log.e("***sensor", "disabled");
                        }
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                sensorManager.registerListener(MainActivity.this, SensorManager.SENSOR_ACCELEROMETER,
                                        SensorManager.SENSOR_DELAY_GAME);
                                Log.e("***sensor", "enabled");
                                dialogvisible = false;
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sensorManager.registerListener(MainActivity.this, SensorManager.SENSOR_ACCELEROMETER,
                                        SensorManager.SENSOR_DELAY_GAME);
                                Log.e("***sensor", "enabled");
                                dialogvisible = false;
                            }
                        });
                    }
                }, 1000);

            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch clears dialogvisible before the event reaches any view.
        dialogvisible = false;
        View v = getCurrentFocus();
        // Only ACTION_UP or ACTION_MOVE on a focused EditText that is not a web view field is
        // checked.
        if (v != null
                && (event.getAction() == MotionEvent.ACTION_UP || event
                .getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText
                && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Maps the touch into the field's parent coordinates; e.g. a field with left 40 drawn
            // at screen x 100, touched at raw x 90, gives 90 + 40 - 100 = 30, left of 40, so the
            // keyboard closes.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            // Hide the keyboard when the touch falls outside the focused text field
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
                    || y > v.getBottom()) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        }
        Log.e("***sensor", "enabled");
        return super.dispatchTouchEvent(event);

    }


    /**
     * Answers for questions containing "when"; its length must stay equal to whenmax.
     */
    String[] whenanswer = {"Yes, soon!", "Sorry, not anytime soon.",
            "Nope!", "Not really", "In the near future!", "Never", "Maybe soon.",
            "Sooner than you expect.",
            "After a few months.", "After a couple of years.",
            "After a long, long time.", "Depends on your decision.",
            "Might happen tomorrow!"};
    /**
     * Answers for every other question; its length must stay equal to othermax.
     */
    String[] otheranswer = {"There's a high chance of that happening!",
            "Ask yourself & you'll know the answer.", "As usual.",
            "The answer is negative.", "Less than you expect!", "Not really.",
            "Certainly.", "The answer is yes!", "Maybe...", "Surely.",
            "It's a complicated situation.", "No, the Crystal ball doesn't think so.",
            "Very low chance.", "Might not happen.", "Yes!", "Think carefully and ask again.", "Not at all!", "Without a doubt, yes!"};

    /**
     * Settles whether ads are personalized, then hands val to Req_Admob, which loads the matching
     * ad; every path ends in a Req_Admob call, either at once or from the consent callback.
     */
    public static void loadAdWithConsent(int val, final Context context) {

        consentInformation = ConsentInformation.getInstance(context);
        final String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // A stored choice in either flag skips the consent lookup; the flags are read from prefs,
        // so onCreate must have set prefs first.
        if(!prefs.getBoolean("googleads_consent_np", false) && !prefs.getBoolean("googleads_consent", false)) {
            // When the SDK places the request outside the EEA, ads load without a lookup.
            if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
                Req_Admob(val);
            }
            else{
                consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        Log.e("AAAAAAAAAAAA", "consentStatus = '" + consentStatus + "\n" + prefs.getBoolean("googleads_consent_np", false));

                        // An unknown status within the EEA is recorded as non-personalized and
                        // committed, so later calls take the stored-flag path and Req_Admob adds
                        // npa.
                        if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                            if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                                editor.putBoolean("googleads_consent_np", true);
                                editor.commit();
                                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                Req_Admob(val);
                            }
                            else{
                                Req_Admob(val);
                            }

                        } else {
                            Req_Admob(val);

                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String s) {
                        // A failed lookup still loads ads, with personalization decided by the
                        // stored flag alone.
                        Req_Admob(val);

                    }
                });
            }


        }
        else{
            Req_Admob(val);

        }
    }

    /**
     * Uses the shared adLoader and adRequest; adLoader must have been built in onCreate first.
     */
    static void Req_AdmobNative() {


        adLoader.loadAd(adRequest);
    }
    /**
     * Rebuilds the shared adRequest on every call, then loads the ad named by val: 1 native, 2
     * main interstitial, 3 exit interstitial; any other val only rebuilds the request.
     */
    static void Req_Admob(int val) {

        if (!prefs.getBoolean("googleads_consent_np", false)) {

            adRequest = new AdRequest.Builder().build();
            Log.e("AAAAAAAA","ADS********************_P");

        } else {
            Bundle extras = new Bundle();
            // npa set to 1 is the AdMob network extra that asks for non-personalized ads.
            extras.putString("npa", "1");
            Log.e("AAAAAAAA","ADS********************NON_P");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        }

        if(val==1) {
            Req_AdmobNative();
        }else if(val==2){
            loadAdMob();
        }else if(val==3){
            loadExitAdMob();
        }

    }

}
