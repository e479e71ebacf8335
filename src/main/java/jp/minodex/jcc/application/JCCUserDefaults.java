/*
 * Stores the user's authentication password and area IDs in the app's default shared preferences,
 * with each value encrypted by CryptUtil under a key generated once per process. One instance is
 * created eagerly, and it looks up the preferences lazily from whichever context AppConfig holds,
 * so every accessor first retries that lookup. Area IDs are written as encrypted decimal strings,
 * and -9999 is the value the getters fall back to when nothing usable is stored. The
 * community-area getter and setter reuse the self-area code with a key built from a fixed prefix
 * plus the caller's key.
 */
package jp.minodex.jcc.application;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.crypt.CryptUtil;

public class JCCUserDefaults {
  /**
   * Built during static initialization before cryptKey below is assigned, so the constructor must
   * not encrypt or decrypt anything.
   */
  private static JCCUserDefaults ourInstance = new JCCUserDefaults();
  /**
   * Stays null until AppConfig exposes a main activity or broadcast receiver context, so every
   * public method calls tryToSetSharedPref before using it.
   */
  private SharedPreferences sharedPref;

  // key for self user settings.
  static private String kJCCUserDefaultsKeyForUserArea = "UserDefaultsKeyForUserArea";
  // key for community user settings.
  static private String kJCCUserDefaultsKeyForUserCommunityAreaTemplate = "UserDefaultsKeyForUserCommunityArea_";

  /**
   * Every encrypt and decrypt call in this class uses this one key.
   */
  static private String cryptKey = CryptUtil.generateKeyString();

  public static JCCUserDefaults getInstance() {
    return ourInstance;
  }

  private JCCUserDefaults() {
    // try to set shared pref at this timing.
    tryToSetSharedPref();
  }

