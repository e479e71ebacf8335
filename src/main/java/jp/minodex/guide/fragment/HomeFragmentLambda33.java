/*
 * Click listener that sends each click and its view to
 * HomeFragment._lambda$presentSafetySearchActionSheet$32.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda33 implements View.OnClickListener {
  /**
   * Assigned once in the constructor and never replaced, so one listener always targets the same
   * fragment.
   */
  private final HomeFragment fragment;

  private HomeFragmentLambda33(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda33(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda33(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$presentSafetySearchActionSheet$32(view);
  }
}
