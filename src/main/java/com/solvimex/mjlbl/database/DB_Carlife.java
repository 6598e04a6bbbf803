/*
 * Stores per-user reminders in a local SQLite table and offers insert, per-user query, full-row
 * update, an on/off toggle and delete by id. The helper creates the reminder table on first open.
 * On any schema version change it drops and recreates the table, so stored reminders do not
 * survive an upgrade. Every column except the auto-incremented id is TEXT, so dates, times and the
 * active flag come back as the same strings that callers wrote.
 */
package com.solvimex.mjlbl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvimex.mjlbl.model.ReminderInfo;

import java.util.ArrayList;

public class DB_Carlife extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which empties
     * the reminder table.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "car_life_db";

    private static final String TABLE_REMINDER = "reminder";

    private static final String ID = "id";
    private static final String USER_ID = "userId";
    private static final String DATE = "date";
    private static final String TIME = "time";
    private static final String MESSAGE = "message";
    private static final String ACTIVE = "active";


    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so an id later passed to
     * update or delete cannot point at a newer reminder.
     */
    private static final String CREATE_TABLE_REMINDER =
            "CREATE TABLE " + TABLE_REMINDER + "("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + USER_ID + " TEXT,"
                    + DATE + " TEXT,"
                    + TIME + " TEXT,"
                    + MESSAGE + " TEXT,"
                    + ACTIVE + " TEXT"
                    + ")";

    public DB_Carlife(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_REMINDER);
    }

    /**
     * No data is migrated: whatever oldVersion is, the table is dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);

        // create new tables
        onCreate(db);
    }

    /**
     * The id column is left out so SQLite assigns it; the return value is that new row id, or -1
     * if SQLite rejected the insert.
     */
    public long insertReminder(ReminderInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_ID, info.getUserId());
        values.put(DATE, info.getDate());
        values.put(TIME, info.getTime());
        values.put(MESSAGE, info.getMessage());
        values.put(ACTIVE, info.getActive());

        return db.insert(TABLE_REMINDER, null, values);
    }

    /**
     * Returns the rows of userId only; an empty list, never null, when it has none. No ORDER BY is
     * given, so the row order is whatever SQLite returns.
     */
    public ArrayList<ReminderInfo> getReminder(String userId) {
        ArrayList<ReminderInfo> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_REMINDER + " WHERE " + USER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{userId});
        // moveToFirst is false for an empty result, which skips the loop and leaves the list
        // empty.
        if (c.moveToFirst()) {
            do {
                ReminderInfo info = new ReminderInfo();
                // The integer id is read with getString, so SQLite hands it back as decimal text,
                // e.g. 12 becomes "12".
                info.setId(c.getString(c.getColumnIndex(ID)));
                info.setUserId(c.getString(c.getColumnIndex(USER_ID)));
                info.setDate(c.getString(c.getColumnIndex(DATE)));
                info.setTime(c.getString(c.getColumnIndex(TIME)));
                info.setMessage(c.getString(c.getColumnIndex(MESSAGE)));
                info.setActive(c.getString(c.getColumnIndex(ACTIVE)));
                list.add(info);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Overwrites every stored column of the row whose id matches info's id. Returns the number of
     * rows changed, which is 0 when no such row exists.
     */
    public int updateReminderInfo(ReminderInfo info) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(USER_ID, info.getUserId());
        values.put(DATE, info.getDate());
        values.put(TIME, info.getTime());
        values.put(MESSAGE, info.getMessage());
        values.put(ACTIVE, info.getActive());

        // updating row
        return db.update(TABLE_REMINDER, values, ID + " = ?", new String[]{String.valueOf(info.getId())});
    }

    /**
     * Returns the count of deleted rows: 1 when id matches a reminder, 0 otherwise.
     */
    public int deleteReminder(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_REMINDER, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Changes only the active column and leaves date, time and message untouched; returns the
     * number of rows changed.
     */
    public int updateOnOff(String id, String status) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ACTIVE, status);

        // updating row
        return db.update(TABLE_REMINDER, values, ID + " = ?", new String[]{String.valueOf(id)});
    }

}
