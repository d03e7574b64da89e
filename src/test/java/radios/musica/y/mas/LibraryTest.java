/*
 * Exercises the helper library directly under Robolectric. It covers the http client against two
 * local servers started inside the test, HttpResponse parsing and the image downloader. It also
 * covers the base activity's queue of dialogs and fragments while paused, the message dialogs,
 * LocalDatabase, HTMLTextView, and category sets with their adapter. Requests finish off the main
 * thread, so their results are written into one-element arrays and the test waits with
 * Start.idleUntil until they are filled.
 */
package radios.musica.y.mas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Request.HttpHeader;
import com.torrarel.appbase.Request.HttpResponse;
import com.torrarel.appbase.Request.ImageDownloader;
import com.torrarel.appbase.Request.PostData;
import com.torrarel.appbase.Request.http;
import com.torrarel.appbase.Widgets.HTMLTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import radios.musica.y.mas.Activities.SearchActivity;
import radios.musica.y.mas.Adapters.CategorySetAdapter;
import radios.musica.y.mas.Classes.Category;
import radios.musica.y.mas.Classes.CategorySet;
import radios.musica.y.mas.Dialogs.LongMsgDialog;
import radios.musica.y.mas.Dialogs.MsgDialog;

/** The helper library's public calls, and the pieces no screen uses. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** Answers with a header "status" of the query's value, in lower case as the library reads it. */
    private static String statusServer() throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of 10 lets the three status
        // requests queue while one is served.
        ServerSocket s = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves one connection at a time in an endless loop; the thread ends only when
            // accept, a read or a write throws.
            while (true) try (Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // The request target is the second word of the request line, e.g. "/?status=500"
                // from "GET /?status=500 HTTP/1.0".
                String query = in.readLine().split(" ")[1];
                // Reads past the remaining request headers up to the blank line that ends them.
                while (!in.readLine().isEmpty()) { }
                // For "/?status=200" everything after the first '=' becomes the header "status:
                // 200"; a query with no '=' sends no status header at all.
                String status = query.contains("=") ? "status: " + query.substring(query.indexOf('=') + 1) + "\r\n" : "";
                // The status line always says 200, so only the custom header can tell success from
                // failure; the body is the two-byte empty JSON object.
                c.getOutputStream().write(("HTTP/1.0 200 OK\r\n" + status + "Content-Length: 2\r\n\r\n{}").getBytes());
            } catch (Exception e) {
                return;
            }
        }).start();
        return "http://127.0.0.1:" + s.getLocalPort() + "/";
    }

    /** Echoes the request as JSON, with status 201 on a path that ends in "created". */
    private static String echoServer() throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            String query = ex.getRequestURI().getQuery();
            // String.valueOf turns a missing query or X-Test header into "null", because Map.of
            // rejects null values.
            byte[] body = new JSONObject(Map.of("method", ex.getRequestMethod(), "query", String.valueOf(query),
                    "header", String.valueOf(ex.getRequestHeaders().getFirst("X-Test")),
                    "body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                    .toString().getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, so accented text is
            // measured correctly.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("created") ? 201 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        return "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    /**
     * Waits up to ten seconds for the callback to fill the slot, then returns what it holds.
     */
    private static HttpResponse await(HttpResponse[] got) throws Exception {
        Start.idleUntil(() -> got[0] != null, 10000);
        return got[0];
    }

    @Test
    public void httpGetAndPostWithHeadersParametersAndInterceptors() throws Exception {
        String url = echoServer();
        HttpResponse[] got = new HttpResponse[1];
        // Headers and parameters are set on an instance before GET; the parameters reach the
        // server joined in the order added, as a=1&b=2.
        http get = new http();
        get.AddHeader("X-Test", "uno");
        get.AddParameter("a", "1");
        get.AddParameter("b", "2");
        get.GET(url + "echo", r -> got[0] = r);
        JSONObject echo = await(got).getJson();
        assertEquals("GET", echo.getString("method"));
        assertEquals("a=1&b=2", echo.getString("query"));
        assertEquals("uno", echo.getString("header"));

        // The static post takes headers, a PostData body, a success and a failure callback; the
        // server echoes the raw body back as a JSON string, so the accented text shows it arrived
        // intact.
        PostData pd = new PostData();
        pd.set("text", "Música");
        // Each request reuses the slot, so it is cleared first, or await would return the previous
        // response at once.
        got[0] = null;
        ArrayList<HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpHeader("X-Test", "dos"));
        http.post(url + "echo", headers, pd, r -> got[0] = r, r -> fail());
        echo = await(got).getJson();
        assertEquals("POST", echo.getString("method"));
        assertEquals("Música", new JSONObject(echo.getString("body")).getString("text"));
        got[0] = null;
        http noCache = new http();
        noCache.DisableCaches();
        noCache.POST(url + "echo", new PostData(), r -> got[0] = r);
        assertEquals("POST", await(got).getJson().getString("method"));
        // a 201 keeps its body; with no callback nothing is sent and nothing is called
        got[0] = null;
        new http().GET(url + "created", r -> got[0] = r);
        assertEquals(201, await(got).Status());
        assertEquals("GET", got[0].getJson().getString("method"));
        http silent = new http();
        // Run as a plain AsyncTask with no callback; reaching FINISHED is all that is checked.
        silent.execute(url + "silent");
        Start.idleUntil(() -> silent.getStatus() == AsyncTask.Status.FINISHED, 10000);

        // get: success only with a status header of 200
        String[] outcome = new String[3];
        // One query per outcome: header 200, header 500, and no header at all.
        String[] queries = {"?status=200", "?status=500", ""};
        String statusUrl = statusServer();
        for (int i = 0; i < 3; i++) {
            int n = i;
            http.get(statusUrl + queries[i], new ArrayList<>(), r -> outcome[n] = "success", r -> outcome[n] = "failure");
        }
        // The three requests run at once and may finish in any order, so the wait needs all three
        // slots filled.
        Start.idleUntil(() -> outcome[2] != null && outcome[1] != null && outcome[0] != null, 10000);
        assertArrayEquals(new String[]{"success", "failure", "failure"}, outcome);

        // an interceptor that answers false stops the callback
        http.AddInterceptor(r -> !r.URL().contains("blocked"));
        boolean[] called = new boolean[2];
        new http().GET(url + "blocked", r -> called[0] = true);
        new http().GET(url + "open", r -> called[1] = true);
        // The open request is awaited and the looper then gets one more pass, so a callback for
        // the blocked URL would have had its chance before called[0] is checked.
        Start.idleUntil(() -> called[1], 10000);
        Start.idleUntil(() -> true, 0);
        assertFalse(called[0]);
    }

    @Test
    public void permissionsAreFoundByTheirShortNameInAnyLanguage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        // Turkish is the language where locale-aware upper-casing of "internet" gives a dotted
        // capital I, so the permission lookup is checked there; the saved default locale is
        // restored in finally so later tests do not inherit it.
        Locale language = Locale.getDefault();
        AppHelper.SetAppLanguage("tr");
        try {
            assertTrue(AppHelper.CheckPermission(activity, "internet"));
        } finally {
            Locale.setDefault(language);
        }
    }

    @Test
    public void httpResponseReadsObjectsArraysAndHeaders() {
        // The Count header has two values; HeaderInt reads the first, 7.
        Map<String, List<String>> headers = Map.of("Count", List.of("7", "8"));
        // The body is a JSON object, so getJson parses it and getArray gives null; the array
        // response below is the reverse.
        HttpResponse object = new HttpResponse("u", "{\"a\":1}", 200, headers);
        assertEquals(1, object.getJson().optInt("a"));
        assertNull(object.getArray());
        assertEquals(7, object.HeaderInt("Count"));
        assertEquals("", object.Header("Missing"));
        // Null headers are accepted and read back as an empty map, and an absent header reads as
        // "" rather than null.
        HttpResponse array = new HttpResponse("u", "[1,2]", 200, null);
        assertEquals(2, array.getArray().length());
        assertNull(array.getJson());
        assertTrue(array.getHeaders().isEmpty());
    }

    @Test
    public void imageDownloaderHandsOnTheBitmap() throws Exception {
        Bitmap[] got = new Bitmap[1];
        // The listener is set before execute; the logo at this URL is expected to decode to a
        // bitmap 64 pixels wide.
        ImageDownloader d = new ImageDownloader();
        d.setOnImageDownloadedListener(b -> got[0] = b);
        d.execute(Start.serve("stubs/stations.json").url() + "logo/3.png");
        Start.idleUntil(() -> got[0] != null, 10000);
        assertEquals(64, got[0].getWidth());
    }

    @Test
    public void baseActivityQueuesDialogsDismissalsAndFragmentsWhilePaused() throws Exception {
        // The activity is paused before a dialog is queued and a fragment is set, so neither is
        // added until resume, when both appear and the dialog shows its message.
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = first.get();
        MsgDialog dialog = new MsgDialog();
        dialog.message = "Hola";
        first.pause();
        activity.EnqueueDialog(dialog);
        Fragment fragment = new Fragment();
        activity.setFragment(fragment, R.id.search_content);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        first.resume();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Hola", ((TextView) dialog.getView().findViewById(R.id.dialog_msg)).getText().toString());
        assertTrue(fragment.isAdded());

        // A dismissal queued while paused leaves the dialog on screen; it goes only after resume.
        first.pause();
        activity.EnqueueDismissDialog(dialog);
        assertTrue(dialog.isAdded());
        first.resume();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());

        // A second SearchActivity records the first as previousActivity, and
        // FinishPreviousActivity finishes that one.
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertSame(activity, second.previousActivity);
        second.FinishPreviousActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageDialogsShowTheirTextAndClose() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        MsgDialog msg = new MsgDialog();
        msg.message = "Corto";
        LongMsgDialog longMsg = new LongMsgDialog();
        longMsg.message = "Largo";
        msg.show(activity.getSupportFragmentManager(), "");
        longMsg.show(activity.getSupportFragmentManager(), "");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Largo", ((TextView) longMsg.getView().findViewById(R.id.dialog_msg)).getText().toString());
        // The short dialog closes on a click on its whole view, the long one only through its
        // close button.
        msg.getView().performClick();
        longMsg.getView().findViewById(R.id.dialog_close).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(msg.isAdded());
        assertFalse(longMsg.isAdded());
    }

    @Test
    public void localDatabaseRunsItsSchemaAndKeepsConfig() {
        LocalDatabase db = TestSupport.database("prueba", "CREATE TABLE notas (texto TEXT)");
        // The newest LocalDatabase created is the one getInstance returns.
        assertSame(db, LocalDatabase.getInstance());
        db.query("INSERT INTO notas (texto) VALUES ('a')");
        assertEquals(1, db.getquery("SELECT * FROM notas").getCount());
        assertEquals("", LocalDatabase.getConfig("nunca"));
        LocalDatabase.updateConfig("clave", "uno");
        // updateConfig is static, so calling it through the instance is the same call; INSERT OR
        // REPLACE overwrites "uno" with "dos" under the same key.
        LocalDatabase.getInstance().updateConfig("clave", "dos");
        assertEquals("dos", LocalDatabase.getConfig("clave"));
    }

    @Test
    public void htmlTextViewWritesJustifyAndAnyOpaqueColour() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The attribute set turns justification on and gives a green background; both must appear
        // in the CSS of the generated page.
        HTMLTextView view = new HTMLTextView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.justify, "true").addAttribute(R.attr.background_color, "#00FF00").build());
        view.setContent("<b>Hola</b>");
        // The Robolectric shadow keeps the data last passed to loadDataWithBaseURL, which is the
        // whole HTML page.
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("text-align:justify;") && page.contains("background-color:#00FF00;"));
        assertTrue(page.contains("<b>Hola</b>"));
        // Setting a colour later rebuilds the page; opaque red is written as #FF0000.
        view.setBackgroundColor(Color.RED);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("background-color:#FF0000;"));
    }

    @Test
    public void categorySetsFillPastThreeAndTheAdapterShowsEachSet() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        CategorySet set = new CategorySet();
        ArrayList<CategorySet> sets = new ArrayList<>();
        sets.add(set);
        // Add returns the set that took the category: the same set while it has room, a new one
        // once it holds three, so Chile, Perú and Cuba fill the first set and Uruguay starts the
        // second.
        for (String name : new String[]{"Chile", "Perú", "Cuba", "Uruguay"}) {
            CategorySet next = set.Add(new Category(ctx, new JSONObject()
                    .put("name", name).put("ID", name).put("count", "1").put("type", "country")));
            if (next != set) sets.add(set = next);
        }
        assertEquals(3, sets.get(0).Count());
        assertEquals("Uruguay", sets.get(1).getCategory(0).Name());
        // The view built for the full set shows Cuba in its third slot; recycled for the one-item
        // set, it must hide slots two and three.
        CategorySetAdapter adapter = new CategorySetAdapter(ctx, sets);
        View full = adapter.getView(0, null, null);
        assertEquals("Cuba", ((TextView) full.findViewById(R.id.cat3_name)).getText().toString());
        View single = adapter.getView(1, full, null);
        assertEquals(View.GONE, single.findViewById(R.id.cat2).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.cat3).getVisibility());
    }
}
