/*
 * Ordered key-value map used as a request body. LinkedHashMap keeps insertion order, so keys are
 * visited in the order they were first set, and setting a key again replaces its value in place.
 */
package com.torrarel.appbase.Request;

import android.util.Pair;

import com.torrarel.appbase.Utilities.ParamAction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PostData {

    private LinkedHashMap<String, Object> data = new LinkedHashMap<>();

    public LinkedHashMap getData() { return this.data; }

    public void set(String key, Object value){
        this.data.put(key, value);
    }

    // ========================================= Pull Data =============================================================

    public void foreach(ParamAction<Pair<String, Object>> action){
        if (data == null) return;
        Iterator it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            it.remove(); // avoids a ConcurrentModificationException
            // Each entry is removed before its action runs, so one foreach pass leaves the map
            // empty and a second pass visits nothing.
            action.Do(new Pair<>((String) pair.getKey(), pair.getValue()));
        }
    }
}
