package jp.minodex.jcc.adapter;

import android.view.View;

import jp.minodex.core.list.AmazingAdapter;
import jp.minodex.jcc.fragment.JCCBaseFragment;

/**
 * Base of the JCC list adapters: one list without sections and without paging. Subclasses supply
 * the rows, the counts and the pinned header.
 */
public abstract class JCCBaseAdapter extends AmazingAdapter {
    /**
     * The fragment that owns this list.
     */
    public JCCBaseFragment fragment;

    public JCCBaseAdapter(JCCBaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 次ページのリクエストを行うための処理
     * JCCのリストは1ページのみ
     */
    @Override
    protected void onNextPageRequested(int page) {

    }

    /**
     * セクションヘッダの表示はサブクラスのgetAmazingViewが行う
     */
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

    }

    @Override
    public int getPositionForSection(int section) {
        // With one section, every position belongs to section 0, and section 0 starts at position
        // 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One section with an empty title, matching the mappings above.
        return new String[] { "" };
    }
}
