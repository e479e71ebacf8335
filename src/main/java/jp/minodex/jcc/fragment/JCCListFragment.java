/*
 * Shows one level of a remote topic hierarchy as a list and, when an entry is opened, pushes the
 * next level onto the parent JCCPageContainer. onResume fetches the response for URLString and
 * parameter once, keeps it in an Icepick-saved field and renders it through a JCCListAdapter built
 * on this fragment; later resumes and recreated fragments reuse that response. Depending on
 * whether the response is a group, a group tab or a topics list, the present methods build a child
 * JCCListFragment, JCCCalendarFragment or JCCArticleFragment and pass this fragment's title as the
 * child's back label. A pending push-notification intent can trigger one automatic jump into a
 * matching child after the first fetch.
 */
package jp.minodex.jcc.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import icepick.Icepick;
import icepick.Icicle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.jcc.adapter.JCCListAdapter;
import jp.minodex.jcc.json.group.JCCJSONGroup;
import jp.minodex.jcc.json.group.component.JCCJSONGroupComponentTopicsGroup;
import jp.minodex.jcc.json.group_tab.JCCJSONGroupTab;
import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.json.topics_list.JCCJSONTopicsList;
import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;
import jp.minodex.jcc.net.JCCFetcherInterface;
import jp.minodex.jcc.net.JCCListFetcher;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.ixsavel.kcv1.R;

public class JCCListFragment extends JCCBaseFragment {
	/**
	 * Created on demand by setupList or the translate button and then reused, so its didTranslate
	 * and translated state lasts as long as this fragment.
	 */
	private JCCListAdapter adapter;
	
	/**
	 * A parent sets these on a fresh instance before pushing it; Icepick saves and restores them,
	 * and response stays null until the first successful fetch.
	 */
	@Icicle public boolean hasTab;
	@Icicle public String URLString;
	@Icicle public String parameter;
	@Icicle public JCCResponse response;
	
	public static JCCListFragment newInstance() {
		JCCListFragment fragment = new JCCListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores the @Icicle fields; on first creation the Bundle is null, so the values set by
		// the pushing fragment stay.
		Icepick.restoreInstanceState(this, savedInstanceState);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState
	) {
		// The inflated view is kept in view, where setupNavigation, setupList and
		// setupTranslationButton look up their children.
		view = inflater.inflate(R.layout.jcc_list_fragment, null);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The navigation bar is rebuilt on each resume so the title reflects any translation made
		// before the pause.
		setupNavigation();
		
		Log.e(AppUtil.getTag(), URLString + ", " + parameter);
		
		// Fetches only when nothing is cached and both request parts are set; a cached or restored
		// response skips the network and just rebuilds the list.
		if(response == null && URLString != null && parameter != null) {
			JCCListFetcher fetcher = new JCCListFetcher(this);
			fetcher.fetch(URLString, parameter, new JCCFetcherInterface.JCCFetcherInterfaceListener() {
				@Override
				public void onSucceeded(JCCResponse r) {
					// Stored before setupList so the list and a later onSaveInstanceState both see
					// the new data.
					response = r;
					
					setupList();
					
					// isAdded guards against a callback that arrives after the fragment was
					// detached, because the jump needs the parent container; doAutoTransition
					// checks the flag again.
					if(isAdded() && AnalyticsApplication.getInstance().canChangeJCCTabIndexOnPushNotification()) {
						doAutoTransition();
					}
				}

				@Override
				public void onFailed(Exception e) {
					// Failures are only logged; response stays null, so the next resume fetches
					// again.
					Log.e(AppUtil.getTag(), e != null && e.getMessage() != null ? e.getMessage() : "");
				}
			});
		} else {
			setupList();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Writes the @Icicle fields, the response included as a Parcelable, so a recreated
		// fragment can skip the fetch.
		Icepick.saveInstanceState(this, outState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Sets up the back button, hides the right button, sets the title, and finally lets
	 * setupTranslationButton decide whether the right button comes back.
	 */
	public void setupNavigation() {
		LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
		final JCCPageContainer container = (JCCPageContainer)getParentFragment();
		
		// left_button
		View leftButton = navigation.findViewById(R.id.left_button);
		// A back button appears only inside a JCCPageContainer and when this page is not the
		// category top page.
		if(container != null && !URLString.equals(JCCURLStringFactory.JCCCategoryTop())) {
			ImageView iv = (ImageView)leftButton.findViewById(R.id.image);
			iv.setImageResource(R.drawable.navigation_back_indicator);
			
			TextView tv = (TextView)leftButton.findViewById(R.id.title);
			// Short back labels are shown as given: "Home" (4 chars) fits, while "Categories" (10)
			// falls back to the default label.
			if(navigationBackText != null && navigationBackText.length() < 6) {
				tv.setText(navigationBackText);
			} else {
				tv.setText(getString(R.string.navigation_back_button_label));
			}
			
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					container.popFragment();	
				}
			});
		} else {
			leftButton.setVisibility(View.GONE);
		}
		
		// right_button
		View rightButton = navigation.findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
		
		// navigation_title
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		TextView title = (TextView)navigationTitle.findViewById(R.id.title);
		title.setText(getTitle());
		
		// After a translation, the adapter's last translated string replaces the getTitle() text.
		if(adapter != null && adapter.didTranslate && adapter.translated != null) {
			title.setText(adapter.translated.get(adapter.translated.size() - 1));
		}
		
		setupTranslationButton();
	}
	
