package jp.minodex.guide.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.guide.fragment.GeographyFragment;
import jp.minodex.guide.R;

/**
 * Tab container of the shelter lists by area (GeographyFragment, from the first level).
 */
public class GeographyContainerFragment extends BaseContainerFragment {
  private GeographyFragment rootFragment;
  private View view;
  /**
   * Stays true for the life of the instance, so a second onActivityCreated pushes nothing.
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
    // A new root is created only on the first run. A later view rebuild reuses the stack already
    // pushed.
    rootFragment = new GeographyFragment();
    pushFragment(rootFragment, false); // Push on initialization.
  }
}
