package radios.musica.y.mas;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Activities.SplashActivity;
import radios.musica.y.mas.Helpers.API;
import stationservice.StationServer;

/**
 * The start: the station service replacement on a free loopback port, then the app from
 * SplashActivity in Robolectric until the main screen has loaded; prints what it shows. The tests
 * start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static StationServer server;
    private static String served;

    /** Starts the station service on the given data, once per data file, and points the app at it. */
    public static StationServer serve(String dataFile) throws Exception {
        if (server == null || !dataFile.equals(served)) {
            if (server != null) server.stop();
            // Port 0 lets the system pick a free port; url() reports the one it bound.
            server = new StationServer(dataFile, 0);
            served = dataFile;
        }
        API.BASE_URL = server.url();
        return server;
    }

    /** Runs the main looper in real time, its clock too, until done holds. */
    public static void idleUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor advances the looper's clock and runs what falls due; the sleep gives the
            // server and other background threads real time to answer and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The activity that the given one started last, once it has started one. */
    public static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        // A one-slot array, since the lambda may only capture effectively final locals.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /** SplashActivity, then MainActivity once the splash opens it, with its main station loaded. */
    public static MainActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        // Robolectric does not start the next activity by itself; building it from the splash's
        // intent keeps whatever the splash put in it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idleUntil(() -> activity.findViewById(R.id.main_radio_container).getVisibility() == View.VISIBLE, 20000);
        return activity;
    }

    @Test
    public void start() throws Exception {
        serve("stubs/stations.json");
        MainActivity main = launch();
        ListView radios = main.findViewById(R.id.radios_list);
        // The list fills from a request of its own, so it is awaited apart from the main station.
        idleUntil(() -> radios.getCount() > 0, 20000);

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        StringBuilder shown = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) shown.append(" | ").append(tabs.getTabAt(i).getText());
        shown.append("\nMain station: ").append(((TextView) main.findViewById(R.id.main_name)).getText());
        shown.append("\nStations tab:");
        for (int i = 0; i < Math.min(5, radios.getCount()); i++) {
            // Rows come from the adapter with no view to reuse, not from the list's children,
            // which a list that is not yet laid out does not have.
            View row = radios.getAdapter().getView(i, null, radios);
            shown.append("\n  ").append(((TextView) row.findViewById(R.id.radio_name)).getText())
                    .append(" (").append(((TextView) row.findViewById(R.id.radio_genre)).getText()).append(")");
        }
        System.out.println(shown);
    }
}
