/*
 * Reads a settings JSON object, keeping an id, a name and a list of Moreapp entries, and writes
 * the ad probability and the redirect flag and app into the LocalDatabase config, which
 * RedirectActive later reads back.
 */
package radios.musica.y.mas.Classes;

import com.torrarel.appbase.Database.LocalDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    public AppSettings(JSONObject settings) throws JSONException {

        // With null input every field stays unset except moreapps, which its initializer has
        // already made an empty list.
        if(settings == null) return;
        if(settings.has("ID")) id = settings.getString("ID");
        if(settings.has("name")) name = settings.getString("name");
        if(settings.has("admob")) LocalDatabase.updateConfig("admob_probability", settings.getString("admob"));
        if(settings.has("redirect")) {
            JSONObject rid = settings.getJSONObject("redirect");
            // getBoolean throws JSONException when "active" is absent, and redirect_app is written
            // only when it is true, so an inactive redirect leaves any earlier app value in the
            // config.
            if (rid.getBoolean("active")) {
                LocalDatabase.getInstance().updateConfig("redirect_active", "1");
                LocalDatabase.getInstance().updateConfig("redirect_app", rid.getString("app"));
            } else {
                LocalDatabase.getInstance().updateConfig("redirect_active", "0");
            }
        }

        if(settings.has("moreapps")) {
            JSONArray apps = settings.getJSONArray("moreapps");
            // Each array element must be an object, and each Moreapp constructor starts its own
            // icon download.
            for(int i = 0; i < apps.length(); i++){
                JSONObject app = apps.getJSONObject(i);
                moreapps.add(new Moreapp(app));
            }
        }
    }

    private String id;
    private String name;
    private ArrayList<Moreapp> moreapps = new ArrayList<Moreapp>();


    public ArrayList<Moreapp> getMoreapps(){
        return moreapps;
    }


    /**
     * Only the exact string "1" counts as active, so "0" or any other stored value means off.
     */
    public static boolean RedirectActive(){
        return LocalDatabase.getInstance().getConfig("redirect_active").equals("1");
    }


}
