/*
 * Builds a Place from JSON with Gson, wraps it in a MarkerExtra inside a Bundle, and writes the
 * Bundle to a Parcel and reads it back. The fields read afterwards, including the second
 * additional entry, show that parcelling keeps the Place's fields.
 */
package jp.minodex.core.json;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import jp.minodex.core.map.MarkerExtra;
import jp.minodex.core.json.minodex.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelableModelsTest {

    @Test
    public void placeInItsMarkerExtraSurvivesABundleRoundTrip() {
        // The JSON has two additional entries, so the check on index 1 below also shows that the
        // list keeps its order.
        Place place = new Gson().fromJson("{\"id\":\"13101-001\",\"title\":\"区役所\","
                + "\"latitude\":\"35.694003\",\"longitude\":\"139.753595\",\"tel\":\"03-3264-2111\","
                + "\"tsunami_level\":\"2/5\",\"annotationImage\":\"ShelterPinRed\",\"equipment\":\"毛布\","
                + "\"additional\":[{\"title\":\"収容人数\",\"description\":\"500\"},"
                + "{\"title\":\"駐車場\",\"description\":\"なし\"}]}", Place.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("marker_extra",
                new MarkerExtra(new LatLng(35.694003, 139.753595), place.getTitle(), null, place));

        Place restored = ((MarkerExtra) roundTrip(bundle).getParcelable("marker_extra")).getPlace();

        assertEquals("13101-001", restored.getId());
        assertEquals("03-3264-2111", restored.getTel());
        assertEquals("2/5", restored.getTsunami_level());
        assertEquals("毛布", restored.getEquipment());
        assertEquals(2, restored.getAdditional().size());
        assertEquals("なし", restored.getAdditional().get(1).getDescription());
    }

    private static Bundle roundTrip(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            // Writing and then rewinding to position 0 are both needed before reading. readBundle
            // gets the test's class loader so the app's Parcelable classes can be found when the
            // bundle is unpacked.
            bundle.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return parcel.readBundle(ParcelableModelsTest.class.getClassLoader());
        } finally {
            // Recycling in finally returns the Parcel even when reading throws.
            parcel.recycle();
        }
    }
}
