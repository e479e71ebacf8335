/*
 * Receives reverse-geocoding results for a PlaceMapFetcher: success shows the location names, then
 * fetches Commons data on a new thread, while failure clears the fetching flag and reports the
 * error.
 */
package jp.minodex.guide.fragment;

import jp.minodex.core.net.ReverseGeocoder;

/**
 * リバースジオコーディングの結果を受け取るためのコールバック
 */
class PlaceMapReverseGeocoderCallback implements ReverseGeocoder.ReverseGeocoderCallback {
  final PlaceMapFetcher loader;

  PlaceMapReverseGeocoderCallback(PlaceMapFetcher loader) {
    this.loader = loader;
  }

  @Override
  public void reverseGeocodingSuccess(String prefecture, String city) {
    loader.activateVisiblityForLocationNameRow(prefecture, city, "");
    new Thread(ReverseGeocodingSuccessRunnable.create(this, prefecture, city)).start();
  }
  final void reverseGeocodingSuccessInBackground(String prefecture, String city) {
    loader.fetchCommons(prefecture, city);
  }
  @Override
  public void reverseGeocodingFailure(Exception e) {
    // Cleared first, so the flag already reads false when fetchFailure runs.
    loader.isFetchingCommons = false;
    loader.fetchFailure(e);
  }
}
