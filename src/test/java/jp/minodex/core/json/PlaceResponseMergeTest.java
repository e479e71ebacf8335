/*
 * Gives PlaceMapFragment two JSON responses: a shelter list with three places in two sections, and
 * an AED list with one place. It then reads the private field placeResponseString by reflection
 * and parses it back with Gson. The merged PlaceResponse must flatten to four places in section
 * order, with shelter fields such as storm level and additional descriptions kept, and the AED
 * place last with its distance.
 */
package jp.minodex.core.json;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.List;

import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.guide.fragment.PlaceMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaceResponseMergeTest {

    /**
     * There are three shelters: two in 千代田区 and one in 中央区. The first carries storm_level and an
     * additional entry, so the result shows whether the merge keeps extra fields.
     */
    private static final String SHELTERS = "{\"responseType\":\"shelterList\",\"nbResults\":3,\"page\":1,"
            + "\"limit\":25,\"nearBy\":\"0\",\"sections\":["
            + "{\"title\":\"千代田区\",\"results\":["
            + "{\"id\":\"13101-001\",\"title\":\"区役所\",\"latitude\":\"35.694003\",\"longitude\":\"139.753595\","
            + "\"storm_level\":\"3/5\",\"annotationImage\":\"ShelterPinRed\","
            + "\"additional\":[{\"title\":\"収容人数\",\"description\":\"500\"}]},"
            + "{\"id\":\"13101-002\",\"title\":\"小学校\",\"latitude\":\"35.6901\",\"longitude\":\"139.7502\","
            + "\"annotationImage\":\"ShelterPinGreen\"}]},"
            + "{\"title\":\"中央区\",\"results\":["
            + "{\"id\":\"13102-001\",\"title\":\"公園\",\"latitude\":\"35.6702\",\"longitude\":\"139.7721\","
            + "\"annotationImage\":\"ShelterPinRed\"}]}]}";

    /**
     * There is one AED place, with a distance of 120, a field only this response carries.
     */
    private static final String AED = "{\"responseType\":\"shelterList\",\"nbResults\":1,\"page\":1,"
            + "\"limit\":25,\"nearBy\":\"0\",\"sections\":[{\"title\":\"AED\",\"results\":["
            + "{\"id\":\"9-001\",\"title\":\"駅前AED\",\"latitude\":\"35.6812\",\"longitude\":\"139.7671\","
            + "\"annotationImage\":\"ShelterPinAed\",\"distance\":\"120\"}]}]}";

    @Test
    public void mergedAedSectionAddsItsPlacesToTheShelters() throws Exception {
        // Without a map view, setPlaces only keeps the response; addAEDPlaces merges the AED
        // sections into it and stores the result through setPlaces again.
        PlaceMapFragment fragment = new PlaceMapFragment();
        fragment.setPlaces(SHELTERS);
        fragment.addAEDPlaces(AED);

        // The merged JSON string is read from the private field by reflection, so renaming that
        // field breaks this test.
        Field stored = PlaceMapFragment.class.getDeclaredField("placeResponseString");
        stored.setAccessible(true);
        PlaceResponse merged = new Gson().fromJson((String) stored.get(fragment), PlaceResponse.class);
        List<Place> places = merged.getPlaces();

        // 3 shelters + 1 AED = 4. Index 3 is the AED place because its section comes after both
        // shelter sections.
        assertEquals(4, places.size());
        assertEquals("区役所", places.get(0).getTitle());
        assertEquals("3/5", places.get(0).getStorm_level());
        assertEquals("500", places.get(0).getAdditional().get(0).getDescription());
        assertEquals("ShelterPinAed", places.get(3).getAnnotationImage());
        assertEquals("120", places.get(3).getDistance());
    }
}
