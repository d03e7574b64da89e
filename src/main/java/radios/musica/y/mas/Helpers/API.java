/*
 * Wraps the server's POST endpoints for app settings, stations, search and categories, and turns
 * the JSON replies into model objects handed to callbacks. Each call builds PostData and goes
 * through post, which joins BASE_URL with the endpoint name, adds a UTF-8 Accept-Charset header
 * and takes separate success and failure callbacks. Results arrive through ParamAction. Most
 * failure paths give the caller no callback at all, while the paged getStations reports failure
 * with null. Category lists are cached as raw JSON in LocalDatabase under a key per type and
 * sorted by display name before delivery.
 */
package radios.musica.y.mas.Helpers;

import android.content.Context;

import com.torrarel.appbase.Database.LocalDatabase;
import com.torrarel.appbase.Request.HttpHeader;
import com.torrarel.appbase.Request.HttpResponse;
import com.torrarel.appbase.Request.PostData;
import com.torrarel.appbase.Request.http;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import radios.musica.y.mas.Classes.AppSettings;
import radios.musica.y.mas.Classes.Category;
import radios.musica.y.mas.Classes.Radio;

public class API {

    /**
     * Every endpoint URL is this prefix followed by the method name; the field is public, static
     * and not final, so it can be reassigned at run time.
     */
    public static String BASE_URL = "https://radios.example/";

    /**
     * If building or sending the request throws, the failure callback is called with an empty
     * response of status 0, as for a network error.
     */
    private static void post(String method, PostData pd, ParamAction<HttpResponse> promise, ParamAction<HttpResponse> fail) {

        try {
            ArrayList<HttpHeader> headers = new ArrayList<>();
            headers.add(new HttpHeader("Accept-Charset", "utf-8"));

            http.post(BASE_URL + method, headers, pd, promise, fail);

        } catch (Exception e) {
            fail.Do(new HttpResponse(BASE_URL + method, "", 0, null));
        }

    }

