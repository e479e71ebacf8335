/*
 * Click listener bound to one label and two float values. On click it passes them to
 * HomeFragment._lambda$setupHazardActionSheetButton$37, followed by the clicked view.
 */
package jp.minodex.guide.fragment;

import android.view.View;

final class SetupHazardActionSheetButtonClickListener implements View.OnClickListener {
    private final HomeFragment fragment;
    private final String label;
    private final float firstValue;
    private final float secondValue;

    /**
     * Building one listener per button lets each button carry its own label and pair of numbers.
     * The handler does not need to read them back from the view. The argument order label,
     * firstValue, secondValue must match the handler's parameters.
     */
    private SetupHazardActionSheetButtonClickListener(HomeFragment homeFragment, String label, float firstValue, float secondValue) {
        this.fragment = homeFragment;
        this.label = label;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public static View.OnClickListener lambdaFactory$(HomeFragment homeFragment, String label, float firstValue, float secondValue) {
        return new SetupHazardActionSheetButtonClickListener(homeFragment, label, firstValue, secondValue);
    }

    @Override
    public void onClick(View view) {
        this.fragment._lambda$setupHazardActionSheetButton$37(this.label, this.firstValue, this.secondValue, view);
    }
}
