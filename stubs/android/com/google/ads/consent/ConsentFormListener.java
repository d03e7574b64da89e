// Stand-in for Google's consent library (not served by any registry): with no consent server, the
// status is UNKNOWN unless a test's own call sets another, and the form closes at once.
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();
    void onConsentFormOpened();
    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
    void onConsentFormError(String errorDescription);
}
