/*
 * View.OnClickListener tied to one HomeFragment that relays every click to that fragment's
 * _lambda$setupMapSubview$12.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda13 implements View.OnClickListener {
  /**
   * No null check happens when this is stored, so a null fragment only shows up as a
   * NullPointerException on the first click.
   */
  private final HomeFragment fragment;

  private HomeFragmentLambda13(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static View.OnClickListener provide(HomeFragment fragment) {
    return new HomeFragmentLambda13(fragment); 
  }

  public static View.OnClickListener lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda13(fragment);
  }

  @Override
  @LambdaForm$Hidden
  public void onClick(View view) {
    fragment._lambda$setupMapSubview$12(view);
  }
}
