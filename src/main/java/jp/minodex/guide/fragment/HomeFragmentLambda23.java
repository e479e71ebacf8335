/*
 * Binds a HomeFragment and one Commons value into a click listener that forwards to
 * _lambda$setupLabels$22.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import jp.minodex.core.json.commons.Commons;

final class HomeFragmentLambda23 implements View.OnClickListener {
  private final HomeFragment fragment;

  private final Commons commons;

  private HomeFragmentLambda23(HomeFragment fragment, Commons commons) {
    this.fragment = fragment;
    this.commons = commons;
  }

  private static View.OnClickListener provide(HomeFragment fragment, Commons commons) {
    return new HomeFragmentLambda23(fragment, commons); 
  }

  /**
   * The Commons passed here is fixed for this listener. A different Commons value needs a new
   * listener from another call.
   */
  public static View.OnClickListener lambdaFactory$(HomeFragment fragment, Commons commons) {
    return new HomeFragmentLambda23(fragment, commons);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    // Passes the captured commons ahead of the clicked view, in that order.
    fragment._lambda$setupLabels$22(commons, view);
  }
}
