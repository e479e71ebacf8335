/*
 * Creates UserDefaults through its private no-argument constructor by reflection, so each call
 * gives a fresh instance that has to read from storage. It checks the radius setting stored in the
 * default SharedPreferences under UserDefaultsKeyForRadius.
 */
package jp.minodex.core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Constructor;

import jp.minodex.core.crypt.CryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A setting is stored encrypted, a new UserDefaults with a newly derived key (as after a restart)
 * reads it back, and a value that does not decrypt gives the getter's default.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {

    @Test
    public void settingSurvivesANewInstanceAndABadValueGivesTheDefault() throws Exception {
        // With no main activity set, the application given as receiver context is the only context
        // UserDefaults can use here.
        AppConfig.getInstance().setMainActivity(null);
        AppConfig.getInstance().setBroadcastRecieverContext(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        newUserDefaults().setRadius(3);

        String stored = prefs.getString("UserDefaultsKeyForRadius", null);
        // The stored text must differ from the plain "3" and still decrypt to it with the key
        // CryptUtil derives, which shows the value is stored encrypted under that key.
        assertNotEquals("3", stored);
        assertEquals("3", CryptUtil.AESDecrypt(CryptUtil.generateKeyString(), stored));
        UserDefaults later = newUserDefaults();
        assertEquals(3, later.getRadius());

        prefs.edit().putString("UserDefaultsKeyForRadius", "not a cipher text").commit();
        // Text that cannot be decrypted makes getRadius fall back to 1.
        assertEquals(1, later.getRadius());
    }

    private static UserDefaults newUserDefaults() throws Exception {
        Constructor<UserDefaults> constructor = UserDefaults.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
