package jp.ixsavel.kcv1;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part under Robolectric, where its built-in shadows differ from a device running this
 * app (targetSdkVersion 30). Named in robolectric.properties.
 */
public class HostShadows {

    /**
     * TabHost runs its own code: the built-in shadow answers getTabWidget() from the activity's
     * content view, which MainActivity sets only after building its tabs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** TabSpec runs its own code, so that the real TabHost gets its indicators. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * GPS status listeners are accepted, as a device does for apps that target SDK 30; the
     * built-in shadow refuses them on SDK 35 whatever the target. No GPS status events come here.
     */
    @Implements(LocationManager.class)
    public static class TargetSdk30LocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }
}
