/*
 * Saves and restores the five Icepick fields of JCCArticleFragment in a Bundle, using keys
 * prefixed with this class's name, and chains to the base fragment's helper. Restoring returns
 * early on a null bundle. Own fields are restored before the superclass, but saving calls the
 * superclass first.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;

import icepick.Injector;

import jp.minodex.jcc.net.JCCResponse;

public class JCCArticleFragment$$Icicle<T extends JCCArticleFragment> extends JCCBaseFragment$$Icicle<T> {
  private static final Injector.Helper H = new Injector.Helper("jp.minodex.jcc.fragment.JCCArticleFragment$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.groupID = H.getInt(state, "groupID");
    target.ID = H.getInt(state, "ID");
    target.URLString = H.getString(state, "URLString");
    target.parameter = H.getString(state, "parameter");
    target.response = (JCCResponse) H.getParcelable(state, "response");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "groupID", target.groupID);
    H.putInt(state, "ID", target.ID);
    H.putString(state, "URLString", target.URLString);
    H.putString(state, "parameter", target.parameter);
    H.putParcelable(state, "response", target.response);
  }
}
