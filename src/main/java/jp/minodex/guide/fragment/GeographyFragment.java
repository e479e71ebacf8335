/*
 * Shows a drill-down list of geography entries, using an item and back-button label passed in the
 * fragment arguments. onCreateView picks the list URL (the initial geography URL, or the passed
 * item's href), inflates the layout into the inherited view, sets up the navigation bar and hides
 * the search bar. onResume then builds the list only while the main activity reports a network
 * connection, and otherwise shows the inherited offline layout. presentSearchBar later reveals the
 * search field and sends Enter presses to the adapter.
 */
package jp.minodex.guide.fragment;

import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.GeographyAdapter;
import jp.minodex.guide.list.item.GeographyItem;

public class GeographyFragment extends CoreFragment {

	/**
	 * URL handed to the adapter. It holds the initial geography URL unless an item was passed, in
	 * which case it is that item's href.
	 */
	private String URLString;

	private GeographyAdapter adapter;

	private AmazingListView listView;

	private InputMethodManager inputMethodManager;

	/**
	 * Entry being drilled into. Null means the top level, which hides the back button and uses the
	 * initial title.
	 */
	private GeographyItem item;

	private String navigationBackText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are optional. Without them, item and navigationBackText stay null and the top
		// level is shown.
		if (getArguments() != null) {
			item = getArguments().getParcelable("item");
			navigationBackText = getArguments().getString("navigation_back_text");
		}
		URLString = URLStringFactory.URLStringForInitialGeography();
		if (item != null) {
			URLString = item.getHref();
		}
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		view = inflater.inflate(R.layout.geography_fragment, null);
		// Each new view starts with no list, so the next onResume builds a fresh list inside this
		// layout instead of keeping one attached to an old layout.
		listView = null;
		// Touching the background moves focus to the root view, so the search field loses focus
		// and its listener hides the keyboard. Returning false leaves the touch unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				view.requestFocus();
				return false;
			}
		});
		setupNavigation();
		hideSearchBar();
		return view;
	}

	/**
	 * The list is built once for each created view, so a later resume keeps the existing list
	 * view and adapter.
	 */
	public void onResume() {
		AppUtil.gaiSend(getActivity(), "避難所一覧");
		super.onResume();
		// Both a missing main activity and a lost connection lead to the offline layout.
		if (AppConfig.getInstance().getMainActivity() != null) {
			if (AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
				if (listView == null) {
					setupList();
				}
			} else {
				setupOffline();
			}
		} else {
			setupOffline();
		}
	}

	private void setupNavigation() {
		final LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		navigationTitleText = getString(R.string.geography_initial_title_label);
		if (item != null) {
			navigationTitleText = item.getTitle();
		}
		TextView title = (TextView) navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		View leftButton = navigation.findViewById(R.id.left_button);
		if (item == null) {
			leftButton.setVisibility(View.GONE);
		} else {
			ImageView image = (ImageView) leftButton.findViewById(R.id.image);
			image.setImageResource(R.drawable.navigation_back_indicator);
			TextView title2 = (TextView) leftButton.findViewById(R.id.title);
			// Only labels shorter than six characters are used. A five-character label is shown as
			// given, while a six-character label or a null one falls back to the generic back
			// label.
			if (navigationBackText != null && navigationBackText.length() < 6) {
				title2.setText(navigationBackText);
			} else {
				title2.setText(getString(R.string.navigation_back_button_label));
			}
		}
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View targetView) {
				// Back handling is left to the main activity rather than being done by this
				// fragment.
				AppConfig.getInstance().getMainActivity().onBackPressed();
			}
		});
		View rightButton = navigation.findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * The suppression covers the single-argument Resources.getColor call below.
	 */
	@SuppressWarnings("deprecation")
	public void setupList() {
		// The adapter gets this fragment and the URL chosen in onCreateView. The list gets a
		// one-pixel light-gray divider, a loading cell and a pinned section header, and is then
		// appended to list_layout.
		adapter = new GeographyAdapter(this, URLString);
		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
		listView = new AmazingListView(getActivity());
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		listView.setLoadingView(getActivity().getLayoutInflater().inflate(R.layout.table_cell_loading_view, null));
		listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue, listView, false));
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void presentSearchBar() {
		LinearLayout searchBar = (LinearLayout) view.findViewById(R.id.search_bar);
		searchBar.setVisibility(View.VISIBLE);
		final EditText searchText = (EditText) searchBar.findViewById(R.id.search_edit_text);
		searchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View targetView, int keyCode, KeyEvent e) {
				boolean consumed = false;
				// Only the key-down of Enter searches, so the matching key-up cannot run a second
				// search. If no adapter exists yet, for example while offline, the keyboard is
				// hidden but the key is not consumed.
				if (e.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (adapter == null) {
							inputMethodManager.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							inputMethodManager.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							adapter.search(searchText.getText().toString());
							consumed = true;
						}
					}
				}
				return consumed;
			}
		});
		// The keyboard is hidden whenever the field loses focus, including after the background
		// touch set up in onCreateView.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View targetView, boolean flag) {
				if (!flag) {
					inputMethodManager.hideSoftInputFromWindow(targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
				}
			}
		});		
	}
	
	public void hideSearchBar() {
		LinearLayout searchBar = (LinearLayout) view.findViewById(R.id.search_bar);
		searchBar.setVisibility(View.GONE);
	}

	public void setupOffline() {
		// The base class prepares the offline layout first. Its title is then always set to the
		// initial label, even when an item was passed.
		super.setupOffline();
		View navigation = offline.findViewById(R.id.navigation);
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		TextView title = (TextView) navigationTitle.findViewById(R.id.title);
		title.setText(getString(R.string.geography_initial_title_label));
	}
	
	/**
	 * Returns the item read from the arguments, or null at the top level.
	 */
	public GeographyItem getItem() {
		return item;
	}

}
