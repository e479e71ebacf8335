/*
 * Bridges View clicks to HomeFragment._lambda$setupMapSubview$11 and passes the clicked view
 * through unchanged.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda12 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda12(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda12(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda12(fragment);
  }

  /**
   * Adds no logic of its own. Whatever the click does is decided inside the fragment method, which
   * runs within this same call.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$11(view);
  }
}
