// Stand-in for Google's consent library (not served by any registry): with no consent server, the
// status is UNKNOWN unless a test's own call sets another, and the form closes at once.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    /** Answers the stored status on the main looper. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // Publisher ids are ignored and no consent server is asked.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public void setConsentStatus(ConsentStatus status) {
        this.status = status;
    }

    /** The location is never known here. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
