/*
 * Shows a settings list with two rows, a privacy policy link and a consent update, and handles
 * taps on them by position. Tapping the first row opens the privacy page in whatever app handles
 * web links; tapping the second builds a dialog with personalised and non-personalised ad buttons.
 * Either button sets the Consent SDK status and asks for a consent info update. On success it
 * writes two boolean flags to the MYPREFERENCE preferences, which the next dialog reads to
 * highlight the saved choice. Text sizes scale with the screen size class, and IronSource is told
 * when the activity resumes and pauses.
 */
package com.tz.crystalball;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ironsource.mediationsdk.IronSource;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    private MoviesAdapter mAdapter;
    /**
     * Keeps a reference to this activity for the anonymous click listeners, which start browser
     * intents and build dialogs from inside the inner adapter class.
     */
    Activity activity;
    private RecyclerView recyclerView;
    /**
     * Row labels in display order; the click handler maps position 0 to the privacy policy and
     * position 1 to the consent dialog.
     */
    public ArrayList<String> items;
    /**
     * Editor on the MYPREFERENCE file; the consent callbacks commit after each put, so each flag
     * is written synchronously before the dialog closes.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    ConsentInformation consentInformation;
    /**
     * Pixel size of the default display, read once in onCreate; only the width is used, to pad the
     * consent buttons.
     */
    int screenHeight, screenWidth;
    String[] publisherIds;
    /**
     * Font loaded once from assets and applied to every row label and both consent buttons.
     */
    Typeface typeface;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        activity = this;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Adding the labels in this order gives the privacy policy position 0 and the consent
        // update position 1; swapping the adds would swap the actions the rows trigger.
        items = new ArrayList<String>();
        items.add(getResources().getString(R.string.privacypolicy));
        items.add(getResources().getString(R.string.update));
        Log.e("AAAAAAAAAAAA", "" + items);


        // Holds the googleads_consent and googleads_consent_np flags that the consent dialog
        // writes and later reads back to pick the highlighted button.
        sharedPreferences = getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();


        typeface = Typeface.createFromAsset(getAssets(), "fonts/Almendra-Regular.ttf");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The action bar is absent under a theme without one, so the custom view and up button are
        // only set up when it exists.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View customView = inflater.inflate(R.layout.actionbar_layout, null);
            getSupportActionBar().setCustomView(customView);

            // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        // Shared Consent SDK object, used both for the location log below and for the status
        // changes made by the dialog buttons.
        consentInformation = ConsentInformation.getInstance(getApplicationContext());
        publisherIds = new String[]{"YOUR_PUBLISHER_ID"};
        // The EEA-or-unknown result is only logged; nothing in this activity branches on it.
        Log.e("AAAAAAAAAAAA", "***********" + consentInformation.isRequestLocationInEeaOrUnknown());

        recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new MoviesAdapter(items);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Binds each label to one row; it keeps the list it is given, so later changes to items show up
     * in the rows.
     */
    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

        private ArrayList<String> arrlist;

        /**
         * Looks up the label view once per inflated row, so binding does not search the view tree
         * again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public MyViewHolder(final View view) {
                super(view);
                label = view.findViewById(R.id.textsettings);

            }

        }

        public MoviesAdapter(ArrayList<String> arrlist) {
            this.arrlist = arrlist;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false gives the row its layout params while
            // leaving attachment to RecyclerView.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_items, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            holder.label.setText(arrlist.get(position));


            // Masking screenLayout isolates the size class. Extra-large screens get 34sp labels,
            // large ones 26sp, and normal, small or undefined sizes 18sp; the typeface is the same
            // in every branch.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {


                holder.label.setTypeface(typeface);
                holder.label.setTextSize(34);

            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

                holder.label.setTypeface(typeface);
                holder.label.setTextSize(26);

            } else {


                holder.label.setTypeface(typeface);
                holder.label.setTextSize(18);
            }

            // A new listener is attached on every bind; it captures this bind's position, which
            // selects the action.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {

                    // Positions other than 0 and 1 fall through both branches and do nothing.
                    if (position == 0) {

                        // The analytics event is sent before the intent, so it is recorded even
                        // when no app can open the link.
                        MyApplication.eventAnalytics.trackEvent("Setting", "clicked", "Privacy_Policy", false, false);

                        // If no installed app handles the view intent, startActivity throws
                        // ActivityNotFoundException; it is caught and only printed, so the tap
                        // does nothing visible.
                        try {
                            String url = "http://www.publisher.example/privacy/";
                            Uri uri = Uri.parse(url);
                            Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(browse);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (position == 1) {

                        MyApplication.eventAnalytics.trackEvent("Setting", "clicked", "Update_Consent", false, false);


                        // A new dialog and view are built on every tap of this row; nothing is
                        // reused between openings.
                        final View consentview = View.inflate(activity, R.layout.consent_dialog, null);
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow();
                        // requestWindowFeature has to come before setContentView, otherwise the
                        // framework throws because the content is already set.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(consentview);
                        // Being cancelable lets the back key close the dialog without changing any
                        // consent state.
                        dialog.setCancelable(true);

                        final TextView displayads_text = dialog.findViewById(R.id.displayads_text);
                        displayads_text.setTextColor(Color.BLACK);
                        displayads_text.setVisibility(View.GONE);


                        Button btn_lmore = dialog.findViewById(R.id.btn_lmore);
                        btn_lmore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    String url = "http://www.publisher.example/privacy/";
                                    Uri uri = Uri.parse(url);
                                    Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(browse);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        btn_lmore.setVisibility(View.GONE);

                        Button btn_np = dialog.findViewById(R.id.btn_np);
                        btn_np.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MyApplication.eventAnalytics.trackEvent("Setting", "clicked", "Update_Consent_NonPersonalised", false, false);

                                // The SDK status is set before the update request. The app's own
                                // preference flags change only in the success callback, so a
                                // failed request leaves them at their old values.
                                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                Log.e("AAAAAAAAAAAA", "" + consentInformation.getConsentStatus());
                                consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                                    @Override
                                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                                        Log.e("AAAAAAAAAAAA", "consentStatus = '" + consentStatus);
                                        // Consent true with np true records a non-personalised
                                        // choice; np is the flag the next dialog reads to decide
                                        // which button to highlight.
                                        editor.putBoolean("googleads_consent_np", true);
                                        editor.commit();
                                        editor.putBoolean("googleads_consent", true);
                                        editor.commit();
                                        dialog.cancel();

                                    }

                                    @Override
                                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                        dialog.cancel();

                                    }
                                });

                            }


                        });


                        Button btn_p = dialog.findViewById(R.id.btn_p);

                        btn_p.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MyApplication.eventAnalytics.trackEvent("Setting", "clicked", "Update_Consent_Personalised", false, false);

                                // Same flow as the non-personalised button, but with the
                                // PERSONALIZED status and the opposite np flag.
                                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                                Log.e("AAAAAAAAAAAA", "" + consentInformation.getConsentStatus());
                                consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                                    @Override
                                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                                        Log.e("AAAAAAAAAAAA", "consentStatus = '" + consentStatus);
                                        // Consent true with np false records a personalised
                                        // choice, so the next dialog highlights this button.
                                        editor.putBoolean("googleads_consent", true);
                                        editor.commit();
                                        editor.putBoolean("googleads_consent_np", false);
                                        editor.commit();
                                        dialog.cancel();

                                    }

                                    @Override
                                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                        dialog.cancel();

                                    }
                                });
                            }
                        });


                        // Button text follows the same size classes as the rows but a step smaller
                        // on big screens: 32sp extra-large, 24sp large, 18sp otherwise.
                        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

                            btn_np.setTypeface(typeface);
                            btn_np.setTextSize(32);

                            btn_p.setTypeface(typeface);
                            btn_p.setTextSize(32);


                        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

                            btn_np.setTypeface(typeface);
                            btn_np.setTextSize(24);

                            btn_p.setTypeface(typeface);
                            btn_p.setTextSize(24);


                        } else {


                            btn_np.setTypeface(typeface);
                            btn_np.setTextSize(18);

                            btn_p.setTypeface(typeface);
                            btn_p.setTextSize(18);

                        }

                        // Each side gets 7% of the screen width, truncated to whole pixels; on a
                        // 1080 px wide screen that is (int) 75.6 = 75 px.
                        btn_p.setPadding((int) (screenWidth * 0.07), (int) (screenWidth * 0.07), (int) (screenWidth * 0.07), (int) (screenWidth * 0.07));
                        btn_np.setPadding((int) (screenWidth * 0.07), (int) (screenWidth * 0.07), (int) (screenWidth * 0.07), (int) (screenWidth * 0.07));


                        // With no saved np flag the default false applies, so the personalised
                        // button is highlighted until a non-personalised choice has been saved.
                        if (!sharedPreferences.getBoolean("googleads_consent_np", false)) {
                            btn_p.setBackgroundResource(R.drawable.bgsettingsconsentads);
                        } else {
                            btn_np.setBackgroundResource(R.drawable.bgsettingsconsentads);
                        }


                        // Showing a dialog for an activity that is already finishing can fail with
                        // a bad window token, so the dialog is skipped in that case.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }

                    }
                }

            });

        }

        @Override
        public int getItemCount() {
            Log.e("AAAAAAAAAAAA", "" + arrlist.size());
            return arrlist.size();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // IronSource is told of resume after the framework's onResume and of pause before the
        // framework's onPause, bracketing the time this activity is in the foreground.
        IronSource.onResume(this);
    }

    @Override
    public void onPause() {
        IronSource.onPause(this);
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow runs the same back handling as the back key; the item is still passed on to
        // the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
