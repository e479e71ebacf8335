/*
 * Looks up the ground elevation at a location for HomeFragment or PlaceMapFragment. fetch() shows
 * the fragment's map indicator, builds a URL for the service chosen by isGoogle and downloads on a
 * new thread with a timeout. The reply is parsed once as a check: a first non-Google failure
 * switches isGoogle on and retries, while a Google failure marks the elevation done and reports
 * it. On success the raw text and the isGoogle flag go to the fragment's setElevation through the
 * inherited handler. The map indicator is shared with the place and label fetchers, so it closes
 * only when their results are present too.
 */
package jp.minodex.guide.net.fetcher;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.Gson;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;

public class ElevationFetcher extends Fetcher {
    /**
     * Passed to HttpClient.getString as the timeout for each elevation request, including the
     * retry.
     */
    private static int TIMEOUT_MILISEC = 5000;

    /**
     * Chooses both the URL and the response type to parse. It starts false and nothing here sets
     * it back, so after one switch every later fetch on this instance goes straight to the Google
     * path.
     */
    private boolean isGoogle = false;

    public ElevationFetcher(Fragment _fragment) {
        super(_fragment);
    }


    @Override
    public void fetch() {
        // Takes CoreLocationManager's current location at call time.
        fetch(CoreLocationManager.getInstance().getLocation());
    }

    public void fetch(final Location _location) {
        // Posted before the URL check, so the indicator is shown even when no URL can be built.
        presentIndicator();

        final String URLString = URLStringFactory.URLStringForElevation(_location, isGoogle);

        // setHasElevation(true) is set before hideIndicator so that the other fetchers' checks
        // see the elevation as done and the indicator can close.
        if(URLString == null) {
            if(fragment instanceof HomeFragment)
                ((HomeFragment) fragment).setHasElevation(true);
            if(fragment instanceof PlaceMapFragment)
                ((PlaceMapFragment) fragment).setHasElevation(true);

            fetchFailure(new Exception("URLString is null."));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideIndicator();
                }
            });
        }else {
            Log.e(AppUtil.getTag(), URLString);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = null;
                    try {
                        response = HttpClient.getString(URLString, TIMEOUT_MILISEC);

                        // Parse once to validate the response before handing it on; GSI's
                        // "-----" (no value there) fails as a number, as in MapInformationTask
                        if(isGoogle) {
                            // The parsed object is not kept; fromJson throwing on malformed text
                            // is what sends control to the catch.
                            ElevationResponse result = new Gson().fromJson(
                                    response, ElevationResponse.class);
                        } else {
                            GSIElevationResponse result = new Gson().fromJson(
                                    response, GSIElevationResponse.class);
                            // The value is discarded; only a NumberFormatException from a
                            // non-numeric elevation matters, because it counts the reply as a
                            // failure.
                            Double.valueOf(result.getElevation());
                        }
                    } catch (Exception e) {
                        // Reached after the Google attempt has also failed, or on the first try
                        // once isGoogle was already set by an earlier fetch.
                        if(isGoogle)  {
                            if (fragment instanceof HomeFragment)
                                ((HomeFragment) fragment).setHasElevation(true);
                            if (fragment instanceof PlaceMapFragment)
                                ((PlaceMapFragment) fragment).setHasElevation(true);

                            fetchFailure(e);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideIndicator();
                                }
                            });

                        }else {
                            // Fall back to the Google service
                            isGoogle = true;
                            // Retries with the same _location; with isGoogle now true a second
                            // failure ends in fetchFailure, so there is at most one retry.
                            fetch(_location);
                        }
                        // Skips fetchSuccess, so a failed attempt never delivers its text; a retry
                        // delivers its own result from its own thread.
                        return;
                    }

                    // Called on the download thread; fetchSuccess does its fragment work inside a
                    // post.
                    fetchSuccess(response);
                }
            }).start();

        }
    }


    @Override
    public void fetchSuccess(final String response)
    {
        // isGoogle is read when the post runs and is passed along so the fragment can tell which
        // format the response is in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideIndicator();

                // The fragment may have been detached while the request ran; the indicator is
                // still hidden in that case.
                if(fragment.isAdded()) {
                    if (fragment instanceof HomeFragment)
                        ((HomeFragment) fragment).setElevation(response, isGoogle);
                    if (fragment instanceof PlaceMapFragment)
                        ((PlaceMapFragment) fragment).setElevation(response, isGoogle);
                }
            }
        });
    }


    /*
     * Indicator
     */

    @Override
    public void presentIndicator() {
        // Posting lets the retry call this from the download thread without touching the fragment
        // off the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(fragment instanceof HomeFragment)
                    ((HomeFragment)fragment).presentMapIndicator();

                if(fragment instanceof PlaceMapFragment)
                    ((PlaceMapFragment)fragment).presentIndicator();

            }
        });
    }
    @Override
    public void hideIndicator() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closes the shared indicator only when places and a label are already present, so
                // whichever of the three fetchers finishes last is the one that closes it.
                if(fragment instanceof HomeFragment &&
                        ((HomeFragment)fragment).hasPlaces() &&
                        ((HomeFragment)fragment).hasLabel()
                        )
                    ((HomeFragment) fragment).hideMapIndicator();

                if(fragment instanceof PlaceMapFragment &&
                        ((PlaceMapFragment)fragment).hasPlaces() &&
                        ((PlaceMapFragment)fragment).hasLabel()
                        )
                    ((PlaceMapFragment) fragment).hideIndicator();
            }
        });
    }

}
