// Stand-in for the Google Maps SDK's Projection: Web-Mercator screen/LatLng conversion of one camera on one view size.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    /** Pixels across the whole world at zoom 0. */
    static final double TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** The LatLng under a screen point; the view's centre point gives exactly the camera target. */
    public LatLng fromScreenLocation(Point point) {
        int dx = point.x - width / 2;
        int dy = point.y - height / 2;
        if (dx == 0 && dy == 0) {
            return camera.target;
        }
        double scale = worldSize(camera.zoom);
        double x = worldX(camera.target.longitude) * scale + dx;
        double y = worldY(camera.target.latitude) * scale + dy;
        return new LatLng(latitudeOf(y / scale), x / scale * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        double scale = worldSize(camera.zoom);
        double dx = (worldX(location.longitude) - worldX(camera.target.longitude)) * scale;
        double dy = (worldY(location.latitude) - worldY(camera.target.latitude)) * scale;
        return new Point(width / 2 + (int) Math.round(dx), height / 2 + (int) Math.round(dy));
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** 0..1 from west to east. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0..1 from north to south. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        double n = Math.PI * (1 - 2 * worldY);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
