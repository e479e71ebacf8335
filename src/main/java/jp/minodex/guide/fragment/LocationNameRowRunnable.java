/*
 * Holds a row layout and three name strings for the loader's location-name-row call and replays
 * them in one Runnable invocation.
 */
package jp.minodex.guide.fragment;

import android.widget.LinearLayout;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForLocationNameRow(LinearLayout,String,String,String)}.
 */
final class LocationNameRowRunnable implements Runnable {

  private final PlaceMapFragment.PlaceInfoLoader outer;
  private final LinearLayout row;
  /**
   * Strings are immutable, so the three names are fixed at create time.
   */
  private final String prefecture;
  private final String city;
  private final String place;

  private LocationNameRowRunnable(
      PlaceMapFragment.PlaceInfoLoader outer,
      LinearLayout row,
      String prefecture,
      String city,
      String place)
  {
    this.outer = outer;
    this.row = row;
    this.prefecture = prefecture;
    this.city = city;
    this.place = place;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment.PlaceInfoLoader#deferActivateVisiblityForLocationNameRow(LinearLayout,String,String,String)}.
   */
  public static Runnable create(PlaceMapFragment.PlaceInfoLoader outer, LinearLayout row, String prefecture, String city, String place) {
    return new LocationNameRowRunnable(outer, row, prefecture, city, place);
  }

  @Override
  public void run() {
    // Argument order is row, prefecture, city, place; since the three names share a type, mixing
    // them up would not be caught by the compiler.
    outer.deferActivateVisiblityForLocationNameRow(row, prefecture, city, place);
  }

}
