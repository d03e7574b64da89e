/*
 * Manages one shared banner view and one shared interstitial ad for the app, all held in static
 * fields. init starts the Mobile Ads SDK and, once it is ready, creates both ads and begins
 * loading them. The getters build each ad lazily and return the cached instance afterwards. Ad
 * unit ids and the test device code come from app string resources and are cached after the first
 * read. TryInterstitial decides whether to show an interstitial, using a first-call rule, an
 * alternation rule and a probability read from local config.
 */
package radios.musica.y.mas.Helpers;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.Random;

public class AdmobHelper {


    /**
     * True until the first TryInterstitial call, which always tries to show an ad.
     */
    private static boolean first = true;
    /**
     * Whether the previous TryInterstitial call showed an ad; a call right after one that did
     * never shows.
     */
    private static boolean lastShown;
    private static AdView adBanner;
    private static InterstitialAd adInterstitial;

    private static String testcode;
    private static String banner, account, interstital;

    /**
     * Optional listeners told true or false when an ad loads or fails to load; showInterstitial
     * sets the interstitial listener for a single use.
     */
    public static ParamAction<Boolean> onInterstitialLoaded, onBannerLoaded;

    /**
     * Chance in percent of showing an interstitial; an empty or non-numeric config value gives 35.
     */
    private static int getProb() {
        try {
            String val = LocalDatabase.getConfig("admob_probability");
            if (val.equals(""))
                return 35;
            return Integer.parseInt(val);
        } catch (Exception e) {
            return 35;
        }
    }

    public static String getTestcode(Context ctx) {

        if (testcode != null)
            return testcode;

        testcode = AppHelper.String(ctx, "admob_testcode");

        return testcode;
    }


    public static String getAccount(Context ctx) {
        if (account != null)
            return account;

        // The account is the text before the first slash of the banner unit id. With fewer than
        // two parts the result is "" and is not cached, so the resource is read again next time.
        String[] val = AppHelper.String(ctx, "banner_admob").split("/");

        if (val.length < 2)
            return "";

        account = val[0];

        return account;
    }

    public static String getBanner(Context ctx) {
        if (banner != null)
            return banner;

        banner = AppHelper.String(ctx, "banner_admob");


        return banner;
    }

    public static String getInterstital(Context ctx) {

        if (interstital != null)
            return interstital;

        interstital = AppHelper.String(ctx, "interstitial_admob");

        return interstital;
    }


    public static void init(final Context ctx) {

        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                getAdBanner(ctx);
                getAdInterstitial(ctx);
            }
        });
    }

    public static InterstitialAd getAdInterstitial(final Context ctx) {

        if (adInterstitial != null)
            return adInterstitial;

        adInterstitial = new InterstitialAd(ctx);
        adInterstitial.setAdUnitId(getInterstital(ctx));
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                if (onInterstitialLoaded != null)
                    onInterstitialLoaded.Do(true);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.

                // A failed ad is dropped, so the next call creates and loads a new one.
                adInterstitial = null;

                if (onInterstitialLoaded != null)
                    onInterstitialLoaded.Do(false);

            }

            @Override
            public void onAdClosed() {


                // Closing drops the shown ad and at once creates and loads a fresh one, so the
                // next show finds one loading or ready.
                adInterstitial = null;
                getAdInterstitial(ctx);

            }
        });
        // Each request registers the code from getTestcode as a test device.
        adInterstitial.loadAd(new AdRequest.Builder().addTestDevice(getTestcode(ctx)).build());

        return adInterstitial;
    }

    public static AdView getAdBanner(Context ctx) {

        if (adBanner != null)
            return adBanner;

        adBanner = new AdView(ctx);
        adBanner.setAdUnitId(getBanner(ctx));
        adBanner.setAdSize(AdSize.SMART_BANNER);
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

                if (onBannerLoaded != null)
                    onBannerLoaded.Do(true);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.


                if (onBannerLoaded != null)
                    onBannerLoaded.Do(false);

            }
        });

        adBanner.loadAd(new AdRequest.Builder().addTestDevice(getTestcode(ctx)).build());

        return adBanner;
    }

    public static void TakeBanner(LinearLayout ad) {
        ad.removeAllViews();
        // Clears the cached banner unit id so getBanner reads the resource again the next time a
        // banner view is built; an existing banner view is still reused.
        banner = null;

        AdView adView = getAdBanner(ad.getContext());

        // An Android view can have only one parent, so the shared banner is detached from its
        // previous container before it is added here.
        if (adView.getParent() != null)
            ((LinearLayout) adView.getParent()).removeView(adView);

        ad.addView(adView);
    }

    /**
     * Example sequence: call 1 shows, call 2 is skipped and call 3 rolls the probability; if that
     * shows, call 4 is skipped, otherwise call 4 rolls again.
     */
    public static void TryInterstitial(Context ctx) {

        if (first) {
            showInterstitial(ctx);
            first = false;
            lastShown = true;
            return;
        }

        if (lastShown) {
            lastShown = false;
            return;
        }

        if (calcProb()) {
            showInterstitial(ctx);
            lastShown = true;
        } else {
            lastShown = false;
        }
    }

    private static void showInterstitial(final Context ctx) {
        final InterstitialAd ad = getAdInterstitial(ctx);
        // If the ad is not ready yet, a one-shot listener replaces any existing one; it shows the
        // ad on the next load result and then removes itself.
        if (ad.isLoaded()) {
            ad.show();
        } else {
            onInterstitialLoaded = new ParamAction<Boolean>() {
                @Override
                public void Do(Boolean obj) {
                    ad.show();
                    onInterstitialLoaded = null;
                }
            };
        }
    }

    public static boolean calcProb() {
        int prob = getProb();
        // nextInt(100) gives 0 to 99, so with the default 35, exactly 35 of the 100 values lead to
        // showing an ad.
        return new Random().nextInt(100) < prob;
    }


}
