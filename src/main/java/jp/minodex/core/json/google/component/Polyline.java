/*
 * Decodes the points string as an encoded polyline into a list of LatLng; otherwise it only holds
 * the points and levels strings read from a response. Each coordinate is a signed delta from the
 * previous one, so latitude and longitude are summed across the loop before being scaled down by
 * 1e5.
 */
package jp.minodex.core.json.google.component;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Polyline
{

    private String points;
    private String levels;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public List<LatLng> getDecodedPoints()
    {
        String poly;
        String pp = "\\\\";
        Pattern p = Pattern.compile(pp);
        Matcher m = p.matcher(this.points);
        poly = this.points;
        if (m.matches()) {
            poly = m.replaceAll("\\");
        }

        int b = 0;
        int shift = 0;
        int result = 0;
        List<LatLng> list = new ArrayList<LatLng>();
        int len = poly.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads one latitude delta and then one longitude delta; a string that ends
        // partway through a pair makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            shift = 0;
            result = 0;
            do {
                // Subtracting 63 leaves five data bits plus bit 0x20, which signals that another
                // chunk of the same value follows.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            // A set low bit means negative: result 1 gives ~0 = -1 and result 2 gives 1, so the
            // character 'A' (65 - 63 = 2) decodes to +0.00001 degrees.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            LatLng latLng = new LatLng(lat/1E5, lng/1E5);
            list.add(latLng);
        }
        return list;
    }
}
