package jp.ixsavel.kcv1.service;

import java.lang.reflect.Field;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.sensor.CoreLocationManager;

/**
 * The app's singletons as a new process finds them: the test JVM keeps them between tests, so a
 * test that starts where a process starts (a first launch, a boot) sets them back first.
 */
public final class NewProcess {

    private NewProcess() {
    }

    public static void begin() throws Exception {
        AppConfig.getInstance().setMainActivity(null);
        AppConfig.getInstance().setHostname(null);
        AppConfig.getInstance().setBroadcastRecieverContext(null);
        AppConfig.getInstance().setEnrollingDeviceToken(false);
        CoreLocationManager.getInstance().stop();
        Field mapLocation = CoreLocationManager.class.getDeclaredField("mapViewLocation");
        mapLocation.setAccessible(true);
        mapLocation.set(CoreLocationManager.getInstance(), null);
        // UserDefaults binds to the settings file of whichever context it meets first.
        Field settings = UserDefaults.class.getDeclaredField("sharedPref");
        settings.setAccessible(true);
        settings.set(UserDefaults.getInstance(), null);
    }
}
