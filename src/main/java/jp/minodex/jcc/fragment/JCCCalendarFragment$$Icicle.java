/*
 * Saves and restores the calendar fragment's URLString, parameter and response through a Bundle
 * for Icepick. The inherited fields are handled by the parent helper, so the calendar fields and
 * the base fields travel together in one Bundle.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;

import icepick.Injector;

import jp.minodex.jcc.net.JCCResponse;

/**
 * Helper generated to save/restore fields in JCCCalendarFragment.
 */
public class JCCCalendarFragment$$Icicle<T extends jp.minodex.jcc.fragment.JCCCalendarFragment> extends jp.minodex.jcc.fragment.JCCBaseFragment$$Icicle<T> {
  private static final Injector.Helper H = new Injector.Helper("jp.minodex.jcc.fragment.JCCCalendarFragment$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so the target's fields are left as they are.
    if (state == null) {
      return;
    }
    target.URLString = H.getString(state, "URLString");
    target.parameter = H.getString(state, "parameter");
    target.response = (JCCResponse) H.getParcelable(state, "response");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "URLString", target.URLString);
    H.putString(state, "parameter", target.parameter);
    H.putParcelable(state, "response", target.response);
  }
}
