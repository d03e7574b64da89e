/*
 * Keeps the splash screen up until three steps report in through finishLoading: a one-second timer
 * (1), a loading step (2) and the ad-consent step (3). onCreate starts the RadioPlayer service,
 * arms the timer, runs VALUES.init and then either marks consent done at once or runs the consent
 * flow. That flow asks the consent SDK for the user's status and, for an unknown status in the EEA
 * or an unknown location, loads and shows a ConsentForm. Every consent branch ends in
 * finishLoading(3), and MainActivity starts when the last of the three flags is set.
 */
package radios.musica.y.mas.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Helpers.AppHelper;

import java.net.MalformedURLException;
import java.net.URL;

import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.R;
import radios.musica.y.mas.VALUES;

public class SplashActivity extends AppCompatActivity {
    private boolean timerFinished = false;
    private boolean loadingFinished = false;
    private boolean consentGiven = false;
    /**
     * Latch that guards the move to MainActivity, so a step that reports again after all three are
     * set, such as a late consent callback, cannot start it a second time.
     */
    private boolean allfinished = false;

    /**
     * Steps may report in any order and more than once; each call only sets its flag, and a step
     * number other than 1 to 3 just repeats the completion check.
     */
    public void finishLoading(int step) {
        switch (step) {
            case 1: // Timer
                timerFinished = true;
                break;
            case 2: // Loading
                loadingFinished = true;
                break;
            case 3: // AdmobConsent
                consentGiven = true;
                break;
        }

        // All steps complete, go to app
        if (!allfinished && timerFinished && loadingFinished && consentGiven) {
            // Set before goToApp, so any finishLoading call made after this point skips the start.
            allfinished = true;
            goToApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startService(new Intent(this, RadioPlayer.class));

        initTimer();
        VALUES.init(this);

        // A stored "1" means the consent flow already ran on an earlier launch, because
        // admobConsent writes that value before it asks anything.
        if(LocalDatabase.getConfig("admobConsent").equals("1"))
            finishLoading(3);
        else
            admobConsent();
    }

    private void initTimer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishLoading(1);
            }
        }, 1000);
    }

    private void goToApp() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    ConsentForm form;
    private void admobConsent(){
        // Written before the request resolves, so later launches skip the flow even if this one
        // fails or the form is closed without a choice.
        LocalDatabase.updateConfig("admobConsent", "1");

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String banner =getResources().getString(R.string.banner_admob);
        // The publisher id comes from the banner ad unit: for "ca-app-pub-123/456", split[0] is
        // "ca-app-pub-123" and the replace leaves "pub-123".
        String[] split = banner.split("/");
        // String.split drops trailing empty parts, so a value made only of slashes, such as "/",
        // gives zero elements and the consent step simply completes.
        if(split.length < 1) {
            finishLoading(3);
            return;
        }
        String id = split[0].replace("ca-app-","");

        String[] publisherIds = {id};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The chosen status is kept in the "admobCustom" config, "1" for personalized and
                // "0" for non-personalized ads, before the step completes.
                switch (consentStatus) {
                    case PERSONALIZED:
                        LocalDatabase.updateConfig("admobCustom", "1");
                        finishLoading(3);
                        break;

                    case NON_PERSONALIZED:
                        LocalDatabase.updateConfig("admobCustom", "0");
                        finishLoading(3);
                        break;

                    case UNKNOWN:
                        if (ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown()) {
                            URL privacyUrl = null;
                            try {
                                privacyUrl = new URL(AppHelper.String(SplashActivity.this, "url_politica"));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                // No form can be built without a policy URL: consent is done, as
                                // on a form error.
                                finishLoading(3);
                                return;
                            }
                            // The form offers both personalized and non-personalized ads; closing
                            // it or any form error completes the consent step, whatever the user
                            // chose.
                            form = new ConsentForm.Builder(SplashActivity.this, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormLoaded() {
                                            showConsentForm();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                        }

                                        @Override
                                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                            finishLoading(3);
                                        }

                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            finishLoading(3);
                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build();

                            // Loading runs in the background; the form is shown only from
                            // onConsentFormLoaded, once it can be displayed.
                            form.load();
                        } else {
                            // No consent form needed outside the EEA
                            finishLoading(3);
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed status request still completes the step, so the splash does not wait
                // forever on the consent SDK.
                finishLoading(3);
            }
        });
    }
    /**
     * Uses the form field, which is set just before load(), and is called only from the loaded
     * callback.
     */
    protected void showConsentForm() {
        form.show();
    }
}
