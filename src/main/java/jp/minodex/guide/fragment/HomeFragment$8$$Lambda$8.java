/*
 * Click listener that, on each click, calls _lambda$null$5 on a HomeFragment$8 listener. It passes
 * the Commons object captured at creation and the clicked view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

import jp.minodex.core.json.commons.Commons;

final /* synthetic */ class HomeFragment$8$$Lambda$8 implements View.OnClickListener {
    private final HomeFragment$8 arg$1;
    private final Commons arg$2;

    private HomeFragment$8$$Lambda$8(HomeFragment$8 listener, Commons commons) {
        this.arg$1 = listener;
        this.arg$2 = commons;
    }

    private static View.OnClickListener get$Lambda(HomeFragment$8 listener, Commons commons) {
        return new HomeFragment$8$$Lambda$8(listener, commons);
    }

    /**
     * The Commons object is fixed here, so every later click uses this same instance.
     */
    public static View.OnClickListener lambdaFactory$(HomeFragment$8 listener, Commons commons) {
        return new HomeFragment$8$$Lambda$8(listener, commons);
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(View view) {
        // The captured Commons comes first, then the view from the click event.
        this.arg$1._lambda$null$5(this.arg$2, view);
    }
}
