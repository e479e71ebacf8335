/*
 * Fills in the browser fragment's navigation bar. The title shows navigationTitleText. The left
 * button steps back through the WebView history and, once it reaches the first page, closes the
 * browser. The right button opens URLString in another app through ACTION_VIEW. Closing depends on
 * how the browser was shown: if the activity holds a fragment tagged "modal", this fragment is
 * removed in a transaction; otherwise the parent JCCLinkContainer pops it.
 */
package jp.minodex.jcc.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppUtil;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.ixsavel.kcv1.R;

public class JCCBrowserFragment extends BrowserFragment {

  @Override
  protected void setupNavigation() {
    // ナビゲーションに表示する文字列とボタンなどの画像を設定する。
    LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
    { // タイトルの設定
      View navigationTitle = navigation.findViewById(R.id.navigation_title);
      TextView title = (TextView) navigationTitle.findViewById(R.id.title);
      title.setText(this.navigationTitleText);
    }
    // Back button
    View leftButton = navigation.findViewById(R.id.left_button);
    ((ImageView)leftButton.findViewById(R.id.image)).setImageResource(R.drawable.navigation_back_indicator);
    TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
    // Labels shorter than six characters are shown as given; a five-letter label appears, while a
    // six-letter one or null falls back to navigation_back_button_label.
    if( this.navigationBackText != null && this.navigationBackText.length() < 6 ){
      leftButtonText.setText(this.navigationBackText);
    }else{
      leftButtonText.setText(getString(R.string.navigation_back_button_label));
    }
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.e(AppUtil.getTag(), "URLString:" + JCCBrowserFragment.this.URLString);
        Log.e(AppUtil.getTag(), "WebView#getOriginalUrl():" + JCCBrowserFragment.this.webView.getOriginalUrl());
        Log.e(AppUtil.getTag(), "WebView#getUrl():" + JCCBrowserFragment.this.webView.getUrl());
        // History is used only while the WebView's original URL differs from URLString, so the
        // page first loaded from URLString counts as the start even when canGoBack is true; with a
        // null URLString, any history is followed.
        if (JCCBrowserFragment.this.webView != null &&
            (JCCBrowserFragment.this.URLString == null ||
                !JCCBrowserFragment.this.URLString.equals(JCCBrowserFragment.this.webView.getOriginalUrl())) &&
            JCCBrowserFragment.this.webView.canGoBack()) {
          // Back to the previous page.
          JCCBrowserFragment.this.webView.goBack();
        } else {
          // WebViewの履歴が先頭に来たときは前のViewに戻る。
          // JCCBrowserFragmentが表示された経緯で前のViewに戻る処理が異なるので分岐させる。
          Fragment fragment = JCCBrowserFragment.this.getActivity().getSupportFragmentManager().findFragmentByTag("modal");
          if( fragment != null ){
            // modalに示されたfragmentを削除する。
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(JCCBrowserFragment.this);
            // Allowing state loss lets the removal go through even after the activity has saved
            // its state, though the removal is then not part of that saved state.
            fragmentTransaction.commitAllowingStateLoss();
          }else{
            ((JCCLinkContainer)getParentFragment()).popFragment();
          }
        }
      }
    });
    // Action button
    LinearLayout rightButton = (LinearLayout) navigation.findViewById(R.id.right_button);
    // The icon is added as a new ImageView and the text label is hidden, so the action button
    // shows only the image.
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jcc_browser_action);
    ImageView rightButtonImage = new ImageView(getActivity());
    rightButtonImage.setImageBitmap(bitmap);
    rightButton.addView(rightButtonImage);
    TextView rightTextLabel = (TextView)rightButton.findViewById(R.id.title);
    rightTextLabel.setVisibility(View.GONE);
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Open the current page in an external browser.
        Uri uri = Uri.parse(JCCBrowserFragment.this.URLString);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        JCCBrowserFragment.this.startActivity(i);
      }
    });

  }

}
