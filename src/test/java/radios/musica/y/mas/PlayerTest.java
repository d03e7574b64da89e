/*
 * Robolectric tests that drive MainActivity against the stub station list served by Start, tapping
 * rows and checking the mini player, the full player fragment, the foreground notification
 * service, the sleep timer and the navigation drawer. Each test starts from launch, which waits
 * until ten stations are listed. Most tests then go through play, which taps a row and waits until
 * that exact station is playing and the mini player is shown. Playback state is read from the
 * shared RadioPlayer.me and the heard list from VALUES, so tests clear or reset those statics
 * where their counts matter. Waits use Start.idleUntil with a ten second limit, or advance the
 * main looper by fixed durations for timed UI work.
 */
package radios.musica.y.mas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Classes.ExoRadioPlayer;
import radios.musica.y.mas.Classes.PlayerNotification;
import radios.musica.y.mas.Classes.Radio;
import radios.musica.y.mas.Classes.RadioPlayer;
import radios.musica.y.mas.Dialogs.TimerDialog;
import radios.musica.y.mas.Fragments.PlayerFragmnet;

/** Playback, stream titles, the full player, the notification, the timer, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private MainActivity main;
    /**
     * The main screen's station list; as the assertions below expect, row 0 is Radio Centro, row 1
     * Ke Buena and row 3 La Mexicana.
     */
    private ListView radios;

    @Before
    public void launch() throws Exception {
        Start.serve("stubs/stations.json");
        main = Start.launch();
        radios = main.findViewById(R.id.radios_list);
        // Ten rows is the stub's whole list, and later checks rely on row 9 being the last one.
        Start.idleUntil(() -> radios.getCount() == 10, 10000);
    }

    /**
     * A visible mini player alone could still belong to the previous station, so the wait also
     * compares getCurrentRadio with the row's item by identity to pin it to the tapped station.
     */
    private void play(int row) throws Exception {
        TestSupport.tapRow(radios, row);
        Start.idleUntil(() -> main.findViewById(R.id.mini_player).getVisibility() == View.VISIBLE
                && RadioPlayer.me.IsPlaying() && RadioPlayer.me.getCurrentRadio() == radios.getItemAtPosition(row), 10000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the song titles straight from the stub file's songs array, so a title check passes for
     * any one of them rather than a fixed song.
     */
    private static List<String> songs() throws Exception {
        JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stations.json")), "UTF-8")).getJSONArray("songs");
        List<String> s = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) s.add(a.getString(i));
        return s;
    }

    @Test
    public void aTappedStationConnectsPlaysAndPreloadsItsNeighbours() throws Exception {
        // The loading view and label are checked right after the tap, before any idling, so they
        // are seen while the station is still connecting.
        TestSupport.tapRow(radios, 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mini_loading).getVisibility());
        assertEquals("Conectando…", text(main.getWindow().getDecorView(), R.id.connecting_label));
        Start.idleUntil(() -> main.findViewById(R.id.mini_player).getVisibility() == View.VISIBLE, 10000);
        assertEquals("La Mexicana", text(main.getWindow().getDecorView(), R.id.current_radio));
        // Rows 1, 2, 4 and 5 are the two stations on each side of row 3, and each must report a
        // loaded player; row 6, three rows away, must not.
        for (int row : new int[]{1, 2, 4, 5}) {
            Radio neighbour = (Radio) radios.getItemAtPosition(row);
            Start.idleUntil(neighbour::PlayerLoaded, 10000);
        }
        assertFalse(((Radio) radios.getItemAtPosition(6)).PlayerLoaded());
        // a preloaded station plays at once
        assertEquals("Radio Fórmula", RadioPlayer.me.PlayNextRadio().Name());
        assertTrue(RadioPlayer.me.IsPlaying());

        // a stream that fails, and fails again on its retry
        TestSupport.tapRow(radios, 9);
        // Only the toast is awaited, since it is the one outward sign of a station that cannot
        // connect.
        Start.idleUntil(() -> "Error al conectar con la radio".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void streamTitlesAndTheFullPlayer() throws Exception {
        // Cleared so that the recent list later holds exactly the two stations played here.
        VALUES.lastHeard.clear();
        play(1);
        // Row 0 is played last, so it is both the current station and the newest one heard.
        play(0);
        List<String> songs = songs();
        Start.idleUntil(() -> songs.contains(text(main.getWindow().getDecorView(), R.id.radio_metadata)), 10000);

        main.findViewById(R.id.mini_player).performClick();
        // Advances the main looper by 700 ms so that the delayed work of opening the player runs
        // before main_content is checked as hidden.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, main.findViewById(R.id.main_content).getVisibility());
        View player = TestSupport.fragment(main, PlayerFragmnet.class).getView();
        assertEquals("Radio Centro", text(player, R.id.player_title1));
        assertTrue(songs.contains(text(player, R.id.player_title2)));
        // An empty title shows the fallback text rather than a blank line.
        main.UpdateMetadata("");
        assertEquals("Sin información de la canción", text(player, R.id.player_title2));

        // the logo turns while playing
        View logo = player.findViewById(R.id.player_radio_icon);
        // The rotation is sampled here, and 200 ms of looper time must increase it.
        float angle = logo.getRotation();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(logo.getRotation() > angle);

        ImageView heart = player.findViewById(R.id.player_heart);
        // Each tap flips the favorite. Two taps return the favorites string to empty, which shows
        // the second tap removes what the first added.
        heart.performClick();
        assertEquals(R.drawable.favorite, TestSupport.drawableOf(heart));
        assertEquals("1", Radio.getFavorites());
        heart.performClick();
        assertEquals("", Radio.getFavorites());

        ImageView playButton = player.findViewById(R.id.player_play);
        // Pausing swaps the button to the play icon. The title is then cleared and must come back
        // while paused, before play is tapped again.
        playButton.performClick();
        assertFalse(RadioPlayer.me.IsPlaying());
        assertEquals(R.drawable.play_circle, TestSupport.drawableOf(playButton));
        main.UpdateMetadata("");
        Start.idleUntil(() -> songs.contains(text(player, R.id.player_title2)), 10000);
        playButton.performClick();
        assertTrue(RadioPlayer.me.IsPlaying());
        // titles still come after pause and play
        main.UpdateMetadata("");
        Start.idleUntil(() -> songs.contains(text(player, R.id.player_title2)), 10000);

        player.findViewById(R.id.player_share).performClick();
        // Sharing goes through a chooser whose wrapped intent carries text naming the current
        // station.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Radio Centro"));

        // recently heard, newest first; a tap plays it
        LinearLayout recent = player.findViewById(R.id.recent_list);
        // Two entries, because the heard list was cleared at the start and rows 1 and 0 were
        // played.
        assertEquals(2, recent.getChildCount());
        assertEquals("Radio Centro", text(recent.getChildAt(0), R.id.recent_radio_title));
        // The second entry is the older station, Ke Buena. Tapping it switches both playback and
        // the open player's title at once, with no idling.
        recent.getChildAt(1).performClick();
        assertEquals("Ke Buena", RadioPlayer.me.getCurrentRadio().Name());
        assertEquals("Ke Buena", text(player, R.id.player_title1));

        // back closes it, and so does its close button
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(TestSupport.fragment(main, PlayerFragmnet.class));
        main.findViewById(R.id.mini_player).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        TestSupport.fragment(main, PlayerFragmnet.class).getView().findViewById(R.id.player_close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(TestSupport.fragment(main, PlayerFragmnet.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
        // closed as soon as it opens, the main content stays
        main.findViewById(R.id.mini_player).performClick();
        // Back is sent before any idling, while the opening is still pending, to check that it
        // cannot leave the main content hidden.
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void aStationLeftPlayingOrPausedHandsItsPlayerBack() throws Exception {
        play(0);
        play(5);
        // The player pool is private, so it is read by reflection; its size after the first two
        // stations is the baseline.
        List<ExoRadioPlayer> pool = ReflectionHelpers.getField(RadioPlayer.me, "exoplayers");
        int size = pool.size();
        // Row 0's station was left playing at the first switch to row 5 and is paused before the
        // second; in both cases the pool must not grow.
        play(0);
        RadioPlayer.me.Pause();
        play(5);
        assertEquals(size, pool.size());
    }

    @Test
    public void aStreamThatRecoversOnItsRetryLeavesTheNextErrorItsOwnRetry() throws Exception {
        Set<String> failed = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // failed.add is true only the first time a path is seen, so each path answers 404 once
            // and 200 on every later request. Station a recovers on its retry, and b must still
            // get a retry of its own.
            ex.sendResponseHeaders(failed.add(ex.getRequestURI().getPath()) ? 404 : 200, -1);
            ex.close();
        });
        server.start();
        // One player serves both stations, so any retry state left over from a carries into b.
        ExoRadioPlayer player = new ExoRadioPlayer(main);
        for (String path : new String[]{"a", "b"}) {
            Radio radio = new Radio(path, path, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path, "", "");
            player.prepareRadio(radio);
            Start.idleUntil(radio::PlayerLoaded, 10000);
            // The player must be free again once each station has loaded.
            assertTrue(player.isAvailable());
        }
    }

    @Test
    public void notificationShowsTheStationAndMovesThroughTheListBothWays() throws Exception {
        play(0);
        PlayerNotification service = Robolectric.buildService(PlayerNotification.class).create().get();
        // The service is driven by calling onStartCommand directly with its action strings.
        service.onStartCommand(new Intent("com.marothiatechs.customnotification.action.startforeground"), 0, 1);
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The notification's RemoteViews are inflated with apply to read the station name and,
        // once it has loaded, the logo bitmap.
        assertEquals("Radio Centro", text(n.contentView.apply(main.getApplicationContext(), null), R.id.notification_name));
        Start.idleUntil(() -> ((ImageView) n.contentView.apply(main.getApplicationContext(), null).findViewById(R.id.notification_image))
                .getDrawable() instanceof BitmapDrawable, 10000);

        // Previous from row 0 wraps to row 9, and next from row 9 wraps back to row 0.
        service.onStartCommand(new Intent("com.marothiatechs.customnotification.action.prev"), 0, 2);
        assertSame(radios.getItemAtPosition(9), RadioPlayer.me.getCurrentRadio());
        service.onStartCommand(new Intent("com.marothiatechs.customnotification.action.next"), 0, 3);
        assertSame(radios.getItemAtPosition(0), RadioPlayer.me.getCurrentRadio());
        Start.idleUntil(() -> RadioPlayer.me.IsPlaying(), 10000);
        // the main station is in no list, nor is any before a row is tapped: it goes on playing
        main.findViewById(R.id.main_radio_play).performClick();
        for (int i = 0; i < 2; i++) {
            Start.idleUntil(() -> RadioPlayer.me.IsPlaying(), 10000);
            Radio mainRadio = RadioPlayer.me.getCurrentRadio();
            service.onStartCommand(new Intent("com.marothiatechs.customnotification.action.next"), 0, 3);
            service.onStartCommand(new Intent("com.marothiatechs.customnotification.action.prev"), 0, 3);
            assertSame(mainRadio, RadioPlayer.me.getCurrentRadio());
            assertTrue(RadioPlayer.me.IsPlaying());
            // The second pass repeats next and previous with the current list set to null.
            VALUES.currentList = null;
        }
        // The play action toggles, so with a station playing it pauses.
        service.onStartCommand(new Intent("com.marothiatechs.customnotification.action.play"), 0, 4);
        assertFalse(RadioPlayer.me.IsPlaying());
        // Stopping foreground must make the service stop itself.
        service.onStartCommand(new Intent("com.marothiatechs.customnotification.action.stopforeground"), 0, 5);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sleepTimerSetsCancelsAndWhenItFiresStopsAndCloses() throws Exception {
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Start, cancel, start: the alarm count goes 1, 0, 1, and the timer button is tinted red
        // exactly while an alarm is set.
        for (String button : new String[]{"start", "cancel", "start"}) {
            main.findViewById(R.id.timer_btn).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View dialog = TestSupport.fragment(main, TimerDialog.class).getView();
            dialog.findViewById(button.equals("start") ? R.id.timer_start : R.id.timer_cancel).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(button.equals("start") ? 1 : 0, shadowOf(alarms).getScheduledAlarms().size());
            assertEquals(button.equals("start"), ((ImageView) main.findViewById(R.id.timer_btn)).getColorFilter() != null
                    && ((ImageView) main.findViewById(R.id.timer_btn)).getColorFilter().equals(new android.graphics.PorterDuffColorFilter(android.graphics.Color.RED, android.graphics.PorterDuff.Mode.SRC_ATOP)));
        }
        // The toast comes from the last start.
        assertEquals("Temporizador activado", ShadowToast.getTextOfLatestToast());
        play(2);
        // The alarm's PendingIntent is sent directly. Closing the app shows up as ExitBlocked
        // thrown from System.exit, and reaching fail means it never exited. allowExit in finally
        // restores normal exit even when the test fails.
        TestSupport.blockExit();
        try {
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            fail("the app did not close");
        } catch (TestSupport.ExitBlocked closed) {
        } finally {
            TestSupport.allowExit();
        }
        // Playback must have stopped on the way out.
        assertFalse(RadioPlayer.me.IsPlaying());
    }

    @Test
    public void drawerItemsOpenTheTimerStoreAndPolicyAndShare() throws Exception {
        main.findViewById(R.id.main_burger).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_container);
        // Thirty steps of 20 ms, 600 ms in all, let the drawer's scroll settle, since Robolectric
        // draws no frames.
        for (int frame = 0; frame < 30; frame++) {
            drawer.computeScroll(); // what drawing a frame would do
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        // Each menu action starts an activity; its data, or its wrapped share text, names the
        // app's store page or the privacy URL from resources.
        menu.performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.sampleapps.station", shadowOf(main).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(main.getString(R.string.url_politica), shadowOf(main).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.sampleapps.station"));
        // The clock item opens the timer dialog once the looper idles.
        menu.performIdentifierAction(R.id.nav_clock, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(TestSupport.fragment(main, TimerDialog.class));
    }
}