    /**
     * Calls back only when the reply gives a non-null JSON object; a null body, a JSONException
     * while parsing or a request failure leave the callback uncalled.
     */
    public static void getAppSettings(final ParamAction<AppSettings> app) {

        PostData pd = new PostData();
        pd.set("id", "com.example.radioapp");

        post("app", pd, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {

                try {
                    JSONObject response = obj.getJson();
                    if (response != null)
                        app.Do(new AppSettings(response));
                } catch (JSONException e) {

                }
            }
        }, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {

            }
        });

    }

    /**
     * Fetches one station by id; as with getAppSettings, the callback runs only for a parsed
     * object and never on failure.
     */
    public static void getStation(final Context ctx, String id, final ParamAction<Radio> station) {

        PostData pd = new PostData();
        pd.set("id", id);


        post("station", pd, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {

                JSONObject json = obj.getJson();
                if (json != null) {
                    try {
                        station.Do(new Radio(ctx, json));
                    } catch (JSONException e) {

                    }
                }

            }
        }, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {

            }
        });

    }

    /**
     * Paged station list, where skip is the number of rows the caller already has. Success always
     * delivers a list, empty if the body is not a JSON array; a JSONException part-way keeps the
     * rows parsed before it, so the list may be short.
     */
    public static void getStations(final Context ctx, final ParamAction<ArrayList<Radio>> radios, int skip) {

        PostData pd = new PostData();
        pd.set("skip", skip);

        post("stations", pd, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {

                ArrayList<Radio> data = new ArrayList<>();

                try {
                    JSONArray arr = obj.getArray();

                    // The null check sits in the loop condition, so a body that is not an array
                    // gives zero iterations instead of an exception.
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject jobj = arr.getJSONObject(i);

                        data.add(new Radio(ctx, jobj));

                    }
                } catch (JSONException e) {

                }


                radios.Do(data);


            }
        }, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {
                obj.Status();
                // A failed request gives null, so the caller can ask for the same page again.
                radios.Do(null);
            }
        });

    }

    /**
     * Sends free text to the search endpoint and delivers the matching stations the same way as
     * the paged list, but a request failure produces no callback.
     */
    public static void searchStations(final Context ctx, String text, final ParamAction<ArrayList<Radio>> radios) {

        PostData pd = new PostData();
        pd.set("text", text);

        post("search", pd, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {

                ArrayList<Radio> data = new ArrayList<>();

                try {
                    JSONArray arr = obj.getArray();

                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject jobj = arr.getJSONObject(i);

                        data.add(new Radio(ctx, jobj));

                    }
                } catch (JSONException e) {

                }

                radios.Do(data);
            }
        }, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {
                obj.Status();
            }
        });

    }

    /**
     * Serves the categories of one type from the local cache when present and falls back to the
     * server otherwise. The cache key is "category_" plus the type, so type "music" reads
     * "category_music".
     */
    public static void getCategories(final Context ctx, final String type, final ParamAction<ArrayList<Category>> cats) {

        String cd = LocalDatabase.getConfig("category_" + type);

        // An empty config value means nothing is cached; any exception while parsing the cached
        // text abandons it and falls through to a network request, whose reply then overwrites the
        // cache.
        if (!cd.equals("")) {

            try {
                JSONArray arr = new JSONArray(cd);
                ArrayList<Category> data = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jobj = arr.getJSONObject(i);

                    data.add(new Category(ctx, jobj));
                }

                // Both the cached path and the network path sort by ShowName, so they return
                // categories in the same order.
                Collections.sort(data, new Comparator<Category>() {
                    @Override
                    public int compare(Category o, Category t1) {
                        return o.ShowName().compareTo(t1.ShowName());
                    }
                });

                cats.Do(data);
                // Returning here skips the network, so a cached copy that parses is not refreshed
                // from the server by this method.
                return;

            } catch (Exception e) {
            }

        }

        PostData pd = new PostData();
        pd.set("type", type);

        post("categories", pd, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {


                // The raw body is stored before parsing, so a body that is not a JSON array is
                // cached too; the next call fails to parse it and asks the server again.
                LocalDatabase.updateConfig("category_" + type, obj.Response());

                JSONArray arr = obj.getArray();
                ArrayList<Category> data = new ArrayList<>();

                if (arr != null)
                    try {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jobj = arr.getJSONObject(i);

                            data.add(new Category(ctx, jobj));
                        }
                    } catch (JSONException e) {

                    }

                // ordenamos por nombre

                Collections.sort(data, new Comparator<Category>() {
                    @Override
                    public int compare(Category o, Category t1) {
                        return o.ShowName().compareTo(t1.ShowName());
                    }
                });

                cats.Do(data);


            }
        }, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {
                obj.Status();
            }
        });


    }

    /**
     * Pages the stations for one term within a category type, with skip as the offset as in the
     * paged getStations; failures give no callback.
     */
    public static void categoryStations(final Context ctx, String type, String term, int skip, final ParamAction<ArrayList<Radio>> radios) {

        PostData pd = new PostData();
        pd.set("type", type);
        pd.set("term", term);
        pd.set("skip", skip);

        post("category", pd, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {


                ArrayList<Radio> data = new ArrayList<>();

                try {
                    JSONArray arr = obj.getArray();

                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject jobj = arr.getJSONObject(i);

                        data.add(new Radio(ctx, jobj));
                    }
                } catch (JSONException e) {

                }

                radios.Do(data);


            }
        }, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {
                obj.Status();
            }
        });

    }

    /**
     * Overload that posts station ids, passed as given, to the same stations endpoint instead of a
     * skip offset; failures give no callback.
     */
    public static void getStations(final Context ctx, String ids, final ParamAction<ArrayList<Radio>> radios) {
        PostData pd = new PostData();
        pd.set("ids", ids);

        post("stations", pd, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {

                ArrayList<Radio> data = new ArrayList<>();

                try {
                    JSONArray arr = obj.getArray();

                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject jobj = arr.getJSONObject(i);

                        data.add(new Radio(ctx, jobj));
                    }
                } catch (JSONException e) {

                }

                radios.Do(data);


            }
        }, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse obj) {
                obj.Status();
            }
        });


    }


}
