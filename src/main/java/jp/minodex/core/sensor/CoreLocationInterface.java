/*
 * Common contract for the location sources: start with an optional update listener, stop, and
 * query the current or possibly stale fix.
 */
package jp.minodex.core.sensor;

import android.location.Location;

public interface CoreLocationInterface {

    void start();

    void start(CoreLocationUpdateListener update);

    void stop();

    boolean hasLocation();

    boolean hasPossiblyStaleLocation();

    Location getLocation();

    Location getPossiblyStaleLocation();

    interface CoreLocationUpdateListener {
        void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime);
    }
}
