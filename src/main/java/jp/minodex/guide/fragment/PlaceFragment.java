/*
 * Shows the detail screen for one map place. onCreate reads a MarkerExtra from the arguments and
 * builds a Street View panorama at its position. onCreateView then fills the navigation bar and
 * the header buttons, and onResume builds the list. The fragment forwards each of its lifecycle
 * callbacks to the panorama. Alerts are overlays added to the activity's content frame, and the
 * alert field tracks the latest one so that hideAlert, also run on pause, can remove it. Route,
 * browser and map screens are pushed onto the parent BaseContainerFragment.
 */
package jp.minodex.guide.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.LatLng;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.core.view.PanoramaView;
import jp.minodex.core.view.PlaceScrollView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.PlaceAdapter;
import jp.ixsavel.kcv1.MainActivity;

public class PlaceFragment extends CoreFragment {

	/**
	 * Copied from markerExtra in onCreate; stays null when the arguments carry no marker_extra.
	 */
	private Place place;
	private LatLng latLng;
	private MarkerExtra markerExtra;

	/**
	 * Null when no marker extra was given or after Street View reported itself unavailable, so
	 * every use is null-guarded.
	 */
	private PanoramaView panoramaView;

	/**
	 * Back-button label passed in by the previous screen; setupNavigation uses it only when it is
	 * short enough.
	 */
	private String navigationBackText;
	/**
	 * The overlay currently shown over the activity, or null when none is shown.
	 */
	private LinearLayout alert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.markerExtra = (MarkerExtra) getArguments().getParcelable("marker_extra");
			if (this.markerExtra != null) {
				this.place = this.markerExtra.getPlace();
				this.latLng = this.markerExtra.getLatLng();
				this.navigationBackText = getArguments().getString("navigation_back_text");

				// The panorama is made once per fragment instance, before any view exists, and
				// gets savedInstanceState so it can restore itself; setupHeaderFunction attaches
				// it to each new view.
				StreetViewPanoramaOptions panoramaViewOptions = new StreetViewPanoramaOptions();
				panoramaViewOptions.position(this.latLng);
				this.panoramaView = new PanoramaView(getActivity(), panoramaViewOptions);
				this.panoramaView.onCreate(savedInstanceState);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// this.view must be set before the two setup calls, because both look their widgets up in
		// it.
		this.view = inflater.inflate(R.layout.place_fragment, null);
		setupNavigation();
		setupHeaderFunction();
		return this.view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new list is built on every resume. Any list from an earlier resume is removed first.
		setupList();
		// The panorama receives each lifecycle callback the fragment gets.
		if (this.panoramaView != null) {
			this.panoramaView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The overlay lives in the activity's content frame, not in this fragment's view, so it
		// would otherwise stay on screen after the fragment leaves.
		hideAlert();
		if (this.panoramaView != null) {
			this.panoramaView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.panoramaView != null) {
			this.panoramaView.onDestroy();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (this.panoramaView != null) {
			this.panoramaView.onLowMemory();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.panoramaView != null) {
			this.panoramaView.onSaveInstanceState(outState);
		}
	}

	private void setupNavigation() {
		LinearLayout navigation = (LinearLayout) this.view.findViewById(R.id.navigation);

		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		// Falls back to the initial label when no place was given; this inherited field is also
		// what presentWeb passes on as the browser's back label.
		this.navigationTitleText = getString(R.string.place_initial_title_label);
		if (this.place != null) {
			this.navigationTitleText = this.place.getTitle();
		}
		TextView title = (TextView) navigationTitle.findViewById(R.id.title);
		title.setText(this.navigationTitleText);

		View leftButton = navigation.findViewById(R.id.left_button);
		((ImageView) leftButton.findViewById(R.id.image)).setImageResource(R.drawable.navigation_back_indicator);
		TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
		// A label of up to 5 characters is shown as given; a null label or one of 6 or more
		// characters is replaced by the default back label.
		if (this.navigationBackText != null && this.navigationBackText.length() < 6) {
			leftButtonText.setText(this.navigationBackText);
		} else {
			leftButtonText.setText(R.string.navigation_back_button_label);
		}
		leftButton.setOnClickListener((View clickedView) -> {
			// Back goes through the main activity, so its own back handling decides what is
			// popped.
			AppConfig.getInstance().getMainActivity().onBackPressed();
		});

		View rightButton = navigation.findViewById(R.id.right_button);
		TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
		rightButtonTitle.setText(R.string.navigation_bar_right_button_title_for_navicon);
		rightButton.setOnClickListener((View clickedView) -> {
			presentNaviConAlert();
		});
	}

	private void setupHeaderFunction() {
		if (this.view != null) {
			PlaceScrollView scrollView = (PlaceScrollView) this.view.findViewById(R.id.place_scroll_view);
			LinearLayout panoramaViewLayout = (LinearLayout) this.view.findViewById(R.id.place_google_street_view);
			// Without a panorama, the header collapses to wrap its content and shows the
			// not-available text instead.
			if (this.panoramaView == null) {
				panoramaViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView notAvailableTextView = (TextView) this.view.findViewById(R.id.place_google_street_view_not_available);
				notAvailableTextView.setVisibility(View.VISIBLE);
			} else {
				// A view can have only one parent, so a panorama kept from an earlier view is
				// detached before addView, which would otherwise throw.
				if (this.panoramaView.getParent() != null) {
					((ViewGroup) this.panoramaView.getParent()).removeView(this.panoramaView);
				}
				// On unavailability the panorama is dropped: the scroll view forgets its height,
				// the view is removed and the field is nulled, which stops lifecycle forwarding,
				// and the fallback text is shown.
				this.panoramaView.setCallback((Boolean available) -> {
					if (available == false) {
						scrollView.setPanoramaViewHeight(null);
						panoramaViewLayout.removeView(this.panoramaView);
						this.panoramaView = null;
						panoramaViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						TextView notAvailableTextView = (TextView) this.view.findViewById(R.id.place_google_street_view_not_available);
						notAvailableTextView.setVisibility(View.VISIBLE);
					}
				});
				Point size = AppUtil.displaySize(getActivity());
				// One third of the display height, e.g. 1920 px gives 640 px; the scroll view gets
				// the same value as the panorama's layout height.
				int panoramaViewHeight = size.y / 3;
				scrollView.setPanoramaViewHeight(panoramaViewHeight);
				panoramaViewLayout.addView(this.panoramaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panoramaViewHeight));
				// Called only after the panorama is in the layout.
				this.panoramaView.ready();
			}

			ImageButton routeGuidanceButton = (ImageButton) this.view.findViewById(R.id.place_route_guidance_button);
			routeGuidanceButton.setOnClickListener((View clickedView) -> {
				AppUtil.gaiSend(getActivity(), "避難所：ルート案内");
				presentRouteGuidanceAlert();
			});

			ImageButton saftyEnrollButton = (ImageButton) this.view.findViewById(R.id.safety_enroll_button);
			saftyEnrollButton.setOnClickListener((View clickedView) -> {
				AppUtil.gaiSend(getActivity(), "避難所：安否登録");

				((MainActivity) getActivity()).presentSafetyEnroll(true, getString(R.string.safety_enroll_section_name_place_location), this.place);
			});

			ImageButton routeGuidanceButtonForAed = (ImageButton) this.view.findViewById(R.id.place_route_guidance_button_for_aed);
			// The AED route button pushes RouteFragment at once, while the ordinary route button
			// first asks through an alert.
			routeGuidanceButtonForAed.setOnClickListener((View clickedView) -> {
				AppUtil.gaiSend(getActivity(), "避難所：ルート案内");
				Bundle bundle = new Bundle();
				bundle.putParcelable("marker_extra", this.markerExtra);
				bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
				RouteFragment fragment = new RouteFragment();
				fragment.setArguments(bundle);
				((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
			});

			// An AED pin shows only the AED route button; any other place, or a missing annotation
			// image, shows the route and safety buttons instead.
			if (this.place != null && this.place.getAnnotationImage() != null && this.place.getAnnotationImage().equals("ShelterPinAed")) {
				routeGuidanceButton.setVisibility(View.GONE);
				saftyEnrollButton.setVisibility(View.GONE);
			} else {
				routeGuidanceButtonForAed.setVisibility(View.GONE);
			}
		}
	}

	private void setupList() {
		// The adapter gets this fragment, and a new adapter and list are made on each call.
		PlaceAdapter adapter = new PlaceAdapter(this);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
		MesuredListView listView = new MesuredListView(getActivity());
		listView.setDivider(divider);
		// A one-pixel divider, which onMeasure also counts once per measured row.
		listView.setDividerHeight(1);
		listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue, listView, false));
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		LinearLayout layout = (LinearLayout) this.view.findViewById(R.id.list_layout);
		// Clears the old list so the layout holds only the newest one.
		layout.removeAllViews();
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public Place getPlace() {
		return this.place;
	}

	public LatLng getLatLng() {
		return this.latLng;
	}

	public MarkerExtra getMarkerExtra() {
		return this.markerExtra;
	}

	// <editor-fold defaultstate="collapsed" desc="Alert/NaviCon">
	public void presentNaviConAlert() {
		// Inflated without a parent, then added to android.R.id.content so it covers the whole
		// activity; assigning the field makes this the overlay that hideAlert removes.
		this.alert = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.place_navicon_alert, null);
		Button naviconButton = (Button) this.alert.findViewById(R.id.navicon_button);
		naviconButton.setOnClickListener((View clickedView) -> {
			hideAlert();
			AppUtil.gaiSend(getActivity(), "避難所：NaviConに送信");
			// Uses markerExtra, so this button needs a fragment created with a marker extra.
			AppConfig.getInstance().presentNavicon(this.markerExtra.getTitle(), this.markerExtra.getLatLng());
		});
		Button cancelButton = (Button) this.alert.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener((View clickedView) -> {
			hideAlert();
		});
		FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
		masterLayout.addView(this.alert);
	}

	public void presentRouteGuidanceAlert() {
		this.alert = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.place_route_guidance_alert, null);
		Button routeButton = (Button) this.alert.findViewById(R.id.route_button);
		// Pushes the route screen with the same marker extra as the AED route button does, after
		// removing the alert.
		routeButton.setOnClickListener((View clickedView) -> {
			hideAlert();

			Bundle bundle = new Bundle();
			bundle.putParcelable("marker_extra", this.markerExtra);
			bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
			RouteFragment fragment = new RouteFragment();
			fragment.setArguments(bundle);
			((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
		});
		Button cancelButton = (Button) this.alert.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener((View clickedView) -> {
			hideAlert();
		});
		FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
		masterLayout.addView(this.alert);
	}

	public void presentPhoneAlert(String tel) {
		this.alert = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.place_phone_alert, null);
		TextView bodyTextView = (TextView) this.alert.findViewById(R.id.phone_alert_body);
		// The number is the tapped row's: the phone or the satellite phone.
		bodyTextView.setText(String.format(getString(R.string.place_phone_alert_body_template), tel));
		Button phoneButton = (Button) this.alert.findViewById(R.id.phone_button);
		phoneButton.setOnClickListener((View clickedView) -> {
			try {
				hideAlert();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + tel));
				startActivity(callIntent);
			} catch (ActivityNotFoundException e) {
				Log.e(AppUtil.getTag(), "Call failed.", e);
			}
		});
		Button cancelButton = (Button) this.alert.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener((View clickedView) -> {
			hideAlert();
		});
		FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
		masterLayout.addView(this.alert);
	}

	public void hideAlert() {
		// Does nothing when no alert is shown; nulling the field makes a second call a no-op.
		if (this.alert != null) {
			FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
			masterLayout.removeView(this.alert);
			this.alert = null;
		}
	}
	// </editor-fold>

	public void presentWeb() {
		Bundle bundle = new Bundle();
		// Needs a place; its href becomes the browser's URL, and this screen's title becomes the
		// back label.
		bundle.putString("url_string", this.place.getHref());
		bundle.putString("navigation_back_text", getNavigationTitleText());
		BrowserFragment fragment = new BrowserFragment();
		fragment.setArguments(bundle);
		((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
	}

	public void presentPlaceMap() {
		// The container and the label are taken before this screen is popped, as it has neither
		// afterwards.
		BaseContainerFragment container = (BaseContainerFragment) getParentFragment();
		Bundle bundle = new Bundle();
		// The map screen gets the Place itself, not the marker extra.
		bundle.putParcelable("place", this.place);
		bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
		PlaceMapFragment fragment = new PlaceMapFragment();
		fragment.setArguments(bundle);
		// Popping before pushing makes the map replace this screen instead of stacking on top of
		// it.
		container.popFragment();
		container.pushFragment(fragment, true);
	}

	private class MesuredListView extends AmazingListView {

		/**
		 * At most this many rows are measured, however many the adapter has.
		 */
		private static final int MAX_SIZE = 99;

		//---------------------------------------------------------------------------------------------
		//---------------------------------------------------------------------------------------------
		//
		// Initializers
		//
		//---------------------------------------------------------------------------------------------
		//---------------------------------------------------------------------------------------------
		public MesuredListView(Context context) {
			super(context);
		}

		public MesuredListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		// Unless the height is exact, sizes the list to the summed height of its first items and dividers.
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int newHeight = 0;
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			// With an exact height the list keeps the height from super; otherwise it is sized
			// from its rows, and no adapter or an empty adapter gives 0.
			if (heightMode != MeasureSpec.EXACTLY) {
				ListAdapter listAdapter = getAdapter();
				if (listAdapter != null && !listAdapter.isEmpty()) {
					int listPosition;
					for (listPosition = 0; listPosition < listAdapter.getCount() && listPosition < MAX_SIZE; listPosition++) {
						// Each row is made fresh, with no recycled view, and measured with the
						// list's own specs.
						View _listItem = listAdapter.getView(listPosition, null, this);
						if (_listItem instanceof ViewGroup) {
							// Row groups get wrap-content list params so they can measure without
							// list-specific params.
							_listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
						}
						_listItem.measure(widthMeasureSpec, heightMeasureSpec);
						newHeight += _listItem.getMeasuredHeight();
					}
					// A divider is added per measured row, e.g. rows of 100, 60 and 100 px with a
					// 1 px divider give 260 + 3 = 263.
					newHeight += (getDividerHeight() * listPosition);
				}
				// Under AT_MOST the height is clamped, e.g. 263 with a 200 px limit becomes 200;
				// under UNSPECIFIED 263 is kept.
				if (heightMode == MeasureSpec.AT_MOST && newHeight > heightSize) {
					if (newHeight > heightSize) {
						newHeight = heightSize;
					}
				}
			} else {
				newHeight = getMeasuredHeight();
			}
			setMeasuredDimension(getMeasuredWidth(), newHeight);
		}
	};

}
