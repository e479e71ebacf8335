/*
 * Click listener that carries a HomeFragment together with a Commons value and passes both, plus
 * the clicked view, to _lambda$setupLabels$21.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import jp.minodex.core.json.commons.Commons;

final class HomeFragmentLambda22 implements View.OnClickListener {
  private final HomeFragment fragment;

  /**
   * Captured when the listener is made. Every later click sees this same Commons reference, not
   * any newer value the fragment may hold.
   */
  private final Commons commons;

  private HomeFragmentLambda22(HomeFragment fragment, Commons commons) {
    this.fragment = fragment;
    this.commons = commons;
  }

  private static View.OnClickListener provide(HomeFragment fragment, Commons commons) {
    return new HomeFragmentLambda22(fragment, commons); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment, Commons commons) {
    return new HomeFragmentLambda22(fragment, commons);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    // Argument order is commons first, then the view, matching the fragment method's parameters.
    fragment._lambda$setupLabels$21(commons, view);
  }
}
