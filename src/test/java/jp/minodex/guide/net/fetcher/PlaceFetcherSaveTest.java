/*
 * Feeds PlaceFetcher.fetchSuccess two responses for the same place that differ only in tel. It
 * checks that ActiveAndroid keeps one Place row carrying the second tel, and that the data
 * survives closing and reopening kcv1.db. It then reads the place back with the same bounding-box
 * query and Additional lookup HomeFragment uses offline. Saves commit on another thread, so
 * waitForPlaceWithTel polls until a row shows the expected tel.
 */
package jp.minodex.guide.net.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;

import jp.minodex.guide.db.Additional;
import jp.minodex.guide.db.Place;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaceFetcherSaveTest {
    /**
     * One section holding one place with one additional entry, where %s is the place's tel.
     */
    private static final String RESPONSE = "{\"responseType\":\"shelterList\",\"nearBy\":\"0\",\"sections\":[{\"title\":\"避難所\","
            + "\"results\":[{\"id\":\"13101-001\",\"title\":\"千代田区役所\",\"latitude\":\"35.694003\",\"longitude\":\"139.753595\","
            + "\"tel\":\"%s\",\"additional\":[{\"title\":\"収容人数\",\"description\":\"500\"}]}]}]}";

    @After
    public void closeDatabase() {
        // Releases the ActiveAndroid database so that each test's initialize opens it again.
        ActiveAndroid.dispose();
    }

    @Test
    public void savedPlacesAreOverwrittenNotDuplicatedAndReadBackByTheOfflineQuery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActiveAndroid.initialize(context);
        // A bare, unattached Fragment is enough to build the fetcher.
        PlaceFetcher fetcher = new PlaceFetcher(new Fragment());

        // The response has no annotationImage, so savePlaces matches the row with a null argument.
        fetcher.fetchSuccess(String.format(RESPONSE, "03-1111-1111"));
        List<Place> places = waitForPlaceWithTel("03-1111-1111");
        fetcher.fetchSuccess(String.format(RESPONSE, "03-2222-2222"));
        places = waitForPlaceWithTel("03-2222-2222");
        // The second save replaced the first row rather than adding a second one with the same id.
        assertEquals(1, places.size());

        // Disposing and reinitializing shows the rows come from the file on disk, not from the
        // open session.
        ActiveAndroid.dispose();
        assertTrue(context.getDatabasePath("kcv1.db").exists());
        ActiveAndroid.initialize(context);

        // HomeFragment's offline lookup: the places in a box, then each one's additional rows.
        places = new Select()
                .from(Place.class)
                .where("latitude >= ? and latitude <= ? and longitude >= ? and longitude <= ?", 35.5, 35.9, 139.5, 139.9)
                .limit(100)
                .execute();
        // The saved place at 35.694003, 139.753595 falls inside the box 35.5–35.9 by 139.5–139.9.
        assertEquals(1, places.size());
        assertEquals("13101-001", places.get(0).identifier);
        List<Additional> additionals = new Select()
                .from(Additional.class)
                .where("place = ?", places.get(0))
                .execute();
        // The response's single additional entry (収容人数 = 500) is linked to the place row.
        assertEquals(1, additionals.size());
        assertEquals("500", additionals.get(0).description);
    }

    /** savePlaces commits on its own thread; waits until that commit shows. */
    private static List<Place> waitForPlaceWithTel(String tel) throws InterruptedException {
        // At most 500 polls, 20 ms apart, which is about 10 s, before failing.
        for (int i = 0; i < 500; i++) {
            List<Place> places = new Select().from(Place.class).execute();
            for (Place place : places) {
                // Calling equals on tel first keeps rows with a null tel from throwing.
                if (tel.equals(place.tel)) {
                    return places;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no place saved with tel " + tel);
    }
}
