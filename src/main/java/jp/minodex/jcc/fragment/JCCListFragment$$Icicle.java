/*
 * Copies the four @Icicle fields of a JCCListFragment into and out of a Bundle through Icepick's
 * Injector.Helper, keying each value by this class's name prefix plus the field name.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;

import icepick.Injector;

import jp.minodex.jcc.net.JCCResponse;

public class JCCListFragment$$Icicle<T extends JCCListFragment> extends JCCBaseFragment$$Icicle<T> {
	private static final Injector.Helper H = new Injector.Helper("jp.minodex.jcc.fragment.JCCListFragment$$Icicle.");
	public void restore(T target, Bundle state) {
		// A null Bundle means nothing was saved, so every field keeps its value and the parent
		// restore is skipped too.
		if(state == null) {
			return;
		}
		target.hasTab = H.getBoolean(state, "hasTab");
		target.URLString = H.getString(state, "URLString");
		target.parameter = H.getString(state, "parameter");
		target.response = (JCCResponse) H.getParcelable(state, "response");
		super.restore(target, state);
	}

	public void save(T target, Bundle state) {
		// The parent helper writes the base fragment's fields into the same Bundle, so restore
		// reads both sets back.
		super.save(target, state);
		H.putBoolean(state, "hasTab", target.hasTab);
		H.putString(state, "URLString", target.URLString);
		H.putString(state, "parameter", target.parameter);
		H.putParcelable(state, "response", target.response);
	}

}
