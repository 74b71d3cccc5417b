package com.tz.crystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as its host starts it. ProcessLifecycleOwner lives as long as the JVM, and reports
 * ON_START once while any activity is started; methods run in name order so that the app-open
 * case sees the first start.
 */
@RunWith(CrystalBallTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {

    /** Coming to the foreground, the app requests an app-open ad from the ads SDK. */
    @Test
    public void appOpenAdIsRequestedWhenTheAppComesToTheForeground() throws Exception {
        Screens.launch();

        assertTrue(Screens.waitFor(() -> ShadowLog.getLogsForTag("AppOpenManager").stream()
                .anyMatch(log -> log.msg.startsWith("onAppOpenAdFailedToLoad"))));
    }

    /** The host builds MyApplication from the manifest and opens the launcher activity. */
    @Test
    public void appStartsAndOpensTheSplashScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("YOUR_FLURRY_API_KEY", MyApplication.Flurry_APIKEY);
        assertNotNull(MyApplication.eventAnalytics);
        assertNotNull(MyApplication.appOpenManager);

        Activity launched = Screens.launch().get();

        assertTrue(launched instanceof SplashActivity);
        assertTrue(launched.findViewById(R.id.startbtn).isShown());
    }
}
