/*
 * Central playback controller, reached through the static me that init sets rather than through
 * the service lifecycle. It keeps a pool of ExoRadioPlayers and the current radio, which moves to
 * prevRadio while paused. PlayRadio stops the old station and starts loading the new one. The load
 * completes asynchronously through Radio.finishLoadingStream into FinishLoadingRadio, which plays
 * the radio and preloads its neighbours in VALUES.currentList. Meanwhile findMetadata polls the
 * stream title every METADATA_REFRESH milliseconds and pushes it to MainActivity.
 */
package radios.musica.y.mas.Classes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.torrarel.appbase.Helpers.AppHelper;

import java.util.ArrayList;

import radios.musica.y.mas.Activities.MainActivity;
import radios.musica.y.mas.Helpers.AdmobHelper;
import radios.musica.y.mas.Interfaces.StreamDataReceiver;
import radios.musica.y.mas.VALUES;

public class RadioPlayer extends Service {
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;
    /**
     * Singleton used by Radio, the notification service and StreamDataRetriever; it is null until
     * init runs.
     */
    public static RadioPlayer me;

    private Radio currentRadio;
    private ExoRadioPlayer exoplayer;
    /**
     * Pool of players that starts with five entries and grows on demand; nothing in this class
     * removes entries.
     */
    private ArrayList<ExoRadioPlayer> exoplayers;
    private StreamDataRetriever streamData;
    private int METADATA_REFRESH = 3000;


    /**
     * Neighbour radios whose players the last preloadAround pass prepared.
     */
    private ArrayList<Radio> preloaded = new ArrayList<>();

    public static void init(Context ctx){
        me = new RadioPlayer();
        me.initRadioPlayer(ctx);
    }
    public void initRadioPlayer(Context ctx) {
        exoplayers = new ArrayList<>();

        for (int i=0;i<5;i++){
            exoplayers.add(new ExoRadioPlayer(ctx));
        }
    }

    /**
     * Returns the first player flagged Free, or creates and appends a new one when none is free;
     * ExoRadioPlayer manages the Free flag.
     */
    public ExoRadioPlayer getFreeExoplayer(Context ctx){
        for (int i =0 ;i<exoplayers.size();i++){
            if (exoplayers.get(i).Free){
                return exoplayers.get(i);
            }
        }
        ExoRadioPlayer exo = new ExoRadioPlayer(ctx);
        exoplayers.add(exo);
        return exo;

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onLowMemory() {

        return;
    }

    @Override
    public void onDestroy() {
        // The current radio is cleared before DestroyPlayer, and DestroyPlayer leaves a
        // still-playing player untouched.
        Radio rd = currentRadio;
        currentRadio = null;
        exoplayer = null;
        if (rd != null){
            rd.DestroyPlayer();
        }
        streamData = null;

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


    /**
     * Holds the radio while it is paused or stopped, so getCurrentRadio still reports it while
     * getCurrentRadioPlaying returns null.
     */
    private Radio prevRadio = null;

    public Radio getCurrentRadio(){
        if (currentRadio != null){
            return currentRadio;
        }
        return prevRadio;
    }

    public Radio getCurrentRadioPlaying(){
        return currentRadio;
    }

    public boolean isPreloaded(Radio rd){
        return preloaded.contains(rd);
    }
    private void preloadAround(int cant){
        // Prepares players for the cant radios after and before the current one. Example: with ten
        // radios, current at index 0 and cant 2, this gives indices 1, 2, 9 and 8. Radios already
        // preloaded are kept by removing them from the old list, the current radio is removed too,
        // and whatever is left in the old list is destroyed. Any exception, such as a null
        // neighbour from getRelativeRadio, ends the pass early and is swallowed.
        try {
            ArrayList<Radio> newPreloaded = new ArrayList<>();
            Radio rd;
            for (int i =1;i<=cant;i++){
                rd = getRelativeRadio(i);
                newPreloaded.add(rd);
                if ((preloaded.indexOf(rd) < 0)){
                    rd.PreparePlayer(MainActivity.me);
                }else{
                    preloaded.remove(rd);
                }
            }
            preloaded.remove(currentRadio);
            // In a short list the same radio can come up in both directions; with three radios and
            // cant 2, offsets 1 and -2 coincide. The second PreparePlayer then returns at once
            // because the player is already held.
            for (int i =-1;i>=-(cant);i--){
                rd = getRelativeRadio(i);
                newPreloaded.add(rd);
                if ((preloaded.indexOf(rd) < 0)){
                    rd.PreparePlayer(MainActivity.me);
                }else{
                    preloaded.remove(rd);
                }
            }
            for (int i=0;i<preloaded.size();i++){
                preloaded.get(i).DestroyPlayer();
            }
            preloaded.clear();
            preloaded = newPreloaded;

        }catch (Exception ex){

        }
    }

    public void PlayRadio(Radio radio) {

        AdmobHelper.TryInterstitial(MainActivity.me);

        // Selecting the radio already playing, or no radio, is a no-op, although the interstitial
        // attempt above still runs.
        if (currentRadio == radio || radio == null) {
            return;
        }
        VALUES.NoteHeard(radio);

        if (MainActivity.me != null){

            MainActivity.me.setStoppedIconToMainRadio();
        }

        // The radio left, playing or paused, stops being current first, since Destroy keeps the
        // current radio's player.
        Radio oldRadio = getCurrentRadio();
        currentRadio = radio;

        // The old player is stopped first because DestroyPlayer keeps any player that is still
        // playing.
        if (oldRadio != null && oldRadio != radio) {
            oldRadio.getExoplayer().Stop();
            oldRadio.DestroyPlayer();
        }

        // Pauses the player that was last started; the field is replaced when the new radio
        // starts.
        if (exoplayer != null){
            exoplayer.Pause();
        }

        // A radio preloaded earlier starts right away; otherwise loading begins and
        // FinishLoadingRadio runs later from Radio.finishLoadingStream.
        if (!radio.PlayerLoaded()) {
            MainActivity.me.StartConnecting();
            try {
                radio.PreparePlayer(MainActivity.me);
            } catch (Exception ex) {
                MainActivity.me.ConnectingFailed();
            }
        } else {
            FinishLoadingRadio(radio);
        }

        // The connecting text stays shown until the first poll for the new radio reports a title.
        resetMetadata();
        findMetadata(radio);
    }
    public void FinishLoadingRadio(final Radio radio) {

        // Loads that finish for preloaded or abandoned radios end here, so only the current radio
        // starts.
        if (currentRadio != radio){
            return;
        }

        if (!radio.ConnectionError()) {
            startRadio(radio);

        } else {
            MainActivity.me.ConnectingFailed();
        }

        // The notification is started on success and on failure alike.
        MainActivity.me.StartNotification();

    }

    private void findMetadata(final Radio radio){

        // Each poll uses a new retriever, because an AsyncTask can execute only once.
        streamData = new StreamDataRetriever();

        streamData.receiver = new StreamDataReceiver() {
            @Override
            public void getTitle(String title, Radio onradio) {

                SetMetadata(title);

                // Polling continues every METADATA_REFRESH ms only while this radio is still
                // current, playing or paused; switching radios ends the old loop.
                if (radio == getCurrentRadio()) {

                        // The Handler binds to the calling thread; getTitle runs from
                        // onPostExecute on the main thread, so the next poll is posted there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findMetadata(radio);
                            }
                        }, METADATA_REFRESH);
                }



            }
        };

