/*
 * Click listener bound to one HomeFragment that relays each click to
 * _lambda$presentSafetySearchActionSheet$30.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda31 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda31(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda31(fragment); 
  }

  /**
   * Creates and returns a new listener for the fragment. The private constructor leaves this as
   * the way in from outside the class.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda31(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentSafetySearchActionSheet$30(view);
  }
}
