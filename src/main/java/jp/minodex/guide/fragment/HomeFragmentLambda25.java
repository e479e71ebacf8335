/*
 * Forwards each click, with its view, to HomeFragment._lambda$presentMapSearchAgainActionSheet$24.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda25 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda25(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda25(fragment); 
  }

  /**
   * Gives a new listener bound to the given fragment. Instances are not reused between calls.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda25(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentMapSearchAgainActionSheet$24(view);
  }
}
