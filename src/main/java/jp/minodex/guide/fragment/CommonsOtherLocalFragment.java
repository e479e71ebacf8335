/*
 * Lists other local areas for a Local chosen by the caller, or a default list when none is passed.
 * onCreateView reads the arguments, builds the request URL from the local id and sets up the
 * navigation bar with a back button; each onResume creates a new CommonsOtherLocalAdapter and a
 * new list view to hold it.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Local;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.CommonsOtherLocalAdapter;

public class CommonsOtherLocalFragment extends CoreFragment {

	private Local local;
	private String prefecture;
	private String navigationBackText;
	/**
	 * Built once in onCreateView and passed to every adapter made in setupList.
	 */
	private String URLString;
	
	private CommonsOtherLocalAdapter adapter;
	private AmazingListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.getArguments() != null) {
			local = (Local) this.getArguments().getParcelable("local");
			prefecture = this.getArguments().getString("prefecture");
			navigationBackText = this.getArguments().getString("navigation_back_text");
		}
		// setup URL String
		URLString = URLStringFactory.URLStringForCommonsLocal(null);
		if (local != null) {
			URLString = URLStringFactory.URLStringForCommonsLocal(local.getId());
		}
		view = inflater.inflate(R.layout.commons_other_local_fragment, null);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.requestFocus(); // フォーカスを外す
				return false;
			}
		});
		// setup navigation
		setupNavigation();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// setup list view
		setupList();
	}
	
	private void setupNavigation() {
		// Navigation bar
		LinearLayout navigation = (LinearLayout) this.view.findViewById(R.id.navigation);
		
		/* Navigation title */
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		this.navigationTitleText = getString(R.string.commons_other_local_initial_title_label);
		// The chosen local's name replaces the default title.
		if (local != null) {
			this.navigationTitleText = local.getName();
		}
		TextView title = (TextView) navigationTitle.findViewById(R.id.title);
		title.setText(this.navigationTitleText);
		
		/* left button */
		View leftButton = navigation.findViewById(R.id.left_button);
		// image
		ImageView image = (ImageView) leftButton.findViewById(R.id.image);
		image.setImageResource(R.drawable.navigation_back_indicator);
		// title
		TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
		// Back text under six characters is shown; longer or missing text uses the generic label.
		if (navigationBackText != null && navigationBackText.length() < 6) {
			leftButtonText.setText(navigationBackText);
		} else {
			leftButtonText.setText(getString(R.string.navigation_back_button_label));
		}
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.getInstance().getMainActivity().onBackPressed();
			}
		});
		
		/* right button */
		View rightButton = navigation.findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}
	
	private void setupList() {
		// A new adapter is made on every resume, so no adapter state carries over from the
		// previous one.
		adapter = new CommonsOtherLocalAdapter(this, URLString, local, prefecture);
		ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.light_gray));
		// Removal assumes the old list view still sits in list_layout, where the code below adds
		// each new one.
		if (listView != null) {
			((LinearLayout) view.findViewById(R.id.list_layout)).removeView(listView);
		}
		listView = new AmazingListView(this.getActivity());
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		// The header is inflated with listView for layout params only and is pinned by the list
		// view.
		listView.setPinnedHeaderView(LayoutInflater.from(this.getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
		// The list view in list_layout is replaced on each resume.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
