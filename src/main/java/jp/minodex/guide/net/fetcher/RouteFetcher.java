/*
 * Asks for a route to the marker's place and passes the raw response text to the fragment. fetch
 * shows the fragment's indicator and checks the marker extra, the place coordinates and the built
 * URL. It then downloads on a new thread, and fetchSuccess posts the result back through the
 * inherited handler. The fragment must be a RouteFragment, because every method casts it.
 */
package jp.minodex.guide.net.fetcher;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.fragment.RouteFragment;

public class RouteFetcher extends Fetcher {

  public RouteFetcher(Fragment fragment) {
    super(fragment);
  }

  public void fetch() {
    presentIndicator();

    RouteFragment routeFragment = (RouteFragment) fragment;
    MarkerExtra extra = routeFragment.getMarkerExtra();

    // The failure is reported, and hideIndicator is posted through the handler so the indicator
    // shown above is taken down.
    if (extra == null) {
      fetchFailure(new Exception("Marker extra is null."));

      handler.post(new Runnable() {
        public void run() {
          hideIndicator();
        }
      });
      return;
    }

    final Place place = extra.getPlace();

    if (place.getLatitude() == null || place.getLongitude() == null) {
      fetchFailure(new Exception("Place has no lat/lng."));

      handler.post(new Runnable() {
        public void run() {
          hideIndicator();
        }
      });
      return;
    }

    final String URLString;

    try {
      // Latitude and longitude are converted with Double.valueOf and combined with the fragment's
      // travel mode; a failure in the conversion or in building the URL goes to fetchFailure.
      URLString = URLStringFactory.URLStringForGoogleDirection(new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude())), ((RouteFragment) fragment).getTravelMode());
    } catch (Exception e) {
      fetchFailure(e);
      return;
    }

    if (URLString == null) {
      fetchFailure(new Exception("URLString is null."));

      handler.post(new Runnable() {
        public void run() {
          hideIndicator();
        }
      });
      return;
    }

    Log.e(AppUtil.getTag(), URLString);

    // The download runs off the calling thread, so fetchSuccess and fetchFailure are called from
    // this worker thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String response = HttpClient.getString(URLString);
          fetchSuccess(response);
        } catch (Exception e) {
          fetchFailure(e);
        }
      }
    }).start();
  }

  public void fetchSuccess(final String response) {
    handler.post(new Runnable() {
      public void run() {
        hideIndicator();

        // The fragment may have been detached while the request ran, so directions are set only if
        // it is still added.
        if (fragment.isAdded()) {
          ((RouteFragment) fragment).setDirections(response);
        }
      }
    });
  }

  public void presentIndicator() {
    ((RouteFragment) fragment).presentIndicator();
  }

  public void hideIndicator() {
    ((RouteFragment) fragment).hideIndicator();
  }
}