  // Lazy load
  private void tryToSetSharedPref() {
    // Does nothing once preferences are set, so the context that was available first stays in use
    // for the life of the singleton.
    if (this.sharedPref == null) {
      // You need to get shared prefs from the main activity in any time.

      // 1. at first, try the main activity.

      String mnmsg = "MainActivity is null.";
      if (AppConfig.getInstance().getMainActivity() != null) {
        mnmsg = "MainActivity is not null.";
      }
      Log.e(AppUtil.getTag(), mnmsg);
      String capsg = "Broadcast context is null.";
      if (AppConfig.getInstance().getBroadcastRecieverContext() != null) {
        capsg = "Broadcast context is not null.";
      }
      Log.e(AppUtil.getTag(), capsg);

      // The main activity takes priority. The broadcast receiver's context is used only when no
      // activity is registered.
      if (AppConfig.getInstance().getMainActivity() != null) {
        this.sharedPref =
            PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance().getMainActivity());
      }
      // 2. Broadcast reciever's context.
      else if (AppConfig.getInstance().getBroadcastRecieverContext() != null) {
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(
            AppConfig.getInstance().getBroadcastRecieverContext());
        Log.e(AppUtil.getTag(),
            "Shared preferences set using broadcast context." + this.sharedPref.toString());
      }
    }
  }

  // Avoid Crashing
  private void enrollDefaultValue() throws Exception {
    // Run first nullcheck.
    tryToSetSharedPref();
    // With no context available there is nothing to seed, so it returns quietly instead of
    // throwing.
    if (this.sharedPref == null) {
      Log.e(AppUtil.getTag(), "SharedPref is null");
      return;
    }

    SharedPreferences.Editor editor = this.sharedPref.edit();

    // check user area key.
    String keyString = kJCCUserDefaultsKeyForUserArea;
    String defaultArea = "-9999";
    String cryptPass = this.sharedPref.getString(keyString, defaultArea);
    // getString returns the -9999 default when the key is absent, so this catches both a missing
    // entry and one still holding the raw sentinel.
    if (cryptPass == null || cryptPass != null && cryptPass.equals("-9999")) {
      // put default value.
      String rawPass = "-9999";
      cryptPass = CryptUtil.AESEncrypt(cryptKey, rawPass);
      editor.putString(keyString, cryptPass);
    }

    // check user community area key.
    for (int i = 0; i < AppConfig.JCC_KEY_FOR_AREA_SETTINGS.length; i++) {
      String key = AppConfig.JCC_KEY_FOR_AREA_SETTINGS[i];

      // For a settings key "X" this reads "UserDefaultsKeyForUserCommunityArea_X", the same key
      // setJCCUserCommunityArea and getJCCUserCommunityArea build.
      keyString = kJCCUserDefaultsKeyForUserCommunityAreaTemplate + key;
      defaultArea = "-9999";
      cryptPass = this.sharedPref.getString(keyString, defaultArea);
      if (cryptPass == null || cryptPass != null && cryptPass.equals("-9999")) {
        // put default value.
        String rawPass = "-9999";
        cryptPass = CryptUtil.AESEncrypt(cryptKey, rawPass);
        editor.putString(keyString, cryptPass);
      }
    }
  }

  /**
   * Set Authenticated password.
   */
  static private String UserDefaultsKeyForAuthenticatePassword =
      "JCCUserDefaultsKeyForAuthenticatePassword";

  public void setJCCAuthenticatePassword(String password) {
    // nullcheck.
    this.tryToSetSharedPref();

    try {
      // If no context was found, sharedPref is still null, and the exception thrown here is caught
      // below, so nothing is stored.
      SharedPreferences.Editor editor = this.sharedPref.edit();
      String cryptPass = CryptUtil.AESEncrypt(cryptKey, password);
      editor.putString(UserDefaultsKeyForAuthenticatePassword, cryptPass);
      // apply() writes asynchronously and reports no result, unlike the commit() used by the
      // remove method.
      editor.apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Get Authenticated Password.
   */
  public String getJCCAuthenticatePassword() {
    String result = null;
    // nullcheck.
    this.tryToSetSharedPref();

    try {
      this.enrollDefaultValue();
      // A stored password is decrypted. When none is stored, null is passed to AESDecrypt, and any
      // exception leaves the result null.
      result = CryptUtil.AESDecrypt(cryptKey,
          this.sharedPref.getString(UserDefaultsKeyForAuthenticatePassword, null));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Remove Authenticated Password.
   */
  public Boolean removeJCCAuthenticatePassword() {
    Boolean result = false;

    // nullcheck.
    this.tryToSetSharedPref();
    try {
      SharedPreferences.Editor editor = this.sharedPref.edit();
      editor.remove(UserDefaultsKeyForAuthenticatePassword);
      // commit() writes synchronously, so the returned Boolean tells whether the removal was
      // persisted. It stays false if an exception occurs first.
      result = editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private void setJCCUserAreaSettingValue(Integer areaID, String key) {
    // nullcheck.
    this.tryToSetSharedPref();

    try {
      SharedPreferences.Editor editor = this.sharedPref.edit();
      String cryptPass = CryptUtil.AESEncrypt(cryptKey, Integer.toString(areaID));
      editor.putString(key, cryptPass);
      editor.apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Integer getJCCUserAreaSettingValue(String key) {
    // Only overwritten after a successful decrypt and parse, so a missing key, a decrypt error or
    // a non-numeric value all return -9999.
    Integer areaID = -9999;

    // nullcheck.
    this.tryToSetSharedPref();
    try {
      this.enrollDefaultValue();
      String prefValue = this.sharedPref.getString(key, null);
      if (prefValue == null) {
        areaID = -9999;
      } else {
        String decrypted = CryptUtil.AESDecrypt(cryptKey, prefValue);
        areaID = Integer.parseInt(decrypted);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return areaID;
  }

  /**
   * Set User Area.
   */
  public void setJCCUserArea(Integer areaID) {
    setJCCUserAreaSettingValue(areaID, kJCCUserDefaultsKeyForUserArea);
  }

  /**
   * Get User Area.
   */
  public Integer getJCCUserArea() {
    return getJCCUserAreaSettingValue(kJCCUserDefaultsKeyForUserArea);
  }

  /**
   * Set JCC Community Area.
   */
  public void setJCCUserCommunityArea(Integer areaID, String key) {
    setJCCUserAreaSettingValue(areaID, kJCCUserDefaultsKeyForUserCommunityAreaTemplate + key);
  }

  /**
   * Get User Community Area.
   */
  public Integer getJCCUserCommunityArea(String key) {
    return getJCCUserAreaSettingValue(kJCCUserDefaultsKeyForUserCommunityAreaTemplate + key);
  }
}
