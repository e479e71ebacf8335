package jp.minodex.core.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * セクション付き・ページ送り付きのリストのAdapter
 * Rows come from getAmazingView; the first row of each section shows the section header. While
 * more pages may follow, showing the last row asks once for the next page. The paging counter is
 * the index of the page last asked for, counted from 0: resetPage goes back to the first page,
 * nextPage moves one page on, so the page after it is number page + 2 when counted from 1, as the
 * server and onNextPageRequested count.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

    public static String TAG = "AmazingAdapter";

    /**
     * AmazingListView switches on these three values, so a new state needs a case there too.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /** The list shows its loading row while more pages may follow. */
    interface HasMorePagesListener {
        void noMorePages();

        void mayHaveMorePages();
    }

    private HasMorePagesListener hasMorePagesListener;

    /**
     * This starts at 0 with the first page already shown, so the first request asks for page 2.
     */
    private int page = 0;
    /**
     * This stays false until notifyMayHaveMorePages, so no page is requested before the caller
     * says more may exist.
     */
    private boolean automaticNextPageLoading = false;

    void setHasMorePagesListener(HasMorePagesListener hasMorePagesListener) {
        this.hasMorePagesListener = hasMorePagesListener;
    }

    public void resetPage() {
        page = 0;
    }

    public void nextPage() {
        page++;
    }

    public void notifyNoMorePages() {
        // This is cleared first, so a last row bound after this call asks for nothing.
        automaticNextPageLoading = false;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.noMorePages();
        }
    }

    public void notifyMayHaveMorePages() {
        automaticNextPageLoading = true;
        if (hasMorePagesListener != null) {
            hasMorePagesListener.mayHaveMorePages();
        }
    }

    /**
     * @param page number of the page wanted, counted from 1
     */
    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /**
     * @param alpha 0 to 255, lower while the next section pushes the header up
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /**
     * GONE outside the rows (none, or the loading row), PUSHED_UP on the last row of a section,
     * else VISIBLE.
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }

        int section = getSectionForPosition(position);
        // A subclass must return -1 for a section past the last, and then the last section's rows
        // never report PUSHED_UP.
        int nextSectionPosition = getPositionForSection(section + 1);
        // For example, if section 0 holds rows 0 to 4 and section 1 starts at row 5, row 4 is
        // PUSHED_UP.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }

        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);

        // Asked once per page: the flag comes back with the next notifyMayHaveMorePages.
        if (position == getCount() - 1 && automaticNextPageLoading) {
            // The flag is cleared before the call, so a notifyMayHaveMorePages made inside
            // onNextPageRequested is not undone.
            automaticNextPageLoading = false;
            // With page at 0 this asks for 2; after one nextPage it asks for 3.
            onNextPageRequested(page + 2);
        }

        int section = getSectionForPosition(position);
        // In the example above, only rows 0 and 5 show a header.
        boolean displaySectionHeader = getPositionForSection(section) == position;
        bindSectionHeader(view, position, displaySectionHeader);

        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Other list views get no pinned header.
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
