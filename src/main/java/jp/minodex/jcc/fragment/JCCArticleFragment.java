/*
 * Shows one article as a list, with a navigation bar above it. On every resume it rebuilds the
 * request URL and parameter from groupID and ID. It fetches the article only when no response is
 * held, then builds the list and downloads any attached images, refreshing the list when they
 * arrive. The back button pops the parent page container, and the translate button toggles the
 * adapter's translation and updates its own label. Its fields survive recreation through Icepick.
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

import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.jcc.adapter.JCCArticleAdapter;
import jp.minodex.jcc.json.article.JCCJSONArticle;
import jp.minodex.jcc.net.JCCArticleFetcher;
import jp.minodex.jcc.net.JCCAsyncImageDownloader;
import jp.minodex.jcc.net.JCCFetcherInterface;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.ixsavel.kcv1.R;

public class JCCArticleFragment extends JCCBaseFragment {
  /**
   * Icepick-annotated fields are saved and restored by the generated helper. Keeping the response
   * lets a recreated fragment rebuild its list without fetching again.
   */
  @Icicle
  public int groupID;
  @Icicle
  public int ID;
  @Icicle
  public String URLString;
  @Icicle
  public String parameter;
  @Icicle
  public JCCResponse response;

  /**
   * Created lazily in setupList and then reused. The translate button and the image listener both
   * act on this same adapter.
   */
  public JCCArticleAdapter adapter;

  public static JCCArticleFragment newInstance() {
    JCCArticleFragment fragment = new JCCArticleFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Icepick.restoreInstanceState(this, savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.jcc_article_fragment, null);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // build URLString from ID.
    this.URLString = JCCURLStringFactory.JCCArticle(this.groupID);
    this.parameter = JCCURLParameterFactory.JCCArticle(this.ID);

    Log.e(AppUtil.getTag(), this.URLString + ", " + this.parameter);

    setupNavigation();

    // A response kept from an earlier load or restored from state skips the network and goes
    // straight to building the list.
    if (this.response == null && this.URLString != null && this.parameter != null) {
      // ここでデータを取る
      JCCArticleFetcher fetcher = new JCCArticleFetcher(this);
      fetcher.fetch(this.URLString, this.parameter, new JCCFetcherInterface.JCCFetcherInterfaceListener() {
        @Override
        public void onSucceeded(JCCResponse response) {
          // Stored here so later resumes and saved state reuse it instead of fetching again.
          JCCArticleFragment.this.response = response;
          setupList();
        }

        @Override
        public void onFailed(Exception e) {
          Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
      });
    } else {
      setupList();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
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

  public void setupNavigation() {
    // Reads the view inflated in onCreateView, so this must not run before that.
    LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

    // ========== CONTAINER FOR BACK BUTTON ==========
    // this is modal view.
    final JCCPageContainer container = (JCCPageContainer)this.getParentFragment();

    View leftButton = navigation.findViewById(R.id.left_button);

    if (container == null) {
      // if modal view, hide back button.
      leftButton.setVisibility(View.GONE);
    } else {
      ImageView navigationBackImage = (ImageView)leftButton.findViewById(R.id.image);
      navigationBackImage.setImageResource(R.drawable.navigation_back_indicator);

      TextView navigationBackText = (TextView)leftButton.findViewById(R.id.title);
      // A stored back label is shown only if it is under six characters. For example, a
      // five-character label is used, while a six-character one falls back to the default string.
      if (this.navigationBackText != null && this.navigationBackText.length() < 6)
        navigationBackText.setText(this.navigationBackText);
      else
        navigationBackText.setText(getString(R.string.navigation_back_button_label));

      // 戻るボタン
      leftButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // pop fragment.
          container.popFragment();
        }
      });
    }

    // ========== CONTAINER FOR TRANSLATE BUTTON ==========
    View rightButton = navigation.findViewById(R.id.right_button);
    rightButton.setVisibility(View.GONE);

    // ========== CONTAINER FOR TITLE ==========
    View navigationTitle = navigation.findViewById(R.id.navigation_title);
    TextView titleText = (TextView)navigationTitle.findViewById(R.id.title);
    String title = getTitle();
    titleText.setText(title);
    // After translation, the title becomes the last entry of the adapter's translated list.
    if (this.adapter != null && this.adapter.didTranslate && this.adapter.translated != null) {
      title = this.adapter.translated.get(this.adapter.translated.size() - 1);
      titleText.setText(title);
    }

    // set translate button
    this.setupTranslationButton();
  }

  @SuppressWarnings ("deprecation")
  private void setupList() {
    // Does nothing until a response exists, so calling it early is harmless.
    if (this.response != null) {
      if (adapter == null) {
        adapter = new JCCArticleAdapter(this);
      }

      // The single-argument getColor is deprecated, which is why warnings are suppressed on this
      // method.
      int dividerColor = getResources().getColor(R.color.white);
      ColorDrawable divider = new ColorDrawable(dividerColor);

      AmazingListView listView = (AmazingListView) this.view.findViewById(R.id.listView);
      listView.setDivider(divider);
      listView.setDividerHeight(1);

      View sectionHeader = LayoutInflater.from(getActivity())
          .inflate(R.layout.table_section_view_orange, listView, false);
      listView.setPinnedHeaderView(sectionHeader);

      listView.setItemsCanFocus(false);
      listView.setAdapter(adapter);

      // set translate button
      setupTranslationButton();

      // Donwload images.
      JCCJSONArticle article = (JCCJSONArticle) this.response.get();
      List<String> URLStrings = article.getExtColFileURLs();
      if (URLStrings != null) {
        JCCAsyncImageDownloader imageDownloader = new JCCAsyncImageDownloader(getActivity());
        imageDownloader.download(URLStrings, new JCCAsyncImageDownloader.JCCAsyncImageDownloaderListener() {
          @Override
          public void preExecute() {

          }

          @Override
          public void postExecute() {
            // Both completion and cancellation refresh the list, so whatever images did download
            // get shown.
            adapter.notifyDataSetChanged();
          }

          @Override
          public void progressUpdate(int progress) {
            Log.e(AppUtil.getTag(), "Progress:" + progress);
          }

          @Override
          public void cancel() {
            adapter.notifyDataSetChanged();
          }
        });
      }
    }
  }

  public void setupTranslationButton() {
    // Called from both setupNavigation and setupList. The label is refreshed once the adapter
    // exists, and before that a tap does nothing.
    LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
    View rightButton = navigation.findViewById(R.id.right_button);
    // translate button is shown only for non-Japanese locales.
    if (AppUtil.isJapanese()) {
      rightButton.setVisibility(View.GONE);
    } else {
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (adapter != null) {
            adapter.doTranslation();
          }
        }
      });

      TextView text = (TextView)rightButton.findViewById(R.id.title);
      text.setText(getString(R.string.jcc_translate_do_button));
      // Once the adapter has translated, the label switches to the undo text.
      if (this.adapter != null && this.adapter.didTranslate) {
        text.setText(getString(R.string.jcc_translate_undo_button));
      }
    }
  }
}
