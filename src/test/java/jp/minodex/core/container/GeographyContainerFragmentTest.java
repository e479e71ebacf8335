/*
 * Adds a GeographyContainerFragment under the tag tab_4 to a plain FragmentActivity and pushes a
 * GeographyFragment built for one prefecture item. It then pops twice. The first pop returns true
 * and leaves a different GeographyFragment, the root, in R.id.container. The second pop returns
 * false because only the root is left.
 */
package jp.minodex.core.container;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.minodex.core.application.AppConfig;
import jp.minodex.guide.container.GeographyContainerFragment;
import jp.minodex.guide.fragment.GeographyFragment;
import jp.minodex.guide.list.item.GeographyItem;
import jp.ixsavel.kcv1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A tab container pushes a screen over its root and Back pops it; at the root there is nothing
 * left to pop, so the exit dialog would come next.
 */
@RunWith(RobolectricTestRunner.class)
public class GeographyContainerFragmentTest {

    @Test
    public void pushedScreenPopsBackToTheRoot() {
        // The main activity is cleared because the host here is a plain FragmentActivity, not
        // MainActivity.
        AppConfig.getInstance().setMainActivity(null);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        GeographyContainerFragment container = new GeographyContainerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container, "tab_4").commitNow();

        // The pushed screen gets its item through the "item" argument, as a Parcelable holding a
        // title and an href.
        GeographyItem item = new GeographyItem();
        item.setTitle("東京都");
        item.setHref("https://api.kcv1.example/v/3/local/index/13");
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        GeographyFragment next = new GeographyFragment();
        next.setArguments(bundle);
        container.pushFragment(next, true);
        // The push is run at once, so the lookup below sees the pushed fragment instead of the
        // root.
        container.getChildFragmentManager().executePendingTransactions();
        assertSame(next, container.getChildFragmentManager().findFragmentById(R.id.container));

        assertTrue(container.popFragment());
        assertTrue(container.getChildFragmentManager().findFragmentById(R.id.container) instanceof GeographyFragment);
        // The instanceof check alone would pass even if next were still shown, so the test also
        // checks that the fragment is a different object.
        assertFalse(container.getChildFragmentManager().findFragmentById(R.id.container) == next);
        assertFalse(container.popFragment());
    }
}
