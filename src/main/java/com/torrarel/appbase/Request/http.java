/*
 * One-shot asynchronous HTTP client. Callers set URL, method, headers, query parameters and a
 * PostData body, then a Run, POST or GET call starts the AsyncTask. doInBackground builds the
 * query string, opens the connection, writes a JSON body through setPostData for POST, and reads
 * the whole response into an HttpResponse. On the main thread, onPostExecute passes the response
 * through the static interceptors, shared by every instance, and then to the callback. The static
 * post and get wrap this with separate success and failure callbacks.
 */
package com.torrarel.appbase.Request;

import android.os.AsyncTask;
import android.util.Pair;

import com.torrarel.appbase.Utilities.ParamAction;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class http extends AsyncTask<String, String, HttpResponse> {

    public String URL;
    /**
     * Stored in upper case; setMethod only ever replaces it with "POST" or "GET".
     */
    private String method = "POST";
    private ParamAction<HttpResponse> cb;
    ArrayList<HttpHeader> headers = new ArrayList<>();
    ArrayList<HttpHeader> parameters = new ArrayList<>();
    /**
     * Static, so an interceptor added once applies to every later request in the process, in the
     * order added.
     */
    private static ArrayList<HttpInterceptor> interceptors = new ArrayList<>();
    /**
     * Starts as an empty PostData, so a POST without data sends the body {}.
     */
    private PostData data = new PostData();
    private boolean cacheDisabled = false;

    public void setOnResponseListener(ParamAction<HttpResponse> cb){
        this.cb = cb;
    }

    public void setMethod(String method){
        method = method.toLowerCase();
        // Case-insensitive: "get" and "Get" both become "GET"; any other method keeps the current
        // one.
        if (!method.equals("post") && !method.equals("get")) return;
        this.method = method.toUpperCase();
    }
    public void Run(String method, String URL, ParamAction<HttpResponse> completed){
        setMethod(method);
        this.URL = URL;
        this.cb = completed;

        // An AsyncTask can be executed only once, so each http instance carries a single request.
        execute(URL);
    }
    public void Run(String URL, ParamAction<HttpResponse> completed){
        this.cb = completed;
        execute(URL);
    }
    public void Run(ParamAction<HttpResponse> completed){
        this.cb = completed;

        // With no stored URL, or an empty one, nothing is started and the callback is only stored.
        if (this.URL != null && !this.URL.equals("")) this.Run(this.URL, completed);
    }

    public void POST(String URL, PostData data, ParamAction<HttpResponse> completed){
        this.data = data;
        this.Run("POST", URL, completed);
    }
    public void GET(String URL, ParamAction<HttpResponse> completed){
        this.Run("GET", URL, completed);
    }

    public void AddHeader(String name, String value){
        headers.add(new HttpHeader(name, value));
    }
    public void AddHeaders(String[] names, String[] values){
        if (names.length != values.length) return;
        for (int i=0; i<names.length; i++){
            headers.add(new HttpHeader(names[i], values[i]));
        }
    }

    public void AddParameter(String name, String value){ this.parameters.add(new HttpHeader(name, value)); }

    public static void AddInterceptor(HttpInterceptor interceptor){
        interceptors.add(interceptor);
    }

    public void DisableCaches() { this.cacheDisabled = true; }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }
    @Override
    protected HttpResponse doInBackground(String... strings) {

        // No connection is opened without a callback; this placeholder response carries status 0.
        if (this.cb == null) return new HttpResponse("", "", 0, null);

        HttpURLConnection connection = null;
        BufferedReader reader = null;

        // Add Parameters
        String URL = strings[0];
        if (parameters.size() > 0){
            for (int i=0; i<parameters.size(); i++){
                // Names and values are appended as given, with ? before the first and & before the
                // rest. For example, base U with a=1 and b=2 becomes U?a=1&b=2, and HttpResponse
                // reports this extended URL.
                URL += (i==0 ? "?" : "&") + parameters.get(i).Name() + "=" + parameters.get(i).Value();
            }
        }

        try {
            URL url = new URL(URL);
            connection = (HttpURLConnection) url.openConnection();

            // Add headers
            for(int i=0; i < this.headers.size(); i++) {
                connection.setRequestProperty(this.headers.get(i).Name(), this.headers.get(i).Value());
            }

            // Set method
            connection.setRequestMethod(this.method);

            if (cacheDisabled) connection.setUseCaches(false);

            // Add DATA
            if (method.toLowerCase().equals("post")){
                try{
                    setPostData(connection);
                }catch (Exception e){ throw new IOException(e); }
            }

            connection.connect();

            InputStream stream;
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                stream = connection.getInputStream();
            }else {
                // For any status other than 200 the error stream is read so that the server's
                // message is kept; a status below 400, such as 201, has its body in the input
                // stream.
                stream = connection.getErrorStream();
                if (stream == null) stream = connection.getInputStream();
            }
            reader= new BufferedReader(new InputStreamReader(stream));


            StringBuffer buffer = new StringBuffer();
            String line = "";

            // readLine strips line breaks, so a multi-line body is joined into one line with no
            // separators.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return new HttpResponse(URL, buffer.toString(), connection.getResponseCode(), connection.getHeaderFields());


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception. The body is empty and the status is 0, and the null
        // header map gives an empty header list.
        return new HttpResponse(URL, "", 0, null);
    }
    @Override
    protected void onPostExecute(HttpResponse response) {
        super.onPostExecute(response);
        // Nothing was sent without a callback, so there is nothing to hand on.
        if (this.cb == null) return;

        for (int i=0; i<interceptors.size(); i++){
            // Interceptors run in order; the first one to return false stops the chain, and the
            // callback is not called.
            if (!interceptors.get(i).Intercept(response)) return;
        }


        this.cb.Do(response);

    }

    private void setPostData(HttpURLConnection conn) throws Exception{

        // Set Method
        conn.setRequestMethod("POST");

        // Set Headers
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        // Content-Type and Accept are set after any added headers, so they replace an added header
        // with the same name.
        conn.setRequestProperty("Accept", "application/json");

        // Send DATA/
        conn.setDoOutput(true);
        conn.setDoInput(true);
        JSONObject jsonParam = new JSONObject();
        if (data != null){
            // foreach removes each entry as it goes, so sending the PostData empties it. A value
            // the JSONObject rejects is skipped without error.
            data.foreach(new ParamAction<Pair<String, Object>>() {
                @Override
                public void Do(Pair<String, Object> value) {
                    try {
                        jsonParam.put(value.first, value.second);
                    } catch (JSONException ignore) { }
                }
            });
        }
        DataOutputStream os = new DataOutputStream(conn.getOutputStream());
        // The body is encoded as UTF-8 to match the charset declared in Content-Type.
        os.write(jsonParam.toString().getBytes("UTF-8"));
        os.flush();
        os.close();

    }


    public static void post(String URL, ArrayList<HttpHeader> headers, PostData data, ParamAction<HttpResponse> success, ParamAction<HttpResponse> failure){

        http request = new http();
        // headers must not be null; each one is copied into the new request's list before the
        // request starts.
        for (HttpHeader header: headers){
            request.headers.add(header);
        }
        request.POST(URL, data, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse response) {
                // success runs only for status 200; any other status goes to failure, including
                // the 0 given after a network exception.
                if (response.Status() != HttpURLConnection.HTTP_OK){
                    failure.Do(response);
                }else {
                    success.Do(response);
                }
            }
        });
    }
    /**
     * Picks the callback from a header named "status": success when it is "200", failure when it
     * is absent or anything else.
     */
    public static void get(String URL, ArrayList<HttpHeader> headers, ParamAction<HttpResponse> success, ParamAction<HttpResponse> failure){


        http request = new http();
        for (HttpHeader header: headers){
            request.headers.add(header);
        }
        request.GET(URL, new ParamAction<HttpResponse>() {
            @Override
            public void Do(HttpResponse response) {

                String status = null;
                // getHeaders is never null here, because HttpResponse always creates the list. If
                // several headers are named "status", the last one wins.
                for (HttpHeader header: response.getHeaders()){
                    if ("status".equals(header.Name())) status = header.Value();
                }

                if (status == null) failure.Do(response);
                else if ("200".equals(status)) success.Do(response);
                else failure.Do(response);
            }
        });
    }
}
