/*
 * Click listener for a HomeFragment that forwards each click and its view to
 * _lambda$setupMapSubview$16.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda17 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda17(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda17(fragment); 
  }

  /**
   * Binds the given fragment into a new listener. The fragment is fixed for the listener's
   * lifetime because the field is final.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda17(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$16(view);
  }
}
