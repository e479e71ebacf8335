/*
 * Application-wide singleton that merges GPS, network, optional passive and Google Play location
 * trackers into one stream. prepare() must run first; it creates the trackers and stores the
 * Context. start() then registers this object as listener of each tracker, and onUpdate filters
 * their fixes before forwarding them to the caller's listener. getLocation picks a fix by a fixed
 * source priority and falls back to the best cached system fix. stop() nulls all trackers and
 * clears isPrepared, so prepare() is needed again before the next start().
 */
package jp.minodex.core.sensor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.log.LogFileWriter;

/*
 述語3種類の結果を取得
GPS プロバイダーが有効だとできる
NETWORK 基地局が有効でないと三角測量みたいのができない

GOOGLE GOOGLE PLAY サービスの位置情報 NETWORK
 */
// TODO: LocationSourceっているのだろうか
public class CoreLocationManager implements LocationSource, CoreLocationInterface, CoreLocationInterface.CoreLocationUpdateListener {
    /**
     * Created eagerly when the class loads; getInstance returns this one object each time.
     */
    private static CoreLocationManager ourInstance = new CoreLocationManager();

    private CoreLocationTracker gps;
    private CoreLocationTracker net;
    private CoreLocationTracker passive;
    private CoreLocationGooleAPITracker google;
    private CoreLocationUpdateListener listener;
    private boolean isPrepared;
    private boolean isPassiveEnabled = false;
    public boolean isRunning;
    private Context context;
    /**
     * Location set through setMapViewLocation; getLocation prefers it over network fixes.
     */
    private Location mapViewLocation;
    /**
     * Last fix accepted by onUpdate, paired with its time in ms in lastTime. Both are used to
     * filter the next fix.
     */
    Location lastLocation;
    long lastTime;

    public static CoreLocationManager getInstance() {
        return ourInstance;
    }

    private CoreLocationManager() {
    }

    /**
     * Each tracker is created only if it is absent, so repeated calls keep existing trackers but
     * replace the stored Context. The passive tracker is made only when isPassiveEnabled is set,
     * and that flag starts false.
     */
    public void prepare(Context c) {

        context = c;
        if (gps == null) {
            gps = new CoreLocationTracker(context, CoreLocationTracker.ProviderType.GPS);
        }
        if (net == null) {
            net = new CoreLocationTracker(context, CoreLocationTracker.ProviderType.NETWORK);
        }
        if (passive == null && isPassiveEnabled) {
            passive = new CoreLocationTracker(context, CoreLocationTracker.ProviderType.PASSIVE);
        }
        if (google == null) {
            google = new CoreLocationGooleAPITracker(context);
        }

        isPrepared = true;
    }

    @Override
    public void start() {
        // Assumes prepare() has run since the last stop(); otherwise the tracker fields are null.
        if (!isRunning) {
            gps.start(this);
            net.start(this);
            if (passive != null) passive.start(this);
            google.start(this);

            isRunning = true;
        }
    }

    @Override
    public void start(CoreLocationUpdateListener callback) {
        listener = callback;
        this.start();
    }

    @Override
    public void stop() {
        // Trackers are dropped, not only stopped, so a restart must go through prepare() again.
        if (isRunning) {
            gps.stop();
            gps = null;
            net.stop();
            net = null;
            if (passive != null) {
                passive.stop();
                passive = null;
            }
            google.stop();
            google = null;
            isRunning = false;
            listener = null;
            isPrepared = false;
        }
    }

    /**
     * Returns false before prepare() or after stop(). Otherwise it is true when any tracker holds
     * a live fix, a map location is set, or the system has a usable cached fix; that last check
     * queries LocationManager on every call.
     */
    @Override
    public boolean hasLocation() {
        // 位置情報を保有しているか
        boolean retVal = false;

        if (isPrepared) {
            if (passive == null) {
                retVal = (gps.hasLocation()
                        || net.hasLocation()
                        || google.hasLocation()
                        || mapViewLocation != null
                        || hasPossiblyStaleLocation()) ? true : false;
            } else {
                retVal = (gps.hasLocation()
                        || net.hasLocation()
                        || passive.hasLocation()
                        || google.hasLocation()
                        || mapViewLocation != null
                        || hasPossiblyStaleLocation()) ? true : false;
            }
        }

        return retVal;
    }

    @Override
    public boolean hasPossiblyStaleLocation() {
        // 以前の位置情報を保有しているか
        return (getBestLastKnownLocation() == null) ? false : true;
    }

