/*
 * Saves and restores the web tab fragment's URL string and its two Boolean display flags in a
 * Bundle through Icepick's Injector.Helper, chaining to the parent class's helper so the base
 * fragment's state travels in the same Bundle.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;

import icepick.Injector;

public class JCCWebTabFragment$$Icicle<T extends JCCWebTabFragment> extends JCCBaseFragment$$Icicle<T> {
  /**
   * Prefix handed to the helper for the keys this class writes into the shared Bundle.
   */
  private static final Injector.Helper H = new Injector.Helper("jp.minodex.jcc.fragment.JCCWebTabFragment$$Icicle.");

  public void restore(T target, Bundle state) {
    // A null Bundle means there is nothing to restore, so the fields keep their current values and
    // the parent restore is skipped as well.
    if (state == null) return;
    target.URLString = H.getString(state, "URLString");
    target.canDisplayProgress = H.getBoxedBoolean(state, "canDisplayProgress");
    target.canDisplayNavigation = H.getBoxedBoolean(state, "canDisplayNavigation");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "URLString", target.URLString);
    H.putBoxedBoolean(state, "canDisplayProgress", target.canDisplayProgress);
    H.putBoxedBoolean(state, "canDisplayNavigation", target.canDisplayNavigation);
  }
}
