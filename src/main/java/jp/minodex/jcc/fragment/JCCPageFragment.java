/*
 * Builds the tabbed home screen from a fetched icon list, optionally behind a password form, and
 * lays overlay views (first-run help, emergency alerts) over the activity's content frame. The
 * page fetcher built in doneAuth, or outside callers through the setters, record the area-setting
 * and link flags and the server web tabs; updatePages then turns the response into an ordered list
 * of tab fragments for the pager and tab strip. Web tabs are slotted in by comparing their order
 * key with a running one-based tab position. When the application singleton allows it, updatePages
 * ends with doAutoTransition, which reads the stored push intent to jump to a category tab and,
 * through the nested JCCEmergencyFetcher, to show an emergency message.
 */
package jp.minodex.jcc.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.jcc.adapter.JCCPageAdapter;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.json.emergency_list.JCCJSONEmergencyList;
import jp.minodex.jcc.json.emergency_list.component.JCCJSONEmergencyListComponentEmergency;
import jp.minodex.jcc.json.icons.JCCJSONIcons;
import jp.minodex.jcc.json.icons.component.JCCJSONIconsComponentIcon;
import jp.minodex.jcc.json.web_tab.component.JCCJSONWebTabComponent;
import jp.minodex.jcc.net.JCCAuthFetcher;
import jp.minodex.jcc.net.JCCHttpClient;
import jp.minodex.jcc.net.JCCPageFetcher;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.minodex.jcc.net.JCCWebTabFetcher;
import jp.minodex.jcc.view.JCCPager;
import jp.minodex.jcc.view.JCCPagerTabStrip;
import jp.ixsavel.kcv1.MainActivity;
import jp.ixsavel.kcv1.R;

public class JCCPageFragment extends JCCBaseFragment {

	static private int kJCCTabIndexOnPushNotification = 0;

	private JCCPager pager;
	private JCCPagerTabStrip tabs;
	private JCCPageAdapter adapter;
	/**
	 * Last response passed to updatePages; onResume rebuilds the pages from it and indexForSID
	 * looks up category positions in it.
	 */
	private JCCResponse response;
	private LinearLayout authForm;
	private LinearLayout alert;
	private FrameLayout help;
	/**
	 * Latest text of the password field, written by the TextWatcher and stored by doneAuth once
	 * the server accepts it.
	 */
	private String password;
	private Bitmap helpImage;
	/**
	 * Server-defined extra web tabs; null or empty means none are inserted, and only tabs set
	 * before updatePages runs appear.
	 */
	private JCCJSONWebTabComponent[] webTabs;

	/**
	 * hasAuth and isAuthenticated decide whether onResume shows the password form instead of the
	 * pages; canShowEmergency holds back further emergency alerts until the next onPause.
	 */
	private Boolean
	hasAreaSetting = false,
	hasLink = false,
	hasAuth = false,
	isAuthenticated = false,
	canShowEmergency = true;

	public static JCCPageFragment newInstance() {
		JCCPageFragment fragment = new JCCPageFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.jcc_page_fragment, null);
		// authForm is looked up once here; presentAuthForm, doneAuth and updatePages show or hide
		// it.
		authForm = (LinearLayout) view.findViewById(R.id.auth_form);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The help overlay appears until hideHelp has recorded a dismissal, and is held back while
		// the activity is showing its runtime-permission alert.
		if (!UserDefaults.getInstance().getHelpOnFirstBoot()) {
			if (!((MainActivity)getActivity()).isShowingRuntimePermissionAlert) {
				presentHelp();
			}
		}

		// A pending password takes priority; otherwise a response kept from an earlier load is
		// rendered again, which can also rerun the push-notification jump.
		if (hasAuth && !isAuthenticated) {
			presentAuthForm();
		} else if (response != null) {
			updatePages(response);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Overlays are attached to the activity's content frame, not to this fragment's view, so
		// they are removed here; hiding the help also marks it as seen.
		hideAlert();
		hideHelp();
		// Clearing the flag keeps a later updatePages from jumping tabs unless it is set again;
		// resetting canShowEmergency lets the next resume show an alert.
		AnalyticsApplication.getInstance().setCanChangeJCCTabIndexOnPushNotification(false);
		canShowEmergency = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

         public void presentAuthForm() {
		if (hasAuth && !isAuthenticated) {
			authForm.setVisibility(View.VISIBLE);

			TextView title = (TextView)authForm.findViewById(R.id.navigation).findViewById(R.id.navigation_title).findViewById(R.id.title);
			title.setText(getString(R.string.jcc_auth_title));

			final Button authExecute = (Button)authForm.findViewById(R.id.execute);
			// The execute button stays disabled until the watcher sees non-empty text, and only
			// then gets its click handler.
			authExecute.setEnabled(false);

			TextWatcher passwordHandler = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

				@Override
				public void afterTextChanged(Editable editable) {
					password = editable.toString();
					if (password.length() > 0) {
						authExecute.setEnabled(true);

						authExecute.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								auth();
								// The keyboard is dismissed after the request starts, using the
								// clicked button's window token.
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
					}
				}
			};
			EditText passwordEdit = (EditText)authForm.findViewById(R.id.password);
			// The field is cleared before the watcher is added, so clearing it does not reach the
			// watcher.
			passwordEdit.setText("");
			passwordEdit.addTextChangedListener(passwordHandler);
		}
	}

