// Stand-in for android-maps-utils' GeoJsonLayer: parses the features of a GeoJSON object (FeatureCollection, Feature or bare geometry).
package com.google.maps.android.geojson;

import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GeoJsonLayer {
    private final List<GeoJsonFeature> features = new ArrayList<>();
    private GoogleMap map;

    /** map may be null; the stand-in draws nothing, so the layer only holds the parsed features. */
    public GeoJsonLayer(GoogleMap map, JSONObject geoJson) {
        this.map = map;
        if (geoJson == null) {
            return;
        }
        String type = geoJson.optString("type");
        if ("FeatureCollection".equals(type)) {
            JSONArray array = geoJson.optJSONArray("features");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject feature = array.optJSONObject(i);
                if (feature != null && "Feature".equals(feature.optString("type"))) {
                    features.add(parseFeature(feature));
                }
            }
        } else if ("Feature".equals(type)) {
            features.add(parseFeature(geoJson));
        } else if (geoJson.has("coordinates") || geoJson.has("geometries")) {
            features.add(new GeoJsonFeature(geoJson, null, null));
        }
    }

    private static GeoJsonFeature parseFeature(JSONObject feature) {
        HashMap<String, String> properties = new HashMap<>();
        JSONObject json = feature.optJSONObject("properties");
        if (json != null) {
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                properties.put(key, json.isNull(key) ? null : json.opt(key).toString());
            }
        }
        String id = feature.has("id") && !feature.isNull("id") ? feature.opt("id").toString() : null;
        return new GeoJsonFeature(feature.optJSONObject("geometry"), id, properties);
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * Only the map reference is dropped in this stub, which never draws the features, whereas the
     * library also takes the drawn features off the map.
     */
    public void removeLayerFromMap() {
        map = null;
    }
}
