/*
 * Wraps the loader's static hide-indicator call in a Runnable; only the indicator is stored.
 */
package jp.minodex.guide.fragment;

import jp.minodex.core.view.ActivityIndicatorView;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment.PlaceInfoLoader#deferHideIndicator(ActivityIndicatorView)}.
 */
final class HideIndicatorRunnable implements Runnable {

  private final ActivityIndicatorView indicator;

  private HideIndicatorRunnable(ActivityIndicatorView indicator) {
    this.indicator = indicator;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment.PlaceInfoLoader#deferHideIndicator(ActivityIndicatorView)}.
   */
  public static Runnable create(ActivityIndicatorView indicator) {
    return new HideIndicatorRunnable(indicator);
  }

  @Override
  public void run() {
    // Called on the class, not an instance, so no loader reference is held and run depends on
    // nothing but the indicator passed to create.
    PlaceMapFragment.PlaceInfoLoader.deferHideIndicator(indicator);
  }

}
