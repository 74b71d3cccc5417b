package com.tz.crystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * In a JVM of its own: the ads SDK keeps its state for the whole JVM, and the native loaders of
 * earlier main screens would still call in here.
 */
@RunWith(CrystalBallTestRunner.class)
public class BannerFallbackTest {

    /** A failed native ad loads the banner, and a failed banner is hidden. */
    @Test
    public void failedNativeAdFallsBackToTheBannerThenHidesIt() throws Exception {
        Activity splash = Screens.launch().get();
        splash.findViewById(R.id.startbtn).performClick();
        View banner = Screens.follow(splash, MainActivity.class).setup().get().findViewById(R.id.adsLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());

        assertTrue(Screens.waitFor(() -> banner.getVisibility() == View.GONE));
    }
}
