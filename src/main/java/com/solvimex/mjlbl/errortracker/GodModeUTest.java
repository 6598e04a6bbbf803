/*
 * Writes a fixed line through LogWriter and records the current log file in LogsDatabase, the same
 * way a failed real-time send does, so sendSavedData has something to send.
 */
package com.solvimex.mjlbl.errortracker;

import android.content.Context;

import com.solvimex.mjlbl.database.LogsDatabase;

public class GodModeUTest {
    public static void inject(Context context) {
        String fileName = LogUtils.getInstance().getFilename();
        String date = LogUtils.getInstance().getCurrentTimeStamp();
        String data = "This data is injected for testing purpose";
        LogsDatabase db = new LogsDatabase(context);

        if (LogWriter.write(data)) {
            if (!db.isExists(fileName))
                db.addData(new LogItem(fileName, date));
        }
    }
}
