/*
 * Records log file names with a date in a small SQLite table. Callers can add entries, list them
 * all, check whether a file name is present and delete entries by file name. File name serves as
 * the lookup key: deleteItem and isExists both match on file_name, so a name added twice still
 * makes isExists true once and is removed in full by deleteItem. Each method opens the database
 * and closes it before returning.
 */
package com.solvimex.mjlbl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvimex.mjlbl.errortracker.LogItem;

import java.util.ArrayList;

public class LogsDatabase extends SQLiteOpenHelper {
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "carlife_log";
    private final static String TABLE_LOG = "logs";
    private final static String KEY_ID = "_id";
    private final static String KEY_FILE_NAME = "file_name";
    private final static String KEY_DATE = "_date";

    public LogsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_LOGS_TABLE = "CREATE TABLE " +
                TABLE_LOG + "(" +
                KEY_ID + "INTEGER PRIMARY KEY," +
                KEY_FILE_NAME + " TEXT," +
                KEY_DATE + " TEXT" +
                ")";
        db.execSQL(CREATE_LOGS_TABLE);
    }

    /**
     * The body is empty, so raising DATABASE_VERSION would leave the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }

    /**
     * Only the file name and date are written; the id column is left to SQLite.
     */
    public void addData(LogItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FILE_NAME, item.getFileName());
        values.put(KEY_DATE, item.getDate());
        // Inserting Row
        db.insert(TABLE_LOG, null, values);
        db.close();
    }

    /**
     * Returns every row in whatever order SQLite gives, and an empty list when the table has no
     * rows.
     */
    public ArrayList<LogItem> getLogItems() {
        ArrayList<LogItem> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_LOG, null);
        if (cursor.moveToFirst()) {
            do {
                String fileName = cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME));
                String date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
                list.add(new LogItem(fileName, date));
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        return list;
    }

    /**
     * Removes every row whose file_name equals filename; nothing happens and no error is raised if
     * none match.
     */
    public void deleteItem(String filename) {
        String query = "DELETE from " + TABLE_LOG + " WHERE "
                + KEY_FILE_NAME + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(query, new Object[]{String.valueOf(filename)});
        db.close();
    }

    /**
     * True when at least one row has this file name.
     */
    public boolean isExists(String fileName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_LOG + " WHERE " + KEY_FILE_NAME + " =?", new String[]{String.valueOf(fileName)});
        int count = cursor.getCount();
        db.close();
        cursor.close();
        return count > 0;
    }
}
