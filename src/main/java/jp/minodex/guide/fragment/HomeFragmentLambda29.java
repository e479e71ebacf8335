/*
 * Routes each click and its view to HomeFragment._lambda$presentSafetySearchActionSheet$28 on the
 * captured fragment.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda29 implements View.OnClickListener {
  private final HomeFragment fragment;

  private HomeFragmentLambda29(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda29(fragment); 
  }

  /**
   * A separate listener object comes back from every call, each holding the fragment it was given.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda29(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentSafetySearchActionSheet$28(view);
  }
}
