/*
 * Sends log data to the server through Sender and keeps unsent data on external storage for a
 * later retry. sendRealTimeData sends the device block plus the given text. If that send fails, it
 * appends the text to the current log file and records that file in LogsDatabase. sendSavedData
 * walks those records, reads each file and resends it, deleting the record and the file once the
 * send succeeds.
 */
package com.solvimex.mjlbl.errortracker;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solvimex.mjlbl.database.LogsDatabase;
import com.solvimex.mjlbl.shared_preferences.SessionManager;

import java.io.File;
import java.util.ArrayList;

public class GodMode {
    private static GodMode mInstance;

    private GodMode() {
    }

    public static GodMode getInstance() {
        if (mInstance == null) {
            mInstance = new GodMode();
        }
        return mInstance;
    }

    public void sendRealTimeData(final Context context, final String mData) {
        SessionManager sessionManager = new SessionManager(context);
        String customerId = sessionManager.GetCustomerIdFromSharedPreferences();
        // A stored customer id equal to "userId" is sent as an empty id.
        if (customerId.equals("userId")) {
            customerId = "";
        }
        // The file name and timestamp are taken before sending, so a failure is recorded under the
        // values current at call time.
        final String fileName = LogUtils.getInstance().getFilename();
        final String date = LogUtils.getInstance().getCurrentTimeStamp();
        Sender sender = new Sender(context);
        final LogsDatabase db = new LogsDatabase(context);
        sender.send(customerId, DeviceInfo.getInstance().get() + mData, date, new Sender.OnLogTask() {
            @Override
            public void onSent() {
                Log.d("TAG", "onSent: Real Time Data Success");
            }

            @Override
            public void onError() {
                if (LogWriter.write(mData)) {
                    // Checking first keeps one record per file when several failures append to the
                    // same file.
                    if (!db.isExists(fileName))
                        db.addData(new LogItem(fileName, date));
                }
            }
        });
    }

    public void sendSavedData(final Context context) {
        final LogsDatabase db = new LogsDatabase(context);
        ArrayList<LogItem> dataList = db.getLogItems();
        // This is the same directory LogWriter writes into; each record holds only the file name.
        final String path = Environment.getExternalStorageDirectory().toString() + "/.carlifelogs/";
        for (final LogItem item : dataList) {
            Sender sender = new Sender(context);
            String data = LogReader.getInstance().getData(path + item.getFileName());
            SessionManager sessionManager = new SessionManager(context);
            String customerId = sessionManager.GetCustomerIdFromSharedPreferences();
            if (customerId.equals("userId")) {
                customerId = "";
            }

            sender.send(customerId, data, item.getDate(), new Sender.OnLogTask() {

                @Override
                public void onSent() {
                    db.deleteItem(item.getFileName());
                    try {
                        new File(path + item.getFileName()).delete();
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }
}
