/*
 * Stand-in for Google's ad-consent library (com.google.android.ads.consent), which no registry
 * serves here: the answer to ConsentInformation.requestConsentInfoUpdate.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
