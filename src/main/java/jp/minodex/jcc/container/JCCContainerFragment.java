/*
 * Hosts the app's page fragment and drives its startup sequence. The page fragment is created and
 * pushed once, when the activity is first created. start() must run after that, because its
 * callbacks write into that fragment. start() fetches pages, then web tabs, then hands both to the
 * page fragment, and it reports auth and area-setting state along the way. Back presses are
 * forwarded to whichever link or page container the page adapter currently shows.
 */
package jp.minodex.jcc.container;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.jcc.adapter.JCCPageAdapter;
import jp.minodex.jcc.fragment.JCCBaseFragment;
import jp.minodex.jcc.fragment.JCCLinkContainer;
import jp.minodex.jcc.fragment.JCCPageContainer;
import jp.minodex.jcc.fragment.JCCPageFragment;
import jp.minodex.jcc.json.web_tab.component.JCCJSONWebTabComponent;
import jp.minodex.jcc.net.JCCPageFetcher;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCWebTabFetcher;
import jp.ixsavel.kcv1.R;

public class JCCContainerFragment extends BaseContainerFragment {
  private JCCPageFragment pageFragment;
  private View view;
  /**
   * Guards against pushing a second page fragment if onActivityCreated runs again on the same
   * instance.
   */
  private boolean isViewInited = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.container_fragment, null);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (!isViewInited) {
      isViewInited = true;
      initView();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initView() {
    pageFragment = new JCCPageFragment();
    pushFragment(pageFragment, false); // Push on initialization.
  }

  /**
   * Start app.
   */
  public void start() {
    // The web tab fetch starts only after the page fetch succeeds. Tabs are set before
    // updatePages, so the pages are built with the tabs already present.
    JCCPageFetcher pageFetcher = new JCCPageFetcher(pageFragment, new JCCPageFetcher.FetchListener() {
      @Override
      public void onSucceeded(final JCCResponse response) {
        JCCWebTabFetcher webTabFetcher = new JCCWebTabFetcher(pageFragment, new JCCWebTabFetcher.FetchListener() {
          @Override
          public void onSucceeded(JCCJSONWebTabComponent[] webTabs) {
            pageFragment.setWebTabs(webTabs);
            pageFragment.updatePages(response);
          }

          @Override
          public void onFailed(Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
          }
        });
        webTabFetcher.fetch();
      }

      @Override
      public void onFailed(Exception e) {
        Log.e(AppUtil.getTag(), "Exception occured.", e);
      }

      @Override
      public void onAuthNeeded() {
        // Marks the fragment as needing auth before presenting the form, so the form is shown with
        // that flag already set.
        pageFragment.setHasAuth(true);

        // Authentication Form.
        pageFragment.presentAuthForm();
      }

      @Override
      public void onAuthenticated() {
        pageFragment.setHasAuth(true);
        pageFragment.setIsAuthenticated(true);
      }

      @Override
      public void onAreaSettingChecked(Boolean hasAreaSetting) {
        pageFragment.setHasAreaSetting(hasAreaSetting);
      }

      @Override
      public void onLinkChecked(Boolean hasLink) {
        pageFragment.setHasLink(hasLink);
      }
    });

    pageFetcher.fetch();
  }

  @Override
  public boolean popFragment() {
    boolean has = false;
    Log.e(AppUtil.getTag(), "Called override method.");
    /*
    get the page container's adapter.
    get its current fragment.
     */
    JCCPageAdapter adapter = this.pageFragment.getAdapter();
    if (adapter == null) {
      Log.e(AppUtil.getTag(), "No adapter.");
    } else {
      JCCBaseFragment currentFragment = adapter.getCurrentFragment();
      // Link containers are checked first. Anything else that is not a page container, including
      // null, falls through to the log branch.
      if (currentFragment instanceof JCCLinkContainer) {
        has = ((JCCLinkContainer) currentFragment).popFragment();
      } else if (currentFragment == null || !(currentFragment instanceof JCCPageContainer)) {
        Log.e(AppUtil.getTag(), "No fragment.");
      } else {
        JCCPageContainer container = (JCCPageContainer) currentFragment;
        has = container.popFragment();
      }
    }
    return has;
  }

  @Override
  public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean hasNetworkConnection) {
    // Only a regained connection restarts the whole fetch chain. Losing the connection does
    // nothing here.
    if (hasNetworkConnection) {
      // retry the whole process.
      start();
    }
  }
}
