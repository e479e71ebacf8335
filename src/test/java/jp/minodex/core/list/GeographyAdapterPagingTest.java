package jp.minodex.core.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import java.net.CookieManager;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.guide.fragment.GeographyFragment;
import jp.minodex.guide.list.adapter.GeographyAdapter;
import jp.ixsavel.kcv1.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * A shelter list longer than one page: when the last row of page 1 is shown, the adapter fetches
 * page 2 and adds its rows (8 shelters at 5 a page).
 */
@RunWith(RobolectricTestRunner.class)
public class GeographyAdapterPagingTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void lastRowOfPageOneFetchesPageTwo() throws Exception {
        AppConfig.getInstance().setMainActivity(null);
        AppConfig.getInstance().setBroadcastRecieverContext(RuntimeEnvironment.getApplication());
        UserDefaults.getInstance().setLimit(5);
        // HttpClient keeps its cookies in the main activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.cookieManager = new CookieManager();
        AppConfig.getInstance().setMainActivity(main);
        AppConfig.getInstance().setHostname("api.kcv1.example");

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        GeographyFragment fragment = new GeographyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        GeographyAdapter adapter = new GeographyAdapter(fragment, "https://api.kcv1.example/v/3/local/index/13/13101");
        waitForCount(adapter, 5);

        adapter.getView(4, null, new ListView(activity));
        // Page 1 asked again would give 10 rows.
        waitForCount(adapter, 8);
    }

    private static void waitForCount(GeographyAdapter adapter, int count) throws InterruptedException {
        for (int i = 0; i < 200 && adapter.getCount() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, adapter.getCount());
    }
}
