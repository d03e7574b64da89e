/*
 * Robolectric test of the search screen opened from MainActivity. It checks the ad banner, that
 * each change to the search text fetches results from the stub service, that tapping a result
 * plays that station, and that the back button finishes the activity.
 */
package radios.musica.y.mas;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Activities.SearchActivity;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;

/** The search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static ListView results(SearchActivity search) {
        // The results list sits inside search_content and may be missing until results arrive, so
        // callers check for null before counting.
        View content = search.findViewById(R.id.search_content);
        return content.findViewById(R.id.radios_list);
    }

    @Test
    public void everyKeystrokeSearchesTheServiceAndBackCloses() throws Exception {
        Start.serve("stubs/stations.json");
        MainActivity main = Start.launch();
        main.findViewById(R.id.search_btn).performClick();
        // The activity is built from the intent MainActivity started, so it receives the extras a
        // real launch would.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, Start.nextStarted(main)).setup().get();
        assertTrue(((LinearLayout) search.findViewById(R.id.search_banner)).getChildAt(0) instanceof AdView);

        EditText text = search.findViewById(R.id.search_text);
        // A lowercase accented query finds one station; the uppercase JAZZ then finds three.
        text.setText("fórmula");
        Start.idleUntil(() -> results(search) != null && results(search).getCount() == 1, 10000);
        assertEquals("Radio Fórmula", ((Radio) results(search).getItemAtPosition(0)).Name());
        text.setText("JAZZ");
        Start.idleUntil(() -> results(search) != null && results(search).getCount() == 3, 10000);

        // Tapping row 1 plays that result, checked with no wait.
        TestSupport.tapRow(results(search), 1);
        assertEquals("Buenos Aires Jazz", RadioPlayer.me.getCurrentRadio().Name());
        search.findViewById(R.id.search_back).performClick();
        assertTrue(search.isFinishing());
    }
}
