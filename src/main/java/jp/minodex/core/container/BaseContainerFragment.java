package jp.minodex.core.container;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.minodex.core.fragment.CoreFragment;
import jp.ixsavel.kcv1.R;

/**
 * タブごとの画面スタック
 * Screens are pushed into this fragment's own container view through the child fragment
 * manager, so each tab keeps its own back stack. The first screen is pushed without adding to the
 * back stack and stays as the root.
 */
public class BaseContainerFragment extends Fragment {

    public void pushFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Replace leaves only the new screen attached. Without a back stack entry, the old screen
        // cannot come back.
        transaction.replace(R.id.container, fragment);
        // commit runs later on the main thread. It throws IllegalStateException once the fragment
        // state has been saved.
        transaction.commit();
    }

    /**
     * Pushes a screen over this one into a container of the modal's layout, through the manager
     * that holds this screen (the activity's for a modal): the pushed screens' back buttons remove
     * them from the activity's manager, which then shows the screen below again.
     */
    public void pushFragment(Fragment fragment, int containerViewId, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Added over the current screen rather than replacing it, so the screen below stays
        // attached beneath the modal.
        transaction.add(containerViewId, fragment);
        transaction.commit();
    }

    /**
     * Goes back one screen at once; false when only the root is left.
     */
    public boolean popFragment() {
        return getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Goes back to the root screen at once.
     */
    public void popAllFragment() {
        // A null name with INCLUSIVE pops every entry. The root was pushed without an entry and
        // stays.
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Shows or removes the offline panel of the screen in the container, normally the root after
     * popAllFragment.
     */
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
        // This is whatever screen the container shows now. Anything other than a CoreFragment is
        // left alone.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof CoreFragment) {
            if (isNetworkConnected) {
                ((CoreFragment) fragment).setupOnline();
            } else {
                ((CoreFragment) fragment).setupOffline();
            }
        }
    }
}
