/*
 * Stand-in for Google's ad-consent library (com.google.android.ads.consent), which no registry
 * serves here: the consent choices that ConsentInformation keeps.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
