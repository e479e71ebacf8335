/*
 * Checks the ActiveAndroid tables Place, Additional and Geography against what the app writes. The
 * first test opens the shelter map through helpers from the guide fragment tests. It then restarts
 * with no active network and nothing answering, sets a location fix, and expects the saved school
 * among the home map's markers. The second test builds an old GGShelter_v5.db by hand, starts
 * MainActivity, and expects the file to be gone and its places, additionals and geography results
 * copied into the tables. saved polls because the rows are written some time after the steps that
 * trigger them.
 */
package jp.minodex.guide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.guide.fragment.GeographyFragmentTest;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.fragment.PlaceMapFragmentTest;
import standin.StandIn;

/** The saved places (Place, Additional) and the old database's migration, run from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDatabaseTest {

    @After
    public void answerAgain() {
        // Turns answering back on after the offline restart in the first test switched it off.
        StandIn.setAnswering(true);
    }

    /**
     * Each additional becomes "title: description", so a place's whole list can be compared as one
     * string.
     */
    static List<String> additionals(Place place) {
        List<String> texts = new ArrayList<>();
        for (Additional additional : place.getAdditionals()) {
            texts.add(additional.title + ": " + additional.description);
        }
        return texts;
    }

    /**
     * Polls up to 100 times at 20 ms intervals, about two seconds in all, and fails with the
     * identifier if the row never appears.
     */
    static Place saved(String identifier) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Place> places = new Select().from(Place.class).where("identifier = ?", identifier).execute();
            if (!places.isEmpty()) {
                return places.get(0);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no saved place " + identifier);
    }

    @Test
    public void fetchedPlacesAreSavedWithTheirAdditionalsAndReadBackByTheOfflineHome() throws Exception {
        MainActivity activity = GeographyFragmentTest.openTab4();
        PlaceMapFragmentTest.openShelterMap(activity);

        Place school = saved("1310103");
        assertEquals("区立麹町小学校", school.title);
        assertEquals("03-3263-0028", school.tel);
        assertEquals("[収容人数: 約600人, ペット: 同行避難可（屋外）]", additionals(school).toString());
        assertEquals("東京国際フォーラム", saved("1310105").title); // the home support place around the fix

        // Started again with no network, at the school, the home map shows the saved places.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With a null active network, the shadow reports no connection for the restart that
        // follows.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        StandIn.setAnswering(false);
        activity = Launcher.start();
        // Back is pressed until isFeedHolding returns false, before the fix and the tab tap are
        // sent.
        while (activity.isFeedHolding()) {
            Launcher.command(activity, "back");
        }
        Launcher.command(activity, "fix 35.6845 139.7408");
        Launcher.command(activity, "tap tab_3");
        // The wait gives the home map time to load saved places before its markers are read.
        Launcher.waitFor(2500);
        HomeFragment home = null;
        // The last HomeFragment among tab_3's children is kept; if there is none, home stays null
        // and the marker read below throws.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().findFragmentByTag("tab_3").getChildFragmentManager().getFragments()) {
            home = f instanceof HomeFragment ? (HomeFragment) f : home;
        }
        List<String> titles = new ArrayList<>();
        for (Marker marker : home.getMapView().getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("区立麹町小学校"));
    }

    @Test
    public void theOldDatabaseIsCopiedIntoTheTablesAtStartAndDeleted() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("GGShelter_v5.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old schema keys Place rows by an autoincrement Id, and Additional rows point at that
        // Id through their place column.
        old.execSQL("CREATE TABLE Place (Id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT, title TEXT, latitude TEXT, longitude TEXT, annotationImage TEXT)");
        old.execSQL("CREATE TABLE Additional (Id INTEGER PRIMARY KEY AUTOINCREMENT, place INTEGER, title TEXT, description TEXT)");
        old.execSQL("CREATE TABLE Geography (Id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, result TEXT)");
        // A deleted place leaves a gap in the old ids: the Additional rows follow their own place.
        old.execSQL("INSERT INTO Place (identifier, title, latitude, longitude, annotationImage) VALUES ('13101-0', '削除', '35.70', '139.74', 'ShelterPinRed')");
        // After this delete, AUTOINCREMENT does not reuse Id 1, so 旧A gets Id 2 and 旧B Id 3; the
        // Additional inserts below point at those two ids.
        old.execSQL("DELETE FROM Place WHERE identifier = '13101-0'");
        old.execSQL("INSERT INTO Place (identifier, title, latitude, longitude, annotationImage) VALUES ('13101-1', '旧A', '35.69', '139.75', 'ShelterPinRed')");
        old.execSQL("INSERT INTO Place (identifier, title, latitude, longitude, annotationImage) VALUES ('13101-2', '旧B', '35.68', '139.76', 'ShelterPinGreen')");
        old.execSQL("INSERT INTO Additional (place, title, description) VALUES (2, '収容人数', '100人')");
        old.execSQL("INSERT INTO Additional (place, title, description) VALUES (3, '収容人数', '200人')");
        old.execSQL("INSERT INTO Geography (URL, result) VALUES ('https://api.kcv1.example/push-api/v/1/local/index/13', '[]')");
        // The database is closed before the start, so the app can open the file and delete it.
        old.close();

        Launcher.start();

        // A missing file shows the migration ran through to its end during the start.
        assertFalse(file.exists());
        assertEquals("[収容人数: 100人]", additionals(saved("13101-1")).toString());
        assertEquals("[収容人数: 200人]", additionals(saved("13101-2")).toString());
        List<Geography> geographies = new Select().from(Geography.class).where("URL = ?", "https://api.kcv1.example/push-api/v/1/local/index/13").execute();
        // The Geography result "[]" must be copied unchanged under its URL.
        assertEquals("[]", geographies.get(0).result);
    }
}