    @Override
    public Location getLocation() {
        // Priority is map location, then network. A GPS fix, when present, replaces whatever was
        // chosen, even the map location. Passive, Google and finally the best cached system fix
        // are used only when nothing was chosen. Example: with a map location set and a GPS fix
        // held, the GPS fix is returned. Needs prepare(), because net, gps and google are
        // dereferenced.
        Location location = null;

        if (location == null && mapViewLocation != null) {
            // GoogleMapのロケーションがセットされている場合
            location = mapViewLocation;
        }

        if (location == null && net.hasLocation() == true) {
            // NETWORK の値が存在する
            location = net.getLocation();
            LogFileWriter.getInstance().putLocation(AppUtil.getTag() + "(NETWORK)", location);
        }

        if (gps.hasLocation() == true) {
            location = gps.getLocation();
            LogFileWriter.getInstance().putLocation(AppUtil.getTag() + "(GPS)", location);
        }

        if (location == null && passive != null && passive.hasLocation() == true) {
            location = passive.getLocation();
            LogFileWriter.getInstance().putLocation(AppUtil.getTag() + "(PASSIVE)", location);
        }

        if (location == null && google.hasLocation() == true) {
            // GOOGLE PLAY の値が存在する
            location = google.getLocation();
            LogFileWriter.getInstance().putLocation(AppUtil.getTag() + "(GOOGLE)", location);
        }

        if (location == null && this.hasPossiblyStaleLocation() == true) {
            // 直近の値を利用
            location = this.getPossiblyStaleLocation();
        }

        return location;
    }

    @Override
    public Location getPossiblyStaleLocation() {
        return getBestLastKnownLocation();
    }

    /**
     * Scans every provider's cached fix. Fixes older than MAX_TIME compete on best accuracy; a
     * recent fix is kept only while no old fix has been chosen. At the end, the chosen fix is
     * discarded when it is less accurate than MAX_DISTANCE.
     */
    public Location getBestLastKnownLocation() {
        // Example relative to the MAX_TIME cutoff: old fixes with accuracy 50 m and 20 m pick the
        // 20 m one. Two recent fixes at times 100 and 200, with no old fix, pick time 100. A later
        // old fix of any finite accuracy replaces a recent pick, because fBestAcc is still
        // Float.MAX_VALUE.
        Location prLocation = null;
        float fBestAcc = Float.MAX_VALUE;     // 記録更新用の正確さ
        long lBestTime = Long.MAX_VALUE;
        int iMinDist = AppConfig.MAX_DISTANCE;    // この正確さより悪ければなし
        long lMinTime = System.currentTimeMillis() - AppConfig.MAX_TIME;    // 基準時刻

        // Uses the Context stored by prepare(), so it must be called after prepare().
        LocationManager locManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> lsProviders = locManager.getAllProviders();        // すべてのプロバイダを取得
        Iterator<String> iProviders = lsProviders.iterator();
        while (iProviders.hasNext()) {
            String prPro = iProviders.next();
            Location prLoc = locManager.getLastKnownLocation(prPro);
            if (prLoc != null) {                                        // nullの場合は無視
                float fAcc = prLoc.getAccuracy();
                long lTime = prLoc.getTime();

                if ((lTime < lMinTime) && (fAcc < fBestAcc)) {          // 基準時刻より前で，正確さが記録更新の場合
                    prLocation = prLoc;
                    fBestAcc = fAcc;
                    lBestTime = lTime;

                    LogFileWriter.getInstance().putString(AppUtil.getTag(), prPro);
                } else if ((lTime > lMinTime) && (fBestAcc == Float.MAX_VALUE) && (lTime < lBestTime)) {
                    prLocation = prLoc;
                    lBestTime = lTime;

                    LogFileWriter.getInstance().putString(AppUtil.getTag(), prPro);
                }
            }
        }

        // Whatever fix was chosen, old or recent, is discarded when less accurate than
        // MAX_DISTANCE.
        if ((prLocation != null) && (prLocation.getAccuracy() > iMinDist)) {      // 条件でセットしていた最小値を反映
            prLocation = null;
        }

        return prLocation;
    }

