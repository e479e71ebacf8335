/*
 * Wraps a HomeFragment as a click listener that sends each click, with its view, to
 * _lambda$setupLayout$1.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda2 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda2(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda2(fragment); 
  }

  /**
   * Produces a new listener for the given fragment. Nothing is checked here, so a null fragment
   * fails only when a click arrives.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda2(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupLayout$1(view);
  }
}
