/*
 * Mutable holder of six string fields with a getter and a setter each. No value is checked or
 * converted, so date, time and active keep whatever text was set.
 */
package com.solvimex.mjlbl.model;

/**
 * One stored reminder: date "yyyy-MM-dd", time "HH:mm:ss", active "1" (alarm on) or "0". All values
 * are strings, as DB_Carlife stores them.
 */
public class ReminderInfo {
    private String id;
    private String userId;
    private String date;
    private String time;
    private String message;
    private String active;

    /**
     * Leaves every field null until its setter runs, so a reminder can be built one step at a
     * time.
     */
    public ReminderInfo() {
    }

    /**
     * Fills all six fields at once, in the order id, userId, date, time, message, active.
     */
    public ReminderInfo(String id, String userId, String date, String time, String message, String active) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.time = time;
        this.message = message;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getActive() {
        return active;
    }

    /**
     * Any string is accepted; only "1" and "0" carry the meaning described above.
     */
    public void setActive(String active) {
        this.active = active;
    }
}
