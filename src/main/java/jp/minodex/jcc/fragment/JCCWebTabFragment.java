/*
 * Shows a web page in an embedded WebView under an optional navigation bar. onCreateView reads the
 * URL, title and navigation flag from the fragment arguments. setupNavigation then wires a reload
 * button and a button that opens the URL in another app. setupWebView configures the WebView and
 * attaches a client that drives an activity indicator, hands mailto and tel links to other apps
 * and asks the user about certificate errors. It then loads the URL. The Icepick-saved fields are
 * shared between these methods and the click and client callbacks.
 */
package jp.minodex.jcc.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import icepick.Icicle;

import jp.minodex.core.view.ActivityIndicatorView;
import jp.ixsavel.kcv1.R;

public class JCCWebTabFragment  extends JCCBaseFragment {

    /**
     * Loaded on startup and by both navigation buttons; stays null when the arguments lack
     * "url_string".
     */
    @Icicle
    public String URLString;
    /**
     * Cleared when a link leads to a "file" URL, which stops the spinner from starting on the next
     * page load.
     */
    @Icicle
    public Boolean canDisplayProgress;

    @Icicle
    public Boolean canDisplayNavigation;

    /**
     * Created in code in setupWebView rather than found in the layout.
     */
    protected WebView webView;

    public static JCCWebTabFragment newInstance() {
        JCCWebTabFragment fragment = new JCCWebTabFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in the inherited view field, which both setup methods
        // search.
        view = inflater.inflate(R.layout.browser_fragment, null);

        // Navigation is shown by default, and the getBoolean default keeps it shown when the
        // arguments lack the key.
        canDisplayNavigation = true;
        if (getArguments() != null) {
            this.URLString = getArguments().getString("url_string");
            this.navigationTitleText = getArguments().getString("navigation_title_text");
            this.canDisplayNavigation = getArguments().getBoolean("can_display_navigation", true);
        }
        // Reset on every view creation, whatever value was saved.
        this.canDisplayProgress = true;

        // setupNavigation can run first because its buttons read webView only when clicked, after
        // setupWebView has assigned it.
        setupNavigation();
        setupWebView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void setupNavigation() {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
        // When navigation is hidden, no button listeners are attached.
        if (!canDisplayNavigation) {
            navigation.setVisibility(View.GONE);
        } else {
            View navigationTitle = navigation.findViewById(R.id.navigation_title);
            TextView title = (TextView) navigationTitle.findViewById(R.id.title);
            title.setText(navigationTitleText);

            View leftButton = navigation.findViewById(R.id.left_button);
            ImageView image = (ImageView)leftButton.findViewById(R.id.image);
            image.setImageResource(R.drawable.jcc_web_tab_refresh);
            leftButton.setOnClickListener(v -> {
                // Reloads the starting URLString, not the page reached by following links.
                webView.loadUrl(URLString);
            });

            LinearLayout rightButton = (LinearLayout)navigation.findViewById(R.id.right_button);
            // The right button's icon is decoded and added as a new ImageView at runtime instead
            // of being set on a view from the layout.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jcc_browser_action);
            ImageView rightButtonImage = new ImageView(getActivity());
            rightButtonImage.setImageBitmap(bitmap);
            rightButton.addView(rightButtonImage);
            TextView rightButtonText = (TextView)leftButton.findViewById(R.id.title);
            rightButtonText.setVisibility(View.GONE);
            rightButton.setOnClickListener(v -> {
                // The starting URL goes to whichever app the system picks for ACTION_VIEW.
                Uri uri = Uri.parse(URLString);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            });
        }
    }

    protected void setupWebView() {

        ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                canDisplayProgress = !url.startsWith("file");

                // Returning true keeps these links out of the WebView and sends them to other
                // apps; every other URL returns false and loads in place.
                if(url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The indicator is looked up by id and may be null, so each use is guarded.
                if (canDisplayProgress && activityIndicatorView != null) {
                    activityIndicatorView.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Stops on every finish, even when start was skipped for a file page.
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // A load error also stops the spinner, so it does not keep spinning after the
                // failure.
                if (activityIndicatorView != null) {
                    activityIndicatorView.stop();
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load waits until the user answers: yes calls proceed, while no or the Back
                // key calls cancel.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("SSL証明書が正しくないページです。開いてもよろしいですか？");
                //OKボタンの表示
                builder.setPositiveButton("はい", (dialogInterface, which) -> handler.proceed());
                //Cancelボタンの表示
                builder.setNegativeButton("いいえ", (dialogInterface, which) -> handler.cancel());
                //戻るキーでキャンセル
                builder.setOnKeyListener((dialogInterface, keyCode, event) -> {
                    boolean reply = false;
                    // Only the Back key's release is handled, so cancel and dismiss run once per
                    // press.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialogInterface.dismiss();
                            reply = true;
                        }
                    }
                    return reply;
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        };

        webView = new WebView(getActivity());
        // Overview mode together with a wide viewport fits the page width to the screen.
        webView.getSettings().setLoadWithOverviewMode( true );
        webView.getSettings().setUseWideViewPort( true );

        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setDomStorageEnabled( true );
        webView.getSettings().setDatabaseEnabled( true );
        // JavaScript, DOM storage and the database are enabled, while the app cache is turned off.
        webView.getSettings().setAppCacheEnabled( false );
        // プラグインを有効にする
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Built-in pinch zoom is enabled.
        webView.getSettings().setBuiltInZoomControls(true);

        // 背景色
        webView.setBackgroundColor(Color.TRANSPARENT);
        // クライアントの登録
        webView.setWebViewClient(webViewClient);

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.web_layout);
        // Fills the width of web_layout; its height follows the content.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // First load of the page; the indicator spins because canDisplayProgress was set to true
        // in onCreateView.
        webView.loadUrl(URLString);
    }
}
