// Stand-in for Google's consent library (not served by any registry): with no consent server, the
// status is UNKNOWN unless a test's own call sets another, and the form closes at once.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);
    void onFailedToUpdateConsentInfo(String errorDescription);
}
