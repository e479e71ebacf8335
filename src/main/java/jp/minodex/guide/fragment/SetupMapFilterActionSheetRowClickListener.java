/*
 * Click listener that remembers the row index it was created for. On click it passes that index,
 * then the clicked view, to _lambda$setupMapFilterActionSheetRow$47. One handler can therefore
 * serve every row and tell them apart by index.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class SetupMapFilterActionSheetRowClickListener implements View.OnClickListener {
    private final HomeFragment fragment;
    private final int row;

    private SetupMapFilterActionSheetRowClickListener(HomeFragment homeFragment, int row) {
        this.fragment = homeFragment;
        this.row = row;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment, int row) {
        return new SetupMapFilterActionSheetRowClickListener(homeFragment, row);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$setupMapFilterActionSheetRow$47(this.row, view);
    }
}
