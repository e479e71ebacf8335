package jp.minodex.guide.fragment;

import android.view.View;

/**
 * Invoker for the method:
 * {@link PlaceMapFragment#onSetupMapSubview7(View)}.
 */
final class SetupMapSubview7ClickListener implements View.OnClickListener {

  /**
   * Held strongly, so this listener keeps the fragment reachable for as long as the view that owns
   * the listener is alive.
   */
  private final PlaceMapFragment fragment;

  /**
   * Private so instances come only from create, which returns the interface type.
   */
  private SetupMapSubview7ClickListener(PlaceMapFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Creates an invoker for the method:
   * {@link PlaceMapFragment#onSetupMapSubview7(View)}.
   */
  public static View.OnClickListener create(PlaceMapFragment fragment) {
    return new SetupMapSubview7ClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    // Forwards the clicked view unchanged; any branching on which view was clicked happens in the
    // fragment.
    fragment.onSetupMapSubview7(view);
  }

}
