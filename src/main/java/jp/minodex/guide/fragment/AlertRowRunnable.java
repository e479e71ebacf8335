/*
 * Wraps one call to the loader's alert-row method in a Runnable, so the call can be handed to
 * anything that runs Runnables. create captures the loader, the Commons data and both row layouts,
 * and run later passes exactly those references back to the loader in the same order, returning
 * nothing.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

import jp.minodex.core.json.commons.Commons;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForLAlertRow(Commons,LinearLayout,LinearLayout)}.
 */
final class AlertRowRunnable implements Runnable {

  /**
   * Receiving loader; run calls the alert-row method on this instance.
   */
  private final PlaceMapFragment.PlaceInfoLoader outer;
  private final Commons commons;
  private final LinearLayout row;
  private final LinearLayout detailRow;

  private AlertRowRunnable(
      PlaceMapFragment.PlaceInfoLoader outer,
      Commons commons,
      LinearLayout row,
      LinearLayout detailRow)
  {
    this.outer = outer;
    this.commons = commons;
    this.row = row;
    this.detailRow = detailRow;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForLAlertRow(Commons,LinearLayout,LinearLayout)}.
   */
  public static Runnable create(PlaceMapFragment.PlaceInfoLoader outer, Commons commons, LinearLayout row, LinearLayout detailRow) {
    return new AlertRowRunnable(outer, commons, row, detailRow);
  }

  @Override
  public void run() {
    outer.deferActivateVisiblityForLAlertRow(commons, row, detailRow);
  }

}