	private void auth() {
		// This fetcher's own listener only hides the indicator or logs; the outcome of the
		// password check arrives through the AuthListener below.
		JCCAuthFetcher authFetcher = new JCCAuthFetcher(this, new JCCPageFetcher.FetchListener() {
			@Override public void onSucceeded(JCCResponse response) { hideIndicator(); }
			@Override public void onFailed(Exception e) {
				Log.e(AppUtil.getTag(), e == null ? "No exception" : e.getMessage() == null ? "No message." : e.getMessage());
			}
			@Override public void onAuthNeeded() {}
			@Override public void onAuthenticated() {}
			@Override public void onAreaSettingChecked(Boolean has) {}
			@Override public void onLinkChecked(Boolean hasLink) {}
		});

		authFetcher.auth(password, new JCCAuthFetcher.AuthListener() {
			// onNeeded shows the form again for another attempt; onCompleted continues to
			// doneAuth.
			@Override public void onNeeded() { hasAuth = true; presentAuthForm(); }
			@Override public void onCompleted() { doneAuth(); }
		});
	}

	private void doneAuth() {
		hasAuth = true;
		isAuthenticated = true;
		// The accepted password is stored through JCCUserDefaults before the pages are fetched.
		JCCUserDefaults.getInstance().setJCCAuthenticatePassword(password);
		// The callbacks record the area-setting and link flags that updatePages reads; only flags
		// already set when updatePages runs produce their tabs.
		final JCCPageFetcher pageFetcher = new JCCPageFetcher(this, new JCCPageFetcher.FetchListener() {
			@Override public void onSucceeded(JCCResponse response ) {
				authForm.setVisibility(View.GONE);
				hideIndicator();
				// Web tabs are fetched after the page response; on failure the pages are still
				// built, with whatever webTabs held before.
				new JCCWebTabFetcher(JCCPageFragment.this, new JCCWebTabFetcher.FetchListener() {
					@Override public void onSucceeded(JCCJSONWebTabComponent[] webTabs) { setWebTabs(webTabs); updatePages(response); }
					@Override public void onFailed(Exception e) { Log.e(AppUtil.getTag(), "Exception occured.", e); updatePages(response); }
				}).fetch();
			}
			@Override public void onFailed(Exception e) {
				Log.e(AppUtil.getTag(), e == null ? "No exception" : e.getMessage() == null ? "No message." : e.getMessage());
				hideIndicator();
			}
			@Override public void onAuthNeeded() {}
			@Override public void onAuthenticated() { hideIndicator(); }
			@Override public void onAreaSettingChecked(Boolean has) { hasAreaSetting = has; }
			@Override public void onLinkChecked(Boolean hasLink) { JCCPageFragment.this.hasLink = hasLink; }
		});
		// The three requests run in sequence: area-setting check, then link check, then the tab
		// fetch whose success builds the pages.
		pageFetcher.checkHasAreaSetting(new JCCPageFetcher.CheckHasAreaSettingListener() {
			@Override            public void onCompleted(Boolean has) {
				pageFetcher.checkHasHasLink(new JCCPageFetcher.CheckHasLinkListener() {
					@Override                    public void onCompleted(Boolean hasLink) {
						pageFetcher.fetchTabs();
					}   });
			}   });
	}

