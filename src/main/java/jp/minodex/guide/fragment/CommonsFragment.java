/*
 * Shows a two-segment list of disaster notices from CommonsAdapter, with segments button_l_alert
 * and button_jmx, under a navigation bar whose right button toggles translation when the locale is
 * not Japanese. The adapter is created on the first online resume and kept, while the list view is
 * rebuilt on every resume. checkedRadioButtonId records the selected segment; the segment listener
 * and setupTranslationButton read it to choose between reloadData and reloadTranslatedData and to
 * set the button label. Tapping a notice calls tryToPresentDetail, whose fetcher downloads the
 * detail on a worker thread, parses it, and on the handler thread pushes a CommonsDetailFragment
 * into the parent container.
 */
package jp.minodex.guide.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.core.view.CoreSegmentedControl;
import jp.minodex.guide.R;
import jp.minodex.guide.list.adapter.CommonsAdapter;

public class CommonsFragment extends CoreFragment {

	/**
	 * Null until setupList first runs online without a pending GCM intent; the segment listener
	 * skips reloads while it is null.
	 */
	private CommonsAdapter adapter;
	private AmazingListView listView;
	/**
	 * Read through getCheckedRadioButtonId by setupTranslationButton to decide which of the
	 * adapter's two translated flags sets the button label.
	 */
	private int checkedRadioButtonId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view and navigationTitleText are fields inherited from CoreFragment; presentDetail later
		// passes the title on as the back-button text.
		view = inflater.inflate(R.layout.commons_fragment, null);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.requestFocus(); // フォーカスを外す
				// Returning false lets the touch continue to child views after focus moves to the
				// root.
				return false;
			}
		});
		// setup checked radio button.
		checkedRadioButtonId = R.id.button_l_alert;
		setupNavigation();
		// Runs after checkedRadioButtonId is set; checking L-Alert inside fires the listener,
		// which reloads nothing on first creation because the adapter is still null.
		setupSegmentedGroup();

		return view;
	}

	@Override
	public void onResume() {
		// send google analytics.
		AppUtil.gaiSend(getActivity(), "防災情報");
		super.onResume();
		// setup list view.
		if (AppConfig.getInstance().getMainActivity() != null &&
			AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
			// The list is rebuilt on every resume while online; the adapter is kept, and the
			// list view in list_layout is replaced each time.
			setupList();
		} else {
			setupOffline();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list takes no location updates once it is left (a stopped manager has none).
		if (CoreLocationManager.getInstance().isRunning) {
			CoreLocationManager.getInstance().start(null);
		}
	}

	private void setupNavigation() {
		LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		navigationTitleText = getString(R.string.commons_initial_title_label);
		TextView title = (TextView) navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);

		// left button
		View leftButton = navigation.findViewById(R.id.left_button);
		leftButton.setVisibility(View.GONE);
		// right button
		View rightButton = navigation.findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}
	
	/**
	 * Shows "do" unless the current segment was already translated. For example, with button_jmx
	 * selected and didTranslateJmx true the label becomes "undo". It is called once when the
	 * adapter is created and again on each segment change, so the adapter is never null here.
	 */
	public void setupTranslationButton() {
		// Navigation
		LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
		View rightButton = navigation.findViewById(R.id.right_button);
		
		if (AppUtil.isJapanese()) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			// The click goes to the adapter, which tracks the translated state per segment.
			rightButton.setOnClickListener(v -> adapter.doTranslation());
			TextView title = (TextView) rightButton.findViewById(R.id.title);
			title.setText(getString(R.string.jcc_translate_do_button));
			if (getCheckedRadioButtonId() == R.id.button_l_alert) {
				if (adapter.didTranslateLAlert) {
					title.setText(getString(R.string.jcc_translate_undo_button));
				}
			}
			if (getCheckedRadioButtonId() == R.id.button_jmx) {
				if (adapter.didTranslateJmx) {
					title.setText(getString(R.string.jcc_translate_undo_button));
				}
			}
		}
	}

	private void setupSegmentedGroup() {
		// segmented control
		CoreSegmentedControl coreSegmentedControl = (CoreSegmentedControl) view.findViewById(R.id.segmented);
		coreSegmentedControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// set checked button id.
				checkedRadioButtonId = group.getCheckedRadioButtonId();
				// reload list data.
				if (adapter != null) {
					// Each segment reloads either its translated or its original data, depending
					// on its own flag, so switching keeps each segment's translation state.
					if (checkedId == R.id.button_l_alert) {
						if (adapter.didTranslateLAlert) {
							adapter.reloadTranslatedData();	
						} else {
							adapter.reloadData();
						}
					}
					if (checkedId == R.id.button_jmx) {
						if (adapter.didTranslateJmx) {
							adapter.reloadTranslatedData(); 
						} else {
							adapter.reloadData();
						}
					}
					// show translation button.
					setupTranslationButton();
				}
			}
		});
		// set checked (L-Alert)
		RadioButton lAlertButton = (RadioButton) view.findViewById(R.id.button_l_alert);
		lAlertButton.setChecked(true);
		// set unchecked (JmaXMLFormatButton)
		RadioButton jmaButton = (RadioButton) view.findViewById(R.id.button_jmx);
		jmaButton.setChecked(false);
	}

	private void setupList() {
		// the list is only built when not launched from a push notification
		if (AppConfig.getInstance().getMainActivity() == null ||
			AppConfig.getInstance().getMainActivity().getGcmIntent() == null) {
			// On the first pass only the adapter is created and the button is set up; later passes
			// call fetch on the kept adapter instead.
			if (adapter == null) {
				adapter = new CommonsAdapter(this);
				// setup translate button.
				setupTranslationButton();
			} else {
				// A touch on tab_2, or leaving a detail, lets the index be fetched again.
				adapter.fetch();
			}
			// While the list is shown, a location update fetches it again.
			CoreLocationManager.getInstance().start(adapter);
			
			ColorDrawable divider = new ColorDrawable(this.getResources().getColor(R.color.light_gray));
			// Removes the previous list view so that list_layout holds only one list after the
			// rebuild.
			if (listView != null) {
				((LinearLayout) view.findViewById(R.id.list_layout)).removeView(listView);
			}
			listView = new AmazingListView(this.getActivity());
			listView.setDivider(divider);
			listView.setDividerHeight(1);
			// The header is inflated against listView for layout params but not attached (false);
			// the list view pins it itself.
			listView.setPinnedHeaderView(LayoutInflater.from(this.getActivity()).inflate(R.layout.table_section_view_orange, listView, false));
			listView.setItemsCanFocus(true);
			listView.setAdapter(adapter);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.list_layout);
			layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public int getCheckedRadioButtonId() {
		return checkedRadioButtonId;
	}

	/**
	 * Asynchronous: the result reaches presentDetail on the handler thread, or the fetcher's
	 * fetchFailure if the download fails.
	 */
	public void tryToPresentDetail(String id) {
		CommonsDetailFetcher fetcher = new CommonsDetailFetcher(this);
		fetcher.setId(id);
		fetcher.fetch();
	}

	public void presentDetail(Commons commons) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("commons", commons);
		// The detail screen gets this screen's title for its back button.
		bundle.putString("navigation_back_text", getNavigationTitleText());
		CommonsDetailFragment fragment = new CommonsDetailFragment();
		fragment.setArguments(bundle);
		((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
	}

	@Override
	public void setupOffline() {
		super.setupOffline();
		TextView title = (TextView) offline.findViewById(R.id.navigation).findViewById(R.id.navigation_title).findViewById(R.id.title);
		// The offline layout has its own navigation bar, so its title is set separately.
		title.setText(getString(R.string.commons_initial_title_label));
	}

	/**
	 * Fetches one notice by id. fetch shows the indicator and starts a thread that calls
	 * HttpClient.getString; fetchSuccess parses the response and posts to the handler to hide the
	 * indicator and present the detail.
	 */
	private class CommonsDetailFetcher extends Fetcher {
		private String id;

		public CommonsDetailFetcher(Fragment fragment) {
			super(fragment);
		}

		@Override
		public void fetch() {
			// indicatorをぐるぐるさせる。
			presentIndicator();
			try {
				final String URLString = URLStringFactory.URLStringForCommonsDetail(id);
				if (URLString == null) this.fetchFailure(new Exception("URLString is null."));
				Log.e(AppUtil.getTag(), URLString);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// An exception from the request or from parsing in fetchSuccess is
							// caught here and sent to fetchFailure on the worker thread.
							String response = HttpClient.getString(URLString);
							fetchSuccess(response);
						} catch (Exception e) {
							fetchFailure(e);
						}
					}
				});
				thread.start();
			} catch (Exception e) {
				// Clearing the GCM intent lets setupList build the list on the next resume, since
				// it skips the list while an intent is present.
				AppConfig.getInstance().getMainActivity().setGcmIntent(null);
				this.fetchFailure(e);
			}
		}

		@Override
		public void fetchSuccess(String response) {
			// Gson parsing runs on the worker thread; a malformed body throws into run's catch.
			final Commons commons = new Gson().fromJson(response, Commons.class);
			// 表示処理はメインスレッドから投げる。
			handler.post(new Runnable() {
				@Override
				public void run() {
					// indicatorを消す。
					hideIndicator();
					// presentDetail pushes fragments, so it runs only when the owner is this
					// fragment type.
					if (fragment instanceof CommonsFragment) {
						((CommonsFragment) fragment).presentDetail(commons);
					}
				}
			});
		}

		@Override
		public void presentIndicator() {
			((CommonsFragment) fragment).presentIndicator();
		}

		@Override
		public void hideIndicator() {
			((CommonsFragment) fragment).hideIndicator();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
