/*
 * Downloads GeoJSON from a URL given at construction and reports the result to a
 * HazardFetcherListener through posts to the inherited handler. fetch() reports a null URL at once
 * and otherwise downloads on a new thread. fetchSuccess passes the data on as a JSONObject only
 * when it parses to a FeatureCollection and reports any other result as a failure. Fetch and
 * download errors go through fetchFailure and onFailed, while parse errors reach only onFailed.
 * Results are dropped when the listener is null, and the indicator hooks do nothing, so no screen
 * state is shared with other fetchers.
 */
package jp.minodex.guide.net.fetcher;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;

import org.json.JSONObject;

public class HazardFetcher extends Fetcher {


    /**
     * May be null; every callback site checks it before posting.
     */
    private HazardFetcherListener   listener;
    /**
     * Stays null with the one-argument constructor, so fetch() then reports failure without making
     * a request.
     */
    private String URLString;

    public HazardFetcher (Fragment _fragment) {
        super(_fragment);
    }

    public HazardFetcher (Fragment _fragment, String _URLString, HazardFetcherListener _listener) {
        super(_fragment);

        URLString   = _URLString;
        listener    = _listener;

    }

    @Override
    public void fetch() {
        // The outer try covers the URL check and the thread start; errors inside the download
        // thread are handled by its own catch.
        try {
            if(URLString == null) {
                final Exception e = new Exception("URLString is null.");

                fetchFailure(e);

                if(listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e);
                        }
                    });
                }
            }else {
                Log.e(AppUtil.getTag(), URLString);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String response = HttpClient.getString(URLString);
                            fetchSuccess(response);
                        }catch(final Exception e) {
                            fetchFailure(e);
                            if(listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailed(e);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }catch(final Exception e) {
            fetchFailure(e);
            if(listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(e);
                    }
                });
            }
        }
    }

    @Override
    public void fetchSuccess(String _response) {
        try {
            GeoJSONObject response = GeoJSON.parse(_response);

            // A parse that gives a single feature or a geometry is reported through onFailed, with
            // the same message used for a null URL.
            if(!(response instanceof FeatureCollection)) {
                if (listener != null) {
                    final Exception e   = new Exception("URLString is null.");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e);
                        }
                    });
                }
            }else {
                // toJSON serializes the parsed collection, so the listener receives a JSONObject
                // rather than the raw text.
                final JSONObject        jsonObject  = response.toJSON();
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSucceeded(jsonObject);
                        }
                    });
                }
            }

        }catch (final Exception e) {
            // Parse errors are reported only to the listener; fetchFailure is not called on this
            // path.
            if(listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(e);
                    }
                });
            }
        }
    }


    /**
     * Left empty: this fetcher drives no indicator of its own.
     */
    @Override
    public void presentIndicator(){

    }

    @Override
    public void hideIndicator(){

    }


    /**
     * Both methods are called through posts to the inherited handler, never directly from the
     * download thread.
     */
    public interface HazardFetcherListener {
        public void onFailed(Exception e);
        public void onSucceeded(JSONObject _response);
    }
}