	public void updatePages(JCCResponse response) {
		// Fetch callbacks can arrive after the fragment is detached, and getResources and
		// getFragmentManager need an attached fragment, so the rebuild is skipped then.
		if (isAdded()) {
			hideIndicator();
			this.response = response;
			authForm.setVisibility(View.GONE);

			List<JCCBaseFragment> containers = new ArrayList<>();
			// One-element array so addWebTab can advance the shared one-based position of the next
			// tab. With two icons and one web tab whose order key is 2: the first icon takes
			// position 1, the call after it sees count 2 and inserts the web tab, and the second
			// icon lands at position 3.
			Integer[] count = {1};

			JCCJSONIcons content = (JCCJSONIcons) response.get();
			if (content.ixsavel_icons != null) {

				// addWebTab is called before and after every built-in tab, so web tabs can be
				// interleaved at any position in the tab order.
				addWebTab(containers, count);

				for (JCCJSONIconsComponentIcon icon : content.ixsavel_icons) {

					// An icon with a link URL becomes a plain web tab with navigation display
					// turned off; any other icon becomes a category container whose first page
					// requests the category top for its id.
					if (icon.s_link_url != null && icon.s_link_url.length() > 0) {
						Bundle bundle = new Bundle();
						bundle.putString("url_string", icon.s_link_url);
						bundle.putString("navigation_title_text", "");
						bundle.putBoolean("can_display_navigation", false);
						JCCWebTabFragment fragment = JCCWebTabFragment.newInstance();
						fragment.setTitle(icon.s_category_nm);
						fragment.setArguments(bundle);
						containers.add(fragment);
						++count[0];
					} else {
						JCCPageContainer container = JCCPageContainer.newInstance();
						container.setTitle(icon.s_category_nm);
						container.getFirst().setTitle(icon.s_category_nm);
						container.getFirst().URLString = JCCURLStringFactory.JCCCategoryTop();
						container.getFirst().parameter = JCCURLParameterFactory.JCCCategoryTop(icon.s_category_id);
						container.getFirst().hasTab = false;
						containers.add(container);
						++count[0];
					}
					addWebTab(containers, count);
				}
			}

			// Consecutive calls with no tab between them recheck the same position; keys already
			// placed no longer match because count has moved past them.
			addWebTab(containers, count);

			// The link and area-setting tabs depend on flags set by the fetch callbacks or the
			// setters.
			if (hasLink) {
				JCCLinkContainer container = JCCLinkContainer.newInstance();
				container.setTitle(getResources().getString(R.string.jcc_link_title));
				container.getFirst().setTitle(getResources().getString(R.string.jcc_link_title));
				containers.add(container);
				++count[0];
			}

			addWebTab(containers, count);

			if (hasAreaSetting) {
				JCCPreferenceContainer container = JCCPreferenceContainer.newInstance();
				container.setTitle(getResources().getString(R.string.jcc_preference_user_area_title));
				container.getFirst().setTitle(getResources().getString(R.string.jcc_preference_user_area_title));
				containers.add(container);
				++count[0];
			}

			addWebTab(containers, count);

			adapter = new JCCPageAdapter(getFragmentManager(), containers);

			pager = (JCCPager)view.findViewById(R.id.pager);
			// 4 dp between pages, converted to pixels for the current display density.
			pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
			// The adapter is only attached when the pager has none. A pager that already shows pages
			// keeps them, with the screens opened in them, and the field stays the adapter it shows.
			if (pager.getAdapter() == null) pager.setAdapter(adapter); else adapter = (JCCPageAdapter)pager.getAdapter();

			tabs = (JCCPagerTabStrip)view.findViewById(R.id.tabs);
			tabs.setAllCaps(false);
			tabs.setViewPager(pager);

			// Gated by the application singleton, so a plain rebuild keeps the current tab.
			if (AnalyticsApplication.getInstance().canChangeJCCTabIndexOnPushNotification()) {
				doAutoTransition();
			}
		}
	}

	// Inserts the web tabs whose order key matches the current tab position
	private void addWebTab(List<JCCBaseFragment> containers, Integer[] count) {
		// Each call walks the whole array once; count advances inside the loop, so keys in
		// ascending array order can place several consecutive tabs in one call, for example keys 2
		// and 3 at position 2.
		if (webTabs != null && webTabs.length != 0) {
			for (int i = 0; i < webTabs.length; i++) {
				JCCJSONWebTabComponent webTab = webTabs[i];
				Integer order = Integer.valueOf(webTab.getOrder_key());

				if (order == count[0]) {
					Bundle bundle = new Bundle();
					// These tabs carry a navigation title, unlike the icon-link tabs built in
					// updatePages.
					bundle.putString("url_string",          webTab.getUrl());
					bundle.putString("navigation_title_text", webTab.getName());
					JCCWebTabFragment fragment = JCCWebTabFragment.newInstance();
					fragment.setTitle(webTab.getName());
					fragment.setArguments(bundle);
					containers.add(fragment);
					count[0] = count[0]+1;
				}
			}
		}
	}

	public JCCPageAdapter getAdapter() {
		return adapter;
	}

