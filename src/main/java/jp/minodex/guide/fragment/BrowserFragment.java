/*
 * Shows a URL taken from the fragment arguments in a WebView beneath a navigation bar with a back
 * button. onCreateView reads the arguments and builds the bar, and onResume builds the WebView
 * inside web_layout and loads URLString. The back button steps back through WebView history while
 * the page is away from URLString, and otherwise closes the fragment, either by removing it when a
 * fragment tagged "modal" exists or through the main activity's back handling. The WebViewClient
 * shares canDisplayProgress, navigationTitleText and firstLoadedURLString with the fragment,
 * toggling the activity indicator and taking the bar title from the page when none was passed in.
 */
package jp.minodex.guide.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;

public class BrowserFragment extends CoreFragment {
	/**
	 * Marks the WebView inside web_layout so setupWebView can find the one already added and
	 * decide whether to keep or replace it.
	 */
	private static String MAIN_VIEW_TAG = "main_view";
	
	/*
	 * 	Navigation Backされたときに現在のURLとの比較に使う用
	 */
	protected String URLString;
	
	/*
	 * 	最初にWebViewがロードされたときのURL文字列
	 */
	protected String firstLoadedURLString;
	
	/*
	 * 	Back NavigationButtonのタイトル文字列
	 */
	protected String navigationBackText;
	
	protected WebView webView;
	/**
	 * Set to true in onCreateView; shouldOverrideUrlLoading clears it for URLs starting with
	 * "file", so onPageStarted skips the indicator for those loads.
	 */
	protected Boolean canDisplayProgress;
	
