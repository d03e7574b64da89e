// Working replacement for the station service at API.BASE_URL, which can't be had here. Every answer
// is computed from a data file (stubs/stations.json); each station's stream speaks ICY and each
// station's logo and more-app icon is a PNG, all served here.
// Alone: StationServer <data file> <port>
package stationservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Runs two loopback listeners: an HttpServer for the JSON calls and logos, and a raw socket for
 * streams. Both hand work to one cached pool whose threads are daemons.
 */
public class StationServer {
    /**
     * Page size for the paged calls. With skip 10, matches 11 to 20 come back.
     */
    static final int PAGE = 10;
    /**
     * Audio bytes between ICY metadata blocks; the same number goes out in the icy-metaint header
     * so a listener can find each block.
     */
    static final int METAINT = 1024;

    private final HttpServer server;
    /** Streams are served apart, by hand, so that their headers go out as ICY servers write them. */
    private final ServerSocket streams;
    /**
     * Parsed once in the constructor and only read after that; the app call copies before it
     * edits.
     */
    private final JSONObject data;
    /**
     * base ends in a slash and streamBase in /stream/, so an ID or a path can be appended
     * directly.
     */
    private final String base, streamBase;

    public StationServer(String dataFile, int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        // Port 0 takes a free port, which is why base reads the real port back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        // One context takes every path; handle splits logos from the JSON calls.
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A separate free port, with a backlog of 50 waiting connections.
        streams = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        streamBase = "http://127.0.0.1:" + streams.getLocalPort() + "/stream/";
        // The accept loop occupies one pool thread. Each accepted connection gets its own task,
        // because stream only returns when its listener leaves.
        server.getExecutor().execute(() -> {
            while (!streams.isClosed()) {
                try {
                    // Once stop closes the socket, accept throws, isClosed turns true and the loop
                    // ends.
                    Socket listener = streams.accept();
                    server.getExecutor().execute(() -> stream(listener));
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
    }

    /** The base URL that API.BASE_URL is set to. */
    public String url() {
        return base;
    }

    public void stop() throws IOException {
        server.stop(0);
        streams.close();
    }

    public static void main(String[] args) throws Exception {
        StationServer s = new StationServer(args[0], Integer.parseInt(args[1]));
        System.out.println("Station service at " + s.url() + ", streams at " + s.streamBase);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Drops the leading slash, so /logo/7.png gives logo/7.png and the logo name 7.png.
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("logo/")) {
                logo(ex, path.substring(5));
            } else {
                // An empty body counts as an empty query. Optional keys then take their defaults,
                // and a required key that is missing throws, which gives a 400.
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object answer = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                // A call that has no answer, such as an unknown station ID, gets 404 with the body
                // null.
                send(ex, answer == null ? 404 : 200, "application/json;charset=UTF-8",
                        String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure, including a body that is not JSON, answers 400 with the exception's
            // text.
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String call, JSONObject q) throws Exception {
        switch (call) {
            case "app":
                // Reparsing the text makes a deep copy, so the puts below never change the data
                // file's app object.
                JSONObject app = new JSONObject(data.getJSONObject("app").toString());
                // The caller's id is echoed back, or an empty string when the query has none.
                app.put("ID", q.optString("id"));
                JSONArray more = app.getJSONArray("moreapps");
                for (int i = 0; i < more.length(); i++) {
                    JSONObject m = more.getJSONObject(i);
                    m.put("icon", base + "logo/" + m.getString("id") + ".png");
                }
                return app;
            case "station":
                JSONObject s = station(q.getString("id"));
                return s == null ? null : out(s);
            case "stations":
                if (q.has("ids")) {
                    // The result follows the data file's order, not the order of the ids, and it
                    // is not paged. For ids 3,1 with stations stored as 1,2,3, the answer is 1
                    // then 3.
                    List<String> ids = List.of(q.getString("ids").split(","));
                    return page(s2 -> ids.contains(s2.optString("ID")), 0, Integer.MAX_VALUE);
                }
                return page(s2 -> true, q.optInt("skip"), PAGE);
            case "search":
                // Case-insensitive substring match over all stations, unpaged; empty text matches
                // every station.
                String text = q.getString("text").toLowerCase();
                return page(s2 -> s2.optString("name").toLowerCase().contains(text), 0, Integer.MAX_VALUE);
            case "categories":
                return categories(q.getString("type"));
            case "category":
                String type = q.getString("type"), term = q.getString("term");
                return page(s2 -> terms(s2, type).contains(term), q.optInt("skip"), PAGE);
        }
        return null;
    }

    /** The keys a station is filed under: its country, or its genres. */
    private static List<String> terms(JSONObject station, String type) {
        // Any type other than country reads genres. A station without genres is filed under
        // nothing, and one without a country is filed under an empty string.
        List<String> t = new ArrayList<>();
        if (type.equals("country")) {
            t.add(station.optString("country"));
        } else {
            JSONArray g = station.optJSONArray("genres");
            for (int i = 0; g != null && i < g.length(); i++) t.add(g.optString(i));
        }
        return t;
    }

    private JSONArray categories(String type) throws Exception {
        // Insertion order keeps terms in first-seen order. Category IDs are numbered from 1 in
        // that order, so they depend on the data order and on the type.
        Map<String, Integer> counts = new LinkedHashMap<>();
        JSONArray all = data.getJSONArray("stations");
        for (int i = 0; i < all.length(); i++)
            for (String t : terms(all.getJSONObject(i), type)) counts.merge(t, 1, Integer::sum);
        JSONArray cats = new JSONArray();
        int id = 1;
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            cats.put(new JSONObject().put("ID", String.valueOf(id++)).put("name", c.getKey())
                    .put("count", String.valueOf(c.getValue())).put("type", type));
        }
        return cats;
    }

    private JSONArray page(Predicate<JSONObject> match, int skip, int size) throws Exception {
        JSONArray all = data.getJSONArray("stations"), out = new JSONArray();
        // found counts matches, including skipped ones. With skip 10 and size 10, matches 0 to 9
        // fail the found++ >= skip test, matches 10 to 19 are added, and the loop stops once out
        // holds 10.
        for (int i = 0, found = 0; i < all.length() && out.length() < size; i++) {
            if (match.test(all.getJSONObject(i)) && found++ >= skip) out.put(out(all.getJSONObject(i)));
        }
        return out;
    }

    /**
     * Linear scan that returns the first station whose ID equals id.
     */
    private JSONObject station(String id) throws Exception {
        JSONArray all = data.getJSONArray("stations");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("ID").equals(id)) return all.getJSONObject(i);
        return null;
    }

    /** A station as the app reads it, with its stream and logo on this server. */
    private JSONObject out(JSONObject s) throws Exception {
        // Only these fields go out, so flags such as fails stay on the server. A null genres array
        // leaves the key out, because org.json's put removes a key given null.
        String id = s.getString("ID");
        return new JSONObject().put("ID", id).put("name", s.getString("name"))
                .put("url", streamBase + id).put("image", base + "logo/" + id + ".png")
                .put("country", s.optString("country")).put("genres", s.optJSONArray("genres"));
    }

    /**
     * An endless stream of silence; asked with Icy-MetaData: 1, a metadata block follows every
     * METAINT bytes with the song playing now (Latin-1, as ICY titles are), which changes every ten
     * seconds. A station marked "fails" answers 404.
     */
    private void stream(Socket listener) {
        // Resources in the try header close the socket on every exit, including the one through
        // the caught exception.
        try (Socket socket = listener; OutputStream os = socket.getOutputStream()) {
            // Latin-1 maps each byte to one char, so reading the raw request this way loses
            // nothing.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // A request line of GET /stream/7 HTTP/1.1 gives the ID 7.
            String id = in.readLine().split(" ")[1].replace("/stream/", "");
            boolean icy = false;
            // Reads headers up to the blank line. Only the exact text Icy-MetaData: 1, in any
            // case, turns metadata on.
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
                icy |= line.equalsIgnoreCase("Icy-MetaData: 1");
            JSONObject s = station(id);
            if (s == null || s.optBoolean("fails")) {
                os.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // HTTP/1.0 with no Content-Length: the body runs until the connection closes.
            os.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n" + (icy ? "icy-metaint: " + METAINT + "\r\n" : "")
                    + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            JSONArray songs = data.getJSONArray("songs");
            // A station ID that is not a number throws here, which ends the stream right after the
            // headers.
            int n = Integer.parseInt(id);
            while (true) {
                os.write(new byte[METAINT]);
                if (icy) {
                    // With station 3, five songs and 1,000,000 seconds since the epoch, the index
                    // is 100003 mod 5, which is 3. Neighbouring stations are one song apart.
                    String song = songs.getString((int) ((n + System.currentTimeMillis() / 10000) % songs.length()));
                    byte[] meta = ("StreamTitle='" + song + "';").getBytes(StandardCharsets.ISO_8859_1);
                    // The length byte counts 16-byte units and the block is zero-padded: a 40-byte
                    // title gives length 3 and a 49-byte block.
                    byte[] block = new byte[1 + (meta.length + 15) / 16 * 16];
                    block[0] = (byte) ((meta.length + 15) / 16);
                    System.arraycopy(meta, 0, block, 1, meta.length);
                    os.write(block);
                }
                os.flush();
                // About 10 KiB of silence per second. When the listener leaves, a write fails and
                // the catch ends the task.
                Thread.sleep(100);
            }
        } catch (Exception closed) {
            // the listener went away
        }
    }

    /** A small PNG of one colour, taken from the name. */
    private void logo(HttpExchange ex, String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        // Seeding with the name's hash gives the same colour for a name every time; only the hue
        // varies.
        g.setColor(Color.getHSBColor(new Random(name.hashCode()).nextFloat(), 0.6f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        // The exact body length goes in the headers, and headers must be set before this call.
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
