/*
 * Adapts the loader's onCommonsClick3 to a View.OnClickListener: create binds one Commons item,
 * and each click forwards that item together with the clicked view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import jp.minodex.core.json.commons.Commons;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment.PlaceInfoLoader#onCommonsClick3(Commons,View)}.
 */
final class CommonsClick3ClickListener implements View.OnClickListener {

  private final PlaceMapFragment.PlaceInfoLoader outer;
  private final Commons commons;

  private CommonsClick3ClickListener(
      PlaceMapFragment.PlaceInfoLoader outer,
      Commons commons)
  {
    this.outer = outer;
    this.commons = commons;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment.PlaceInfoLoader#onCommonsClick3(Commons,View)}.
   */
  public static View.OnClickListener create(PlaceMapFragment.PlaceInfoLoader outer, Commons commons) {
    return new CommonsClick3ClickListener(outer, commons);
  }

  @Override
  public void onClick(View view) {
    // The view comes from the click itself, so one listener can serve several views while always
    // reporting the same Commons.
    outer.onCommonsClick3(commons, view);
  }

}
