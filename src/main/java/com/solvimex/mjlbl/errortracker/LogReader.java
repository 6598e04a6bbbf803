/*
 * Reads a whole text file into one string, using a shared, lazily created instance.
 */
package com.solvimex.mjlbl.errortracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogReader {
    private static LogReader mInstance = null;

    private LogReader() {
    }

    public static LogReader getInstance() {
        if (mInstance == null) {
            mInstance = new LogReader();
        }
        return mInstance;
    }

    /**
     * Each line is appended followed by '\n', so lines "a" and "b" give "a\nb\n". If the file
     * cannot be opened the result is "", and an error after some lines returns the lines read so
     * far.
     */
    public String getData(String filePath) {
        StringBuilder text = null;
        try {
            FileInputStream fin = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            String line;

            line = reader.readLine();
            text = new StringBuilder();

            while (line != null) {
                text.append(line);
                text.append('\n');
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text == null ? "" : text.toString();
    }
}
