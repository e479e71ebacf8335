/*
 * Shows a list backed by JCCTwitterAdapter under a fixed navigation title, or the offline view
 * when there is no network. onCreateView inflates the layout and sets up the navigation bar once;
 * each onResume sends a screen view and then either rebuilds the list with a fresh adapter or
 * shows the offline view, depending on the main activity's network state.
 */
package jp.minodex.jcc.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.jcc.adapter.JCCTwitterAdapter;
import jp.ixsavel.kcv1.R;

public class JCCTwitterFragment extends CoreFragment {
	/**
	 * Marks the list view so the next setupList can find and remove it, keeping repeated resumes
	 * from stacking lists.
	 */
	private static String MAIN_VIEW_TAG = "main_view";
	
	private JCCTwitterAdapter adapter;
	private AmazingListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState
	) {
		view = inflater.inflate(R.layout.twitter_fragment, null);
		// Touching the root moves focus to it; returning false leaves the event unconsumed so the
		// view still handles it normally.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.requestFocus();
				return false;
			}
		});
		setupNavigation();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// send screen view
		AppUtil.gaiSend(getActivity(), "Twitter");

		// init
		if(
				AppConfig.getInstance().getMainActivity() != null &&
				AppConfig.getInstance().getMainActivity().isNetworkConnected()
		) {
			// A missing main activity is treated the same as no network.
			setupList();
		}
		else {
			setupOffline();
		}
	}
	
	private void setupNavigation() {
		// init
		LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
		
		// navigation_title
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		// Kept in navigationTitleText as well as shown in the title view.
		navigationTitleText = getString(R.string.twitter_initial_title_label);
		
		TextView title = (TextView)navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		
		// left_button
		View leftButton = navigation.findViewById(R.id.left_button);
		leftButton.setVisibility(View.GONE);
		
		// right_button
		View rightButton = navigation.findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}
	
	public void setupList() {
		// init
		adapter = new JCCTwitterAdapter(this);
		
		// list
		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
		
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.list_layout);
		
		// main_view
		View mainView = layout.findViewWithTag(MAIN_VIEW_TAG);
		// Removes the list added on an earlier resume before a new one is added.
		if(mainView != null) layout.removeView(mainView);
		listView = new AmazingListView(getActivity());
		listView.setTag(MAIN_VIEW_TAG);
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		listView.setPinnedHeaderView(
			LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_blue, listView, false)
		);
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);

		// The new list fills the width and takes only the height its content needs.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void setupOffline() {
		// The parent prepares the offline view; only its title is set here, matching the online
		// title.
		super.setupOffline();
		
		// init
		View navigation = offline.findViewById(R.id.navigation);
		
		// navigation_title
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		TextView titleView = (TextView)navigationTitle.findViewById(R.id.title);
		titleView.setText(getString(R.string.twitter_initial_title_label));
	}
}
