/*
 * Click listener that freezes a boolean and a Commons value at creation and replays them, with
 * each clicked view, into HomeFragment._lambda$standbyContent$23.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import jp.minodex.core.json.commons.Commons;

final class HomeFragmentLambda24 implements View.OnClickListener {
  private final HomeFragment fragment;

  /**
   * Stored by value when the listener is built, so later changes to the source of this boolean do
   * not affect clicks on this listener.
   */
  private final boolean flag;

  private final Commons commons;

  private HomeFragmentLambda24(HomeFragment fragment, boolean flag, Commons commons) {
    this.fragment = fragment;
    this.flag = flag;
    this.commons = commons;
  }

  private static View.OnClickListener provide(HomeFragment fragment, boolean flag, Commons commons) {
    return new HomeFragmentLambda24(fragment, flag, commons); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment, boolean flag, Commons commons) {
    return new HomeFragmentLambda24(fragment, flag, commons);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    // Call order is flag, commons, then view. For example, a listener built with true and commons
    // c passes (true, c, view) on every click.
    fragment._lambda$standbyContent$23(flag, commons, view);
  }
}
