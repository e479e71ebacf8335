/*
 * Builds the detail list for one place shown by PlaceFragment. The constructor reads the place and
 * its coordinates from the fragment, starts a background download of a static map image for those
 * coordinates, and fills the rows from the place's fields. generateDataSource turns each non-empty
 * field into a PlaceItem row in one section, getAmazingView draws each row by its ItemType, and
 * selectedAtPosition sends taps back to the fragment by matching the row's caption. Rows come only
 * from place, so when it is null nothing is built and the list stays empty.
 */
package jp.minodex.guide.list.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.json.minodex.Additional;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.core.map.Filter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.PlaceFragment;
import jp.minodex.guide.list.item.PlaceItem;
import jp.minodex.guide.list.item.PlaceLevel;

public class PlaceAdapter extends CoreAdapter {

	private Place place;
	private LatLng latLng;
	/**
	 * Written by the download thread, either with the fetched bitmap or, on failure, with the
	 * bundled failure drawable.
	 */
	private Bitmap staticMapsImage;
	
	public PlaceAdapter(Fragment fragment) {
		super(fragment);
		
		this.place = ((PlaceFragment)this.fragment).getPlace();
		this.latLng = ((PlaceFragment)this.fragment).getLatLng();
		// The download runs on its own thread, so the synchronous reloadData below normally builds
		// the rows before the image arrives; the thread triggers a second rebuild when the
		// download succeeds.
		this.loadStaticMapsImages();
		if ( this.place == null ) {
			this.fetch();
		} else {
			this.reloadData();
		}
	}
	
	private void fetch() {
		
	}
	
