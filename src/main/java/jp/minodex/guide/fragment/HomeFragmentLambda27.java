/*
 * Wraps a HomeFragment so that each click lands in its
 * _lambda$presentMapSearchAgainActionSheet$26, view included.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda27 implements View.OnClickListener {
  /**
   * Final reference taken at construction. The listener keeps the fragment reachable while the
   * listener is referenced.
   */
  private final HomeFragment fragment;

  private HomeFragmentLambda27(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda27(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda27(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentMapSearchAgainActionSheet$26(view);
  }
}