    @Override
    public void onUpdate(Location oldLoc, long oldTime, Location loc, long time) {
        boolean update = false;
        // 位置情報（精度）が変化しないなら
        if (lastLocation == null) {
            update = true;
        } else if (lastLocation != null && lastLocation.getProvider().equals(loc.getProvider())) {
            update = true;
        } else if (loc.getProvider().equals("gps")) {
            update = true;
        } else if (time - lastTime > 30 * 1000) {
            update = true;
        }

        if (update == false) {
            LogFileWriter.getInstance().putString(AppUtil.getTag(), "no report update");
        } else {
            // The previous accepted fix and its time are passed on as the old pair before being
            // replaced.
            Location previousLocation = lastLocation;
            long previousTime = lastTime;
            lastLocation = loc;
            lastTime = time;

            if (listener != null) {
                listener.onUpdate(previousLocation, previousTime, loc, time);
            }
        }
    }

    public void setMapViewLocation(Location loc) {
        Log.e(AppUtil.getTag(), "Location is set by mapView.");
        mapViewLocation = loc;

        // Pushed through the filter with time 0, so the 30-second rule never applies, since 0
        // minus a non-negative lastTime is not above 30000. The location is accepted only by the
        // first three rules.
        this.onUpdate(loc, 0, loc, 0);
    }

    /**
     * Returns the point at the same distance from me as target, but in the opposite bearing. The
     * distance is rounded to 0.1 m and the bearing is turned by 180 degrees. Example: a target due
     * north at 1000 m gives bearing 180, a latitude change of 1000 × cos(180°) × 360 / (2π ×
     * 6378150) ≈ -0.00898 degrees, and no longitude change.
     */
    public static LatLng getOppositeLatLng(LatLng me, LatLng target) {
        LatLng ret = null;
        double brng = direction(me.latitude, me.longitude, target.latitude, target.longitude);
        double dista = distance(me.latitude, me.longitude, target.latitude, target.longitude, 1);

        brng = brng + 180;
        if (brng > 360) brng = brng - 360;

        // 距離を緯度の変化幅に
        double R = 6378150;
        double circle = R * 2 * Math.PI;
        double ratio = 360 / circle;
        double lat = dista * Math.cos(Math.PI * brng / 180) * ratio;
        double newLat = me.latitude + lat;

        // 距離を経度の変化幅に
        double longitude = dista * Math.sin(Math.PI * brng / 180);
        // For longitude, the radius shrinks by the cosine of the new latitude, so the same east
        // offset spans more degrees nearer the poles.
        R = 6378150 * Math.cos(Math.PI * newLat / 180);
        circle = R * 2 * Math.PI;
        ratio = 360 / circle;
        double longi = longitude * ratio;
        double newLon = me.longitude + longi;

        ret = new LatLng(newLat, newLon);

        return ret;
    }

    // TODO: これ必要か
    private static float getAbsoluteDegree(float base) {
        if (360f <= base) base = base - 360f;
        if (base < 0f) base = base + 360f;
        return base;
    }

    /**
     * Ellipsoidal distance in meters between two points given in degrees, rounded to keta decimal
     * places. It turns the latitudes into reduced latitudes using the axis ratio b/a, takes the
     * central angle X, adds a flattening correction L and multiplies by a. Points within 0.00001
     * degrees in both coordinates return 0 early; otherwise X = 0 would make sin(X) zero and the
     * correction divide by zero, giving NaN.
     */
    public static double distance(double latitude1, double longitude1, double latitude2, double longitude2, int keta) {
        if (Math.abs(latitude1 - latitude2) < 0.00001D && Math.abs(longitude1 - longitude2) < 0.00001D)
            return 0;

        double a = 6378140.0D;
        double b = 6356755D;
        double F = (a - b) / a;
        double latitude = Math.PI / 180 * latitude1;
        double b1 = Math.PI / 180 * latitude2;
        double l1 = Math.PI / 180 * longitude1;
        double l2 = Math.PI / 180 * longitude2;
        double P1 = Math.atan((b / a) * Math.tan(latitude));
        double P2 = Math.atan((b / a) * Math.tan(b1));
        double X = Math.acos(Math.sin(P1) * Math.sin(P2) +
                Math.cos(P1) * Math.cos(P2) * Math.cos(l1 - l2));
        double L = (F / 8) * (
                (Math.sin(X) - X) *
                        Math.pow((Math.sin(P1) + Math.sin(P2)), 2) / Math.pow(Math.cos(X / 2), 2)
                        - (Math.sin(X) - X) *
                        Math.pow((Math.sin(P1) - Math.sin(P2)), 2) / Math.pow(Math.sin(X), 2)
        );
        double coms = a * (X + L);
        // With keta 1, calc is 10, so 1234.56 m becomes round(12345.6) / 10 = 1234.6.
        double calc = Math.pow(10, keta);
        double result = Math.round(calc * coms / 1) / calc;
        return result;
    }

