/*
 * Stand-in for IronSource's mediation SDK (com.ironsource.sdk:mediationsdk), which no registry
 * serves here. It is an ad network, not rebuilt: the resume and pause notices are taken and do
 * nothing.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
