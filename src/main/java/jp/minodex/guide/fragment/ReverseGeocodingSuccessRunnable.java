/*
 * Carries a geocoded prefecture and city to the callback's background step; the callback creates
 * it and starts it on a new Thread, so run executes off the thread that reported success.
 */
package jp.minodex.guide.fragment;

/**
 * Invoker for the method:
 * {@link PlaceMapReverseGeocoderCallback#reverseGeocodingSuccessInBackground(String,String)}.
 */
final class ReverseGeocodingSuccessRunnable implements Runnable {

  private final PlaceMapReverseGeocoderCallback callback;
  private final String prefecture;
  private final String city;

  private ReverseGeocodingSuccessRunnable(
      PlaceMapReverseGeocoderCallback callback,
      String prefecture,
      String city)
  {
    this.callback = callback;
    this.prefecture = prefecture;
    this.city = city;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapReverseGeocoderCallback#reverseGeocodingSuccessInBackground(String,String)}.
   */
  public static Runnable create(PlaceMapReverseGeocoderCallback callback, String prefecture, String city) {
    return new ReverseGeocodingSuccessRunnable(callback, prefecture, city);
  }

  @Override
  public void run() {
    // Only the second half of success handling happens here; the location-name row was already
    // updated before this thread started.
    callback.reverseGeocodingSuccessInBackground(prefecture, city);
  }

}
