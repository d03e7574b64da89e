/*
 * Holds one HTTP result: the requested URL, the body text, the status code and a flat list of
 * headers. The constructor parses the body once, first as a JSON object and, if that fails, as a
 * JSON array. If the body is neither, getJson and getArray both return null.
 */
package com.torrarel.appbase.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private String url;
    private String response;
    private JSONObject json;
    private JSONArray array;
    private int status = 0;
    private ArrayList<HttpHeader> headers;


    public HttpResponse(String url, String response, int status, Map<String, List<String>> headers){
        this.url = url;
        this.response = response;
        this.status = status;

        try {
            this.json = new JSONObject(response);
        }catch (JSONException e1){
            try {
                this.array = new JSONArray(response);
            }catch (JSONException e2){ }
        }

        // Load header
        try{
            // The list is created before the loop, so getHeaders is never null, even when the map
            // is null or the loop throws.
            this.headers = new ArrayList<>();
            for(Map.Entry<String, List<String>> entry : headers.entrySet()) {

                // Only the first value of each header is kept. A null headers map makes entrySet
                // throw; the catch absorbs this and leaves the list empty.
                this.headers.add(new HttpHeader(entry.getKey(), entry.getValue().get(0)));
            }

        }catch (Exception e){};
    }

    public String URL() { return this.url; }
    public String Response(){
        return this.response;
    }
    public int Status(){ return this.status; }
    public JSONObject getJson(){ return this.json; }
    public JSONArray getArray(){ return this.array; }
    public ArrayList<HttpHeader> getHeaders() { return this.headers; }
    public String Header(String name){
        for (int i=0; i<headers.size(); i++){
            // Matching is exact and case-sensitive; a null name or no match gives an empty string.
            if (name != null && name.equals(headers.get(i).Name())) return headers.get(i).Value();
        }
        return "";
    }
    public int HeaderInt(String key){
        // A missing header gives "", so parseInt throws NumberFormatException, as it does for any
        // non-numeric value.
        return Integer.parseInt(Header(key));
    }

}
