/*
 * Process-wide singleton that sends debug messages to the Android log at error level, and only
 * while AppConfig.DEBUG is true. putLocation formats a location into a string and hands it to
 * putString.
 */
package jp.minodex.core.log;

import android.location.Location;
import android.util.Log;

import jp.minodex.core.application.AppConfig;

public class LogFileWriter {

    // Members
    private static String LOG_FILE_NAME = "jp.minodex.GGShelter.log";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LogFileWriter ourInstance = new LogFileWriter();

    // Methods
    public static LogFileWriter getInstance() {
        return ourInstance;
    }

    public void putLocation(String tag, Location location) {

        if (AppConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("Location:");
            sb.append("{ " + location.getLatitude() + ", " + location.getLongitude() + " }");
            putString(tag, sb.toString());
        }
    }

    public void putString(String tag, String string) {
        if (AppConfig.DEBUG) {
            Log.e(tag, string);
        }
    }
}