	/**
	 * Does nothing when the fragment supplied no coordinates. On success the rebuild is posted
	 * through handler, so generateDataSource and notifyDataSetChanged run on the handler's thread
	 * rather than the download thread; on failure fetchFailure is reported and the fallback
	 * drawable is stored without a rebuild.
	 */
	private void loadStaticMapsImages() {
		if ( this.latLng != null ) {
			final String URLString = URLStringFactory.URLStringForGoogleStaticMapIcon(this.latLng);
			Log.e(AppUtil.getTag(), URLString);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Bitmap bitmap = HttpClient.getImage(URLString);
						PlaceAdapter.this.staticMapsImage = bitmap;
						PlaceAdapter.this.handler.post(new Runnable() {
							@Override
							public void run() {
								PlaceAdapter.this.reloadData();
							}
						});
					} catch ( Exception e ) {
						PlaceAdapter.this.fetchFailure(e);
						PlaceAdapter.this.staticMapsImage = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.place_static_maps_failure);
					}
				}
				
			}).start();
		}
	}

	/**
	 * Rebuilds every row from place and then notifies the list view; both the constructor and the
	 * runnable posted after the map image arrives call it.
	 */
	public void reloadData() {
		this.generateDataSource();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Repeats the star character level times, e.g. 3 gives "★★★"; zero or a negative level gives
	 * the empty string.
	 */
	private String stringStar(Integer level) {
		String stars = "";
		for ( Integer idx = 0; idx < level; idx ++ ) {
			stars += "★";
		}
		return stars;
	}
	
	/**
	 * Row order is fixed: title, levels, additional entries, facility type, address, phone,
	 * satellite phone, fax, web site, equipment, each added only when its field is non-empty.
	 */
	private void generateDataSource() {
		if ( this.place == null ) {
			return;
		}

		// The clear runs before the try, so repeated calls never duplicate rows, and any exception
		// below (for instance a non-numeric level) leaves the list empty rather than half built.
		this.dataSource.clear();

		try {
			 List<PlaceItem> items = new ArrayList<PlaceItem>();
			 if ( this.place.getTitle() != null && this.place.getTitle().length() > 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_title));
				 item.setValue(this.place.getTitle());
				 item.setType(PlaceItem.ItemType.TITLE);

				 items.add(item);
			 }
			 
			 List<PlaceLevel> levels = new ArrayList<PlaceLevel>();
			 if ( this.place.getStorm_level() != null && this.place.getStorm_level().length() > 0 ) {
				 // Only the part before the first slash is used, e.g. "3/5" gives 3 and so three
				 // stars; a value without a slash is parsed whole.
				 String[] elems = this.place.getStorm_level().split("/");
				 PlaceLevel level = new PlaceLevel();
				 level.setTitle(this.fragment.getString(R.string.place_caption_for_level_storm));
				 level.setValue(this.stringStar(Integer.valueOf(elems[0])));
				 
				 levels.add(level);
			 }
			 if ( this.place.getTsunami_level() != null && this.place.getTsunami_level().length() > 0 ) {
				 String[] elems = this.place.getTsunami_level().split("/");
				 PlaceLevel level = new PlaceLevel();
				 level.setTitle(this.fragment.getString(R.string.place_caption_for_level_tsunami));
				 level.setValue(this.stringStar(Integer.valueOf(elems[0])));
				 
				 levels.add(level);
			 }
			 // Altitude is shown as given with "m" appended, e.g. "12" becomes "12m".
			 if ( this.place.getAltitude() != null && this.place.getAltitude().length() > 0 ) {
				 PlaceLevel level = new PlaceLevel();
				 level.setTitle(this.fragment.getString(R.string.place_caption_for_level_altitude));
				 level.setValue(this.place.getAltitude() + "m");
				 
				 levels.add(level);
			 }
			 // Storm, tsunami and altitude share one LEVEL row, and that row is left out when none
			 // of them is present.
			 if ( levels.size() != 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_level));
				 item.setLevels(levels);
				 item.setType(PlaceItem.ItemType.LEVEL);
				 
				 items.add(item);
			 }
			 
			 if ( this.place.getAdditional() != null ) {
				 for ( Additional ad : this.place.getAdditional() ) {
					 PlaceItem item = new PlaceItem();
					 item.setCaption(ad.getTitle());
					 item.setValue(ad.getDescription());
					 item.setType(PlaceItem.ItemType.NORMAL);
					 
					 items.add(item);
				 }
			 }

			 // FacilityType and Facility
			 String facilityTypeValue = null;
			 // The value derived from the annotation image is only a fallback: any non-empty
			 // facility type or facility below overwrites it, e.g. type "A" and facility "B" give
			 // "A B".
			 if ( this.place.getAnnotationImage() != null && this.place.getAnnotationImage().length() > 0 ) {
				 facilityTypeValue = Filter.facilityType(this.place.getAnnotationImage());
			 }
			 if ( this.place.getFacilityType() != null && this.place.getFacilityType().length() > 0 
					 && this.place.getFacility() != null && this.place.getFacility().length() > 0 ) {
				 facilityTypeValue = this.place.getFacilityType() + " " + this.place.getFacility();
			 } else if ( this.place.getFacilityType() != null && this.place.getFacilityType().length() > 0 ) {
				 facilityTypeValue = this.place.getFacilityType();
			 } else if ( this.place.getFacility() != null && this.place.getFacility().length() > 0 ) {
				 facilityTypeValue = this.place.getFacility();
			 }
			 if ( facilityTypeValue != null ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_type));
				 item.setValue(facilityTypeValue);
				 item.setType(PlaceItem.ItemType.NORMAL);

				 items.add(item);
			 }
			 
			// Address
			 if ( this.place.getAddress() != null && this.place.getAddress().length() > 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_address));
				 item.setValue(this.place.getAddress());
				 // Disclosure types mark rows that selectedAtPosition acts on; the address row
				 // opens the place map.
				 item.setType(PlaceItem.ItemType.DISCLOSURE_INDICATOR);
				 
				 items.add(item);
			 }
			 // Phone
			 if ( this.place.getTel() != null && this.place.getTel().length() > 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_phone));
				 item.setValue(this.place.getTel());
				 // Phone numbers use the large-font disclosure type, and selectedAtPosition
				 // recognises this row by its caption to show the phone alert.
				 item.setType(PlaceItem.ItemType.DISCLOSURE_INDICATOR_AND_LARGE_FONT);
				 
				 items.add(item);
			 }
			 // Satellite Phone
			 if ( this.place.getSatelliteTel() != null && this.place.getSatelliteTel().length() > 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_satellite_phone));
				 item.setValue(this.place.getSatelliteTel());
				 item.setType(PlaceItem.ItemType.DISCLOSURE_INDICATOR_AND_LARGE_FONT);
				 
				 items.add(item);
			 }
			 // FAX
			 if ( this.place.getFax() != null && this.place.getFax().length() > 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_fax));
				 item.setValue(this.place.getFax());
				 // The fax row gets a disclosure type, but selectedAtPosition has no caption match
				 // for it, so tapping it does nothing.
				 item.setType(PlaceItem.ItemType.DISCLOSURE_INDICATOR_AND_LARGE_FONT);
				 
				 items.add(item);
			 }
			 // WEB Site
			 if ( this.place.getHref() != null && this.place.getHref().length() > 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_web));
				 item.setValue(this.place.getHref());
				 item.setType(PlaceItem.ItemType.DISCLOSURE_INDICATOR);
				 
				 items.add(item);
			 }
			 // Equipment
			 if ( this.place.getEquipment() != null && this.place.getEquipment().length() > 0 ) {
				 PlaceItem item = new PlaceItem();
				 item.setCaption(this.fragment.getString(R.string.place_caption_for_equipment));
				 item.setValue(this.place.getEquipment());
				 item.setType(PlaceItem.ItemType.NORMAL);
				 
				 items.add(item);
			 }
	
			 // All rows go into a single section keyed by the literal string "null" instead of a
			 // heading.
			 Pair<String, List<PlaceItem>> pair = new Pair<String, List<PlaceItem>>("null", items);
			 this.dataSource.add(pair);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		// Recycled cells keep whatever an earlier row set, so visibility, colors and text sizes
		// are reset below before the row type adjusts them.
		View view = convertView;
		if ( view == null ) {
			LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.table_cell_view_blue, null);
		}
		
		View contentView = view.findViewById(R.id.content_view);
		// This also replaces a disclosure background drawable left by an earlier row when the cell
		// is reused.
		contentView.setBackgroundColor(this.fragment.getResources().getColor(R.color.white));
	
		PlaceItem placeItem = (PlaceItem)this.getItem(position);
	
		TextView titleView = (TextView)view.findViewById(R.id.title);
		TextView descriptionView = (TextView)view.findViewById(R.id.description);
		ImageView imageView = (ImageView)view.findViewById(R.id.image);
		ImageView accessoryView = (ImageView)view.findViewById(R.id.accessory_disclosure_indicator);
		
		imageView.setVisibility(View.VISIBLE);
		accessoryView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		
		titleView.setTextColor(this.fragment.getResources().getColor(R.color.blue));
		titleView.setTextSize(12);
		descriptionView.setTextColor(this.fragment.getResources().getColor(R.color.black));
		descriptionView.setTextSize(14);
		
		if ( placeItem != null ) {
			
			if ( placeItem.getType() == PlaceItem.ItemType.TITLE ) {
				imageView.setVisibility(View.GONE);
				accessoryView.setVisibility(View.GONE);
				// The title row hides its caption view. The reset above makes it visible again when
				// the cell is recycled for other row types.
				titleView.setVisibility(View.GONE);
				descriptionView.setText(placeItem.getValue());
			} else if ( placeItem.getType() == PlaceItem.ItemType.LEVEL ) {
				imageView.setVisibility(View.GONE);
				accessoryView.setVisibility(View.GONE);
				titleView.setText(placeItem.getCaption());
				
				String description = "";
				// Each level adds its title, then its value and a space, so all levels share one
				// description line, e.g. a title, then "★★★ ", then the next title.
				for ( PlaceLevel level : placeItem.getLevels() ) {
					description += level.getTitle();
					description += level.getValue() + " ";
				}
				descriptionView.setText(description);
			} else if ( placeItem.getType() == PlaceItem.ItemType.DISCLOSURE_INDICATOR || placeItem.getType() == PlaceItem.ItemType.DISCLOSURE_INDICATOR_AND_LARGE_FONT) {
				if ( placeItem.getType() == PlaceItem.ItemType.DISCLOSURE_INDICATOR_AND_LARGE_FONT ) {
					descriptionView.setTextSize(14);
				}

				imageView.setVisibility(View.GONE);
				accessoryView.setVisibility(View.VISIBLE);
				titleView.setText(placeItem.getCaption());
				descriptionView.setText(placeItem.getValue());
				
				// Only disclosure rows get the table_cell_view drawable as background; the other
				// types keep the plain white set above.
				contentView.setBackgroundDrawable(this.fragment.getResources().getDrawable(R.drawable.table_cell_view));
			} else {
				imageView.setVisibility(View.GONE);
				accessoryView.setVisibility(View.GONE);
				titleView.setText(placeItem.getCaption());
				descriptionView.setText(placeItem.getValue());
			}
		}
		
		
		// The listener reads the position from the view's tag at click time, so a recycled cell
		// reports the row it now shows rather than the one it was created for.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PlaceAdapter.this.selectedAtPosition((Integer)v.getTag());
			}
			
		});
		view.setTag(position);
		
		return view;
	}

	/**
	 * Rows are dispatched by comparing the caption with the string resources used when building
	 * them, so a row's action follows its caption text, not its position. A row with a null type
	 * is handled like a disclosure row; only the phone, satellite phone, web and address captions
	 * have an action.
	 */
	private void selectedAtPosition(int position) {
		PlaceItem placeItem = (PlaceItem)this.getItem(position);
		if ( placeItem.getType() == null || placeItem.getType() == PlaceItem.ItemType.DISCLOSURE_INDICATOR || placeItem.getType() == PlaceItem.ItemType.DISCLOSURE_INDICATOR_AND_LARGE_FONT ) {
			if ( placeItem.getCaption().equals(this.fragment.getString(R.string.place_caption_for_phone))
					|| placeItem.getCaption().equals(this.fragment.getString(R.string.place_caption_for_satellite_phone)) ) {
				((PlaceFragment)this.fragment).presentPhoneAlert(placeItem.getValue());
			}
			if ( placeItem.getCaption().equals(this.fragment.getString(R.string.place_caption_for_web)) ) {
				((PlaceFragment)this.fragment).presentWeb();
			}
			if ( placeItem.getCaption().equals(this.fragment.getString(R.string.place_caption_for_address)) ) {
				((PlaceFragment)this.fragment).presentPlaceMap();
			}
		}
	}

}
