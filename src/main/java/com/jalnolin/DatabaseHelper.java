package com.jalnolin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

/**
 * The app's local database: the HOLIDAY table that the home screen fills from the server's holiday
 * list and the holiday screen reads. Callers open() before and close() after their statements.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, "appdata.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqlite) {
        sqlite.execSQL("CREATE TABLE HOLIDAY(HOL_SL TEXT, HOL_DATE TEXT, HOL_DESCN TEXT, HOL_GLOBAL TEXT, HOL_KEY TEXT PRIMARY KEY, STATE_NAME TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlite, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    public void execute(String sql) {
        database.execSQL(sql);
    }

    /** Rows of a query, one ContentValues per row keyed by column name. */
    public ArrayList<ContentValues> rawQuery(String sql) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    public ArrayList<ContentValues> queryRows(String table, String where, String orderBy) {
        return rawQuery("SELECT * FROM " + table + " WHERE " + where + " ORDER BY " + orderBy);
    }
}
