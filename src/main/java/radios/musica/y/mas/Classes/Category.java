/*
 * Describes one radio category built from a JSON object: it copies the name, ID, count and type,
 * derives a drawable resource and a localized display name from the name, and fetches its stations
 * page by page through API.categoryStations.
 */
package radios.musica.y.mas.Classes;

import android.content.Context;

import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import radios.musica.y.mas.Helpers.API;

public class Category {

    private String name;
    private String id;
    private int icon = 0;
    private String type;
    private String count;

    public String Name(){ return name; }
    public String ShowName(){ return showName; }

    public Category(Context ctx, JSONObject json) throws JSONException {

        name = json.getString("name");
        id = json.getString("ID");
        count = json.getString("count");
        type = json.getString("type");

        // The icon key is lower-cased, with spaces and hyphens turned into underscores and "&amp;"
        // dropped, so "Hip-Hop" looks up the drawable "hip_hop"; getIdentifier returns 0 when no
        // drawable matches.
        String searchName = name.toLowerCase().replace(" ", "_").replace("-","_").replace("&amp;","");
        icon = ctx.getResources().getIdentifier(searchName, "drawable", ctx.getPackageName());

        getShowName(ctx);
    }
    public int Icon(){ return icon; }
    public String ID(){ return id; }
    public String Count(){ return count; }
    public String Type(){ return type; }

    private String showName;

    private void getShowName(Context ctx){

        // Differs from the icon key: "&amp;" and "&" both become "and", so "R&B" looks up the
        // string "randb".
        String searchName = name.toLowerCase().replace(" ", "_").replace("-","_").replace("&amp;","&").replace("&","and");

        // If the string lookup throws, the raw JSON name is shown instead.
        try {
            showName = AppHelper.String(ctx, searchName);
        }catch (Exception ex){
            showName = name;
        }
    }

    public void getRadios(Context ctx, ParamAction<ArrayList<Radio>> onLoaded){
        // The first page starts at offset 0; getMoreRadios passes a later start, and the query
        // uses this category's type and name.
        getMoreRadios(ctx, 0, onLoaded);
    }

    public void getMoreRadios(Context ctx, int start, ParamAction<ArrayList<Radio>> onLoaded){

        API.categoryStations(ctx, type, name, start, onLoaded);
    }

}
