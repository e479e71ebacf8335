/*
 * Reports whether external storage is mounted writable and derives a separator and a file path
 * prefix from that.
 */
package jp.minodex.core.application;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    /**
     * True only for MEDIA_MOUNTED. A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it gives
     * false.
     */
    public static boolean isExternalStorageAvailable() {
        boolean state = false;
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            state = true;
        }
        return state;
    }

    public static boolean isExternalStorageReadOnly() {
        boolean state = false;
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            state = true;
        }
        return state;
    }

    public static String seperator(){

        String seperator = "#";

        // "/" is used only when the storage is mounted and writable. Otherwise the separator is
        // "#".
        if(isExternalStorageAvailable() && isExternalStorageReadOnly() == false){
            seperator = "/";
        }

        return seperator;
    }

    public static String prefix(String packageName) {

        String prefix = "";

        // Without writable storage the prefix is "". Otherwise it is
        // "<root>/Android/data/<package>/files/" with a trailing slash, and the directory is
        // created when missing. The path is returned even if mkdirs fails.
        if(isExternalStorageAvailable() && isExternalStorageReadOnly() == false){
            File root = Environment.getExternalStorageDirectory();
            prefix = root.getPath() + "/Android/data/" + packageName + "/files/";
            File dir = new File(prefix);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return prefix;

    }

}
