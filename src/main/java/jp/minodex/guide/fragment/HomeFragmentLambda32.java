/*
 * Wraps a HomeFragment as a click listener that forwards to its
 * _lambda$presentSafetySearchActionSheet$31.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda32 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda32(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda32(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda32(fragment);
  }

  /**
   * The clicked view is passed through as received. The listener itself keeps no record of clicks.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentSafetySearchActionSheet$31(view);
  }
}