	private void doAutoTransition() {
		// The push intent is kept on the application singleton; without it or its extras nothing
		// happens.
		if (AnalyticsApplication.getInstance().getJccGCMIntent() != null &&
			AnalyticsApplication.getInstance().getJccGCMIntent().getExtras() != null) {

			Bundle bundle = AnalyticsApplication.getInstance().getJccGCMIntent().getExtras();
			String sid = bundle.getString(getString(R.string.gcm_key_for_sid));

			if (sid != null) {
				// Posted, as this runs also from onResume, while the manager that adds the pages is busy.
				final int index = indexForSID();
				pager.post(() -> pager.setCurrentItem(index, true));

				// A payload without a tid ends the transitions here; with a tid the flag stays
				// set.
				if (bundle.getString(getString(R.string.gcm_key_for_tid)) == null) {
					AnalyticsApplication.getInstance().setCanChangeJCCTabIndexOnPushNotification(false);
				}
			}

			String eid = bundle.getString(getString(R.string.gcm_key_for_eid));
			// canShowEmergency is cleared when an alert is shown, so rebuilds before the next
			// onPause do not fetch it again.
			if (eid != null && canShowEmergency) {

				// The record with the payload's emergency id is searched. A non-numeric eid throws
				// here on the main thread.
				eid = String.valueOf(Integer.valueOf(eid));

				// onFailed does nothing, so a failed fetch shows no alert and leaves
				// canShowEmergency true.
				JCCEmergencyFetcher fetcher = new JCCEmergencyFetcher(this, eid, new JCCEmergencyFetcher.FetchListener() {
					@Override
					public void onSucceeded(String content) {
						Log.e(AppUtil.getTag(), content);
						presentEmergencyAlert(content);
					}

					@Override
					public void onFailed(Exception e) {

					}
				});

				fetcher.fetch();
			}
		}
	}

	/**
	 * The result is the page of the matching category: its position in ixsavel_icons, compared
	 * case-insensitively as strings, moved on by the server web tabs placed before it. When nothing
	 * matches, the count of icons stands for the category. When there is no response or no target,
	 * it is 0.
	 */
	private int indexForSID() {
		// Worked example: icons with ids 5 and 7, target "7", one web tab with order key 1. The
		// first loop stops at index 1; key 1 is at most 2, so index becomes 2, matching the layout
		// where the web tab is page 0, id 5 page 1 and id 7 page 2.
		int index = 0;

		Bundle bundle = AnalyticsApplication.getInstance().getJccGCMIntent().getExtras();
		String target = bundle.getString(getString(R.string.gcm_key_for_sid));

		if (response != null && response.get() != null && target != null) {
			String value;
			JCCJSONIcons content = (JCCJSONIcons)response.get();
			if (content.ixsavel_icons != null) {
				for (JCCJSONIconsComponentIcon icon : content.ixsavel_icons) {
					value = String.valueOf(icon.s_category_id);
					if (!target.equalsIgnoreCase(value)) {
						++index;
					} else {
						break;
					}
				}
				// Server web tabs placed at or before the category's position come before its page.
				for (int i = 0; webTabs != null && i < webTabs.length; i++) {
					// index grows inside the loop, so each later web tab is compared with the
					// already shifted position.
					if (Integer.valueOf(webTabs[i].getOrder_key()) <= index + 1) ++index;
				}
			}
		}
		return index;
	}

	private void presentEmergencyAlert(String content) {

		// Cleared before the view is built, so a second alert is not fetched and stacked while
		// this one is up.
		canShowEmergency = false;

		// Added to the activity's content frame rather than this fragment's view, so it stays
		// there until hideAlert removes it.
		alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.jcc_alert_dialog, null);

