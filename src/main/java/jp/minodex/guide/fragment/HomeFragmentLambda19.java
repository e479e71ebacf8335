/*
 * Runnable that calls HomeFragment._lambda$setupMapSubview$18 on the fragment captured when it was
 * created.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda19 implements Runnable {
  private final HomeFragment fragment;

  private HomeFragmentLambda19(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static Runnable provide(HomeFragment fragment) {
    return new HomeFragmentLambda19(fragment); 
  }

  public static Runnable lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda19(fragment);
  }

  /**
   * Runs the fragment method with no arguments. Running it more than once repeats the call each
   * time, since nothing here guards against reruns.
   */
  @Override
  @LambdaForm$Hidden
  public void run() {
    fragment._lambda$setupMapSubview$18();
  }
}
