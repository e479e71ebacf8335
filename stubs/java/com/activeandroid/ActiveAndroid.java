// Stand-in for ActiveAndroid's entry point: opens the one database named by the manifest's AA_DB_NAME and runs transactions on it.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public final class ActiveAndroid {
    private static final String META_DB_NAME = "AA_DB_NAME";
    private static final String META_DB_VERSION = "AA_DB_VERSION";

    private static SQLiteOpenHelper helper;
    private static Context openedFor;

    private ActiveAndroid() {
    }

    /** Opens the database named by the AA_DB_NAME meta-data of the application's manifest. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null && openedFor == app) {
            return;
        }
        // A new Application (a new process, or a new test) opens its own database.
        dispose();
        Bundle meta = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: the error below names what is missing
        }
        Object name = meta == null ? null : meta.get(META_DB_NAME);
        // Without AA_DB_NAME this throws, whereas ActiveAndroid falls back to a default database
        // name.
        if (name == null) {
            throw new IllegalStateException("The manifest names no " + META_DB_NAME);
        }
        Object version = meta.get(META_DB_VERSION);
        int dbVersion = version == null ? 1 : Integer.parseInt(version.toString());
        helper = new SQLiteOpenHelper(app, name.toString(), null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made from the models' annotations as each model is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        openedFor = app;
    }

    /** Closes the database; initialize opens it again. */
    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
            openedFor = null;
        }
        TableInfo.clearCreated();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
