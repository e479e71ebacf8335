/*
 * Turns a HomeFragment into a click handler whose only action is calling
 * _lambda$setupMapSubview$10 with the clicked view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda11 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda11(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda11(fragment); 
  }

  /**
   * The constructor is private, so code outside this class obtains instances only through this
   * method, one new object per call.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda11(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$10(view);
  }
}
