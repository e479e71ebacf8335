/*
 * Browser screen for a given URL, built on BrowserFragment, which supplies view and
 * navigationTitleText. onCreateView reads the URL, the title and the back label from the arguments
 * and builds a navigation bar with a back button and a hidden right button. setupWebView overrides
 * the base class hook: it creates a WebView only when none is already in web_layout, configures
 * it, and loads URLString. The client it attaches drives the activity indicator, hands mailto: and
 * tel: links to other apps, and records the first loaded URL in firstLoadedURLString.
 * canDisplayProgress is shared between the URL check and onPageStarted.
 */
package jp.minodex.guide.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;

public class TwitterBrowserFragment extends BrowserFragment {

    /**
     * Set to true in onCreateView, then recomputed from each URL the client is asked to load. It
     * is false for file URLs, so local pages do not start the indicator.
     */
    private Boolean canDisplayProgress;

    protected WebView webView;
    /**
     * Recorded once, by whichever comes first: the first finished page or the first qualifying
     * history update. Nothing here resets it.
     */
    private String firstLoadedURLString;

    private String URLString;

    private String navigationBackText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.browser_fragment, null);

        /*
         * Arguments
         */
        if (this.getArguments() == null) {
            // Without arguments the title is empty, and URLString and navigationBackText stay
            // null.
            navigationTitleText = "";
        } else {
            URLString = this.getArguments().getString("url_string");
            navigationTitleText = this.getArguments().getString("navigation_title_text");
            navigationBackText = this.getArguments().getString("navigation_back_text");
        }

        canDisplayProgress = true;
        setupNavigation();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*
     * Setup
     */
    @Override
    protected void setupNavigation() {
        LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

        // Title
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        // Back
        View leftButton = navigation.findViewById(R.id.left_button);

        ImageView image = (ImageView) leftButton.findViewById(R.id.image);
        image.setImageResource(R.drawable.navigation_back_indicator);

        TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
        // The given label is used only when shorter than 6 characters, so "Home" (4) is shown,
        // while "Previous" (8) or a null label falls back to the default string.
        if (navigationBackText != null && navigationBackText.length() < 6) {
            leftButtonText.setText(navigationBackText);
        } else {
            leftButtonText.setText(getString(R.string.navigation_back_button_label));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back goes through the main activity rather than through this WebView's own page
                // history.
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });

        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setVisibility(View.GONE);

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setupWebView() {
        final ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) view
                .findViewById(R.id.activity_indicator_view);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TwitterBrowserFragment.this.canDisplayProgress = !url.startsWith("file");

                // Mail and phone links are handed to another app and are not loaded by the WebView.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    TwitterBrowserFragment.this.startActivity(intent);
                    return true;
                }

                // Returning false lets the WebView load every other URL itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (TwitterBrowserFragment.this.canDisplayProgress && activityIndicatorView != null) {
                    activityIndicatorView.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished page is kept; later pages leave the field as it is.
                if (TwitterBrowserFragment.this.firstLoadedURLString == null) {
                    TwitterBrowserFragment.this.firstLoadedURLString = url;
                }

                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Records a URL when it differs from the starting URL, is not a reload, and
                // nothing has been recorded yet, such as another page entering history before any
                // page has finished.
                if (!url.equals(TwitterBrowserFragment.this.URLString) && !isReload
                        && TwitterBrowserFragment.this.firstLoadedURLString == null) {
                    firstLoadedURLString = url;
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        };

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.web_layout);
        // When the existing WebView is already in this layout, it is kept as is, with no second
        // view and no reload; the client built above is then dropped.
        if (webView != null && webView.getParent() == layout) {
            return;
        }

        webView = new WebView(getActivity());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // JavaScript, DOM storage and database storage are on, and the application cache is off.
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);

        // Colour 0 is fully transparent, so the layout's background shows through until the page
        // paints.
        webView.setBackgroundColor(0);

        webView.setWebViewClient(webViewClient);

        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Loads whatever URL the arguments gave; the indicator starts only if canDisplayProgress
        // is still true when onPageStarted fires.
        webView.loadUrl(URLString);
    }
}
