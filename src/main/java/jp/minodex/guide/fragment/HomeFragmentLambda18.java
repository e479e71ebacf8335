/*
 * Routes every click it receives to HomeFragment._lambda$setupMapSubview$17, passing the clicked
 * view along.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda18 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda18(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda18(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda18(fragment);
  }

  /**
   * Holds no state besides the fragment, so repeated clicks each produce one identical forwarding
   * call.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$17(view);
  }
}
