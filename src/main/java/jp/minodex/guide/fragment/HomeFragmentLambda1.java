/*
 * Wraps a HomeFragment as a View.OnClickListener so that each click reaches the fragment's
 * _lambda$setupLayout$0 along with the clicked view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda1 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda1(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda1(fragment); 
  }

  /**
   * Each call creates a separate listener bound to the given fragment. No instance is cached or
   * shared.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda1(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupLayout$0(view);
  }
}
