/*
 * Loads the regional feed shown on HomeFragment. Unless the GCM-intent check stops it, fetch()
 * shows the feed indicator, reverse-geocodes the position to a prefecture and city, builds the
 * feed URL from them and downloads it on a new thread. A geocoding failure, a null URL or a
 * download error all go through fetchFailure, which loads the bundled no-data asset and delivers
 * it through fetchSuccess, so the fragment gets a feed either way. fetchSuccess hides the
 * indicator and calls setFeed inside a post to the inherited handler.
 */
package jp.minodex.guide.net.fetcher;

import android.support.v4.app.Fragment;
import android.util.Log;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.fragment.HomeFragment;

public class FeedFetcher extends Fetcher {
    /**
     * Set together with city only after a feed URL has been built, so both keep the region of the
     * last request that reached the download.
     */
    private             String prefecture = null;
    private             String city = null;

    public FeedFetcher(Fragment _fragment) {
        super(_fragment);
    }

    @Override
    public void fetch() {
        // Skip the feed while the activity was opened from a GCM intent
        if(AppConfig.getInstance().getMainActivity() != null &&
                AppConfig.getInstance().getMainActivity().getGcmIntent() != null) {
        }else {
            // Calls the fragment directly, not through a post as the elevation fetcher does.
            presentIndicator();

            ReverseGeocoder.getInstance().doReverseGeocode(new ReverseGeocoder.ReverseGeocoderCallback() {
                @Override
                public void reverseGeocodingSuccess(String _prefecture, String _city) {
                    final String URLString  = URLStringFactory.URLStringForCommonsFeed(_prefecture, _city);

                    if(URLString == null) {
                        fetchFailure(new Exception("URLString is null."));

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideIndicator();
                            }
                        });
                    }else {
                        Log.e(AppUtil.getTag(), URLString);

                        // Stored before the download starts, so these hold the region even when
                        // that request later fails.
                        prefecture = _prefecture;
                        city = _city;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // No explicit timeout is passed here, unlike the elevation
                                    // request.
                                    String response = HttpClient.getString(URLString);
                                    fetchSuccess(response);
                                }catch(Exception e) {
                                    fetchFailure(e);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideIndicator();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
                @Override
                public void reverseGeocodingFailure(Exception e) {
                    fetchFailure(e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideIndicator();
                        }
                    });
                }
            });

        }
    }

    @Override
    public void fetchSuccess(final String response)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideIndicator();

                // isAdded guards against a fragment detached while the request or the geocoding
                // was running.
                if(fragment.isAdded()) {
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).setFeed(response);
                    }
                }
            }
        });
    }

    // Failed: show the bundled no-data feed instead
    @Override
    public void fetchFailure(Exception _e) {
        // The base failure handling runs before the fallback feed is delivered.
        super.fetchFailure(_e);

        // Loaded with the main activity as context; if the asset cannot be read the exception is
        // dropped and no feed is set, while the callers still post their own hideIndicator.
        try {
            String response = AppUtil.loadTextAsset(
                    "feed_no_data.json",
                    AppConfig.getInstance().getMainActivity()
            );
            fetchSuccess(response);
        }catch(Exception e) {
        }
    }


    /*
     * Indicator
     */

    @Override
    public void presentIndicator() {
        if (fragment instanceof HomeFragment)
            ((HomeFragment) fragment).presentFeedIndicator();
    }
    @Override
    public void hideIndicator() {
        if (fragment instanceof HomeFragment)
            ((HomeFragment) fragment).hideFeedIndicator();
    }

}
