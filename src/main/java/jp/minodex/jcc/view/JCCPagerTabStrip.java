/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout that this scroll view
 * holds. A tap calls setCurrentItem on the pager; the pager's page-change listener then calls
 * updateSelection, which recolours every tab and scrolls the chosen one toward the middle. Tabs
 * are built only by setViewPager, so after the pages change the old tabs stay until it is called
 * again.
 */
package jp.minodex.jcc.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs over a ViewPager: one tab per page, labelled with the adapter's page
 * title. Tapping a tab shows its page; the tab of the page shown is highlighted.
 */
public class JCCPagerTabStrip extends HorizontalScrollView {
  private static final int SELECTED_TEXT_COLOR = Color.WHITE;
  private static final int SELECTED_BACKGROUND_COLOR = Color.rgb(0, 102, 204);
  private static final int TEXT_COLOR = Color.DKGRAY;
  private static final int BACKGROUND_COLOR = Color.rgb(230, 230, 230);

  private LinearLayout tabsContainer;
  private ViewPager pager;
  private boolean allCaps = true;

  /**
   * One shared listener object, so setViewPager can remove exactly the one it added to an earlier
   * pager; passing the same pager twice leaves it registered once.
   */
  private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      updateSelection(position);
    }
  };

  public JCCPagerTabStrip(Context context) {
    this(context, null);
  }

  public JCCPagerTabStrip(Context context, AttributeSet attrs) {
    super(context, attrs);
    setHorizontalScrollBarEnabled(false);
    // Stretches the tab row to at least the strip's width, so its background fills the strip when
    // the tabs are narrow.
    setFillViewport(true);
    tabsContainer = new LinearLayout(context);
    tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    tabsContainer.setBackgroundColor(BACKGROUND_COLOR);
    addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Read only while the tabs are built, so it must be set before setViewPager to take effect.
   */
  public void setAllCaps(boolean allCaps) {
    this.allCaps = allCaps;
  }

  /**
   * Builds the tabs from the pager's adapter as it is now; call again after the pages change.
   */
  public void setViewPager(ViewPager pager) {
    if (this.pager != null) {
      this.pager.removeOnPageChangeListener(pageChangeListener);
    }
    this.pager = pager;
    pager.addOnPageChangeListener(pageChangeListener);

    tabsContainer.removeAllViews();
    PagerAdapter adapter = pager.getAdapter();
    // Without an adapter no tabs are made, and updateSelection then finds no children.
    int count = adapter == null ? 0 : adapter.getCount();
    // Converts 12dp to pixels for the screen density, e.g. 24 px at density 2.0.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    for (int i = 0; i < count; i++) {
      // A final copy, so each click listener keeps its own page index.
      final int position = i;
      TextView tab = new TextView(getContext());
      tab.setText(adapter.getPageTitle(i));
      tab.setAllCaps(allCaps);
      tab.setGravity(Gravity.CENTER);
      tab.setSingleLine(true);
      tab.setPadding(padding, 0, padding, 0);
      tab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          JCCPagerTabStrip.this.pager.setCurrentItem(position, true);
        }
      });
      tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    // Highlights the current page now, because the pager sends no page-change event for the page
    // it already shows.
    updateSelection(pager.getCurrentItem());
  }

  private void updateSelection(int position) {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      TextView tab = (TextView) tabsContainer.getChildAt(i);
      boolean isSelected = i == position;
      tab.setSelected(isSelected);
      tab.setTextColor(isSelected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
      tab.setBackgroundColor(isSelected ? SELECTED_BACKGROUND_COLOR : BACKGROUND_COLOR);
      if (isSelected) {
        // Centres the tab: for tab left 500, tab width 100 and strip width 300 the scroll x is 500
        // - (300 - 100) / 2 = 400, which puts the tab at 100 to 200 of the 300. Straight after
        // setViewPager the new tabs are not laid out yet, so their left and width can still be 0.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
      }
    }
  }
}
