/*
 * Defers the loader's elevation-row call as a Runnable, binding the row and an elevation reading
 * at creation time and replaying them when run is called.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForElevationRow(LinearLayout,double)}.
 */
final class ElevationRowRunnable implements Runnable {

  private final PlaceMapFragment.PlaceInfoLoader outer;
  private final LinearLayout row;
  /**
   * A primitive copy taken at create time, so create(outer, row, 120.5) still passes 120.5 on run
   * even if the caller's variable has changed since.
   */
  private final double elevation;

  private ElevationRowRunnable(
      PlaceMapFragment.PlaceInfoLoader outer,
      LinearLayout row,
      double elevation)
  {
    this.outer = outer;
    this.row = row;
    this.elevation = elevation;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForElevationRow(LinearLayout,double)}.
   */
  public static Runnable create(PlaceMapFragment.PlaceInfoLoader outer, LinearLayout row, double elevation) {
    return new ElevationRowRunnable(outer, row, elevation);
  }

  @Override
  public void run() {
    outer.deferActivateVisiblityForElevationRow(row, elevation);
  }

}
