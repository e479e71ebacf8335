/*
 * Downloads base-map tiles over HTTP, saves them through a TileImageStorage and returns the stored
 * bytes. After each success it starts a thread that queues next-zoom tiles around the same tile on
 * the system DownloadManager, written straight to the paths TileImageStorage reads, so they can
 * later be served from disk. The private x, y, longitude and latitude helpers convert between tile
 * indexes and degrees for that step.
 */
package jp.minodex.core.map;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TileImageDownloader {

    private Context mContext;
    private String mDataID;
    private String mExtension;
    private TileImageStorage mStorage;
    private DownloadManager mDownloadManager;

    TileImageDownloader(Context context, TileImageStorage storage, String dataID, String extension) {
        super();
        this.mContext = context;
        this.mStorage = storage;
        this.mDataID = dataID;
        this.mExtension = extension;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public byte[] execute(int x, int y, int zoom) {
        byte[] ret = null;

        // No active network, or one neither available nor connecting, returns null before any
        // request is made.
        ConnectivityManager cm = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // not connected.
        if ( info == null || !info.isAvailable() || !info.isConnectedOrConnecting() ) {
            return ret;
        }

        String baseUrl = "http://cyberjapandata.gsi.go.jp/xyz/";
        // The URL is the base plus dataID/zoom/x/y.extension, so the default std and png at zoom
        // 15, x 29100, y 12900 end in std/15/29100/12900.png.
        String sUrl = baseUrl + mDataID + "/" + zoom + "/" + x + "/" + y + "." + mExtension;

        final String uri = sUrl;
        final int tileX = x;
        final int tileY = y;
        final int tileZ = zoom;

        HttpGet httpGet = new HttpGet(uri);
        DefaultHttpClient httpClient = new DefaultHttpClient();

        try {
            // The handler saves the body inside the response callback and reports the result as
            // the strings OK or NG; a non-200 status, a failed save or an exception while reading
            // all give NG.
            String res = httpClient.execute(httpGet, new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response) {
                    if (response.getStatusLine().getStatusCode() != 200) {
                        return "NG";
                    } else {
                        try {
                            byte[] data = EntityUtils.toByteArray(response.getEntity());
                            boolean status = mStorage.save(data, tileX, tileY, tileZ);
                            if (status) {
                                return "OK";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return "NG";
                    }
                }
            });
            // On OK the bytes are read back from storage rather than taken from the response, so a
            // tile that was saved but cannot be reloaded still yields null here.
            if (res.equals("OK")) {
                ret = mStorage.load(x, y, zoom);

                // store next zoom_level tile-image.
                storeNextZoomLevelTile(x, y, zoom);

                return ret;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("TileImageDownloader", "Error occured on requesting image. URL:" + uri);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * Runs the prefetch on a new thread per call so queuing downloads does not delay the tile
     * being returned.
     */
    private void storeNextZoomLevelTile(final int x, final int y, final int zoom) {
        new Thread(new Runnable() {
            public void run() {
                enqueueStoreNextZoomLevelTile(x, y, zoom);
            }
        }).start();
    }

    private void enqueueStoreNextZoomLevelTile(final int x, final int y, final int zoom) {
        int nextLevel = zoom + 1;

        if (nextLevel > 19) {
            return;
        }

        // The tile's two corners, from longitude and latitude with nextFlag false and true, are
        // converted to indexes at the next level; no prefetch happens once that level would pass
        // 19.
        int x1 = x(longitude(x, y, zoom, false), nextLevel);
        int y1 = y(latitude(x, y, zoom, false), nextLevel);
        int x2 = x(longitude(x, y, zoom, true), nextLevel);
        int y2 = y(latitude(x, y, zoom, true), nextLevel);

        int maxX = Math.max(x1, x2) + 0;
        int minX = Math.min(x1, x2);
        int maxY = Math.max(y1, y2);
        int minY = Math.min(y1, y2);

            // Both ranges are half-open: with corner columns 1 and 3, i takes 0 and 1, so columns
            // 1 and 2 are checked; any tile already on disk is skipped.
            for (int i = 0; i < (maxX - minX); i++) {
                for (int j = 0; j < (maxY - minY); j++) {
                    if (!mStorage.isFileExists(minX + i, minY + j, nextLevel)) {
                        // download
                        Uri.Builder uriBuilder = new Uri.Builder();;
                        uriBuilder.scheme("http");
                        uriBuilder.authority("cyberjapandata.gsi.go.jp");
                        String path = "/xyz/" + mDataID + "/" + nextLevel + "/" + (minX + i) + "/" + (minY + j) + "." + mExtension;
                        uriBuilder.path(path);
                        final Uri uri = uriBuilder.build();
                        Log.w("TileImageDownloader", uri.toString());

                        // The directory is created first so DownloadManager can write the file at
                        // the path TileImageStorage reads on external storage.
                        File file = new File(mStorage.getDirectoryName(minX + i, minY + j, nextLevel));
                        file.mkdirs();

                        File dstFile = new File(mStorage.getFilePath(minX + i, minY + j, nextLevel));
                        DownloadManager.Request req = new DownloadManager.Request(uri);
                        req.setDestinationUri(Uri.fromFile(dstFile));
                        req.setTitle("TileImage");
                        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                        req.setMimeType("image/" + mExtension);
                        req.setShowRunningNotification(false);
                        req.setVisibleInDownloadsUi(false);

                        mDownloadManager.enqueue(req);

                        // FIXME: 同じファイルを何回も要求してしまう
                    }
                }
            }
    }

    // tile x index at the given zoom for a longitude
    private int x(double longitude, int zoom) {
        // Column index is ceil(d) - 1 with d = (180 + longitude) / 360 * 2^zoom; at zoom 1 a
        // longitude of 10 gives d 1.03 and index 1, while 0 gives d exactly 1 and index 0, so a
        // boundary value maps to the column on its left.
        int n = (1 << zoom);
        double d = (180.0 + longitude) / 360.0 * n;
        int iD = (int)d;
        if (iD < d) {
            ++iD;
        }
        return iD - 1;
    }

    private double longitude(int x, int y, int zoom, boolean nextFlag) {
        // Degrees per column is 360 / 2^zoom and nextFlag moves to the following column index; at
        // zoom 1, x 1 returns 0, and with nextFlag x becomes 2 and 180 is returned.
        double deg = 360.0 / (1 << zoom);
        if (nextFlag) {
            ++x;
        }
        if ((x * deg) >= 180.0) {
            return (x * deg)  - 180.0;
        }
        return (x * deg) * -1.0;
    }

    // tile y index at the given zoom for a latitude (Web Mercator)
    private int y(double latitude, int zoom) {
        int n = (1 << zoom);
        // Row from d = (1 - ln(tan φ + sec φ) / π) / 2 * 2^zoom, then the same ceil(d) - 1 as for
        // columns, so latitude 0 at zoom 1 gives d 1 and row 0.
        double d = (1.0 - Math.log(Math.tan(Math.PI * latitude / 180.0) + 1.0 / Math.cos(Math.PI * latitude / 180.0)) / Math.PI) / 2.0 * n;
        int iD = (int)d;
        if (iD < d) {
            ++iD;
        }
        return iD - 1;
    }

    private double latitude(int x, int y, int zoom, boolean nextFlag) {
        int n = (1 << zoom);
        if (nextFlag) {
            ++y;
        }
        // Inverse of the row formula: latitude = atan(sinh(π - 2πy / 2^zoom)) in degrees, with
        // sinh written as half the difference of exponentials; at zoom 1, y 1 gives 0, and
        // nextFlag uses the next row.
        double d = Math.PI - 2.0 * Math.PI * (double)y / n;
        return 180.0 / Math.PI * Math.atan(0.5 * (Math.exp(d) - Math.exp(-d)));
    }
}
