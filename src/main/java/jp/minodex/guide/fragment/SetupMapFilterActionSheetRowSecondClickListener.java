/*
 * Holds a row index and passes it, with the clicked view, to
 * _lambda$setupMapFilterActionSheetRow$48. It differs from
 * SetupMapFilterActionSheetRowClickListener only in the handler it targets.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class SetupMapFilterActionSheetRowSecondClickListener implements View.OnClickListener {
    private final HomeFragment fragment;
    private final int row;

    private SetupMapFilterActionSheetRowSecondClickListener(HomeFragment homeFragment, int row) {
        this.fragment = homeFragment;
        this.row = row;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment, int row) {
        return new SetupMapFilterActionSheetRowSecondClickListener(homeFragment, row);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$setupMapFilterActionSheetRow$48(this.row, view);
    }
}
