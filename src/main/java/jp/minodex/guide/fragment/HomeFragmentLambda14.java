/*
 * Click listener whose single job is to pass each click and its view to
 * HomeFragment._lambda$setupMapSubview$13.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda14 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda14(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda14(fragment); 
  }

  /**
   * Returns a fresh listener on each call, so two calls give two independent objects that hold the
   * same fragment.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda14(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$13(view);
  }
}
