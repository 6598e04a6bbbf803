/*
 * Appends log text to a file named by LogUtils in a hidden directory on external storage, creating
 * the directory and file as needed. write reports success so that callers record the file only
 * when the text reached it.
 */
package com.solvimex.mjlbl.errortracker;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogWriter {
    /**
     * Returns false both when the file already exists and when creation throws.
     */
    private static boolean createFile(String path) {
        File f = new File(path);
        Boolean status = false;
        try {
            status = f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return status;
    }

    private static void createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdir creates only the last level, so the storage root must already exist.
            file.mkdir();
        }
    }

    public static boolean write(String data) {
        boolean logAlreadyExists = true;
        String path = Environment.getExternalStorageDirectory().getPath() + "/.carlifelogs/";
        createDirectory(path);
        path += LogUtils.getInstance().getFilename();
        File file = new File(path);

        if (!file.exists()) {
            logAlreadyExists = false;
            if (!createFile(path)) {
                // The file could not be created, so nothing is written.
                return false;
            }
        }

        FileWriter fw = null;
        try {
            // Append mode: each call adds after what earlier calls wrote.
            fw = new FileWriter(path, true);
            // A new log file starts with the device details
            if (!logAlreadyExists) {
                fw.write(DeviceInfo.getInstance().get());
            }
            fw.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
