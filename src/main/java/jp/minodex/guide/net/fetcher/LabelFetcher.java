/*
 * Turns a location into a text label for a HomeFragment or PlaceMapFragment. It reverse-geocodes
 * the location into prefecture and city, builds a URL from them, downloads a string on a
 * background thread and posts it to the fragment as its label. The isFetching flag drops
 * overlapping calls and is cleared on every path after it is set. Download failures and a missing
 * URL still mark the label as present, so the shared indicator can be hidden.
 */
package jp.minodex.guide.net.fetcher;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;

public class LabelFetcher extends Fetcher {

	/**
	 * Written just before the download starts, so they hold the last pair that produced a URL, not
	 * necessarily the pair whose response has arrived.
	 */
	private String prefecture = null;
	private String city = null;

	/**
	 * Set before geocoding begins; while true, later fetch calls return at once.
	 */
	private boolean isFetching = false;

	public LabelFetcher(Fragment fragment) {
		super(fragment);
	}

	@Override
	public void fetch() {
		fetch(CoreLocationManager.getInstance().getLocation());
	}

	public void fetch(Location location) {
		// Skip while the main activity holds a GCM intent
		if (AppConfig.getInstance().getMainActivity() != null &&
				AppConfig.getInstance().getMainActivity().getGcmIntent() != null) {
			return;
		}

		// An overlapping request is dropped, not queued, so the location passed to it is lost.
		if (isFetching == true) {
			return;
		}
		isFetching = true;

		presentIndicator();

		ReverseGeocoder.getInstance().doReverseGeocode(location, true, new ReverseGeocoder.ReverseGeocoderCallback() {
			@Override
			public void reverseGeocodingSuccess(final String prefecture, final String city) {
				final String URLString = URLStringFactory.URLStringForCommonsMap(prefecture, city);
				if (URLString == null) {
					// When no URL comes back for the prefecture and city, the label is marked as
					// done so that the indicator can still be hidden once the others are in.
					if (fragment instanceof HomeFragment) {
						((HomeFragment)fragment).setHasLabel(true);
					}
					if (fragment instanceof PlaceMapFragment) {
						((PlaceMapFragment) fragment).setHasLabel(true);
					}

					isFetching = false;

					fetchFailure(new Exception("URLString is null."));
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideIndicator();
						}
					});
					return;
				}
				Log.e(AppUtil.getTag(), URLString);

				LabelFetcher.this.prefecture = prefecture;
				LabelFetcher.this.city = city;
				// HttpClient.getString runs on a new thread; the result reaches the fragment only
				// through fetchSuccess, which posts back to the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String response = HttpClient.getString(URLString);
							fetchSuccess(response);
						} catch (Exception e) {
							// Same handling as a missing URL, so one failed download does not keep
							// the indicator shown.
							if (fragment instanceof HomeFragment) {
								((HomeFragment)fragment).setHasLabel(true);
							}
							if (fragment instanceof PlaceMapFragment) {
								((PlaceMapFragment) fragment).setHasLabel(true);
							}

							isFetching = false;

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

			@Override
			public void reverseGeocodingFailure(Exception exception) {
				// Unlike the other failure paths, hasLabel is left unset here.
				isFetching = false;

				fetchFailure(exception);
				handler.post(new Runnable() {
					@Override
					public void run() {
						hideIndicator();
					}
				});
			}
		});
	}

	@Override
	public void fetchSuccess(final String response) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared on the handler's thread, so a new fetch can start only once this
				// response is being applied.
				isFetching = false;
				hideIndicator();
				// Skips fragments no longer attached, so the label is never set on a detached
				// view.
				if (fragment.isAdded()) {
					if (fragment instanceof HomeFragment) {
						((HomeFragment)fragment).setLabel(response);
					}
					if (fragment instanceof PlaceMapFragment) {
						((PlaceMapFragment)fragment).setLabel(response);
					}
				}
			}
		});
	}

	@Override
	public void presentIndicator() {
		// Fragments of any other type show no indicator.
		if (fragment instanceof HomeFragment) {
			((HomeFragment) fragment).presentMapIndicator();
		}
		if (fragment instanceof PlaceMapFragment) {
			((PlaceMapFragment) fragment).presentIndicator();
		}
	}

	// Hide only once both places and elevation are available
	@Override
	public void hideIndicator() {
		if (fragment instanceof HomeFragment && ((HomeFragment) fragment).hasPlaces() == true &&
				((HomeFragment) fragment).hasElevation() == true) {
			((HomeFragment) fragment).hideMapIndicator();
		}
		if (fragment instanceof PlaceMapFragment && ((PlaceMapFragment) fragment).hasPlaces() == true &&
				((PlaceMapFragment) fragment).hasElevation() == true) {
			((PlaceMapFragment) fragment).hideIndicator();
		}
	}
}
