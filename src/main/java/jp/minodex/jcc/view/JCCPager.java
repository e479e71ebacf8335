package jp.minodex.jcc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the JCC tab pages, declared in jcc_page_fragment.
 */
public class JCCPager extends ViewPager {

  public JCCPager(Context context) {
    super(context);
  }

  /**
   * Layout inflation builds the pager through this constructor.
   */
  public JCCPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
