/*
 * Click listener that relays clicks to HomeFragment._lambda$presentMapSearchAgainActionSheet$25 on
 * the fragment it holds.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda26 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda26(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda26(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda26(fragment);
  }

  /**
   * Passes the clicked view unchanged and does nothing else, so all click behaviour lives in the
   * fragment method.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentMapSearchAgainActionSheet$25(view);
  }
}
