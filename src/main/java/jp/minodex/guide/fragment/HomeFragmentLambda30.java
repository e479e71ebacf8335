/*
 * Forwards clicks, with the clicked view, to
 * HomeFragment._lambda$presentSafetySearchActionSheet$29.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda30 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda30(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda30(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda30(fragment);
  }

  /**
   * Runs the fragment method synchronously inside the click callback, so it completes before
   * onClick returns.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentSafetySearchActionSheet$29(view);
  }
}
