// Stand-in for android-maps-utils' GeoJsonFeature: one GeoJSON feature, its geometry object and its properties as strings.
package com.google.maps.android.geojson;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GeoJsonFeature {
    private final String id;
    private final JSONObject geometry;
    private final Map<String, String> properties;

    public GeoJsonFeature(JSONObject geometry, String id, HashMap<String, String> properties) {
        this.geometry = geometry;
        this.id = id;
        this.properties = properties == null ? new HashMap<String, String>() : properties;
    }

    public String getId() {
        return id;
    }

    /** The feature's GeoJSON geometry object, or null. */
    public JSONObject getGeometry() {
        // This stub gives raw JSON, unlike the library, which gives a parsed geometry object.
        return geometry;
    }

    public boolean hasProperty(String property) {
        return properties.containsKey(property);
    }

    /** The property's value as text (numbers as written by toString), or null. */
    public String getProperty(String property) {
        return properties.get(property);
    }

    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }
}
