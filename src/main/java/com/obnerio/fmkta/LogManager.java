/*
 * Appends one timestamped line per call to a text file in the app's files directory.
 */
package com.obnerio.fmkta;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogManager {

    public static final String LOG_FILE = "log.txt";

    //每次呼叫在 app 的 files 目錄下的記錄檔加一行: 時間 訊息
    public void Log(String message, Context context) {
        // Locale.US keeps the digits ASCII in the form yyyy-MM-dd HH:mm:ss.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // true opens the file for appending, so earlier lines stay; try-with-resources closes the
        // file on every call.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