	public BrowserFragment() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.browser_fragment, null);
		
		// Without arguments the title becomes "" rather than null, so onPageFinished keeps it;
		// with arguments but no "navigation_title_text" it stays null and the first loaded page's
		// title fills it in.
		if(getArguments() == null){
			navigationTitleText = "";
		}
		else{
			URLString = getArguments().getString("url_string");
			navigationTitleText = getArguments().getString("navigation_title_text");
			navigationBackText = getArguments().getString("navigation_back_text");
		}
		
		// Reset on each new view so the first page load shows the indicator.
		canDisplayProgress = true;
		
		setupNavigation();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but setupWebView returns early while its WebView is still in the
		// layout, so resuming does not reload the page.
		setupWebView();
	}
	
	/* ********************
	 * 	setupNavigation
	 * ******************** */
	protected void setupNavigation(){
		LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
		
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		
		TextView title = (TextView) navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		
		View leftButton = navigation.findViewById(R.id.left_button);
		
		ImageView image = (ImageView) leftButton.findViewById(R.id.image);
		image.setImageResource(R.drawable.navigation_back_indicator);
		
		TextView	leftButtonText = (TextView) leftButton.findViewById(R.id.title);
		// A passed label is used only when it is shorter than 6 characters: a 5-character label is
		// shown, while a 6-character one falls back to the default back label.
		if(navigationBackText != null && navigationBackText.length() < 6){
			leftButtonText.setText(navigationBackText);
		}
		else{
			leftButtonText.setText(getString(R.string.navigation_back_button_label));
		}
		
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Log.e(AppUtil.getTag(),"URLString:" + URLString);
				Log.e(AppUtil.getTag(),"WebView#getOriginalUrl():" + webView.getOriginalUrl());
				Log.e(AppUtil.getTag(),"WebView#getUrl():" + webView.getUrl());
				
				// Goes back only when the WebView has history and either no start URL was given or
				// the current original URL differs from it. Example: URLString "A", user follows a
				// link to "B", so "B" differs from "A" and the button goes back; on "A" the next
				// press closes the fragment. A null original URL with URLString set also closes.
				if(webView != null && (URLString == null
						|| (webView.getOriginalUrl() != null && !webView.getOriginalUrl().equals(URLString)))
						&& webView.canGoBack()){
					webView.goBack();
				}
				else{
					// Removes itself directly when a fragment tagged "modal" is present;
					// commitAllowingStateLoss lets the removal commit even after the activity has
					// saved its state.
					Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("modal");
					if(fragment != null){
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.remove(BrowserFragment.this);
						fragmentTransaction.commitAllowingStateLoss();
					}
					else{
						AppConfig.getInstance().getMainActivity().onBackPressed();
					}
				}
			}
		});
		
		View rightButton = navigation.findViewById(R.id.right_button);
		rightButton.setVisibility(View.GONE);
	}
	
	/* ********************
	 * 	setupWebView
	 * ******************** */
	protected void setupWebView(){
		// Declared final so the client callbacks below can use it; each callback checks it for
		// null before starting or stopping it.
		final ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) view.findViewById(R.id.activity_indicator_view);
		
		/* ====================
		 * 	WebViewClient
		 * ==================== */
		WebViewClient webViewClient = new WebViewClient(){
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Decided before the page loads, so the following onPageStarted sees whether to
				// show the indicator for this URL.
				canDisplayProgress = !url.startsWith("file");
				
				// mailto: and tel: links open through an ACTION_VIEW intent, and returning true
				// stops the WebView from loading them; every other URL returns false and loads in
				// the WebView.
				if(url.startsWith("mailto:") || url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				if(canDisplayProgress && activityIndicatorView != null){
					activityIndicatorView.start();
				}
			}
			
			@Override
	        public void onPageFinished(WebView view, String url) {
				// Fills the title only while it is null, so only the first finished page sets it;
				// later pages leave it unchanged.
				if(navigationTitleText == null){
					navigationTitleText = webView.getTitle();
					LinearLayout navigation = (LinearLayout) BrowserFragment.this.view.findViewById(R.id.navigation);
					View navigationTitle = navigation.findViewById(R.id.navigation_title);
					
					TextView title = (TextView) navigationTitle.findViewById(R.id.title);
					title.setText(navigationTitleText);
				}
				
				// Keeps the first URL to finish loading, unless doUpdateVisitedHistory already set
				// it.
				if(firstLoadedURLString == null){
					firstLoadedURLString = url;
				}
				
				// Stops on every finish, even when the indicator was never started for a file URL.
				if(activityIndicatorView != null){
					activityIndicatorView.stop();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode , String description , String failingUrl){
				// Stopping here keeps the indicator from spinning after a failed load, since
				// onPageFinished may not follow.
				if(activityIndicatorView != null){
					activityIndicatorView.stop();
				}
			}
			
			@Override
	        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				// Records the first history entry that differs from URLString and is not a reload,
				// and only while nothing has been recorded yet.
				if(!url.equals(URLString)){
					if (!isReload && firstLoadedURLString == null){
						firstLoadedURLString = url;
					}
				}
				
				super.doUpdateVisitedHistory(view, url, isReload);
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {   
				// The SSL error stays pending until the user chooses: the positive button calls
				// proceed and the page continues to load, the negative one calls cancel.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    builder.setMessage("SSL証明書が正しくないページです。開いてもよろしいですか？");
			    
			    builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    handler.proceed();
	                }
	            });
			    
			    builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    handler.cancel();
	                }
	            });
			    
			    // Back is handled only on key release, so one press cancels the load and dismisses
			    // the dialog once; returning true consumes the key.
			    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean ret = false;
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							dialog.dismiss();
							ret = true;
						}
						return ret;
					}
				});
			    
			    AlertDialog dialog = builder.create();
			    dialog.show();
		    }
		};
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.web_layout);
		// A layout freshly inflated in onCreateView has no tagged view, so a new WebView is built;
		// any tagged view that is not the current webView is removed first so the layout holds a
		// single WebView.
		View mainView = layout.findViewWithTag(MAIN_VIEW_TAG);
		if (mainView != null && mainView == webView) {
			return;
		}
		if (mainView != null) {
			layout.removeView(mainView);
		}
		
		webView = new WebView(getActivity());
		webView.setTag(MAIN_VIEW_TAG);
		webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// DOM storage and database storage are enabled for pages, while the application cache is
		// turned off.
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(true);
		// Color value 0 is fully transparent, so the layout's background shows through while the
		// page loads.
		webView.setBackgroundColor(0);
		webView.setWebViewClient(webViewClient);
	    
	    layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		
		webView.loadUrl(URLString);
	}
}
