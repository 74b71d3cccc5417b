package com.tz.crystalball;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app's screens as its host does, and watches what reaches the analytics services. */
final class Screens {

    static FirebaseAnalytics firebase;
    static MockedStatic<FlurryAgent> flurry;

    private Screens() {
    }

    /** Starts the launcher activity that the manifest names, as the host does. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Builds the activity that the given one last started, as the system would; not yet created. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and real background threads run until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle(1000);
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Puts mocks in place of Flurry and Firebase behind EventAnalytics, until stopWatchingAnalytics. */
    static void watchAnalytics() throws ReflectiveOperationException {
        firebase = mock(FirebaseAnalytics.class);
        Field field = EventAnalytics.class.getDeclaredField("mFirebaseAnalytics");
        field.setAccessible(true);
        field.set(null, firebase);
        flurry = mockStatic(FlurryAgent.class);
    }

    static void stopWatchingAnalytics() {
        if (flurry != null) {
            flurry.close();
            flurry = null;
        }
    }
}
