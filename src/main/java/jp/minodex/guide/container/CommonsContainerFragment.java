package jp.minodex.guide.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.guide.fragment.CommonsFragment;
import jp.minodex.guide.R;

/**
 * Tab container of the disaster information list (CommonsFragment).
 */
public class CommonsContainerFragment extends BaseContainerFragment {
  private CommonsFragment rootFragment;
  private View view;
  /**
   * A new instance of this fragment starts false and pushes its own root.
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
    // The root is pushed once per instance, also when onActivityCreated runs again.
    if (!isViewInited) {
      isViewInited = true;
      initView();
    }
  }

  private void initView() {
    // Set only here, so getIndexFragment returns this same instance from then on.
    rootFragment = new CommonsFragment();
    // Runs after super.onActivityCreated, so the container view already exists.
    pushFragment(rootFragment, false); // Push on initialization.
  }

  /**
   * The root screen, or null before the container has been created.
   */
  public Fragment getIndexFragment() {
    return rootFragment;
  }
}
