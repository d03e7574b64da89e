// Stand-in for ExoPlayer 2.9 (no registry serves that API): only what ExoRadioPlayer uses.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A player engine that decodes and plays nothing but does the connection work: prepare opens the
 * source on a background thread and reports buffering and ready once the stream answers, or an
 * error when it does not; every callback arrives on the main looper. stop closes the connection.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayList<Player.EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private HttpURLConnection connection;
    /** Counts prepare and stop calls, so callbacks of an abandoned source are dropped. */
    private int generation;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stored; unlike ExoPlayer, changing it sends no onPlayerStateChanged and starts or
     * pauses nothing.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public synchronized void prepare(final ExtractorMediaSource source) {
        stop();
        final int prepared = generation;
        new Thread(() -> {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(source.getUri().toString()).openConnection();
                con.setRequestProperty("User-Agent", source.getUserAgent());
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + con.getResponseCode());
                con.getInputStream();
            } catch (IOException e) {
                if (con != null) con.disconnect();
                report(prepared, () -> {
                    for (Player.EventListener l : listeners) l.onPlayerError(new ExoPlaybackException(e));
                });
                return;
            }
            synchronized (this) {
                if (prepared != generation) {
                    con.disconnect();
                    return;
                }
                connection = con;
            }
            report(prepared, () -> {
                for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
                for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, STATE_READY);
            });
        }).start();
    }

    private void report(final int prepared, final Runnable callback) {
        main.post(() -> {
            if (prepared == generation) callback.run();
        });
    }

    /**
     * Unlike ExoPlayer, stopping reports no STATE_IDLE to listeners.
     */
    public synchronized void stop() {
        generation++;
        if (connection != null) connection.disconnect();
        connection = null;
    }
}
