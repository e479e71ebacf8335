/*
 * Relays clicks on a view to HomeFragment._lambda$setupMapSubview$14 on the fragment captured at
 * creation.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda15 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda15(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda15(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda15(fragment);
  }

  /**
   * The view the platform reports for this click is handed over as is, without being inspected
   * here.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$14(view);
  }
}
