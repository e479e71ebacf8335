/*
 * Saves and restores JCCBaseFragment's three @Icicle string fields in a Bundle, under keys that
 * the helper prefixes with this class's name, and chains to the superclass injector in both
 * directions.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;

import icepick.Injector;

public class JCCBaseFragment$$Icicle<T extends JCCBaseFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("jp.minodex.jcc.fragment.JCCBaseFragment$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    // A fragment created fresh has no saved Bundle, so its fields keep their defaults.
    if (state == null) {
      return;
    }
    target.navigationTitleText = H.getString(state, "navigationTitleText");
    target.navigationBackText = H.getString(state, "navigationBackText");
    target.title = H.getString(state, "title");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "navigationTitleText", target.navigationTitleText);
    H.putString(state, "navigationBackText", target.navigationBackText);
    H.putString(state, "title", target.title);
  }
}
