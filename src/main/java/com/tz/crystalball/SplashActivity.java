/*
 * Runs the splash screen: start, settings and rate buttons, an in-layout exit prompt, a launch
 * counter in shared preferences, interstitial ad setup, an EU ad-consent dialog and a horizontal
 * strip of other apps. The more-apps data arrives in stages: onResume calls startRunnable when no
 * links are loaded, which builds a MoreappsData parser and requests its XML. The changeAdBool
 * runnable then polls every 200 ms until the parser reports ready, and MoreAppsMethod copies the
 * parser's lists. MoreAppsDisplayMethod shows the strip only if every icon file decodes. The
 * startbool flag keeps one polling loop at a time, and MainActivity's static flags coordinate the
 * exit prompt between the two screens.
 */
package com.tz.crystalball;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.moreappslibrary.MoreappsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so it lives as long as the process: the launch count rises once per process start,
     * not on each onCreate such as a rotation.
     */
    public static Boolean applaunched = false;
    LinearLayout exitlayout;
    Button yesbtn, nobtn, startbtn, rateusbtn;
    TextView exittext, txt1, txt2, titletxt, moreappstxt;
    Typeface typeface, typeface2;
    ImageButton settingsbtn;
    Dialog consentDialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Screen size in pixels, taken in onCreate; sw scales the consent dialog's agree button
     * height.
     */
    int sw, sh;
    String[] publisherIds;
    ConsentInformation consentInformation;
    boolean inEeaOrUnknown;
    private Handler mHandler = new Handler();
    MoreappsAdapter moreappsAdapter;
    RecyclerView moreappsRecycler;
    LinearLayout moreappsLayout;
    /**
     * Parallel lists: the same index gives one app's name, icon file name, store link and
     * campaign. MoreAppsMethod replaces them with the parser's lists.
     */
    private ArrayList<String> app_name = new ArrayList<>(), icon_name = new ArrayList<>(), app_link = new ArrayList<>(), campaign_name = new ArrayList<>();
    /**
     * Indices into the parallel lists; the adapter maps row position p to moreapps.get(p), so
     * shuffling this list reorders the strip without touching the data.
     */
    ArrayList<Integer> moreapps;
    MoreappsData parser;
    private String source = "CrystalBall";
    private String mediumicon = "Moreapps_AppIcons";
    /**
     * Polls the parser: while getVAlBool() is false it reposts itself 200 ms later; once true it
     * stops polling, loads the data and marks icons as ready for later resumes.
     */
    private Runnable changeAdBool = new Runnable() {
        @Override
        public void run() {
            if (!parser.getVAlBool()) {

                mHandler.postDelayed(changeAdBool, 200);

                showIconAds = false;
            } else {

                // Clears startbool before loading, so a later startRunnable can start a fresh
                // fetch.
                stopRunnable();
                MoreAppsMethod();
                showIconAds = true;
            }
        }
    };

    /**
     * Returns the "removeads" flag from the same preference file this screen uses, or false if it
     * was never written.
     */
    public static boolean loadData(Context context) {

        context.getPackageName();
        SharedPreferences idmode = context.getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
        boolean removeads = idmode.getBoolean("removeads", false);
        Log.d("loaddata %d", removeads + "");
        return removeads;
    }

    /**
     * Shared by all instances; onResume uses it to choose between redisplaying loaded icons and
     * starting a new fetch.
     */
    private static boolean showIconAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Reset on each creation so onResume does not try to display icons before this instance's
        // data has arrived.
        showIconAds = false;

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Almendra-Regular.ttf");
        typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Almendra-Regular.ttf");

        // get the size of window
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        sw = displayMetrics.widthPixels;
        sh = displayMetrics.heightPixels;

        //sharedpreferneces
        sharedPreferences = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //count app launches
        if (!applaunched) {
            applaunched = true;
            // Missing key reads as 0, so the first launch stores 1.
            int value = sharedPreferences.getInt("applaunched", 0);
            editor.putInt("applaunched", value + 1);
            // commit writes synchronously, so the read-back in the log already sees the new value.
            editor.commit();
            Log.e("interstitial", " Applaunched value ->" + sharedPreferences.getInt("applaunched", 0));
        }


        //Ads_mob Interstitial
        Ads_Interstitial.INSTANCE.startRunnable(SplashActivity.this);
        Ads_Interstitial.INSTANCE.loadExitInterstitial(SplashActivity.this);
        Ads_Interstitial.INSTANCE.loadInterstitial(SplashActivity.this);

        settingsbtn = findViewById(R.id.settingsbtn);
        settingsbtn.setOnClickListener(this);

        //EU consent
        consentInformation = ConsentInformation.getInstance(getApplicationContext());
        publisherIds = new String[]{"pub-XXXXXXXXXXXXXXXX"};
        // Cached for logging; the consent callback reads the location state again instead of
        // trusting this value.
        inEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();
        Log.e("AAAAAAAAAAAA", "***********" + inEeaOrUnknown);
        // Also called from onResume, so a first start runs the check twice; showConsentDialog
        // ignores the second call while its dialog is showing.
        checkConsent();

        // app_name is still the empty list from its initializer, so moreapps starts empty and is
        // filled by MoreAppsMethod.
        moreapps = new ArrayList<>();
        for (int i = 0; i < app_name.size(); i++) {
            moreapps.add(i);
        }
        moreappsLayout = findViewById(R.id.moreappsview);
        moreappsLayout.setVisibility(View.GONE);
        moreappsRecycler = findViewById(R.id.moreapps_recycler);

        showIconAds = false;

        startbtn = findViewById(R.id.startbtn);
        startbtn.setOnClickListener(this);
        startbtn.setTypeface(typeface2);

        titletxt = findViewById(R.id.title);
        titletxt.setTypeface(typeface);

        exittext = findViewById(R.id.exitmsg);
        exittext.setTypeface(typeface2);

        moreappstxt = findViewById(R.id.moreappstxt);
        moreappstxt.setTypeface(typeface2);

        yesbtn = findViewById(R.id.yesbtn);
        yesbtn.setOnClickListener(this);
        yesbtn.setTypeface(typeface2);

        nobtn = findViewById(R.id.nobtn);
        nobtn.setOnClickListener(this);
        nobtn.setTypeface(typeface2);

        rateusbtn = findViewById(R.id.ratebtn);
        rateusbtn.setOnClickListener(this);
        rateusbtn.setTypeface(typeface2);

        exitlayout = findViewById(R.id.exitlayout);
        // Hidden until the back key or MainActivity.exitbool brings it up.
        exitlayout.setVisibility(View.INVISIBLE);

        // This later setting wins over the GONE above, so the strip keeps its layout space while
        // hidden; MoreAppsDisplayMethod makes it visible.
        moreappsLayout = findViewById(R.id.moreappsview);
        moreappsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both navigation cases close the parser and stop polling so no callback runs on this
        // screen after it is left.
        switch (v.getId()) {


            //settings activity
            case R.id.settingsbtn:

                startActivity(new Intent(SplashActivity.this, SettingsActivity.class));

                if (parser != null) {
                    parser.CloseParserMA();
                }
                stopRunnable();

                break;


            //main activity
            case R.id.startbtn:

                startActivity(new Intent(SplashActivity.this, MainActivity.class));

                if (parser != null) {
                    parser.CloseParserMA();
                }
                stopRunnable();

                break;

            //exit dialog
            case R.id.yesbtn:
                // Confirming exit resets MainActivity's static state before this screen finishes.
                MainActivity.stopbool = true;
                MainActivity.startbool = false;
                MainActivity.countdownPhase = 0;
                MainActivity.stopRunnable();
                MainActivity.exitbool = false;
                // finish only schedules the close, so the cleanup below still runs.
                finish();
                if (parser != null) {
                    parser.CloseParserMA();
                }
                stopRunnable();
                showIconAds = false;
                break;
            case R.id.nobtn:
                // Undoes onBackPressed: hides the prompt and brings back the start button and
                // title.
                MainActivity.exitbool = false;
                exitlayout.setVisibility(View.INVISIBLE);
                startbtn.setVisibility(View.VISIBLE);
                titletxt.setVisibility(View.VISIBLE);
                break;
            case R.id.ratebtn:
                /**********Analytics************/
                MyApplication.eventAnalytics.trackEvent("Rate", "rate", "Rate_Spalsh", false, true);
                // With no app able to open the store link, the exception is logged and the screen
                // stays as it is.
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.tz.crystalball");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it shows the exit prompt, and only the yes button
        // finishes.
        exitlayout.setVisibility(View.VISIBLE);
        startbtn.setVisibility(View.INVISIBLE);
        titletxt.setVisibility(View.INVISIBLE);
    }



    @Override
    protected void onResume() {
        super.onResume();

        //Interstitial_Ads_mob Btn Startrunnable
        Ads_Interstitial.INSTANCE.adsOnResume(SplashActivity.this);

        // MainActivity raises this flag when the user leaves it to exit; the prompt and exit
        // interstitial appear once, then the flag is cleared.
        if (MainActivity.exitbool) {
            exitlayout.setVisibility(View.VISIBLE);
            startbtn.setVisibility(View.INVISIBLE);
            titletxt.setVisibility(View.INVISIBLE);

            //Ads_Interstitial
            Ads_Interstitial.INSTANCE.displayExitInterstitial(SplashActivity.this);

            MainActivity.exitbool = false;
        }

        // Loaded data with indices is redisplayed. With no links yet a fetch starts. With links
        // loaded but icons not yet marked ready, nothing happens, because polling is already
        // handling that case.
        if (showIconAds && moreapps.size() > 0) {
            MoreAppsDisplayMethod();
        } else if (app_link.size() <= 0) {
            startRunnable();
        }
        checkConsent();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {

        //Interstitial_Ads_mob Btn Stoprunnable
        Ads_Interstitial.INSTANCE.adsOnPause(SplashActivity.this);
        // onResume starts the more-apps wait again while no links have arrived.
        stopRunnable();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /* Code For Enabling EU Consent*/
    public void checkConsent() {

        // Unless the user has agreed before, the dialog is shown at once, without waiting for the
        // network status below.
        if (!sharedPreferences.getBoolean("googleads_consent", false)) {
            editor.putBoolean("googleads_consent", false);
            editor.commit();

            showConsentDialog();
        }
        // Asynchronous: the callback can run after this method returns and may show the dialog or
        // change the settings button again.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.e("AAAAAAAAAAAA", "consentStatus = '" + consentStatus + "\n" + sharedPreferences.getBoolean("googleads_consent_np", false));
                // UNKNOWN inside the EEA (or unknown location) clears the local agreement and asks
                // again. Outside the EEA, settings are hidden and no dialog is needed.
                if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
                    if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                        editor.putBoolean("googleads_consent", false);
                        editor.commit();
                        showConsentDialog();
                        inEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();
                        Log.e("AAAAAAAAAAAA", "***********" + inEeaOrUnknown);
                        settingsbtn.setVisibility(View.VISIBLE);
                    } else {

                        settingsbtn.setVisibility(View.GONE);
                        editor.putBoolean("googleads_consent_np", false);
                        editor.commit();
                    }
                } else if (consentInformation.isRequestLocationInEeaOrUnknown() && (consentStatus.equals(ConsentStatus.PERSONALIZED) || consentStatus.equals(ConsentStatus.NON_PERSONALIZED))) {
                    inEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown();
                    Log.e("AAAAAAAAAAAA", "***********" + inEeaOrUnknown);
                    settingsbtn.setVisibility(View.VISIBLE);
                    if (!sharedPreferences.getBoolean("googleads_consent", false)) {
                        editor.putBoolean("googleads_consent", false);
                        editor.commit();

                        showConsentDialog();
                    }
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
        // Runs before the callback, so the UNKNOWN-outside-EEA branch can later hide the button
        // even though the user agreed.
        if (sharedPreferences.getBoolean("googleads_consent",false)){
            settingsbtn.setVisibility(View.VISIBLE);
        }
    }

    public void showConsentDialog() {
        // Prevents stacking a second dialog when checkConsent calls this again while one is open.
        if (consentDialog != null && consentDialog.isShowing()) {
            return;
        }
        View li = View.inflate(this, R.layout.consent_iagree, null);
        consentDialog = new Dialog(SplashActivity.this);
        consentDialog.getWindow();
        consentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        consentDialog.setContentView(li);
        // Back cannot dismiss it; only a checked agree closes the dialog.
        consentDialog.setCancelable(false);
        final TextView displayads_text = consentDialog.findViewById(R.id.displayads_text);
        displayads_text.setTextColor(Color.BLACK);
        displayads_text.setText(getResources().getString(R.string.consent_msg_new));
        TextView displayads_text1 = consentDialog.findViewById(R.id.displayads_text1);
        displayads_text1.setTextColor(Color.BLACK);
        displayads_text1.setText(R.string.consent_msg_new1);
        displayads_text1.setMovementMethod(LinkMovementMethod.getInstance());
        final Button agreeButton = consentDialog.findViewById(R.id.btn_agree);
        final CheckBox checkBox = consentDialog.findViewById(R.id.check);
        // The checkbox switches the agree button's color and clickability to match its own state.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    agreeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    agreeButton.setClickable(true);
                } else {
                    agreeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    agreeButton.setClickable(false);
                }
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here, so a click counts only while the box is ticked, whatever the
                // button's clickable state.
                if (checkBox.isChecked()) {

                    // Both local flags become true, and the SDK status is always set to
                    // NON_PERSONALIZED.
                    editor.putBoolean("googleads_consent", true);
                    editor.commit();
                    editor.putBoolean("googleads_consent_np", true);
                    editor.commit();
                    consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    Log.e("AAAAAAAAAAAA", "consentStatus = '" + consentInformation.getConsentStatus());

                    consentDialog.cancel();

                }
            }
        });
        TextView displayads_text2 = consentDialog.findViewById(R.id.displayads_text2);
        displayads_text2.setTextColor(Color.BLACK);

        displayads_text2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Uri uri = Uri.parse("http://www.studio.example/privacy/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // The mask keeps only the screen-size bits. XLARGE, LARGE and everything else get three
        // tiers of text size and button height; a normal phone with sw = 1080 gets a height of
        // (int)(1080 * 0.15) = 162 px.
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            displayads_text.setTypeface(typeface2);
            displayads_text.setTextSize(32);
            displayads_text2.setTypeface(typeface2);
            displayads_text2.setTextSize(28);
            displayads_text1.setTypeface(typeface2);
            displayads_text1.setTextSize(28);
            agreeButton.setTypeface(typeface2);
            agreeButton.setTextSize(36);
            agreeButton.getLayoutParams().height = (int) (sw * (0.11));
        } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            displayads_text.setTypeface(typeface2);
            displayads_text.setTextSize(28);
            displayads_text2.setTypeface(typeface2);
            displayads_text2.setTextSize(24);
            displayads_text1.setTypeface(typeface2);
            displayads_text1.setTextSize(24);
            agreeButton.setTypeface(typeface2);
            agreeButton.setTextSize(30);
            agreeButton.getLayoutParams().height = (int) (sw * (0.13));
        } else {
            displayads_text.setTypeface(typeface2);
            displayads_text.setTextSize(18);
            displayads_text2.setTypeface(typeface2);
            displayads_text2.setTextSize(16);
            displayads_text1.setTypeface(typeface2);
            displayads_text1.setTextSize(16);
            agreeButton.setTypeface(typeface2);
            agreeButton.setTextSize(22);
            agreeButton.getLayoutParams().height = (int) (sw * (0.15));
        }

        // A dialog must not be shown on an activity that is already finishing.
        if (!isFinishing()) {
            consentDialog.show();
        }
    }

    //more apps
    private void MoreAppsMethod() {
        try {
            app_name = parser.getAppName();
            icon_name = parser.getIcon();
            app_link = parser.getAppLink();
            campaign_name = parser.getCampaignName();

            Log.e("AAAAAA", "" + icon_name);
            Log.e("AAAAAA", "app name = " + app_name);

            for (int i = 0; i < app_name.size(); i++) {
                moreapps.add(i);
            }

            Log.e("AAAAAA", "app name = " + app_name.size() + "     moreapps = " + moreapps.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //Display more apps view
            if (moreapps.size() > 0) {
                MoreAppsDisplayMethod();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the strip only when every icon file decodes. With 5 apps where one file is missing,
     * error_count is 1 and icons are downloaded again, and load_count 4 ≠ 5 keeps the strip hidden
     * until a later resume finds all 5.
     */
    private void MoreAppsDisplayMethod() {
        int load_count = 0;
        int error_count = 0;
        for (int i = 0; i < app_name.size(); i++) {
            try {
                File file;
                Bitmap bitmap;
                try {
                    // An icon list shorter than the name list stops the whole check without
                    // showing anything.
                    file = iconFile(icon_name.get(i));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return;
                }
                try (FileInputStream stream = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }

                // A file that exists but decodes to null counts neither as loaded nor as an error,
                // so it causes no download but still blocks display.
                if (bitmap != null) {
                    load_count++;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                error_count++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // error_count grows at most once per app, so it never exceeds the size; any missing or
        // rejected file asks the parser to fetch icons again.
        if (error_count <= app_name.size() && error_count > 0) {
            parser.DownloadImageAgain("icon");
            Log.e("AAAAA", "download image again");
        }

        if (load_count == app_name.size()) {
            try {
                // Shuffles indices only, so the parallel lists stay aligned.
                Collections.shuffle(moreapps); // this is to shuffle
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("AAAAAAAA", "moreapps " + moreapps);
            // The adapter keeps the name and icon lists; links and campaign names are read from
            // the activity fields when rows are bound.
            moreappsAdapter = new MoreappsAdapter(app_name, icon_name);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            moreappsRecycler.setLayoutManager(mLayoutManager);
            moreappsRecycler.setAdapter(moreappsAdapter);

            moreappsLayout.setVisibility(View.VISIBLE);
        } else {
            Log.e("AAAAA", "Data incomplete");
        }
    }

    /**
     * Resolves name inside the app's files directory and compares canonical paths. A name like
     * "../shared_prefs/x.xml" resolves outside it and is rejected. The trailing separator keeps a
     * sibling such as "files2/x" from matching the prefix "files".
     */
    private File iconFile(String name) throws FileNotFoundException {
        File base = getApplicationContext().getFilesDir();
        File file = new File(base.getAbsolutePath(), name);
        String basePath;
        String filePath;
        try {
            basePath = base.getCanonicalPath() + File.separator;
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new FileNotFoundException(name);
        }
        if (!filePath.startsWith(basePath)) {
            throw new FileNotFoundException(name);
        }
        return file;
    }

    /**
     * Removes pending polls only when a loop is running, then allows a new start.
     */
    private void stopRunnable() {
        if (startbool) {
            Log.e("AAAAA", "Moreapps getData  stoprunnable   SA");
            mHandler.removeCallbacks(changeAdBool);
            startbool = false;
        }
    }

    private boolean startbool = false;

    /**
     * Relaxes StrictMode on the calling thread before starting the parser's request, then creates
     * a new parser each time polling starts.
     */
    private void startRunnable() {
        if (!startbool) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            startbool = true;
            parser = new MoreappsData(SplashActivity.this);
            parser.getXMLString(SplashActivity.this, "http://moreapps.example/android/icon_xml/crystalball.xml", "icon", 1, 0, 0, 0);
            // The first check runs inline; further checks are posted by the runnable itself.
            changeAdBool.run();
            Log.e("AAAAA", "Moreapps getData startrunnable   SA");
        }

    }

    /**
     * Binds at most six apps in shuffled order, each as an icon, a name and a tap that opens its
     * store link.
     */
    public class MoreappsAdapter extends RecyclerView.Adapter<MoreappsAdapter.Holder> {


        private ArrayList<String> iconname, appname;
        /**
         * Read from the app's display metrics when the adapter is built; only the width is used,
         * to size each row.
         */
        private int screenHeight, screenWidth;

        public MoreappsAdapter(ArrayList<String> appname, ArrayList<String> iconname) {
            this.iconname = iconname;
            this.appname = appname;
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.moreapp_item, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder mholder, final int position) {
            try {
                // Row position goes through the shuffled index list before reaching the icon name.
                File file = iconFile(iconname.get(moreapps.get(position)));

                Bitmap bitmap;
                try (FileInputStream stream = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
                // Using Glide framework
                Glide.with(getApplicationContext())
                        .load(bitmap)
                        .into(mholder.moreappsImage);
            } catch (FileNotFoundException e) {
                // A missing icon still binds the name and click handler; the other failures below
                // return before either is set.
                e.printStackTrace();

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            mholder.moreappsText.setText(appname.get(moreapps.get(position)));
            mholder.moreappsText.setTypeface(typeface2);

            // %3D and %26 are encoded '=' and '&', so the whole referrer is one parameter value:
            // for campaign "Foo" it ends
            // "utm_source%3DCrystalBall%26utm_medium%3DMoreapps_AppIcons%26utm_content%3DFoo_Icon%26utm_campaign%3DFoo_Icon".
            final String link = app_link.get(moreapps.get(position)) + "&referrer=utm_source%3D" + source + "%26utm_medium%3D" + mediumicon + "%26utm_content%3D" + campaign_name.get(moreapps.get(position)) + "_Icon%26utm_campaign%3D" + campaign_name.get(moreapps.get(position)) + "_Icon";
            // A third of the screen width per item, so three icons fill one screen width.
            mholder.moreappslinear.getLayoutParams().width = (screenWidth / 3);

            mholder.moreappsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tapped app's name before opening its link.
                    MyApplication.eventAnalytics.trackEvent("MoreApps", "icon", app_name.get(moreapps.get(position)), false, false);

                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Capped at six: with ten apps only the first six shuffled indices are shown.
            return Math.min(6, moreapps.size());
        }

        /**
         * Caches the text, image and container views of one strip item.
         */
        public class Holder extends RecyclerView.ViewHolder {

            TextView moreappsText;
            ImageView moreappsImage;
            LinearLayout moreappslinear;

            public Holder(View v) {
                super(v);
                moreappsText = v.findViewById(R.id.text1);
                moreappsImage = v.findViewById(R.id.img1);
                moreappslinear = v.findViewById(R.id.moreapps_linear);
            }
        }
    }

}
