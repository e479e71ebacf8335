/*
 * Fetches one hazard-map tile image over HTTPS for a given tile position, returning the raw bytes,
 * or null when there is no active network or the request throws.
 */
package jp.minodex.core.map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.HttpClient;

public class HazardImageDownloader {

    private Context mContext;
    private String mDataID;
    private String mExtension;

    HazardImageDownloader(Context context, String dataID, String extension) {
        super();
        this.mContext = context;
        this.mDataID = dataID;
        this.mExtension = extension;
    }

    /**
     * Builds the URL as host/maps/dataID/zoom/x/y.extension, so zoom 10, x 900, y 400 with
     * extension png ends in /10/900/400.png; any exception from HttpClient is logged and turned
     * into a null result.
     */
    public byte[] execute(int x, int y, int zoom) {
        byte[] ret = null;

        ConnectivityManager cm = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // not connected.
        if ( info == null || !info.isAvailable() || !info.isConnectedOrConnecting() ) {
            return ret;
        }

        AppConfig appConfig = AppConfig.getInstance();
        String sUrl = "https://" + appConfig.getHostname() + "/maps/" + mDataID + "/" + zoom + "/" + x + "/" + y + "." + mExtension;
        Log.e(AppUtil.getTag(), sUrl);

        try {
            ret = HttpClient.getByteArray(sUrl, 0, true);
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
        }

        return ret;
    }
}
