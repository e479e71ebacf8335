/*
 * Click listener that forwards each click, view included, to _lambda$setupMapSubview$9 on the
 * HomeFragment it was built with.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda10 implements View.OnClickListener {
  /**
   * Set once at construction. The listener keeps this fragment reachable for as long as the
   * listener itself is referenced.
   */
  private final HomeFragment fragment;

  private HomeFragmentLambda10(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda10(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda10(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$9(view);
  }
}
