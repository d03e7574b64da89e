/*
 * Wraps one ExoPlayer that plays a single Radio's stream URL at a time. prepareRadio builds an
 * extractor media source from the radio's URL and prepares the player, but playback waits for Play
 * to set playWhenReady. A listener reports back to the current Radio through finishLoadingStream
 * when buffering starts or after a final error, and retries a failed stream once. The flags Free,
 * stopped, playing and notAvailable record state for callers. Destroy stops the player and marks
 * it free, unless its radio is the one RadioPlayer currently holds.
 */
package radios.musica.y.mas.Classes;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoRadioPlayer {

    public ExoRadioPlayer(Context ctx){
        this.ctx = ctx;

        // 1. Create a default TrackSelector
        mBandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter feeds the adaptive track selection, which chooses tracks from
        // measured throughput.
        mAdaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(mBandwidthMeter);
        mTrackSelector = new DefaultTrackSelector(mAdaptiveTrackSelectionFactory);
        //2. Create the player
        mLoadControl = new DefaultLoadControl();
        // The player is created once per instance and reused by every prepareRadio call.
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(ctx, mTrackSelector, mLoadControl);

        // Produces DataSource instances through which media data is loaded.
        mBandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory = new DefaultDataSourceFactory(ctx,
                Util.getUserAgent(ctx, "radios.diver.com.radios"), mBandwidthMeter);

        // Produces Extractor instances for parsing the media data.
        extractorsFactory = new DefaultExtractorsFactory();

        listener = new ExoPlayer.EventListener(){

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The radio is told on every buffering state, including the first one after
                // prepare and any later rebuffer.
                if(playbackState == Player.STATE_BUFFERING){
                    rad.finishLoadingStream();
                }
                // A stream that plays again earns a new retry for its next error.
                if(playbackState == Player.STATE_READY)
                    triedAgain = false;
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The first error retries the same radio once; the second marks it unavailable and
                // resets the flag, as a ready stream does, so the next error gets its own retry.
                if(!triedAgain){
                    // prepareRadio clears playing again, while the player's playWhenReady stays as
                    // it was.
                    triedAgain = true;
                    prepareRadio(rad);
                }else{
                    notAvailable = true;
                    triedAgain = false;
                    // isAvailable now returns false, and the radio learns of the outcome through
                    // finishLoadingStream.
                    rad.finishLoadingStream();
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        };

        // A prepared stream stays paused until Play is called.
        mSimpleExoPlayer.setPlayWhenReady(false);
        mSimpleExoPlayer.addListener(listener);
    }

    private Context ctx;

    private ExoPlayer.EventListener listener;
    private SimpleExoPlayer mSimpleExoPlayer;
    private  DefaultBandwidthMeter mBandwidthMeter;
    private AdaptiveTrackSelection.Factory mAdaptiveTrackSelectionFactory;
    private TrackSelector mTrackSelector;
    private LoadControl mLoadControl;
    private DataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;

    /**
     * Cleared by prepareRadio and set again only by Destroy.
     */
    public boolean Free = true;
    /**
     * Set by Stop and Pause and cleared only by Destroy; Play does not reset it.
     */
    private boolean stopped = false;
    private boolean triedAgain = false;

    public boolean isStopped(){
        return stopped;
    }


    private boolean notAvailable = false;
    private Radio rad;
    public void prepareRadio(Radio rad){
        this.rad = rad;
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(rad.URL()),
                dataSourceFactory, extractorsFactory, null, null);
        notAvailable = false;
        Free = false;
        playing = false;
        // Per-stream flags are reset before prepare so that state from the previous radio does not
        // carry over.
        mSimpleExoPlayer.prepare(mediaSource);
    }

    public boolean isAvailable(){
         return !notAvailable;
    }

    public boolean isPlaying(){
        return playing;
    }
    private boolean playing = false;
    public void Play(){
        // Repeated Play calls do nothing until Stop, Pause or prepareRadio clears playing.
        if(playing) return;
        mSimpleExoPlayer.setPlayWhenReady(true);
        playing = true;
    }
    public void Stop(){
        stopped = true;
        if(mSimpleExoPlayer != null) {
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.setPlayWhenReady(false);
        }
        playing = false;
    }

    public void StopIfPlaying(){
        // Stop runs only while playing, and playing ends up false either way.
        if(playing)
        Stop();
        playing = false;
    }


    public void Pause(){
        mSimpleExoPlayer.setPlayWhenReady(false);
        playing = false;
        stopped = true;
    }

    public void Destroy(){
        // The radios are compared by reference, so the player holding RadioPlayer's current radio
        // stays prepared and is not marked free.
        if(rad == RadioPlayer.me.getCurrentRadio()) return;
        mSimpleExoPlayer.stop();
        Free = true;
        stopped = false;
    }
}
