/*
 * Implements a ListView that draws a pinned section header over its rows and adds or removes a
 * loading footer as an AmazingAdapter reports paging. setAdapter wires the adapter both ways: the
 * view listens for paging news, and the adapter listens for scrolling, whose onScroll calls back
 * configureHeaderView with the first visible row. onMeasure sizes the header, onLayout places and
 * reconfigures it, and dispatchDraw paints it after the rows so it sits on top. The header is
 * never added as a child; it is measured, laid out and drawn by hand.
 */
package jp.minodex.core.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * セクションヘッダを上端に固定表示するListView
 * With an AmazingAdapter, the header of the section at the top stays pinned above the rows and
 * is pushed up by the next section's first row; the loading view is shown below the rows while
 * the adapter may have more pages.
 */
public class AmazingListView extends ListView implements AmazingAdapter.HasMorePagesListener {

    private View headerView;
    /**
     * Set by configureHeaderView and read by dispatchDraw; false hides the header without
     * detaching it.
     */
    private boolean headerViewVisible;
    /**
     * Measured size from onMeasure; both are zero until the first measure.
     */
    private int headerViewWidth;
    private int headerViewHeight;

    private AmazingAdapter adapter;
    private View loadingView;
    /**
     * Keeps the footer from being added twice or removed when it is not there.
     */
    private boolean isLoadingViewShown;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        // The pinned header replaces the top fading edge.
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    public void setLoadingView(View view) {
        loadingView = view;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the previous AmazingAdapter so it stops calling into this view and stops
        // receiving scroll events.
        if (this.adapter != null) {
            this.adapter.setHasMorePagesListener(null);
            setOnScrollListener(null);
        }
        if (adapter instanceof AmazingAdapter) {
            this.adapter = (AmazingAdapter) adapter;
            this.adapter.setHasMorePagesListener(this);
            setOnScrollListener(this.adapter);
        } else {
            // Any other adapter turns off the pinned header and the paging footer, as
            // configureHeaderView returns early without an adapter.
            this.adapter = null;
        }
        super.setAdapter(adapter);
    }

    @Override
    public void noMorePages() {
        if (loadingView != null && isLoadingViewShown) {
            removeFooterView(loadingView);
            isLoadingViewShown = false;
        }
    }

    @Override
    public void mayHaveMorePages() {
        if (loadingView != null && !isLoadingViewShown) {
            // Added with no data and as not selectable, so taps on the loading row select nothing.
            addFooterView(loadingView, null, false);
            isLoadingViewShown = true;
        }
    }

    /**
     * Places the pinned header for the row at the top of the list.
     */
    public void configureHeaderView(int position) {
        if (headerView == null || adapter == null) {
            return;
        }

        switch (adapter.getPinnedHeaderState(position)) {
            case AmazingAdapter.PINNED_HEADER_GONE: {
                headerViewVisible = false;
                break;
            }

            case AmazingAdapter.PINNED_HEADER_VISIBLE: {
                adapter.configurePinnedHeader(headerView, position, 255);
                // Lays out again only when a previous push-up left the header moved.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerViewWidth, headerViewHeight);
                }
                headerViewVisible = true;
                break;
            }

            case AmazingAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                // No row is laid out yet, so there is no bottom edge to push against.
                if (firstView == null) {
                    headerViewVisible = false;
                    break;
                }
                // The header moves up with the bottom of the section's last row and fades out.
                int bottom = firstView.getBottom();
                int y;
                int alpha;
                // Example: header 60 px tall and the first row's bottom at 45: y = -15 and alpha =
                // 255 * 45 / 60 = 191 in integer division, so the header sits 15 px above the top
                // at about three quarters opacity; at bottom 0 it is fully out with alpha 0.
                if (bottom < headerViewHeight) {
                    y = bottom - headerViewHeight;
                    alpha = 255 * (headerViewHeight + y) / headerViewHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }
                adapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
                }
                headerViewVisible = true;
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child, so nothing else measures it; its size is taken here for
            // every later layout call.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerViewWidth = headerView.getMeasuredWidth();
            headerViewHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            // Resets the header to the top first; configureHeaderView then moves or hides it for
            // the current first row.
            headerView.layout(0, 0, headerViewWidth, headerViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerViewVisible) {
            // Drawn after the rows so it covers whatever row lies beneath it.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
