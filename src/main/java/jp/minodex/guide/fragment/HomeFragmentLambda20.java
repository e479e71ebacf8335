/*
 * Click listener that hands each click and the clicked view to HomeFragment._lambda$setPlaces$19.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda20 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda20(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda20(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda20(fragment);
  }

  /**
   * Forwards synchronously: the fragment method finishes before this onClick returns.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setPlaces$19(view);
  }
}
