// Stand-in for Google's consent library (not served by any registry): with no consent server, the
// status is UNKNOWN unless a test's own call sets another, and the form closes at once.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
    }

    /** Opens and closes at once; no choice is made. */
    public void show() {
        listener.onConsentFormOpened();
        listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false);
    }

    public static class Builder {
        private ConsentFormListener listener;

        /**
         * The context and privacy URL are ignored, and the option methods below change nothing.
         */
        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
