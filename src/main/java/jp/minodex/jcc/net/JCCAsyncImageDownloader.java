/*
 * Downloads images to files in an "images" folder under the app's internal files directory, which
 * the constructor creates. Each URL is stored under a file named by AppUtil.MD5 of the URL string.
 * A file is fetched only when it is missing or was last modified more than one minute ago. The
 * AsyncTask inner class walks a list of URLs on a background thread, one at a time. It relays its
 * pre-execute, post-execute, progress and cancel lifecycle calls to a listener.
 */
package jp.minodex.jcc.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import jp.minodex.core.application.AppUtil;

public class JCCAsyncImageDownloader {

    public static final String SAVE_DIR = "images";

    Context context;


    /*
        Initialize
     */
    public JCCAsyncImageDownloader(Context context) {
        this.context = context;
        try {
            // Builds filesDir/images; mkdirs does nothing if the folder already exists, and its
            // result is not checked.
            File file = new File(this.context.getFilesDir() + File.separator + JCCAsyncImageDownloader.SAVE_DIR);
            file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(AppUtil.getTag(), e.getMessage());
        }
    }


    /*
        Download Images
     */
    public void download(List<String> URLStrings, JCCAsyncImageDownloaderListener listener) {
        try {
            JCCAsyncImageDownloaderTask task = new JCCAsyncImageDownloaderTask(URLStrings, listener);
            // Each call creates a new task, so execute is never called twice on the same task
            // object.
            task.execute();
        } catch (Exception e) {
            // If building or starting the task throws, the listener gets cancel directly instead
            // of the task's lifecycle callbacks.
            e.printStackTrace();
            if (listener != null) {
                listener.cancel();
            }
        }
    }

    public void downloadTheImageIfRequired(String URLString) {
        try {
            String dirPath = this.context.getFilesDir() + File.separator + JCCAsyncImageDownloader.SAVE_DIR + File.separator;
            File file;

            // The same URL always maps to the same file name, which has no extension, so a
            // repeated request finds the earlier download.
            String completeFilePath = dirPath + AppUtil.MD5(URLString);
            file = new File(completeFilePath);
            Boolean canDownload = true;

            // if the file exists, then we check the timestamp of the file.
            // if the timestamp is older than one minute, then we delete it and then download it again.
            if (file.exists()) {
                canDownload = false;
                long timeLastModified = file.lastModified();
                // Example: a file modified 90,000 ms ago exceeds 60,000 and is deleted and fetched
                // again; one modified 30,000 ms ago is kept. At exactly 60,000 ms it is kept,
                // since the test is strict.
                if (System.currentTimeMillis() - timeLastModified > 1 * 60 * 1000) {
                    file.delete();
                    canDownload = true;
                }
            }

            if (canDownload) {
                URL url = new URL(URLString);

                URLConnection conexion = url.openConnection();
                conexion.connect();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(completeFilePath);

                byte[] data = new byte[1024];

                int count;
                // Copies in 1024-byte chunks until read returns -1, writing only count bytes of
                // each chunk so a short final read adds no padding.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
            }
        } catch (Exception e) {
            // Any error, such as a malformed URL or a network or file failure, is only printed, so
            // the caller cannot tell that no file was written.
            e.printStackTrace();
        }
    }


    /*
        Listener for JCCAsyncImageDownloaderTask
     */
    public interface JCCAsyncImageDownloaderListener {
        public void preExecute();

        public void postExecute();

        public void progressUpdate(int progress);

        /**
         * Reached from the task's onCancelled, or directly from download when the task could not
         * be started.
         */
        public void cancel();
    }


    /*
        AsyncTask to download images.
     */
    public class JCCAsyncImageDownloaderTask extends AsyncTask<Void, Integer, Void> {

        List<String> URLStrings;
        JCCAsyncImageDownloaderListener listener;

        /**
         * Keeps the given list and listener as they are; the list is read later on the background
         * thread.
         */
        public JCCAsyncImageDownloaderTask(List<String> URLStrings, JCCAsyncImageDownloaderListener listener) {
            this.URLStrings = URLStrings;
            this.listener = listener;
        }

        //region Override AsyncTask Methods

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // AsyncTask calls this on the UI thread before doInBackground starts.
            listener.preExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Called once the loop ends, even if some downloads failed, because those failures are
            // swallowed.
            listener.postExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            listener.progressUpdate(values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            listener.cancel();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Downloads run in list order on the task's background thread; as an inner class,
                // the task reaches the outer instance's context through
                // downloadTheImageIfRequired.
                for (int i = 0; i < this.URLStrings.size(); i++) {
                    downloadTheImageIfRequired(this.URLStrings.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        //endregion
    }
}
