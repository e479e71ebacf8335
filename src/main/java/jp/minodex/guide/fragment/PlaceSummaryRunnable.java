/*
 * Wraps the loader's summary-text call in a Runnable, fixing the target TextView and an index at
 * create time.
 */
package jp.minodex.guide.fragment;

import android.widget.TextView;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForPlaceSummaryTextView(TextView,int)}.
 */
final class PlaceSummaryRunnable implements Runnable {

  private final PlaceMapFragment.PlaceInfoLoader outer;
  private final TextView summary;
  /**
   * Copied as an int when created, so create(outer, summary, 3) always runs with 3, even if the
   * caller's counter moves on before run.
   */
  private final int index;

  private PlaceSummaryRunnable(
      PlaceMapFragment.PlaceInfoLoader outer,
      TextView summary,
      int index)
  {
    this.outer = outer;
    this.summary = summary;
    this.index = index;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForPlaceSummaryTextView(TextView,int)}.
   */
  public static Runnable create(PlaceMapFragment.PlaceInfoLoader outer, TextView summary, int index) {
    return new PlaceSummaryRunnable(outer, summary, index);
  }

  @Override
  public void run() {
    outer.deferActivateVisiblityForPlaceSummaryTextView(summary, index);
  }

}
