/*
 * Shows one Commons item, passed as a parcelable argument, as a list with pinned section headers
 * filled by CommonsDetailAdapter, under a navigation bar titled with the item's pn title.
 * onCreateView reads the arguments, inflates the layout and builds the bar. onResume builds the
 * list once per inflated view, reloads the adapter when a Commons was passed, and then sets up the
 * translation button, which needs the adapter. onPause clears the main activity's GCM intent and
 * sets its canFetchCommonsIndex flag.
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
import jp.minodex.guide.list.adapter.CommonsDetailAdapter;

public class CommonsDetailFragment extends CoreFragment {
	/**
	 * Null means no list has been built into the current view yet; onResume checks this to build
	 * it only once.
	 */
	private AmazingListView listView;
	private Commons commons;
	private CommonsDetailAdapter adapter;
	private String navigationBackText;
	
	/*
	 * 	CONSTRUCTOR
	 */
	public CommonsDetailFragment() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(this.getArguments() != null){
			commons = this.getArguments().getParcelable("commons");
			navigationBackText = this.getArguments().getString("navigation_back_text");
		}
		
		// Reset on each inflate so onResume builds a list into the new layout; otherwise a
		// recreated view would keep a stale reference and show no list.
		listView = null;
		view = inflater.inflate(R.layout.commons_detail_fragment, null);
		// Any touch on the root view moves focus to it; returning false lets the touch continue to
		// the views underneath.
		view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				CommonsDetailFragment.this.view.requestFocus();
				return false;
			}
		});
		
		setupNavigation();
		
		return view;
	}
	
	@Override
	public void onResume(){
        super.onResume();
        
        if(listView == null){
        	setupList();
        }
	}
	
	@Override
    public void onPause(){
        super.onPause();
        
        // Skipped when the main activity is not registered, since both updates go through it.
        if(AppConfig.getInstance().getMainActivity() != null){
        	AppConfig.getInstance().getMainActivity().setGcmIntent(null);
        	AppConfig.getInstance().getMainActivity().canFetchCommonsIndex = true;
        }
    }
	
	/* ********************
	 * 	setups
	 * ******************** */
	private void setupNavigation(){
		LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
		
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		// Starts from the default title resource and is replaced by the item's pn title when a
		// Commons was passed.
		navigationTitleText = getString(R.string.commons_detail_initial_title_label);
		
		if(commons != null){
			navigationTitleText = commons.getPn_title();
		}
		
		TextView title = (TextView) navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		
		View leftButton = navigation.findViewById(R.id.left_button);
		
		ImageView image = (ImageView) leftButton.findViewById(R.id.image);
		image.setImageResource(R.drawable.navigation_back_indicator);
		
		TextView	leftButtonText = (TextView) leftButton.findViewById(R.id.title);
		// Same rule as the browser bar: a passed label is used only below 6 characters, otherwise
		// the default back label.
		if(navigationBackText != null && navigationBackText.length() < 6){
			leftButtonText.setText(navigationBackText);
		}
		else{
			leftButtonText.setText(getString(R.string.navigation_back_button_label));
		}
		
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Always closes through the main activity's back handling, with no check for a
				// modal fragment.
				AppConfig.getInstance().getMainActivity().onBackPressed();
			}
		});
		
		View rightButton = navigation.findViewById(R.id.right_button);
		// Hidden at first; setupTranslationButton may show it again once the adapter exists.
		rightButton.setVisibility(View.GONE);
	}
	
	private void setupList(){
		// Without a Commons the adapter is built empty and reloadData below is skipped.
		if(commons == null){
			adapter = new CommonsDetailAdapter(this);
		}
		else{
			adapter = new CommonsDetailAdapter(this, commons);
		}
		
		ColorDrawable color = new ColorDrawable(this.getResources().getColor(R.color.light_gray));
		
		listView = new AmazingListView(getActivity());
		listView.setDivider(color);
		listView.setDividerHeight(1);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated with the list as parent so its layout params resolve, but not attached; the
		// list places the pinned header itself.
		listView.setPinnedHeaderView(inflater.inflate(R.layout.table_section_view_orange, listView, false));
        // Lets focusable views inside rows take focus instead of the row as a whole.
        listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                               LinearLayout.LayoutParams.WRAP_CONTENT));
		
		if(commons != null){
			adapter.reloadData();
		}
		
		// Must run after the adapter is assigned, because the button's label and click handler
		// read the adapter.
		setupTranslationButton();
	}
	
	/*
	 * 	TranslationButtonのセットアップ
	 */
	public void setupTranslationButton(){
		LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
		View rightButton = navigation.findViewById(R.id.right_button);
		
		// The button is hidden when AppUtil.isJapanese() is true and shown for every other case.
		if(AppUtil.isJapanese()){
			rightButton.setVisibility(View.GONE);
		}
		else{
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					adapter.doTranslation();
				}
			});
			
			TextView title = (TextView) rightButton.findViewById(R.id.title);
			// The label defaults to translate and switches to undo when the adapter reports the
			// content is already translated.
			title.setText(getString(R.string.jcc_translate_do_button));
			if(adapter.didTranslateCommons){
				title.setText(getString(R.string.jcc_translate_undo_button));
			}
		}
	}
}
