/*
 * Models one radio station: its identity, stream URL, image and display strings, plus the state of
 * the ExoRadioPlayer it borrows from RadioPlayer's pool. PreparePlayer takes a free pooled player
 * and starts preparing this station. When loading completes, finishLoadingStream marks the station
 * loaded and hands control to RadioPlayer.FinishLoadingRadio. DestroyPlayer releases the player
 * unless it is playing. Favorites are kept as IDs in the local database table favorites and are
 * toggled or queried per station.
 */
package radios.musica.y.mas.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Utilities.ParamAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import radios.musica.y.mas.R;

public class Radio {

    private String id;
    private String url;
    private String genres;
    private String country;
    private String name;
    private String image;
    /**
     * Null until PreparePlayer assigns a pooled player, and null again after DestroyPlayer.
     */
    ExoRadioPlayer exoplayer;
    private boolean playerLoaded = false;
    private boolean connectionError = false;
    private ImageView loadingView;



    public String ID() {
        return id;
    }

    public String Name() {
        return name;
    }

    public String URL() {
        return url;
    }

    /**
     * Absent genres or country read as an empty string rather than null.
     */
    public String Genres(){
        if (genres == null){
            return "";
        }
        return genres;
    }


    public String Country(){
        if (country == null){
            return "";
        }
        return country;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public void LoadImageView(Context context, ImageView imageView) {
        Glide.with(context).load(image).placeholder(R.drawable.icon).into(imageView);
    }
    /**
     * onLoaded is called only when Glide delivers the bitmap; a failed load never calls it, and
     * clearing the target does nothing.
     */
    public void getBitmap(Context context,final ParamAction<Bitmap> onLoaded) {
        Glide.with(context).asBitmap()
                .load(this.image)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        onLoaded.Do(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    // CONSTRUCTOR


    public Radio(String id, String name, String url, String image, String genres){
        this.id = id;
        this.url = url;
        this.name = name;
        this.image = image;
        this.genres = genres;
    }
    /**
     * The ID, name, url and image keys are required, because getString throws when a key is
     * missing; country and genres are optional.
     */
    public Radio(Context ctx,JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("ID");
        this.name = jsonObject.getString("name");
        this.url = jsonObject.getString("url");
        this.image = jsonObject.getString("image");
        if (jsonObject.has("country")){
            this.country = jsonObject.getString("country");
        }
        // Each genre entry is looked up through AppHelper.String, and the raw entry is kept when
        // that lookup throws. Entries are joined with ", " only between items: two entries A and B
        // give "A, B", and an empty array gives "".
        if (jsonObject.has("genres")){
            this.genres = "";
            JSONArray genresArray = jsonObject.getJSONArray("genres");
            for (int i = 0; i< genresArray.length();i++){
                String gene = genresArray.getString(i);
                try {
                    this.genres+= AppHelper.String(ctx,gene);
                } catch (Exception e) {
                    this.genres+= gene;
                }
                if (i < genresArray.length() - 1){
                    this.genres+= ", ";
                }
            }
        }

    }

    public boolean PlayerLoaded() {
        return this.playerLoaded;
    }

    public boolean ConnectionError() {
        return this.connectionError;
    }

    public ExoRadioPlayer getExoplayer() {
        return this.exoplayer;
    }

    /**
     * A playing player is never released here, so callers must stop it first, as
     * RadioPlayer.PlayRadio does. Otherwise the flags reset so that the next PreparePlayer starts
     * a fresh load.
     */
    public void DestroyPlayer() {
        if (exoplayer == null){
            return;
        }
        if (exoplayer.isPlaying()){
            return;
        }

        connectionError = false;
        playerLoaded = false;
        exoplayer.Destroy();
        exoplayer = null;
        if (null != loadingView){loadingView = null;}
    }

    /**
     * Returns at once while a player is held, so a repeat call, such as preloading the same radio
     * twice, changes nothing.
     */
    public void PreparePlayer(Context ctx) throws Exception {
        if (exoplayer != null){
            return;
        }
        exoplayer = RadioPlayer.me.getFreeExoplayer(ctx);

        exoplayer.prepareRadio(this);
    }

    /**
     * Called once the stream has loaded; RadioPlayer starts playback only if this radio is still
     * the current one.
     */
    public void finishLoadingStream(){
        this.playerLoaded = true;
        RadioPlayer.me.FinishLoadingRadio(this);
    }

    /**
     * Toggles membership and returns the new state: true after inserting, false after deleting.
     * The ID is SQL-escaped before being concatenated into each statement.
     */
    public boolean SwitchFavorite() {
        String idLiteral = DatabaseUtils.sqlEscapeString(id);
        Cursor cursor = LocalDatabase.getInstance().getquery("SELECT * FROM favorites WHERE ID = "+ idLiteral);
        if (cursor.getCount() == 0){
            LocalDatabase.getInstance().query("INSERT INTO favorites (ID) VALUES (" +idLiteral+")");
            cursor.close();

            return true;
        }else{
            LocalDatabase.getInstance().query("DELETE FROM favorites WHERE ID = "+idLiteral);
            cursor.close();

            return false;
        }
    }

    public boolean isFavorite(){
        Cursor cursor = LocalDatabase.getInstance().getquery("SELECT * FROM favorites WHERE ID = "+ DatabaseUtils.sqlEscapeString(id));
        boolean fav = cursor.getCount() > 0;
        cursor.close();

        return fav;
    }

    /**
     * Returns all favorite IDs joined by commas, for example "a,b,c". With no rows the loop runs
     * zero times and the result is an empty string.
     */
    public static String getFavorites(){

        Cursor cursor = LocalDatabase.getInstance().getquery("SELECT ID FROM favorites");
        cursor.moveToFirst();
        String favs = "";
        for (int i = 0; i< cursor.getCount();i++){
            favs+= cursor.getString(0);
            if (i < cursor.getCount() - 1){
                favs+=",";
            }
            cursor.moveToNext();
        }
        cursor.close();
        return favs;
    }
}
