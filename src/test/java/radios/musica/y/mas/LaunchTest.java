/*
 * Runs the splash screen under Robolectric and checks what launch leaves behind: the next activity
 * started, the shared RadioPlayer, and the consent and settings values written to the config
 * table. Each test is preceded by Start.serve with the stub stations file and
 * TestSupport.freshProcess. Afterwards the consent status is put back to UNKNOWN, so one test's
 * choice does not reach the next.
 */
package radios.musica.y.mas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.torrarel.appbase.Database.LocalDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Activities.SplashActivity;
import radios.musica.y.mas.Classes.RadioPlayer;

/** The splash, ad consent and the set-up at launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void serve() throws Exception {
        Start.serve("stubs/stations.json");
        TestSupport.freshProcess();
    }

    @After
    public void consentUnknown() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    @Test
    public void splashOpensMainScreenWithEverythingSetUp() throws Exception {
        // Cleared so the assertion below shows that the splash created the player itself.
        RadioPlayer.me = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = Start.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(RadioPlayer.me);
        // the consent form for an unknown status ran once and is not asked for again
        assertEquals("1", LocalDatabase.getConfig("admobConsent"));
        // An unknown status leaves admobCustom empty, unlike the PERSONALIZED and NON_PERSONALIZED
        // cases in the last test.
        assertEquals("", LocalDatabase.getConfig("admobCustom"));
        // settings from the service
        Start.idleUntil(() -> LocalDatabase.getConfig("admob_probability").equals("35"), 10000);
    }

    @Test
    public void offlineSplashOnlySetsUpThePlayerAndStays() throws Exception {
        // With no connection the splash must show the toast and keep the player, but never open
        // the database or start the main screen.
        TestSupport.offline();
        RadioPlayer.me = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of main-looper time let any delayed step of the splash run before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        assertNotNull(RadioPlayer.me);
        assertNull(LocalDatabase.getInstance());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void eachConsentStatusIsStoredAndOpensTheApp() throws Exception {
        // custom[i] is the admobCustom value expected for statuses[i]: "1" for PERSONALIZED and
        // "0" for NON_PERSONALIZED.
        String[] custom = {"1", "0"};
        ConsentStatus[] statuses = {ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED};
        for (int i = 0; i < statuses.length; i++) {
            ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(statuses[i]);
            // Clearing admobConsent makes the next splash ask for consent again; on the first pass
            // no database exists yet, so the guard skips the call.
            if (LocalDatabase.getInstance() != null) LocalDatabase.updateConfig("admobConsent", "");
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertNotNull(Start.nextStarted(splash));
            assertEquals(custom[i], LocalDatabase.getConfig("admobCustom"));
        }
        // once asked, a later launch skips the consent request
        LocalDatabase.updateConfig("admobCustom", "x");
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(Start.nextStarted(splash));
        assertEquals("x", LocalDatabase.getConfig("admobCustom"));
    }
}