    /**
     * Initial bearing in degrees from point 1 to point 2, measured clockwise from north: y is the
     * east component and x the north component. atan2 gives -180 to 180, so negative values get
     * 360 added; for example -90, due west, becomes 270.
     */
    public static double direction(double latitude1, double longitude1, double latitude2, double longitude2) {
        double x = Math.cos(Math.PI / 180 * latitude1) * Math.sin(Math.PI / 180 * latitude2) -
                Math.sin(Math.PI / 180 * latitude1) * Math.cos(Math.PI / 180 * latitude2) *
                        Math.cos(Math.PI / 180 * longitude2 - Math.PI / 180 * longitude1);
        double y = Math.cos(Math.PI / 180 * latitude2) * Math.sin(Math.PI / 180 * longitude2 - Math.PI / 180 * longitude1);
        double result = 180 * Math.atan2(y, x) / Math.PI;
        if (result < 0) result += 360;

        // The modulo keeps the result in [0, 360).
        return result % 360;
    }

    /**
     * Fixed meridian circumference in meters, used for latitude offsets.
     */
    private static double earthCircumferenceByLatitude() {
        return 39940650.76778445d;
    }

    /**
     * Meters per arc-second of latitude: 39940650.77 / 1296000 ≈ 30.82 m.
     */
    private static double meterPerSecondByLatitude() {
        return earthCircumferenceByLatitude() / (360d * 60d * 60d);
    }

    /**
     * Circumference of the circle of latitude, using a polar radius scaled by cos(lat), with lat
     * in degrees.
     */
    private static double earthCircumferenceByLongitude(double lat) {
        // 指定緯度における円周
        double R = 6356752;
        double ret =  (R * Math.cos(lat / 180 * Math.PI)) * 2 * Math.PI;
        return ret;
    }

    /**
     * Callers pass a latitude here, and it sets the circle size.
     */
    private static double meterPerSecondByLongitude(double lon) {
        return earthCircumferenceByLongitude(lon) / (360d * 60d * 60d);
    }

    /**
     * Degrees per arc-second, 1/3600.
     */
    private static double secondToDegree() {
        return 1d / (60d * 60d);
    }

    /**
     * 現在地から指定距離 (m) だけ南の緯度を返す
     * @param distance 距離 (m)
     * @return 緯度。位置情報がない場合は -1.0
     */
    public double latitudeFromRadiusInMeter(int distance) {
        double result = -1.0;

        if (hasLocation() == false) {
            result = -1.0;
        } else {
            Location homePos = getLocation();

            // Example: 1000 m is 1000 / 30.82 ≈ 32.45 arc-seconds, times 1/3600 ≈ 0.00901 degrees
            // subtracted. Math.abs makes a negative distance move south as well.
            result = homePos.getLatitude() - Math.abs(distance / meterPerSecondByLatitude() * secondToDegree());
        }

        return result;
    }

    /**
     * Same conversion as latitudeFromRadiusInMeter, but the offset is added, giving the latitude
     * north of the current position; returns -1.0 without a location.
     */
    public double latitudeToRadiusInMeter(int distance) {
        double result = -1.0;

        if (hasLocation() == false) {
            result = -1.0;
        } else {
            Location homePos = getLocation();

            result = homePos.getLatitude() + Math.abs(distance / meterPerSecondByLatitude() * secondToDegree());
        }

        return result;
    }

    /**
     * Longitude west of the current position by distance meters, using the circle of latitude at
     * the current latitude; returns -1.0 without a location.
     */
    public double longitudeFromRadiusInMeter(int distance) {
        double result = -1.0;

        if (hasLocation() == false) {
            result = -1.0;
        } else {
            Location homePos = getLocation();

            result = homePos.getLongitude() - Math.abs(distance / meterPerSecondByLongitude(homePos.getLatitude()) * secondToDegree());
        }

        return result;
    }

    /**
     * East counterpart of longitudeFromRadiusInMeter, adding the same degree offset.
     */
    public double longitudeToRadiusInMeter(int distance) {
        double result = -1.0;

        if (hasLocation() == false) {
            result = -1.0;
        } else {
            Location homePos = getLocation();

            result = homePos.getLongitude() + Math.abs(distance / meterPerSecondByLongitude(homePos.getLatitude()) * secondToDegree());
        }

        return result;
    }

    /**
     * Map activation starts every tracker with the listener already stored in this object.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.start(listener);
    }

    /**
     * Stopping here drops the trackers, so prepare() must run before the next activation.
     */
    @Override
    public void deactivate() {
        this.stop();
    }
}
