package com.torrarel.appbase.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database described by a DBConfig, plus a key/value config table of its own. The last
 * one created is the one getInstance and the config calls use.
 */
public class LocalDatabase extends SQLiteOpenHelper {

    private static LocalDatabase instance;
    private DBConfig config;

    public LocalDatabase(Context context, DBConfig config){
        super(context, config.dbname, null, config.dbversion);
        this.config = config;
        // Each new instance replaces the static one, even one built with another name.
        instance = this;
    }

    public static LocalDatabase getInstance(){ return instance; }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created before the configured statements run, so none of them may create a table named
        // config.
        db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)");
        for (String query : config.queries){
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public Cursor getquery(String sql){
        // The cursor is returned open; the caller must close it.
        return getWritableDatabase().rawQuery(sql, null);
    }

    public void query(String sql){
        getWritableDatabase().execSQL(sql);
    }

    /**
     * "" for a key never written, and while no database exists (offline start).
     */
    public static String getConfig(String key){
        if (instance == null) return "";
        // The key is bound as a parameter, so any text may be a key.
        Cursor cursor = instance.getWritableDatabase().rawQuery("SELECT value FROM config WHERE key = ?", new String[]{key});
        String value = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }

    /**
     * Does nothing while no database exists.
     */
    public static void updateConfig(String key, String value){
        if (instance == null) return;
        // key is the primary key, so writing an existing key replaces its value.
        instance.getWritableDatabase().execSQL("INSERT OR REPLACE INTO config (key, value) VALUES (?, ?)", new Object[]{key, value});
    }
}
