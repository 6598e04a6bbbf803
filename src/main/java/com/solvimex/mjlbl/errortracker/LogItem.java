package com.solvimex.mjlbl.errortracker;

/** A log file waiting to be sent, with the date it was started. */
public class LogItem {
    private final String fileName;
    private final String date;

    public LogItem(String fileName, String date) {
        this.fileName = fileName;
        this.date = date;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }
}
