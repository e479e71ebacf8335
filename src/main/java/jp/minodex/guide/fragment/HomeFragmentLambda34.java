/*
 * Relays each click, view included, to HomeFragment._lambda$presentHazardLegendActionSheet$33 on
 * the fragment captured at creation.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda34 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda34(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda34(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda34(fragment);
  }

  /**
   * Holds only the fragment, so the outcome of a click depends entirely on the fragment method and
   * its current state.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentHazardLegendActionSheet$33(view);
  }
}
