/*
 * Packages the loader's hazard-row call as a Runnable. create stores the hazard list and six row
 * layouts, and run hands them back to the loader in the same positional order, so row1 here is
 * row1 there. Nothing is checked or transformed on the way.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

import java.util.List;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForHazardRow(List,LinearLayout,LinearLayout,LinearLayout,LinearLayout,LinearLayout,LinearLayout)}.
 */
final class HazardRowRunnable implements Runnable {

  private final PlaceMapFragment.PlaceInfoLoader outer;
  /**
   * The reference is kept as given, not copied, so items added or removed after create are what
   * run passes on.
   */
  private final List hazards;
  private final LinearLayout row1;
  private final LinearLayout row2;
  private final LinearLayout row3;
  private final LinearLayout row4;
  private final LinearLayout row5;
  private final LinearLayout row6;

  private HazardRowRunnable(
      PlaceMapFragment.PlaceInfoLoader outer,
      List hazards,
      LinearLayout row1,
      LinearLayout row2,
      LinearLayout row3,
      LinearLayout row4,
      LinearLayout row5,
      LinearLayout row6)
  {
    this.outer = outer;
    this.hazards = hazards;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
    this.row5 = row5;
    this.row6 = row6;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForHazardRow(List,LinearLayout,LinearLayout,LinearLayout,LinearLayout,LinearLayout,LinearLayout)}.
   */
  public static Runnable create(PlaceMapFragment.PlaceInfoLoader outer, List hazards, LinearLayout row1, LinearLayout row2, LinearLayout row3, LinearLayout row4, LinearLayout row5, LinearLayout row6) {
    return new HazardRowRunnable(outer, hazards, row1, row2, row3, row4, row5, row6);
  }

  @Override
  public void run() {
    // All six rows share one type, so swapping two arguments here would compile and silently bind
    // the wrong layout.
    outer.deferActivateVisiblityForHazardRow(hazards, row1, row2, row3, row4, row5, row6);
  }

}
