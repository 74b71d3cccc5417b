/*
 * Opens the settings screen through the splash screen's settings button and checks its two rows,
 * the custom action bar, the larger row text on extra-large screens, the privacy policy link and
 * the consent update dialog. row() builds the screen on first use and reads the recycler view's
 * children, so it must run before settings is used directly. Consent choices are read back from
 * the MYPREFERENCE file the app writes, and the Flurry static mock is closed after each test.
 */
package com.tz.crystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(CrystalBallTestRunner.class)
public class SettingsActivityTest {

    /**
     * The app's own preferences file, where the consent dialog stores its choices.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MYPREFERENCE", Context.MODE_PRIVATE);
    private SettingsActivity settings;

    @After
    public void stopWatching() {
        Screens.stopWatchingAnalytics();
    }

    private TextView row(int position) throws Exception {
        // The screen is built once per test and reused, since one test asks for several rows.
        if (settings == null) {
            Activity splash = Screens.launch().get();
            splash.findViewById(R.id.settingsbtn).performClick();
            settings = Screens.follow(splash, SettingsActivity.class).setup().get();
        }
        return (TextView) ((RecyclerView) settings.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    /**
     * Converts sp to pixels with the current display metrics, so size checks hold at any density.
     */
    private static float sp(TextView view, float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, view.getResources().getDisplayMetrics());
    }

    /**
     * A button counts as marked when its background was inflated from bgsettingsconsentads.
     */
    private static boolean marked(Dialog dialog, int button) {
        return shadowOf(dialog.findViewById(button).getBackground()).getCreatedFromResId() == R.drawable.bgsettingsconsentads;
    }

    /** Two rows under the custom action bar; the up arrow goes back. */
    @Test
    public void twoRowsUnderTheCustomActionBar() throws Exception {
        TextView privacy = row(0);
        assertEquals(settings.getString(R.string.privacypolicy), privacy.getText().toString());
        assertEquals(settings.getString(R.string.update), row(1).getText().toString());
        assertEquals(2, ((RecyclerView) settings.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Rows use 18 sp text on an ordinary screen.
        assertEquals(sp(privacy, 18), privacy.getTextSize(), 0.01f);
        ActionBar bar = settings.getSupportActionBar();
        assertEquals(R.id.action_bar_title, bar.getCustomView().getId());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The home item is the up arrow; it finishes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    /** On an extra-large screen the rows are larger. */
    @Test
    @Config(qualifiers = "xlarge")
    public void rowsGrowOnExtraLargeScreens() throws Exception {
        // On an xlarge screen the rows use 34 sp.
        assertEquals(sp(row(0), 34), row(0).getTextSize(), 0.01f);
    }

    /** The privacy policy row opens the policy page and logs the tap. */
    @Test
    public void privacyPolicyOpensThePolicyPage() throws Exception {
        TextView privacy = row(0);
        Screens.watchAnalytics();

        privacy.performClick();

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page opened is MyApplication.privacyPolicy, and the tap is logged as a Setting
        // event.
        assertEquals(MyApplication.privacyPolicy, intent.getDataString());
        Screens.flurry.verify(() -> FlurryAgent.logEvent("Setting", Collections.singletonMap("clicked", "Privacy_Policy")));
    }

    /** The dialog marks the stored choice; each choice is stored once the update answers. */
    @Test
    public void updateConsentStoresEachChoice() throws Exception {
        row(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_p).performClick();
        // Nothing is stored on the click itself; the choice is written only once the consent
        // update answers on the looper.
        assertFalse(prefs.getBoolean("googleads_consent", false));
        Screens.idle(100);
        assertTrue(prefs.getBoolean("googleads_consent", false));
        // The personalized choice sets googleads_consent and leaves googleads_consent_np unset,
        // and the dialog closes.
        assertFalse(prefs.getBoolean("googleads_consent_np", false));
        assertFalse(dialog.isShowing());

        row(1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Reopened, the dialog marks the stored personalized choice and not the other.
        assertTrue(marked(dialog, R.id.btn_p));
        assertFalse(marked(dialog, R.id.btn_np));
        dialog.findViewById(R.id.btn_np).performClick();
        Screens.idle(100);
        // The non-personalized choice sets googleads_consent_np.
        assertTrue(prefs.getBoolean("googleads_consent_np", false));
        assertFalse(dialog.isShowing());

        row(1).performClick();
        // A third opening marks the non-personalized choice.
        assertTrue(marked(ShadowDialog.getLatestDialog(), R.id.btn_np));
    }

    /** Offline: the update fails, nothing is stored and the user is told. */
    @Test
    public void updateConsentOfflineAsksForTheConnection() throws Exception {
        row(1).performClick();
        ConnectivityManager manager = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection drops after the screen opened and before the choice is made.
        shadowOf(manager).setActiveNetworkInfo(null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btn_np).performClick();
        Screens.idle(100);

        // The failed update shows a toast, stores nothing and still closes the dialog.
        assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("googleads_consent", false));
        assertFalse(dialog.isShowing());
    }
}
