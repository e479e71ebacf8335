/*
 * Runnable that calls HomeFragment._lambda$setupLayout$2 on the fragment captured at creation,
 * with no arguments.
 */
package jp.minodex.guide.fragment;

import java.lang.invoke.LambdaForm$Hidden;

final class HomeFragmentLambda3 implements Runnable {
  private final HomeFragment fragment;

  private HomeFragmentLambda3(HomeFragment fragment) {
    this.fragment = fragment;
  }

  private static Runnable provide(HomeFragment fragment) {
    return new HomeFragmentLambda3(fragment); 
  }

  public static Runnable lambdaFactory$(HomeFragment fragment) {
    return new HomeFragmentLambda3(fragment);
  }

  /**
   * Every run makes one call into the fragment. Nothing here prevents or tracks repeated runs.
   */
  @Override
  @LambdaForm$Hidden
  public void run() {
    fragment._lambda$setupLayout$2();
  }
}