	private void setupList() {
		// getResources and getActivity need an attached fragment, so a fetch that finishes after
		// detaching leaves the list unbuilt.
		if(isAdded()) {
			// init
			if(adapter == null) {
				adapter = new JCCListAdapter(this);
			}
			
			// list
			ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.light_gray));
			AmazingListView listView = (AmazingListView)view.findViewById(R.id.listView);
			listView.setDivider(divider);
			listView.setDividerHeight(1);
			listView.setPinnedHeaderView(
				LayoutInflater.from(getActivity()).inflate(R.layout.table_section_view_orange, listView, false)
			);
			listView.setItemsCanFocus(true);
			listView.setAdapter(adapter);
			
			// translation button properties
			setupTranslationButton();
		}
	}
	
	/**
	 * Opens the topic group named in the pending push notification, if it belongs to this list.
	 */
	private void doAutoTransition() {
		if(response != null) {
			if(AnalyticsApplication.getInstance().canChangeJCCTabIndexOnPushNotification()) {
				if(
						AnalyticsApplication.getInstance().getJccGCMIntent() != null && 
						AnalyticsApplication.getInstance().getJccGCMIntent().getExtras() != null
				) {
					Bundle bundle = AnalyticsApplication.getInstance().getJccGCMIntent().getExtras();
					
					// Both extras must be present; their keys come from string resources.
					String sid = bundle.getString(getString(R.string.gcm_key_for_sid));
					String tid = bundle.getString(getString(R.string.gcm_key_for_tid));
					
					if(
							sid != null	&&
							tid != null
					) {
						// Example: parameter "s_category_id=12&page=1" with sid "12" matches, so
						// the group whose id is tid opens; a different or absent s_category_id
						// does nothing.
						Map<String, String> map = getQueryMap(parameter);
						
						if(map.get("s_category_id") != null && map.get("s_category_id").equals(sid)) {
							presentJCCListViewControllerFromGCM(tid);
						}
					}
				}
			}
		}
	}
	
	public void presentJCCListViewControllerFromGCM(String tid) {
		// Cleared before the jump so the same notification cannot start another transition on a
		// later fetch.
		AnalyticsApplication.getInstance().setCanChangeJCCTabIndexOnPushNotification(false);
		
		// Top-level groups and tabbed groups are searched differently; any other response type
		// opens nothing.
		if(response.get() instanceof JCCJSONGroup) {
			presentJCCListViewControllerFromTop(tid);
		}
		
		if(response.get() instanceof JCCJSONGroupTab) {
			presentJCCListViewControllerFromTab(tid);
		}
	}
	
	/**
	 * Finds the position of the topics group whose id equals tid. Example: group ids [5, 8, 12]
	 * with tid "8" give index 1; a tid with no match leaves canPresent false and nothing opens.
	 */
	public void presentJCCListViewControllerFromTop(String tid) {
		JCCJSONGroup JSON = (JCCJSONGroup)response.get();
		
		if(JSON.ixsavel_topics_group != null) {
			int index = 0;
			int target = Integer.valueOf(tid);
			boolean canPresent = false;
			
			for(JCCJSONGroupComponentTopicsGroup group : JSON.ixsavel_topics_group) {
				int value = group.topics_group_id;
				
				if(target == value) {
					canPresent = true;
					break;
				}

				index++;
			}
			
			if(canPresent) presentJCCListViewControllerFromTop(index);
		}
	}
	
	/**
	 * Opens the group at index: a group id of 0 is ignored, hasTab == 1 switches the request to
	 * the tab list, and module_type "calendar" selects JCCCalendarFragment instead of another
	 * JCCListFragment.
	 */
	public void presentJCCListViewControllerFromTop(int index) {
		if(response.get() instanceof JCCJSONGroup) {
			JCCJSONGroup JSON = (JCCJSONGroup)response.get();
			final JCCPageContainer container = (JCCPageContainer)getParentFragment();
			
			if(JSON.ixsavel_topics_group != null && container != null) {
				JCCJSONGroupComponentTopicsGroup group = JSON.ixsavel_topics_group.get(index);
			
				if(group.topics_group_id != 0) {
					String parameter = JCCURLParameterFactory.JCCArticleList(group.topics_group_id);
					if(group.hasTab == 1) {
						parameter = JCCURLParameterFactory.JCCTabList(group.topics_group_id);
					}
					// Tabbed and plain groups share the article list URL; only the parameter
					// differs.
					String URLString = JCCURLStringFactory.JCCArticleList();
					
					// init
					if(group.module_type != null && group.module_type.equals("calendar")) {
						JCCCalendarFragment calendarFragment = new JCCCalendarFragment();
						calendarFragment.URLString = URLString;
						calendarFragment.parameter = parameter;
						calendarFragment.navigationBackText = title;
						calendarFragment.title = group.group_nm;
						
						container.pushFragment(calendarFragment, true);
					} else {
						JCCListFragment listFragment = new JCCListFragment();
						listFragment.URLString = URLString;
						listFragment.parameter = parameter;
						listFragment.hasTab = group.hasTab == 1 ? true : false;
						// The child's back button shows this page's title.
						listFragment.navigationBackText = title;
						listFragment.title = group.group_nm;
					
						container.pushFragment(listFragment, true);
					}
				}
			}
		}
	}
	
	/**
	 * Walks category keys in the map's own iteration order, so index is a position in that order,
	 * not a key. Example: keys [3, 7] where the category under 7 has the tid's group id give index
	 * 1.
	 */
	public void presentJCCListViewControllerFromTab(String tid) {
		JCCJSONGroupTab JSON = (JCCJSONGroupTab)response.get();
		
		if(JSON.categories != null) {
			int index = 0;
			int target = Integer.valueOf(tid);
			boolean canPresent = false;
			List<Integer> keys = new ArrayList<Integer>(JSON.categories.keySet());
			
			for(Integer key : keys) {
				JCCJSONGroupTabComponentCategory category = JSON.categories.get(key);
				int value = Integer.valueOf(category.topics_group_id);
				
				if(target == value) {
					canPresent = true;
					break;
				}
				
				index++;
			}
			
			if(canPresent) presentJCCListViewControllerFromTab(index);
		}
	}
	
	public void presentJCCListViewControllerFromTab(int index) {
		if(response.get() instanceof JCCJSONGroupTab) {
			JCCJSONGroupTab JSON = (JCCJSONGroupTab)response.get();
			final JCCPageContainer container = (JCCPageContainer)getParentFragment();
			
			if(
					JSON.categories != null && 
					container != null
			) {
				// Rebuilt from the same keySet so index picks the same category as the search in
				// the String overload, as long as the map is unchanged.
				List<Integer> keys = new ArrayList<Integer>(JSON.categories.keySet());
				Integer key = keys.get(index);
				JCCJSONGroupTabComponentCategory category = JSON.categories.get(key);

				if(category.topics_group_id != null) {
					// init
					if(category.module_type != null && category.module_type.equals("calendar")) {
						JCCCalendarFragment calendarFragment = new JCCCalendarFragment();
						calendarFragment.URLString = JCCURLStringFactory.JCCArticleList();
						// Both branches send the category's group id together with its map key.
						calendarFragment.parameter = JCCURLParameterFactory.JCCArticleList(category.topics_group_id, key.intValue());
						calendarFragment.navigationBackText = title;
						calendarFragment.title = category.category_nm;
						
						container.pushFragment(calendarFragment, true);
					} else {
						String parameter = JCCURLParameterFactory.JCCArticleList(category.topics_group_id, key.intValue());
						String URLString = JCCURLStringFactory.JCCArticleList();
						
						// init
						JCCListFragment listFragment = new JCCListFragment();
						listFragment.URLString = URLString;
						listFragment.parameter = parameter;
						// Children opened from a tab page always get hasTab false.
						listFragment.hasTab = false;
						listFragment.navigationBackText = title;
						listFragment.title = category.category_nm;

						container.pushFragment(listFragment, true);
					}
				}
			}
		}
	}
	
	/**
	 * Opens the topic at index of a topics-list response as a JCCArticleFragment; topics missing a
	 * group id, topic id or subject are ignored.
	 */
	public void presentJCCArticleViewControllerFromTab(int index) {
		if(response.get() instanceof JCCJSONTopicsList) {
			JCCJSONTopicsList JSON = (JCCJSONTopicsList)response.get();
			final JCCPageContainer container = (JCCPageContainer)getParentFragment();
			
			if(
					JSON.topicsList != null && 
					container != null
			) {
				JCCJSONTopicsListComponentTopic topic = JSON.topicsList.get(index);
			
				if(
						topic.topics_group_id != 0 && 
						topic.topics_id != 0 &&
						topic.subject != null
				) {
					// subject without line breaks
					String subject = "";
					
					// Line breaks are removed before reading, so the reader yields at most one
					// line and subject becomes that line plus a trailing space. Example:
					// "Open\r\nday" becomes "Openday "; an empty subject stays "".
					Pattern p = Pattern.compile("(\r\n|\r|\n)");
					Matcher rep = p.matcher(topic.subject);
					BufferedReader bufferdReader = new BufferedReader(new StringReader(rep.replaceAll("")));
					
					try {
						String line;
						while((line = bufferdReader.readLine()) != null) {
							subject = line + " ";
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Log.e(AppUtil.getTag(), subject);
					
					// init
					JCCArticleFragment articleFragment = new JCCArticleFragment();
					articleFragment.groupID = topic.topics_group_id;
					articleFragment.ID = topic.topics_id;
					articleFragment.navigationBackText = title;
					articleFragment.title = subject;

					container.pushFragment(articleFragment, true);
				}
			}
		}
	}
	
	/**
	 * Splits a query on & into pairs and each pair on =, taking the first piece as name and the
	 * second as value. Example: "s_category_id=12&page=1" gives {s_category_id=12, page=1}; a
	 * repeated name keeps its last value.
	 */
	public static Map<String, String> getQueryMap(String query)  
	{  
	    String[] params = query.split("&");  
	    Map<String, String> map = new HashMap<String, String>();  
	    for (String param : params)  
	    {  
	        String name = param.split("=")[0];
	        String value = param.split("=")[1];
	        
	        map.put(name, value);
	    }  
	    return map;  
	}
	
	/**
	 * Shows the right navigation button as a translate button only when the device language is not
	 * Japanese; it runs again after list and navigation setup so its label follows the adapter.
	 */
	public void setupTranslationButton() {
		LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
		
		// right_button
		View rightButton = navigation.findViewById(R.id.right_button);
		if(AppUtil.isJapanese()) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(v -> {
				// A click can come before any list exists, so the adapter is created here if
				// needed.
				if(adapter == null) {
					adapter = new JCCListAdapter(this);
				}
				
				adapter.doTranslation();
			});
			
			TextView title = (TextView)rightButton.findViewById(R.id.title);
			title.setText(getString(R.string.jcc_translate_do_button));
			
			// The undo label is chosen only while the adapter reports a finished translation.
			if(adapter != null && adapter.didTranslate) {
				title.setText(getString(R.string.jcc_translate_undo_button));
			}
		}
	}
}
