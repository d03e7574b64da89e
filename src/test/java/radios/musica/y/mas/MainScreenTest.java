/*
 * Drives MainActivity under Robolectric against the stub station service. It checks the tabs and
 * pager, the banner ad, the station, category, genre and favourites lists with their paging, the
 * redirect dialog, the main station button and the back key. Tests launch through Start.launch and
 * wait on list counts or player state with Start.idleUntil, since requests finish off the main
 * thread. Some tests add http interceptors, which see every response before its callback, to count
 * pages or to act in the middle of a load.
 */
package radios.musica.y.mas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Request.http;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Dialogs.MsgDialog;
import radios.musica.y.mas.Dialogs.RedirectDialog;
import radios.musica.y.mas.Helpers.API;

/** The main screen, its tabs and lists, back, settings and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void serve() throws Exception {
        Start.serve("stubs/stations.json");
    }

    /**
     * Looks a list up inside one pager page, because several pages hold lists with the same id at
     * once.
     */
    private static ListView list(View page, int id) {
        return page.findViewById(id);
    }

    @Test
    public void tabsAndPagerMoveTogetherAndEachScreenHasItsBanner() throws Exception {
        // Five tabs; selecting a tab moves the pager, and moving the pager selects the tab.
        MainActivity main = Start.launch();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        ViewPager pager = main.findViewById(R.id.main_frame);
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        // The banner container gets exactly one child once the ad is placed, and it must be an
        // AdView.
        Start.idleUntil(() -> ((LinearLayout) main.findViewById(R.id.main_banner)).getChildCount() == 1, 5000);
        assertTrue(((LinearLayout) main.findViewById(R.id.main_banner)).getChildAt(0) instanceof AdView);
        // the settings from the service: the ad chance and the more-apps list with its icons
        assertEquals("35", LocalDatabase.getConfig("admob_probability"));
        // Waits until the more-apps list exists and its second entry has its icon loaded.
        Start.idleUntil(() -> VALUES.moreApps != null && VALUES.moreApps.get(1).image != null, 10000);
        assertEquals("Noticias al día", VALUES.moreApps.get(1).Title);

        // a rotation on the genres tab builds the pages anew, and back still works there
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) rotated.get().findViewById(R.id.main_tabs)).getTabAt(3).select();
        // The recreated activity builds its pages anew; back is pressed only once the view with id
        // 23 exists, and it must return the tabs to the first.
        MainActivity again = rotated.recreate().get();
        Start.idleUntil(() -> again.findViewById(23) != null, 5000);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(0, ((TabLayout) again.findViewById(R.id.main_tabs)).getSelectedTabPosition());
    }

    @Test
    public void offlineMainScreenTellsOfTheConnectionError() throws Exception {
        Start.launch();
        // Going offline only after a first launch means the second MainActivity meets the lost
        // connection and shows the connection_error text in a MsgDialog.
        TestSupport.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MsgDialog dialog = TestSupport.fragment(main, MsgDialog.class);
        assertEquals(main.getString(R.string.connection_error),
                ((TextView) dialog.getView().findViewById(R.id.dialog_msg)).getText().toString());
    }

    @Test
    public void redirectFromTheSettingsShowsTheDialogThatOpensTheStore() throws Exception {
        // A copy of the stub data with the "active" flag turned on is served instead, so the
        // settings call for the redirect dialog.
        Path data = Files.createTempFile("stations", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/stations.json")), "UTF-8")
                .replace("\"active\": false", "\"active\": true").getBytes("UTF-8"));
        Start.serve(data.toString());
        MainActivity main = Start.launch();
        RedirectDialog dialog = TestSupport.fragment(main, RedirectDialog.class);
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the click's startActivity is recorded before the next started intent
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The intent recorded is the first one tried, with the market: scheme; the package is the
        // redirect_app value from the served settings.
        assertEquals("market://details?id=radios.musica.y.mas.nueva", store.getDataString());
    }

    @Test
    public void mainStationButtonPlaysPausesAndSwitches() throws Exception {
        MainActivity main = Start.launch();
        assertEquals("Radio Centro", ((TextView) main.findViewById(R.id.main_name)).getText().toString());
        View button = main.findViewById(R.id.main_radio_play);
        // The first click starts the main station, Radio Centro with ID 1, and the icon switches
        // to stop before playback has begun.
        button.performClick();
        assertEquals(R.drawable.stop_circle, TestSupport.drawableOf(button));
        Start.idleUntil(() -> RadioPlayer.me.IsPlaying(), 10000);
        Radio mainRadio = RadioPlayer.me.getCurrentRadio();
        assertEquals("1", mainRadio.ID());
        // A second click on the playing main station stops it and restores the play icon.
        button.performClick();
        assertFalse(RadioPlayer.me.IsPlaying());
        assertEquals(R.drawable.play_circle, TestSupport.drawableOf(button));
        // while another station plays, the button switches to the main one
        RadioPlayer.me.PlayRadio(new Radio("5", "Otra", Start.serve("stubs/stations.json").url() + "stream/5", "", ""));
        Start.idleUntil(() -> RadioPlayer.me.IsPlaying(), 10000);
        // Clicking while another station plays does not stop it; the same main Radio object must
        // end up playing.
        button.performClick();
        Start.idleUntil(() -> RadioPlayer.me.IsPlaying() && RadioPlayer.me.getCurrentRadio() == mainRadio, 10000);
    }

    @Test
    public void stationsTabPagesOnScrollAndPlaysWithTheListAsPlaylist() throws Exception {
        // Counts stations responses seen by an interceptor: an empty array is a page with no
        // stations, and status 0 is a request that got no answer.
        int[] emptyPages = {0}, failedPages = {0};
        http.AddInterceptor(r -> {
            if (r.URL().endsWith("stations") && r.getArray() != null && r.getArray().length() == 0) emptyPages[0]++;
            if (r.URL().endsWith("stations") && r.Status() == 0) failedPages[0]++;
            return true;
        });
        MainActivity main = Start.launch();
        ListView radios = main.findViewById(R.id.radios_list);
        // Pages hold 10 stations: before page 2 loads the list has 10 rows, after it 20; page 3
        // brings it to 30.
        for (int page = 2; page <= 3; page++) {
            int rows = 10 * page;
            Start.idleUntil(() -> radios.getCount() == rows - 10, 10000);
            if (page == 2) {
                // a page that fails is asked for again on the next scroll
                String service = API.BASE_URL;
                // A port bound and released at once has no listener, so requests sent there fail;
                // BASE_URL points there for one scroll only.
                ServerSocket closed = new ServerSocket(0);
                closed.close();
                API.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
                radios.setSelection(radios.getCount() - 1);
                Start.idleUntil(() -> failedPages[0] == 1, 10000);
                API.BASE_URL = service;
                // The service URL is restored and the list scrolled back to the top, so the next
                // scroll to the end triggers a fresh request.
                radios.setSelection(0);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            radios.setSelection(radios.getCount() - 1);
            Start.idleUntil(() -> radios.getCount() == rows, 10000);
        }
        // an empty page is the last: no request after it
        radios.setSelection(29);
        // Scrolling to row 29 asks for page 4, which comes back empty; a further second of waiting
        // must bring no more empty pages.
        Start.idleUntil(() -> emptyPages[0] > 0, 10000);
        int seen = emptyPages[0];
        long later = System.currentTimeMillis() + 1000;
        Start.idleUntil(() -> System.currentTimeMillis() > later, 5000);
        assertEquals(seen, emptyPages[0]);
        // IDs 1 to 30 in order show that no page was repeated or skipped, the failed one included.
        for (int i = 0; i < 30; i++)
            assertEquals(String.valueOf(i + 1), ((Radio) radios.getItemAtPosition(i)).ID());
        // Tapping the third row plays that station and makes the whole 30-row list the current
        // playlist.
        TestSupport.tapRow(radios, 2);
        assertEquals(30, VALUES.currentList.size());
        assertEquals("Estéreo Joven", RadioPlayer.me.getCurrentRadio().Name());
    }

    @Test
    public void categoriesListSortedOpenPagedAndBack() throws Exception {
        MainActivity main = Start.launch();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Tab 2 lists countries; its five categories arrive sorted by shown name, and the fetched
        // list is kept in the config table under category_country.
        tabs.getTabAt(2).select();
        Start.idleUntil(() -> main.findViewById(R.id.list_categories) != null
                && ((ListView) main.findViewById(R.id.list_categories)).getCount() == 5, 10000);
        ListView countries = main.findViewById(R.id.list_categories);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            names.add(((radios.musica.y.mas.Classes.Category) countries.getItemAtPosition(i)).ShowName());
        assertEquals("[Argentina, Chile, Colombia, España, México]", names.toString());
        assertTrue(LocalDatabase.getConfig("category_country").contains("México"));
        // Clicking the row built for position 4, México, opens its six stations in the page with
        // id 24.
        countries.getAdapter().getView(4, null, countries).performClick();
        Start.idleUntil(() -> main.findViewById(R.id.radios_list) != null && radiosIn(main, 24) == 6, 10000);
        assertEquals("Radio Centro", ((Radio) list(main.findViewById(24), R.id.radios_list).getItemAtPosition(0)).Name());
        // back leaves the category for the list, and stays on the tab
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Start.idleUntil(() -> list(main.findViewById(24), R.id.list_categories) != null, 5000);
        assertEquals(2, tabs.getSelectedTabPosition());

        // a genre with 12 stations comes in pages of 10
        tabs.getTabAt(3).select();
        // The genres tab lists eight categories; the position of latina is found by name rather
        // than assumed.
        Start.idleUntil(() -> main.findViewById(23) != null && list(main.findViewById(23), R.id.list_categories) != null
                && list(main.findViewById(23), R.id.list_categories).getCount() == 8, 10000);
        ListView genres = list(main.findViewById(23), R.id.list_categories);
        int latina = -1;
        for (int i = 0; i < genres.getCount(); i++)
            if (((radios.musica.y.mas.Classes.Category) genres.getItemAtPosition(i)).Name().equals("latina")) latina = i;
        genres.getAdapter().getView(latina, null, genres).performClick();
        // Ten stations come first; scrolling to the tenth row loads the remaining two.
        Start.idleUntil(() -> radiosIn(main, 23) == 10, 10000);
        list(main.findViewById(23), R.id.radios_list).setSelection(9);
        Start.idleUntil(() -> radiosIn(main, 23) == 12, 10000);

        // back while its next page loads leaves the genres showing
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Start.idleUntil(() -> list(main.findViewById(23), R.id.list_categories) != null, 5000);
        // Counts category responses; on the second, the page the scroll asked for, back is pressed
        // before that page's callback runs.
        int[] pages = {0};
        http.AddInterceptor(r -> {
            if (r.URL().endsWith("category") && ++pages[0] == 2) main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            return true;
        });
        ListView again = list(main.findViewById(23), R.id.list_categories);
        again.getAdapter().getView(latina, null, again).performClick();
        Start.idleUntil(() -> radiosIn(main, 23) == 10, 10000);
        list(main.findViewById(23), R.id.radios_list).setSelection(9);
        Start.idleUntil(() -> pages[0] == 2, 10000);
        // After the late page's callback has run, the genres list must still be the one showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(list(main.findViewById(23), R.id.list_categories));
    }

    /**
     * Gives -1 while the page or its station list does not exist yet, otherwise the row count.
     */
    private static int radiosIn(MainActivity main, int frame) {
        View f = main.findViewById(frame);
        ListView l = f == null ? null : list(f, R.id.radios_list);
        return l == null ? -1 : l.getCount();
    }

    @Test
    public void favoritesFromARowAreListedByNameAndUnfavoritingRemovesTheRow() throws Exception {
        MainActivity main = Start.launch();
        ListView radios = main.findViewById(R.id.radios_list);
        Start.idleUntil(() -> radios.getCount() >= 10, 10000);
        // Hearts on rows 4 and 1 (stations 5 and 2) are tapped in that order; the favourites
        // string keeps that order, while the tab lists the stations by name.
        for (int row : new int[]{4, 1}) {
            View v = radios.getAdapter().getView(row, null, radios);
            v.findViewById(R.id.radio_heart).performClick();
            assertEquals(R.drawable.favorite, TestSupport.drawableOf(v.findViewById(R.id.radio_heart)));
        }
        assertEquals("5,2", Radio.getFavorites());
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(4).select();
        ViewPager pager = main.findViewById(R.id.main_frame);
        // The pager adapter hands over the favourites fragment itself, so its own list is checked,
        // not the first radios_list in the activity.
        radios.musica.y.mas.Fragments.RadioSegmentFragment favs =
                ((radios.musica.y.mas.Adapters.MainPagerAdapter) pager.getAdapter()).Favorites();
        Start.idleUntil(() -> favs.getView() != null && list(favs.getView(), R.id.radios_list).getCount() == 2, 10000);
        ListView favList = list(favs.getView(), R.id.radios_list);
        assertEquals("Ke Buena", ((Radio) favList.getItemAtPosition(0)).Name());
        assertEquals("Radio Fórmula", ((Radio) favList.getItemAtPosition(1)).Name());
        // Measuring and laying out the list creates its child rows, so the heart of the first
        // visible row can be clicked.
        favList.measure(0, 0);
        favList.layout(0, 0, 480, 800);
        favList.getChildAt(0).findViewById(R.id.radio_heart).performClick();
        // The row leaves the list only after a delay, hence the wait; station 5 is all that
        // remains.
        Start.idleUntil(() -> favList.getCount() == 1, 5000);
        assertEquals("Radio Fórmula", ((Radio) favList.getItemAtPosition(0)).Name());
        assertEquals("5", Radio.getFavorites());
    }

    @Test
    public void backGoesToTheFirstTabThenAsksAndClosesOnASecondPress() throws Exception {
        MainActivity main = Start.launch();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // From the last tab, back first returns to tab 0; the next press only shows the exit hint.
        tabs.getTabAt(4).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(0, tabs.getSelectedTabPosition());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Pulsa atrás otra vez para salir", ShadowToast.getTextOfLatestToast());
        // after a second the hint comes again
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Pulsa atrás otra vez para salir", ShadowToast.getTextOfLatestToast());
        // With exit blocked, the closing that a quick second press starts throws ExitBlocked,
        // which the catch takes as success; allowExit runs in finally either way.
        TestSupport.blockExit();
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            fail("the app did not close");
        } catch (TestSupport.ExitBlocked closed) {
        } finally {
            TestSupport.allowExit();
        }
    }
}
