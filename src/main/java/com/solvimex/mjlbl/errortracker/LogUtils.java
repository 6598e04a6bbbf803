package com.solvimex.mjlbl.errortracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Names of the log files, one a day, and the time stamps sent with them. */
public class LogUtils {
    private static LogUtils mInstance;

    private LogUtils() {
    }

    public static LogUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LogUtils();
        }
        return mInstance;
    }

    /** The current log file: failures of the same day append to it. */
    public String getFilename() {
        return "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt";
    }

    public String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