		ImageButton closeButton = (ImageButton)alert.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideAlert();
			}
		});

		TextView textView = (TextView)alert.findViewById(R.id.text);
		textView.setText(content);

		FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
		masterLayout.addView(alert);
	}

	private void hideAlert() {
		// Removing and nulling the field makes repeated calls, such as from onPause after the
		// close button, do nothing.
		if (alert != null) {
			FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
			masterLayout.removeView(alert);
			alert = null;
		}
	}

	/**
	 * Feeds the help Gallery; images lists the drawable ids shown, one page per entry.
	 */
	private class HelpAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private final Integer[] images = {R.drawable.help_page1};

		public HelpAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return images != null ? images.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			if(vi == null)
				vi = inflater.inflate(R.layout.home_help_image, parent, false);

			// The bitmap is decoded on every getView call; the old drawable is cleared before the
			// new one is set, and the field is dropped right after because the ImageView now holds
			// the bitmap.
			helpImage = BitmapFactory.decodeResource(getResources(), images[position]);
			((ImageView)vi).setImageDrawable(null);
			((ImageView)vi).setImageBitmap(null);
			((ImageView)vi).setImageBitmap(helpImage);

			helpImage = null;

			return vi;
		}
	}

	private void presentHelp() {
		AppUtil.gaiSend(getActivity(), "トップ：ヘルプ画面");

		help = (FrameLayout)getActivity().getLayoutInflater().inflate(R.layout.home_help, null);
		Gallery gallery = (Gallery)help.findViewById(R.id.gallery);
		ImageButton closeButton = (ImageButton)help.findViewById(R.id.close_button);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideHelp();
			}
		});

		gallery.setSpacing(0);
		gallery.setAdapter(new HelpAdapter(getActivity()));

		// Like the alert, the overlay lives in the activity's content frame until hideHelp removes
		// it.
		FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
		masterLayout.addView(help);
	}

	private void hideHelp() {
		if (help != null) {
			// Any removal, including from onPause, records that help was seen, so onResume will
			// not present it again.
			UserDefaults.getInstance().setHelpOnFirstBoot(true);
			FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
			masterLayout.removeView(help);
			help = null;
		}
	}

	/**
	 * These setters let callers outside this class seed the flags that onResume and updatePages
	 * read.
	 */
	public void setHasAreaSetting(Boolean flag) {
		hasAreaSetting = flag;
	}

	public void setHasLink(Boolean flag) {
		hasLink = flag;
	}

	public void setIsAuthenticated(Boolean flag) {
		isAuthenticated = flag;
	}

	public void setHasAuth(Boolean flag) {
		hasAuth = flag;
	}

	public void setWebTabs(final JCCJSONWebTabComponent[] webTabs) {
		this.webTabs = webTabs;
	}

	/**
	 * Loads the emergency list off the main thread and reports the top text of the record whose
	 * emergency_id equals target. Results and indicator calls are posted through a Handler made at
	 * construction, so it must be constructed on a thread with a Looper, which then receives them.
	 */
	static class JCCEmergencyFetcher {

		private JCCBaseFragment fragment = null;
		private FetchListener listener;
		protected final Handler handler = new Handler();
		private String target;

		public interface FetchListener {
			void onSucceeded(String content);
			void onFailed(Exception e);
		}

		public JCCEmergencyFetcher(JCCBaseFragment fragment, String target, final FetchListener listener) {
			super();
			this.fragment = fragment;
			this.target = target;
			this.listener = listener;
		}

		public void fetch() {

			final String URLString = JCCURLStringFactory.JCCEmergencyList();
			final String parameter = JCCURLParameterFactory.JCCEmergencyList();

			final JCCBaseFragment fragment = this.fragment;

			// The indicator is shown through the handler before the request thread starts.
			handler.post(new Runnable() {
				public void run() {
					fragment.presentIndicator();
				}
			});

			// The POST and parsing run on a new thread; every outcome, success or exception, is
			// posted back and hides the indicator.
			new Thread(new Runnable() {
				public void run() {
					try {
						String JSONString = JCCHttpClient.post(URLString, parameter);

						// Empty arrays are turned into null before parsing
						Pattern p1 = Pattern.compile("\\[\\]", Pattern.DOTALL);
						// An empty ixsavel_emergency array thus parses to null, the loop below
						// throws, and the result is onFailed.
						Matcher m1 = p1.matcher(JSONString);
						JSONString = m1.replaceAll("null");

						Gson gson = new Gson();
						JCCJSONEmergencyList json = gson.fromJson(JSONString, JCCJSONEmergencyList.class);

						// When no record matches, the empty string is delivered and the alert is
						// shown with no text.
						String content = "";

						for (JCCJSONEmergencyListComponentEmergency record : json.ixsavel_emergency) {
							// target is parsed on each iteration; doAutoTransition has already
							// turned it into a plain integer string.
							if (Integer.valueOf(target) == record.emergency_id) {
								content = record.top_info_text;
								break;
							}
						}

						final String fcontent = content;

						handler.post(new Runnable() {
							public void run() {
								listener.onSucceeded(fcontent);
								fragment.hideIndicator();
							}
						});
					} catch (final Exception e) {
						Log.e(AppUtil.getTag(), "Exception occured.", e);

						handler.post(new Runnable() {
							public void run() {
								listener.onFailed(e);
								fragment.hideIndicator();
							}
						});
					}
				}
			}).start();
		}
	}
}
