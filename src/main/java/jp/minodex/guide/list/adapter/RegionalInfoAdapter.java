/*
 * Shows links to regional information for the device's current area. fetch reverse-geocodes the
 * location into a prefecture and city, builds a request URL from them, downloads a JSON array on a
 * worker thread, and posts the list rebuild back through handler. Each failing step reports
 * through the fragment's failed-reverse-geocoding view and through fetchFailure. The constructor
 * starts the first fetch, and every location update schedules another one a second later; tapping
 * a row pushes a BrowserFragment for its URL onto the parent container.
 */
package jp.minodex.guide.list.adapter;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationInterface;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.minodex.guide.fragment.RegionalInfoFragment;
import jp.minodex.guide.list.item.RegionalInfoItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionalInfoAdapter extends CoreAdapter implements CoreLocationInterface.CoreLocationUpdateListener {

	private String prefecture = null;
	private String city = null;
	/**
	 * Starts empty and is set only when geocoding succeeds; generateDataSource builds nothing
	 * while it is empty.
	 */
	private String sectionTitle = "";
	
	public RegionalInfoAdapter(Fragment fragment) {
		super(fragment);
		
		this.fetch();
	}

	/**
	 * Clears any earlier failure view and shows the indicator before geocoding, so a repeat fetch
	 * from onUpdate starts from the same state as the first.
	 */
	private void fetch() {
		((CoreFragment)this.fragment).removeFailedReverseGeocodingIfNeeded();
		((RegionalInfoFragment)this.fragment).presentIndicator();
		
		ReverseGeocoder.getInstance().doReverseGeocode(new ReverseGeocoder.ReverseGeocoderCallback() {
			
			@Override
			public void reverseGeocodingSuccess(String prefecture, String city) {
				// The third template argument is always an empty string.
				RegionalInfoAdapter.this.sectionTitle = String.format(RegionalInfoAdapter.this.fragment.getString(R.string.regional_info_section_title_template), prefecture, city, "");
				RegionalInfoAdapter.this.prefecture = prefecture;
				RegionalInfoAdapter.this.city = city;
				
				final String URLString = URLStringFactory.URLStringForRegionalLink(RegionalInfoAdapter.this.prefecture, RegionalInfoAdapter.this.city);
				// A null URL ends the fetch here, in the geocoder callback, without starting the
				// download.
				if ( URLString == null ) {
					((CoreFragment)RegionalInfoAdapter.this.fragment).setupFailedReverseGeocoding("URL_GENERATION_ERROR");
					RegionalInfoAdapter.this.fetchFailure(new Exception("URLString is null."));
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							final String ret = HttpClient.getString(URLString);
							RegionalInfoAdapter.this.fetchSuccess(ret);							
						} catch ( final Exception e ) {
							e.printStackTrace();
							// Failure handling is posted so the fragment's failure view is set up
							// on the handler's thread; a null exception is reported as "UNKNOWN".
							RegionalInfoAdapter.this.handler.post(new Runnable() {

								@Override
								public void run() {
									((CoreFragment)RegionalInfoAdapter.this.fragment).setupFailedReverseGeocoding(e == null ? "UNKNOWN" : e.getMessage());
									RegionalInfoAdapter.this.fetchFailure(e);
								}
								
							});
						}
					}
					
				}).start();
			}
			
			@Override
			public void reverseGeocodingFailure(Exception e) {
				((CoreFragment)RegionalInfoAdapter.this.fragment).setupFailedReverseGeocoding(e == null ? "UNKNOWN" : e.getMessage());
				RegionalInfoAdapter.this.fetchFailure(e);
			}
			
		});
	}
	
	/**
	 * Runs on the download thread: the parsed array is stored there, while hiding the indicator,
	 * the rebuild and the notification are posted to handler. A parse error calls fetchFailure
	 * directly from this thread.
	 */
	private void fetchSuccess(String ret) {
		try {
			this.jsonArray = new JSONArray(ret);
			
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					((RegionalInfoFragment)RegionalInfoAdapter.this.fragment).hideIndicator();
					RegionalInfoAdapter.this.generateDataSource();
					RegionalInfoAdapter.this.notifyDataSetChanged();
				}
				
			});

		} catch ( Exception e ) {
			this.fetchFailure(e);
		}
	}

	private void generateDataSource() {
		if ( this.sectionTitle == null || this.sectionTitle.length() == 0 ) {
			return;
		}
		try {
			this.dataSource.clear();

			 List<RegionalInfoItem> items = new ArrayList<RegionalInfoItem>();
			 for ( int idx = 0; idx < this.jsonArray.length(); idx ++ ) {
				 JSONObject obj = (JSONObject)this.jsonArray.get(idx);
				 RegionalInfoItem item = new RegionalInfoItem();
				 // An object is kept when it has either key; clear ran first inside the try, so
				 // any exception in this loop leaves dataSource empty.
				 if ( obj.has("name") || obj.has("url") ) {
					 item.setURLString(obj.getString("url"));
					 item.setName(obj.getString("name"));
					 items.add(item);
				 }
			 }
			 
			// All items go into one section headed by sectionTitle, which configurePinnedHeader
			// displays.
			Pair<String, List<RegionalInfoItem>> pair = new Pair<String, List<RegionalInfoItem>>(this.sectionTitle, items);
			this.dataSource.add(pair);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		String[] sections = (String[])this.getSections();
		int section = this.getSectionForPosition(position);
		
		String title = sections[section];
		
		TextView headerText = (TextView)header;
		// A null title or the literal "null" hides the header by making both the background and
		// the text fully transparent.
		if ( title != null && !title.equals("null") ) {
			headerText.setText(title);
			headerText.setBackgroundDrawable(this.fragment.getActivity().getResources().getDrawable(R.drawable.table_section_view_orange));
			headerText.setPadding(8, 8, 0, 0);
			// alpha goes into the top byte over black, e.g. 255 gives 0xFF000000 (opaque) and 128
			// gives 0x80000000 (half transparent).
			headerText.setTextColor((alpha << 24) | (0x000000));			
		} else {
			headerText.setBackgroundColor(0);
			headerText.setTextColor(0);
		}
	}
	
	@Override
	public View getAmazingView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if ( view == null ) {
			LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.table_cell_view_orange, null);
		}
		
		RegionalInfoItem item = (RegionalInfoItem) this.getItem(position);
		
		TextView textView = (TextView)view.findViewById(R.id.title);
		if ( item != null ) {
			// The first two rows are labelled from templates with the prefecture and the city
			// instead of their JSON names; selectedAtPosition builds the same labels for the
			// browser title.
			if ( position == 0 && this.prefecture != null ) {
				textView.setText(String.format(this.fragment.getString(R.string.regional_info_prefecture_link_template), this.prefecture));
			} else if ( position == 1 && this.city != null ) {
				textView.setText(String.format(this.fragment.getString(R.string.regional_info_city_link_template), this.city));
			} else {
				textView.setText(item.getName());
			}
		}
		TextView descriptionView = (TextView) view.findViewById(R.id.description);
		descriptionView.setVisibility(View.GONE);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegionalInfoAdapter.this.selectedAtPosition((Integer)v.getTag());
			}
		});
		// The tag is set on every bind so that the listener reads the current position for
		// recycled cells.
		view.setTag(position);
		
		return view;
	}

	private void selectedAtPosition(int position) {
		RegionalInfoItem item = (RegionalInfoItem)getItem(position);
	
		Bundle bundle = new Bundle();
		bundle.putString("url_string", item.getURLString());
		if ( position == 0 && this.prefecture != null ) {
			bundle.putString("navigation_title_text", String.format(this.fragment.getString(R.string.regional_info_prefecture_link_template), this.prefecture));
		} else if ( position == 1 && this.city != null ) {
			bundle.putString("navigation_title_text", String.format(this.fragment.getString(R.string.regional_info_city_link_template), this.city));
		} else {
			bundle.putString("navigation_title_text", item.getName());
		}
		bundle.putString("navigation_back_text", ((RegionalInfoFragment)this.fragment).getNavigationTitleText());
		BrowserFragment fragment = new BrowserFragment();
		fragment.setArguments(bundle);

		// The hosting fragment's parent must be a BaseContainerFragment, since the browser is
		// pushed onto it.
		BaseContainerFragment containerFragment = (BaseContainerFragment)this.fragment.getParentFragment();
		containerFragment.pushFragment(fragment, true);
	}

	@Override
	public void onUpdate(Location oldLoc, long oldTime, Location newLoc,
			long newTime) {
		// Each update triggers a full reverse geocode and download after a one-second delay;
		// updates that arrive close together each schedule their own fetch.
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				RegionalInfoAdapter.this.fetch();
			}
			
		}, 1000);
	}

}
