package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.ixsavel.kcv1.R;

/**
 * The links page of the JCC tab: the link list, with the in-app browser pushed over it. The
 * screens live in this fragment's child fragment manager, so they reach this container through
 * getParentFragment().
 */
public class JCCLinkContainer extends JCCBaseFragment {
  /**
   * Created with the container, so callers can configure the list through getFirst before it is
   * pushed.
   */
  private JCCLinkFragment first = JCCLinkFragment.newInstance();

  public static JCCLinkContainer newInstance() {
    JCCLinkContainer fragment = new JCCLinkContainer();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.container_fragment, null);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The pager destroys and recreates the views of pages it moves away from; the child stack
    // outlives that, so the first screen is pushed only once.
    if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
      pushFragment(first, false);
    }
  }

  /**
   * The link list, created with the container so its title can be set before it is shown.
   */
  public JCCLinkFragment getFirst() {
    return first;
  }

  public void pushFragment(Fragment fragment, boolean addToBackStack) {
    // Screens go into the child manager, so this stack is separate from the stacks of the other
    // pages.
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // Only screens pushed with true can be popped again. The first screen is pushed without it.
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    // Replace takes the previous screen's view away, and popping the back stack entry restores it.
    transaction.replace(R.id.container, fragment);
    // Commit runs later, on the main thread, and throws if called after the state has been saved.
    transaction.commit();
  }

  /**
   * Goes back one screen at once; false when only the first screen is left.
   */
  public boolean popFragment() {
    // Returns false when the back stack is empty, so the caller can pass the back key on.
    return getChildFragmentManager().popBackStackImmediate();
  }
}
