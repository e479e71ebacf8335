/*
 * Click listener that calls HomeFragment._lambda$presentMapSearchAgainActionSheet$27 with the
 * clicked view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda28 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda28(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda28(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda28(fragment);
  }

  /**
   * Calls straight through with no null check, so a null fragment throws a NullPointerException
   * here at click time.
   */
  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentMapSearchAgainActionSheet$27(view);
  }
}
