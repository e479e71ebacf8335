package jp.minodex.jcc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import jp.minodex.jcc.fragment.JCCBaseFragment;

/**
 * Pages of the JCC tab: one fragment per tab, titled by the fragment's title. It keeps the page
 * the pager shows, so the back key can reach that page's stack.
 */
public class JCCPageAdapter extends FragmentPagerAdapter {
    private List<JCCBaseFragment> fragments;
    private JCCBaseFragment currentFragment;

    public JCCPageAdapter(FragmentManager fragmentManager, List<JCCBaseFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls getItem only when it has no fragment for that position, so the list's
        // instances are the pages.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The list must not change length while the pager uses this adapter.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the page it shows. The cast holds because every page comes from the
        // list. The field is null until the pager first calls this.
        currentFragment = (JCCBaseFragment) object;
    }

    public JCCBaseFragment getCurrentFragment() {
        return currentFragment;
    }
}