        streamData.Set(MainActivity.me,radio);
        streamData.execute("");

    }

    private void startRadio(Radio radio) {

        exoplayer = radio.getExoplayer();
        // An unavailable player only triggers an error toast; Play still runs.
        if (!exoplayer.isAvailable()){
            AppHelper.Toast(MainActivity.me,AppHelper.String(MainActivity.me,"error_connecting"));
        }
        exoplayer.Play();
        MainActivity.me.setCurrentRadio(radio);
        MainActivity.me.StartMiniPlayer();
        // Neighbours are preloaded only once a radio actually starts.
        preloadAround(VALUES.PRELOAD_RANGE);

    }

    /**
     * Pause and stop move the radio into prevRadio and Resume moves it back. While it is away,
     * getRelativeRadio finds no position and returns null.
     */
    private void takeRadio(){
        prevRadio = currentRadio;
        currentRadio = null;
    }
    private void RecoverRadio(){
        currentRadio = prevRadio;
        prevRadio = null;
    }
    public void StopIfPlaying() {

        if (exoplayer != null) {
            exoplayer.Stop();
            takeRadio();

        }
    }
    public void Pause(){
        if (exoplayer != null){
            exoplayer.Pause();
            takeRadio();
        }
    }
    public void Resume(){
        if (exoplayer != null){
            exoplayer.Play();
            RecoverRadio();
        }
    }

    public boolean IsPlaying() {
        if (exoplayer == null) {
            return false;
        }
        return exoplayer.isPlaying();
    }

    /**
     * Returns null when the current radio is not in the list, or no list has been chosen yet, for
     * example while paused.
     */
    private Radio getRelativeRadio(int offset){
        // Example with five radios: index 4 and offset 1 give 5, which wraps to 0; index 0 and
        // offset -1 give -1, which wraps to 4. Only one wrap is applied, so the size of the offset
        // must not exceed the list size.
        int index = VALUES.currentList == null ? -1 : VALUES.currentList.indexOf(currentRadio);
        if (index >= 0){
            ArrayList<Radio> radios = VALUES.currentList;
            int newpos = index + offset;
            // wrap around the list in both directions
            if (newpos < 0){
                newpos = newpos + radios.size();
            }else if (newpos >= radios.size()){
                newpos = newpos - radios.size();
            }
            return radios.get(newpos);
        }
        return null;
    }

    /**
     * Returns the radio chosen, which is null when getRelativeRadio finds no current position.
     */
    public Radio PlayNextRadio() {
        Radio rd = getRelativeRadio(1);
        PlayRadio(rd);
        return rd;
    }

    public Radio PlayPrevRadio() {
        Radio rd = getRelativeRadio(-1);
        PlayRadio(rd);
        return rd;
    }

    String metadata_title = "";

    public String getMetatitle() {
        return metadata_title;
    }
    /**
     * Clears the stored title and shows the localized "connecting" text instead.
     */
    private void resetMetadata(){
                    metadata_title = "";
                    MainActivity.me.UpdateMetadata(AppHelper.String(MainActivity.me,"connecting"));
    }


    /**
     * Stores and displays the title; this is called from the metadata poll and can receive null
     * when the stream sends no StreamTitle.
     */
    public void SetMetadata(String metadata) {
        metadata_title = metadata;
        MainActivity.me.UpdateMetadata(metadata);
    }



}
