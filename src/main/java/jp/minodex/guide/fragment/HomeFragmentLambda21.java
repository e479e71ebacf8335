/*
 * Packages a no-argument call to HomeFragment._lambda$fetchAEDPlaces$20 as a Runnable bound to one
 * fragment.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda21 implements Runnable {
  private final HomeFragment fragment;

  private HomeFragmentLambda21(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static Runnable provide(HomeFragment fragment) {
    return new HomeFragmentLambda21(fragment); 
  }

  public static Runnable lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda21(fragment);
  }

  /**
   * Each invocation of run performs exactly one call into the fragment. Any result or failure is
   * left entirely to that method.
   */
  @Override
  @LambdaForm$Hidden
  public void run() {
    fragment._lambda$fetchAEDPlaces$20();
  }
}
