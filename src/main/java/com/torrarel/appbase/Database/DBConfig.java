package com.torrarel.appbase.Database;

import java.util.ArrayList;

/**
 * Name, version and the statements that create the schema of a LocalDatabase.
 */
public class DBConfig {
    public String dbname;
    public int dbversion;
    /**
     * Run in this order, only when the database file is first created.
     */
    ArrayList<String> queries = new ArrayList<>();

    public void AddQuery(String query){
        queries.add(query);
    }
}
