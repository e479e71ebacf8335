package jp.minodex.guide.log;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;

/**
 * エラーログの送信
 * While the log setting is on, each record is posted as JSON ({"log": "..."}) to the log
 * collector (AppConfig.LOG_URL) on its own thread; a failed post is only written to logcat.
 */
public class Logger {

    /**
     * Applies to connect and to read separately, so one post can take about 20 seconds before it
     * fails.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Created eagerly when the class loads.
     */
    private static Logger ourInstance = new Logger();

    public static Logger getInstance() {
        return ourInstance;
    }

    private Logger() {
    }

    /**
     * @param context the calling screen's activity; may be null when the screen has gone
     */
    public void send(Context context, final LogData logData) {
        // The setting is read on every call. When it is off, no thread or connection is made.
        if (!UserDefaults.getInstance().getUseFluentdLog()) {
            return;
        }

        // Each record gets its own thread. Records have no queue, no order between them and no
        // retry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    JSONObject record = new JSONObject();
                    // JSONObject escapes the text, so quotes or newlines in the record keep the
                    // body valid JSON.
                    record.put("log", logData.toString());

                    conn = (HttpURLConnection) new URL(AppConfig.LOG_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(record.toString().getBytes("UTF-8"));
                    os.close();

                    // Reading the status sends the request. A status of 400 or above is only
                    // logged.
                    int status = conn.getResponseCode();
                    if (status >= 400) {
                        Log.e(AppUtil.getTag(), "Log collector answered " + status + ".");
                    }
                } catch (Exception e) {
                    Log.e(AppUtil.getTag(), "Exception occured.", e);
                } finally {
                    if (conn != null) {
                        // Runs on success and on failure, so a connection is released for every
                        // record.
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
