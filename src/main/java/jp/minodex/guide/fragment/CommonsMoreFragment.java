/*
 * Lists the notices for a category, prefecture and city taken from the fragment arguments, under a
 * navigation bar titled with the passed Commons' pn_title and a back button that goes through the
 * main activity. The CommonsMoreAdapter is created on the first resume and kept; the list view is
 * rebuilt on every resume, and the translation button is refreshed afterwards because it reads the
 * adapter's didTranslate flag.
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
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.CommonsMoreAdapter;

public class CommonsMoreFragment extends CoreFragment {

	/**
	 * Caller's screen title, shown on the back button only when it is shorter than six characters.
	 */
	private String navigationBackText;

	/**
	 * Read from the arguments in onCreateView; the kept adapter receives category, prefecture and
	 * city only once, in the first setupList.
	 */
	private Commons commons;
	private String category;
	private String prefecture;
	private String city;

	private CommonsMoreAdapter adapter;
	private AmazingListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.getArguments() != null) {
			// Keys must match the sender's Bundle; a missing key leaves its field null and the
			// defaults apply.
			commons = (Commons) this.getArguments().getParcelable("commons");
			category = this.getArguments().getString("category");
			prefecture = this.getArguments().getString("prefecture");
			city = this.getArguments().getString("city");
			navigationBackText = this.getArguments().getString("navigation_back_text");
		}
		view = inflater.inflate(R.layout.commons_more_fragment, null);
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
		this.navigationTitleText = getString(R.string.commons_more_initial_title_label);
		// The pn_title of the passed notice replaces the default title; without a notice the
		// string resource stays.
		if (commons != null) {
			this.navigationTitleText = commons.getPn_title();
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
		// A five-character back text is shown as is; one of six or more characters, or none at
		// all, falls back to the generic back label.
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
	
	/**
	 * Hidden in a Japanese locale; otherwise shows "undo" once the adapter reports didTranslate,
	 * and "do" before that. The adapter must already exist, so this runs at the end of setupList.
	 */
	public void setupTranslationButton() {
		// Navigation
		LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
		View rightButton = navigation.findViewById(R.id.right_button);
		
		if (AppUtil.isJapanese()) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(v -> adapter.doTranslation());
			TextView title = (TextView) rightButton.findViewById(R.id.title);
			title.setText(getString(R.string.jcc_translate_do_button));
			if (adapter.didTranslate) {
				title.setText(getString(R.string.jcc_translate_undo_button));
			}
		}
	}
	
	private void setupList() {
		if (adapter == null) {
			adapter = new CommonsMoreAdapter(this, category, prefecture, city);
		}
		
		ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.light_gray));
		// The list view is rebuilt on every resume, replacing the previous one in list_layout.
		if (listView != null && listView.getParent() != null) {
			((ViewGroup) listView.getParent()).removeView(listView);
		}
		listView = new AmazingListView(this.getActivity());
		listView.setDivider(divider);
		listView.setDividerHeight(1);
		listView.setPinnedHeaderView(LayoutInflater.from(this.getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);		
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
		// The translation button is set up only after this point, once the adapter exists.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// setup translation button.
		setupTranslationButton();
		
	}
}
