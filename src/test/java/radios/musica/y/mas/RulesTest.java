/*
 * Robolectric tests of the rules beneath the screens: the capped heard list, when an interstitial
 * is asked for, parsing of settings JSON into LocalDatabase config, favorites stored in the
 * favorites table, empty station replies, and reading an ICY stream title. Before each test a
 * radios database with a favorites table is opened. Several tests start a loopback server, so the
 * network code runs against local replies.
 */
package radios.musica.y.mas;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.torrarel.appbase.Database.LocalDatabase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import radios.musica.y.mas.Classes.AppSettings;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.StreamDataRetriever;
import radios.musica.y.mas.Helpers.API;
import radios.musica.y.mas.Helpers.AdmobHelper;

/** The rules the screens rest on: history, interstitials, settings, favorites, ICY titles. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The Robolectric application, used wherever a Context is needed.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void database() {
        // Opens the radios database with the favorites table, which the favorite checks here
        // depend on.
        TestSupport.database("radios", "CREATE TABLE favorites (ID INT, PRIMARY KEY(ID))");
    }

    @Test
    public void recentlyHeardKeepsTwentyDistinctDroppingTheOldest() {
        VALUES.lastHeard.clear();
        Radio first = new Radio("0", "r0", "", "", "");
        VALUES.NoteHeard(first);
        // r0 to r20 make 21 distinct stations, one over the cap of 20, so r0 is dropped.
        for (int i = 1; i < 21; i++) VALUES.NoteHeard(new Radio("" + i, "r" + i, "", "", ""));
        // Noting an entry already in the list must neither grow the list nor change its last
        // entry.
        VALUES.NoteHeard(VALUES.lastHeard.get(5));
        assertEquals(20, VALUES.lastHeard.size());
        assertFalse(VALUES.lastHeard.contains(first));
        assertEquals("r20", VALUES.lastHeard.get(19).Name());
    }

    /** Whether TryInterstitial asked for an ad to be shown. */
    private boolean tried() {
        // Cleared first, so a non-null value afterwards can only come from this call.
        AdmobHelper.onInterstitialLoaded = null;
        AdmobHelper.TryInterstitial(ctx);
        return AdmobHelper.onInterstitialLoaded != null;
    }

    @Test
    public void interstitialOnTheFirstCallThenNeverRightAfterOneThenByTheStoredChance() {
        // Static state is reset by reflection so the sequence starts as a first call with no ad
        // just shown.
        ReflectionHelpers.setStaticField(AdmobHelper.class, "first", true);
        ReflectionHelpers.setStaticField(AdmobHelper.class, "lastShown", false);
        LocalDatabase.updateConfig("admob_probability", "100");
        // At a chance of 100 the calls alternate true and false, with a call right after one that
        // asked being refused.
        assertTrue(tried());
        assertFalse(tried());
        assertTrue(tried());
        assertFalse(tried());
        // At a chance of 0 no call asks, even one that follows a refused call.
        LocalDatabase.updateConfig("admob_probability", "0");
        assertFalse(tried());
        assertFalse(tried());
        // an ad that failed to load is dropped, so the next one is a new ad
        InterstitialAd failed = AdmobHelper.getAdInterstitial(ctx);
        // The failure callback is fired by hand.
        failed.getAdListener().onAdFailedToLoad(3);
        assertNotSame(failed, AdmobHelper.getAdInterstitial(ctx));
    }

    @Test
    public void stationListsAnsweredWithNoArrayAreEmpty() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Every path is answered 200 with the two-byte body {}, an object with no stations
            // array.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        server.start();
        // BASE_URL is static, so all four calls below reach this server.
        API.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        List<ArrayList<Radio>> got = new ArrayList<>();
        // Four entry points (paged list, search, category, and stations by a list of ids) each add
        // one list through their callback.
        API.getStations(ctx, got::add, 0);
        API.searchStations(ctx, "a", got::add);
        API.categoryStations(ctx, "country", "México", 0, got::add);
        API.getStations(ctx, "1,2", got::add);
        Start.idleUntil(() -> got.size() == 4, 10000);
        for (ArrayList<Radio> list : got) assertTrue(list.isEmpty());
        server.stop(0);
    }

    @Test
    public void settingsStoreTheAdChanceRedirectAndMoreApps() throws Exception {
        // admob and redirect.app are copied into the config table under their own keys, while
        // moreapps stays on the instance.
        AppSettings on = new AppSettings(new JSONObject("{\"admob\":\"60\",\"redirect\":{\"active\":true,\"app\":\"otra.app\"},"
                + "\"moreapps\":[{\"id\":\"a\",\"name\":\"Uno\",\"icon\":\"\"},{\"id\":\"b\",\"name\":\"Dos\",\"icon\":\"\"}]}"));
        assertEquals("60", LocalDatabase.getConfig("admob_probability"));
        assertTrue(AppSettings.RedirectActive());
        assertEquals("otra.app", LocalDatabase.getConfig("redirect_app"));
        assertEquals("Dos", on.getMoreapps().get(1).Title);
        // A later settings object overwrites the redirect flag.
        new AppSettings(new JSONObject("{\"redirect\":{\"active\":false}}"));
        assertFalse(AppSettings.RedirectActive());
        // A redirect object with no active field throws instead of falling back to a default.
        assertThrows(JSONException.class, () -> new AppSettings(new JSONObject("{\"redirect\":{}}")));
    }

    @Test
    public void favoriteSwitchesOnAndOffAndFavoritesJoinWithCommas() {
        Radio a = new Radio("3", "a", "", "", ""), b = new Radio("8", "b", "", "", "");
        assertEquals("", Radio.getFavorites());
        // SwitchFavorite returns the new state, and getFavorites joins the stored ids with commas,
        // here 3,8.
        assertTrue(a.SwitchFavorite());
        assertTrue(b.SwitchFavorite());
        assertEquals("3,8", Radio.getFavorites());
        // Switching a again removes only its id.
        assertFalse(a.SwitchFavorite());
        assertFalse(a.isFavorite());
        assertEquals("8", Radio.getFavorites());
    }

    @Test
    public void icyTitleThatFillsItsWholeBlockIsRead() throws Exception {
        String meta = "StreamTitle='Hijo de la luna!!';"; // 32 bytes: two full blocks, no padding
        // Listens on a free loopback port, and the thread below serves one connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept(); OutputStream os = s.getOutputStream()) {
                // Reads the request until a newline with nothing more pending, which is the end of
                // the headers, before answering.
                while (s.getInputStream().read() != '\n' || s.getInputStream().available() > 0) { }
                // icy-metaint 4 puts a metadata block after every 4 audio bytes. The four zeros
                // are audio, and the byte 2 is the block length in 16-byte units: 2 × 16 = 32,
                // exactly the title string.
                os.write("HTTP/1.0 200 OK\r\nicy-metaint: 4\r\n\r\n".getBytes());
                os.write(new byte[]{0, 0, 0, 0, 2});
                os.write(meta.getBytes("ISO-8859-1"));
                // Zero bytes follow the block, so the stream does not end right at the title.
                os.write(new byte[64]);
            } catch (Exception ignored) { }
        }).start();
        StreamDataRetriever retriever = new StreamDataRetriever();
        retriever.Set(ctx, new Radio("1", "r", "http://127.0.0.1:" + server.getLocalPort() + "/", "", ""));
        // doInBackground is called on the test thread by reflection, so its result can be read
        // without running the task.
        ReflectionHelpers.callInstanceMethod(retriever, "doInBackground",
                ReflectionHelpers.ClassParameter.from(String[].class, new String[]{""}));
        // Only the quoted title is kept.
        assertEquals("Hijo de la luna!!", ReflectionHelpers.getField(retriever, "result"));
        server.close();
    }
}
