/*
 * Packages a call to HomeFragment._lambda$setupMapSubview$15 as a Runnable, so that fragment step
 * can be given to anything that accepts a Runnable.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda16 implements Runnable {
  private final HomeFragment fragment;

  private HomeFragmentLambda16(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static Runnable provide(HomeFragment fragment) {
    return new HomeFragmentLambda16(fragment); 
  }

  public static Runnable lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda16(fragment);
  }

  /**
   * Takes no input. Each run calls the fragment method once, on whichever thread invokes run.
   */
  @Override
  @LambdaForm$Hidden
  public void run() {
    fragment._lambda$setupMapSubview$15();
  }
}
