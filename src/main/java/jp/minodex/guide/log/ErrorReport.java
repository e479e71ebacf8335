/*
 * Records crashes to a private file and offers to mail them on a later run. setup stores the
 * application context, package info and mail address, then installs an instance as the
 * process-wide uncaught exception handler. When a thread dies, uncaughtException writes a header
 * line, memory and device details and the stack trace to the BUG file, then hands the exception to
 * the previously installed handler. On the next launch bugreport finds that file and renames it.
 * It then shows a dialog whose positive button opens a mail app with the first line as subject and
 * the rest as body.
 */
package jp.minodex.guide.log;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.minodex.core.application.AppConfig;
import jp.minodex.guide.R;

public class ErrorReport implements Thread.UncaughtExceptionHandler {

/*
 * - Global Data Initialize
 */
    private static Context context = null;
    private static PackageInfo packageInfo = null;
    private static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    /**
     * Read when the class is initialized, which happens before setup installs this class. It
     * therefore holds the handler that was installed before, and that handler receives every crash
     * after the report is written.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private static final String BUG_FILE = "BUG";
    private static String MAIL_TO;

/*
 * - Static method for setup
 */

/*
 * setup(Context context)
 *
 */
    public static void setup(Context context) {
        if (context != null) {
            context = context.getApplicationContext();
        }

        MAIL_TO = "mailto:" + AppConfig.ERROR_REPORT_MAIL;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stored statically because the handler instance and getBuildDateTime read it without a
        // parameter.
        ErrorReport.context = context;
        Thread.setDefaultUncaughtExceptionHandler(new ErrorReport());
    }

/*
 * - method for use
 *
 * bugreport(final Activity activity)
 * activity   呼び出しもとアクティビティ
 */
    public static void bugreport(final Activity activity) {
        File bugfile = activity.getFileStreamPath(BUG_FILE);
        if (bugfile.exists()) {
            File dstfile = activity.getFileStreamPath(BUG_FILE + ".txt");
            // Renaming moves the report away from the BUG name, so it is offered once per crash.
            // The .txt copy remains in app storage.
            bugfile.renameTo(dstfile);
            String subject = null;
            final StringBuilder body = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(dstfile));
                String line;
                // The first line of the file becomes the mail subject; that line is the header
                // written by uncaughtException. All later lines form the body.
                while ((line = br.readLine()) != null) {
                    if (subject == null) {
                        subject = line;
                    } else {
                        body.append(line).append("\n");
                    }
                }
                br.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

                //アラートを表示して報告を促す
                final String subject2 = subject;
                new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.application_icon)
                    .setTitle(R.string.error_report_title)
                    .setMessage(R.string.error_report_message)
                    .setPositiveButton(R.string.error_report_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(MAIL_TO)).putExtra(Intent.EXTRA_SUBJECT, subject2).putExtra(Intent.EXTRA_TEXT, body.toString()));
                        }
                    })
                    .setNegativeButton(R.string.error_report_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }


/*
 * getBuildDateTime() アプリのビルド日時を取得
 *
 */
    public static String getBuildDateTime() {

        String biuldDateTime = "";

        try {
            // Uses the time of the classes.dex entry in the installed package as the build time.
            // Any failure leaves the empty string, which makes uncaughtException drop the
            // buildDateTime field.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), 0);
            ZipFile zf = new ZipFile( ai.sourceDir );
            ZipEntry ze = zf.getEntry( "classes.dex" );
            long time = ze.getTime();
            biuldDateTime = SimpleDateFormat.getInstance().format( new Date(time) );
            zf.close();
        } catch( Exception e ) {
        }
        return biuldDateTime;
    }

/*
 * - interface for Thread.UncaughtExceptionHandler
 *
 */
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        error.printStackTrace();

        String buildDateTime = getBuildDateTime();

        try {
            // MODE_PRIVATE truncates the file, so only the latest crash is kept until bugreport
            // picks it up.
            PrintWriter writer = new PrintWriter(context.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));

            if (packageInfo != null) {
                if (buildDateTime.length() > 0) {
                    writer.printf("[Error report][%s] buildDateTime:%s, versionName:%s, versionCode:%d\n", packageInfo.packageName, buildDateTime, packageInfo.versionName, packageInfo.versionCode);
                } else {
                    writer.printf("[Error report][%s] versionName:%s, versionCode:%d\n", packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode);
                }
            } else {
                writer.printf("[Error report][Unkown]\n");
            }

            try {
                // Values are bytes divided by 1024. For example, a total of 8388608 and free of
                // 2097152 print total: 8192KB, free: 2048KB, used: 6144KB.
                writer.printf("Runtime Memory: total: %dKB, free: %dKB, used: %dKB\n", Runtime.getRuntime().totalMemory() / 1024, Runtime.getRuntime().freeMemory() / 1024, (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each memory section has its own try, so a failure there still lets the device lines
            // and the stack trace be written.
            try {
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
                writer.printf("availMem: %dKB, lowMemory: %b\n", memoryInfo.availMem / 1024, memoryInfo.lowMemory);
            } catch (Exception e) {
                e.printStackTrace();
            }

            writer.printf("DEVICE: %s\n", Build.DEVICE);
            writer.printf("MODEL: %s\n", Build.MODEL);
            writer.printf("VERSION.SDK: %s\n", Build.VERSION.SDK);
            writer.println("");

            error.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Delegating lets the previously installed handler deal with the crash as it would without
        // this class.
        defaultHandler.uncaughtException(thread, error);
    }
}
