/*
 * Keeps app settings and a few personal and location values in the default SharedPreferences, each
 * stored as a string encrypted with CryptUtil.AESEncrypt using the shared cryptKey. One instance
 * binds lazily to preferences through a Context taken from AppConfig, and every public method
 * retries that binding until a context exists. migrate rewrites an older layout of typed plain
 * values as encrypted strings and sets a marker key so the rewrite runs once. Getters for settings
 * that have defaults first call enrollDefaultValue so the key exists before decrypting. The
 * personal-data getters instead return null or -1 when nothing is stored, and most failures are
 * printed and turned into a fallback value.
 */
package jp.minodex.core.application;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

import jp.minodex.core.crypt.CryptUtil;
import jp.minodex.core.log.LogFileWriter;

/**
 * iOS UserDefaults って実質KeyValueStoreやんけ
 * 単なるSharedPrefernceのラッパーです。一応暗号化とかしときます
 *
 */
public class UserDefaults {
    /**
     * Static initializers run in textual order, so this instance is built while cryptKey and every
     * key-name field below are still null. The constructor must therefore not use them; it only
     * touches AppConfig through tryToSetSharedPref.
     */
    private static UserDefaults ourInstance = new UserDefaults();

    /**
     * Every read and write in this class encrypts or decrypts with this one value. Anything stored
     * here can only be turned back into plain text with the same key string.
     */
    private static String cryptKey = CryptUtil.generateKeyString();
    /**
     * Only the presence of this key is checked by migrate; the encrypted "true" stored under it is
     * never decrypted.
     */
    private static String kUserDefaultsKeyForEncrypted = "UserDefaultsKeyForEncrypted";
    private static String kUserDefaultsKeyForRadius = "UserDefaultsKeyForRadius";
    private static String kUserDefaultsKeyForTravelMode = "UserDefaultsKeyForTravelMode";
    private static String kUserDefaultsKeyForLimit = "UserDefaultsKeyForLimit";
    private static String kUserDefaultsKeyForStartArOnLandscape = "UserDefaultsKeyForStartArOnLandscape";
    private static String kUserDefaultsKeyForHelpOnFirstBootV5 = "UserDefaultsKeyForHelpOnFirstBootV5";

    /**
     * These personal fields get no default from enrollDefaultValue, so their getters return null,
     * or -1 for the sex value, until a setter has stored something.
     */
    private static String kUserDefaultsKeyForSafetyFamilyName = "UserDefaultsKeyForSafetyFamilyName";
    private static String kUserDefaultsKeyForSafetyGivenName = "UserDefaultsKeyForSafetyGivenName";
    private static String kUserDefaultsKeyForSafetyAlternateFamilyName = "UserDefaultsKeyForSafetyAlternateFamilyName";
    private static String kUserDefaultsKeyForSafetyAlternateGivenName  = "UserDefaultsKeyForSafetyAlternateGivenName";
    private static String kUserDefaultsKeyForSafetySex = "UserDefaultsKeyForSafetySex";
    private static String kUserDefaultsKeyForSafetyGroupCode = "UserDefaultsKeyForSafetyGroupCode";

    /**
     * Coordinates are stored as the encrypted text of String.valueOf(double) and parsed back with
     * Double.valueOf.
     */
    private static String kUserDefaultsKeyForHomeLatitude = "UserDefaultsKeyForHomeLatitude";
    private static String kUserDefaultsKeyForHomeLongitude = "UserDefaultsKeyForHomeLongitude";
    private static String kUserDefaultsKeyForDeviceToken = "UserDefaultsKeyForDeviceToken";
    private static String kUserDefaultsKeyForUUID = "UserDefaultsKeyForUUID";
    private static String kUserDefaultsKeyForUseCamouflageUserLocation = "UserDefaultsKeyForUseCamouflageUserLocation";
    private static String kUserDefaultsKeyForTileCacheSize = "UserDefaultsKeyForTileCacheSize";
    private static String kUserDefaultsKeyForUseSignificantLocationChangeMonitoring = "UserDefaultsKeyForUseSignificantLocationChangeMonitoring";
    private static String kUserDefaultsKeyForUseFluentdLog = "UserDefaultsKeyForUseFluentdLog";

    /**
     * Stays null until AppConfig can supply a Context; once set it is never replaced.
     */
    private SharedPreferences sharedPref;

    /**
     * Always returns the same instance created at class load, whether or not preferences could be
     * bound yet.
     */
    public static UserDefaults getInstance()
    {
        return ourInstance;
    }

    /**
     * If neither context is available at class load, sharedPref stays null here, and later calls
     * bind it on demand.
     */
    private UserDefaults()
    {
        tryToSetSharedPref();
    }

    /**
     * Idempotent: it does nothing once sharedPref is set, so callers can invoke it at the top of
     * every method. While unbound it logs the state of both contexts on each attempt.
     */
    private void tryToSetSharedPref(){
        if(this.sharedPref == null) {
            Log.e(AppUtil.getTag(),(AppConfig.getInstance().getMainActivity() == null)?"MainActivity is null.":"MainActivity is not null.");
            Log.e(AppUtil.getTag(),(AppConfig.getInstance().getBroadcastRecieverContext() == null)?"Broadcast context is null.":"Broadcast context is not null.");
            // The main activity's context is preferred over the broadcast receiver's. Both give
            // the same default preferences file, so the choice only matters for which one is
            // available. With neither, the field remains null.
            if(AppConfig.getInstance().getMainActivity() != null) {
                this.sharedPref
                        = PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance().getMainActivity());
            } else if(AppConfig.getInstance().getBroadcastRecieverContext() != null) {
                this.sharedPref
                        = PreferenceManager.getDefaultSharedPreferences(AppConfig.getInstance().getBroadcastRecieverContext());
                Log.e(AppUtil.getTag(),"Shared preferences set using broadcast context."+this.sharedPref.toString());
            }
        }
    }

    /**
     * Converts values written as plain int, string, float or boolean into encrypted strings under
     * the same key names. It must run before any getter that decrypts these keys, or those getters
     * would try to decrypt plain text. Exceptions from CryptUtil propagate to the caller.
     */
    public void migrate() throws Exception{
        this.tryToSetSharedPref();
        // Without preferences there is nothing to migrate; the method returns quietly and will try
        // again on its next call.
        if(this.sharedPref == null)
        {
            Log.e(AppUtil.getTag(),"SharedPref is null");
            return;
        }

        // A single editor collects all changes, so each intermediate apply() also commits whatever
        // puts were queued before it.
        SharedPreferences.Editor editor = this.sharedPref.edit();
        // The marker key is absent only for data that has not been migrated. Once the final apply
        // writes it, later calls skip the whole block.
        String target = null;
        // try get existing key value histories.
        if((target = this.sharedPref.getString(kUserDefaultsKeyForEncrypted,null)) == null)
        {
            //if key list is not encrypted...
            int intTarget = 0;

            // A stored radius of 0 is indistinguishable from "missing" here and is left
            // unconverted. If the key already holds a String, getInt throws ClassCastException and
            // migrate stops with it.
            if((intTarget = this.sharedPref.getInt(kUserDefaultsKeyForRadius, 0)) != 0)
            {
                // The remove is committed immediately, together with any earlier queued puts. The
                // encrypted value put next is committed by a later apply on this editor. Example:
                // a stored int 3 becomes the encrypted text of "3" under the same key.
                editor.remove(kUserDefaultsKeyForRadius).apply();
                target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(intTarget));
                editor.putString(kUserDefaultsKeyForRadius, target);
                Log.e(AppUtil.getTag(),target);
            }

            // String values keep their text and are only encrypted; the key name is unchanged.
            if((target = this.sharedPref.getString(kUserDefaultsKeyForTravelMode,null)) != null)
            {
                editor.remove(kUserDefaultsKeyForTravelMode).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForTravelMode, target);
                Log.e(AppUtil.getTag(),target);
            }

            // The same zero-means-absent rule as radius applies to the limit.
            if((intTarget = this.sharedPref.getInt(kUserDefaultsKeyForLimit, 0)) != 0)
            {
                editor.remove(kUserDefaultsKeyForLimit).apply();
                target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(intTarget));
                editor.putString(kUserDefaultsKeyForLimit, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForSafetyFamilyName,null)) != null) {
                editor.remove(kUserDefaultsKeyForSafetyFamilyName).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForSafetyFamilyName, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForSafetyGivenName,null)) != null) {
                editor.remove(kUserDefaultsKeyForSafetyGivenName).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForSafetyGivenName, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForSafetyAlternateFamilyName,null)) != null) {
                editor.remove(kUserDefaultsKeyForSafetyAlternateFamilyName).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForSafetyAlternateFamilyName, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForSafetyAlternateGivenName,null)) != null) {
                editor.remove(kUserDefaultsKeyForSafetyAlternateGivenName).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForSafetyAlternateGivenName, target);
                Log.e(AppUtil.getTag(),target);
            }

            // -1 is the "unset" sentinel for sex, matching what getSafetySex returns when nothing
            // is stored, so 0 is migrated as a real value.
            if((intTarget = this.sharedPref.getInt(kUserDefaultsKeyForSafetySex,-1)) != -1) {
                editor.remove(kUserDefaultsKeyForSafetySex).apply();
                target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(intTarget));
                editor.putString(kUserDefaultsKeyForSafetySex, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForSafetyGroupCode,null)) != null) {
                editor.remove(kUserDefaultsKeyForSafetyGroupCode).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForSafetyGroupCode, target);
                Log.e(AppUtil.getTag(),target);
            }



            // An existing identifier is carried over encrypted, so enrollDefaultValue will not
            // generate a new one for this device.
            if((target = this.sharedPref.getString(kUserDefaultsKeyForUUID,null)) != null) {
                editor.remove(kUserDefaultsKeyForUUID).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForUUID, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForHomeLatitude,null)) != null) {
                editor.remove(kUserDefaultsKeyForHomeLatitude).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForHomeLatitude, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForHomeLongitude,null)) != null) {
                editor.remove(kUserDefaultsKeyForHomeLongitude).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForHomeLongitude, target);
                Log.e(AppUtil.getTag(),target);
            }

            if((target = this.sharedPref.getString(kUserDefaultsKeyForDeviceToken,null)) != null) {
                editor.remove(kUserDefaultsKeyForDeviceToken).apply();
                target = CryptUtil.AESEncrypt(cryptKey,target);
                editor.putString(kUserDefaultsKeyForDeviceToken, target);
                Log.e(AppUtil.getTag(),target);
            }

            // because default value is true.
            boolean bTarget = this.sharedPref.getBoolean(kUserDefaultsKeyForUseSignificantLocationChangeMonitoring,true);
            // Unlike the keys above, the boolean keys are always rewritten. When absent, the
            // fallback passed to getBoolean (true here) is stored encrypted, so after migration
            // the key always exists.
            editor.remove(kUserDefaultsKeyForUseSignificantLocationChangeMonitoring).apply();
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(bTarget));
            editor.putString(kUserDefaultsKeyForUseSignificantLocationChangeMonitoring, target);
            Log.e(AppUtil.getTag(),target);

            // A missing flag for this key is also stored as true.
            bTarget = this.sharedPref.getBoolean(kUserDefaultsKeyForUseFluentdLog,true);
            editor.remove(kUserDefaultsKeyForUseFluentdLog).apply();
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(bTarget));
            editor.putString(kUserDefaultsKeyForUseFluentdLog, target);
            Log.e(AppUtil.getTag(),target);

            // because default value is false.
            bTarget = this.sharedPref.getBoolean(kUserDefaultsKeyForHelpOnFirstBootV5,false);
            // A missing help flag is stored as false, so a migrated install without the flag reads
            // as not yet shown.
            editor.remove(kUserDefaultsKeyForHelpOnFirstBootV5).apply();
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(bTarget));
            editor.putString(kUserDefaultsKeyForHelpOnFirstBootV5, target);
            Log.e(AppUtil.getTag(),target);

            // because default value is true.
            bTarget = this.sharedPref.getBoolean(kUserDefaultsKeyForStartArOnLandscape,true);
            // Migration fills a missing value with true, whereas enrollDefaultValue writes false
            // for a fresh key. The outcome depends on whether migrate found un-migrated data
            // first.
            editor.remove(kUserDefaultsKeyForStartArOnLandscape).apply();
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(bTarget));
            editor.putString(kUserDefaultsKeyForStartArOnLandscape, target);
            Log.e(AppUtil.getTag(),target);

            // because default value is true.
            bTarget = this.sharedPref.getBoolean(kUserDefaultsKeyForUseCamouflageUserLocation,true);
            // As with the landscape flag, migration stores true for a missing value while
            // enrollment would store false.
            editor.remove(kUserDefaultsKeyForUseCamouflageUserLocation).apply();
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(bTarget));
            editor.putString(kUserDefaultsKeyForUseCamouflageUserLocation, target);
            Log.e(AppUtil.getTag(),target);

            // because default value is 50.
            float fTarget = this.sharedPref.getFloat(kUserDefaultsKeyForTileCacheSize,50.0f);
            // The float is stored as Float.toString text, for example 50.0f becomes "50.0" before
            // encryption.
            editor.remove(kUserDefaultsKeyForTileCacheSize).apply();
            target = CryptUtil.AESEncrypt(cryptKey,Float.toString(fTarget));
            editor.putString(kUserDefaultsKeyForTileCacheSize, target);
            Log.e(AppUtil.getTag(),target);


            // Setting the marker last means it is queued only after every conversion above has
            // been queued.
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(true));
            editor.putString(kUserDefaultsKeyForEncrypted, target);

            // This apply commits the final boolean and float conversions and the marker that no
            // earlier apply covered.
            editor.apply();
        }
    }

    // Writes encrypted default values for keys that are not stored yet.
    private void enrollDefaultValue() throws Exception
    {
        // It silently returns when preferences cannot be bound; the calling getter then fails on
        // the null field and returns its own fallback.
        this.tryToSetSharedPref();
        if(this.sharedPref == null)
        {
            return;
        }

        SharedPreferences.Editor editor = this.sharedPref.edit();
        String target = null;

        // Each check tests only for a missing key, so values already stored, including migrated
        // ones, are never overwritten.
        if(this.sharedPref.getString(kUserDefaultsKeyForRadius,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(1));
            // Chaining apply() commits the entry to the in-memory map at once, so the getter that
            // called this method reads the new value right after.
            editor.putString(kUserDefaultsKeyForRadius, target).apply();
            Log.e(AppUtil.getTag(),target);
        }

        if(this.sharedPref.getString(kUserDefaultsKeyForTravelMode,null) == null)
        {
            // A default of "walking" makes getTravelModeIndex return 1 on a fresh install.
            target = CryptUtil.AESEncrypt(cryptKey,"walking");
            editor.putString(kUserDefaultsKeyForTravelMode, target).apply();
            Log.e(AppUtil.getTag(),target);
        }

        if(this.sharedPref.getString(kUserDefaultsKeyForLimit,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(25));
            editor.putString(kUserDefaultsKeyForLimit, target).apply();
            Log.e(AppUtil.getTag(),target);
        }

        // 50.0f matches the fallback migrate uses for the tile cache size.
        if(this.sharedPref.getString(kUserDefaultsKeyForTileCacheSize,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,Float.toString(50.0f));
            editor.putString(kUserDefaultsKeyForTileCacheSize, target).apply();
            Log.e(AppUtil.getTag(),target);
        }

        if(this.sharedPref.getString(kUserDefaultsKeyForStartArOnLandscape,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(false));
            editor.putString(kUserDefaultsKeyForStartArOnLandscape, target).apply();
            Log.e(AppUtil.getTag(),target);
        }

        // The else branch only logs; an existing flag is left untouched.
        if(this.sharedPref.getString(kUserDefaultsKeyForHelpOnFirstBootV5,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(false));
            editor.putString(kUserDefaultsKeyForHelpOnFirstBootV5, target).apply();
            Log.e(AppUtil.getTag(),target);
        } else {
            Log.e(AppUtil.getTag(),"not null");
        }

        if(this.sharedPref.getString(kUserDefaultsKeyForUseSignificantLocationChangeMonitoring,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(true));
            editor.putString(kUserDefaultsKeyForUseSignificantLocationChangeMonitoring, target).apply();
            Log.e(AppUtil.getTag(),target);
        }

        // The default for this key follows the build flag: true when AppConfig.DEBUG is set, false
        // otherwise. It applies only if the key is still absent, so a stored choice survives a
        // change of build.
        if(AppConfig.DEBUG) {
            if(this.sharedPref.getString(kUserDefaultsKeyForUseFluentdLog,null) == null)
            {
                target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(true));
                editor.putString(kUserDefaultsKeyForUseFluentdLog, target).apply();
                Log.e(AppUtil.getTag(),target);
            }
        } else {
            if(this.sharedPref.getString(kUserDefaultsKeyForUseFluentdLog,null) == null)
            {
                target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(false));
                editor.putString(kUserDefaultsKeyForUseFluentdLog, target).apply();
                Log.e(AppUtil.getTag(),target);
            }
        }

        if(this.sharedPref.getString(kUserDefaultsKeyForUseCamouflageUserLocation,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(false));
            editor.putString(kUserDefaultsKeyForUseCamouflageUserLocation, target).apply();
            Log.e(AppUtil.getTag(),target);
        }

        // A random UUID is generated only when none is stored, so the identifier stays stable
        // across reads after the first one.
        if(this.sharedPref.getString(kUserDefaultsKeyForUUID,null) == null)
        {
            target = CryptUtil.AESEncrypt(cryptKey,UUID.randomUUID().toString());
            editor.putString(kUserDefaultsKeyForUUID, target).apply();
            Log.e(AppUtil.getTag(),target);
        }
    }

    /**
     * If sharedPref is still null, edit() throws NullPointerException, which the catch prints, and
     * nothing is saved.
     */
    public void setRadius(int val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(val));
            editor.putString(kUserDefaultsKeyForRadius, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
            // Logs the missing main activity as a likely reason the write failed.
            if(AppConfig.getInstance().getMainActivity() == null)
            {
                Log.e(AppUtil.getTag(),"Main activity is null !");
            }
        }

    }

    /**
     * Enrollment runs first so a missing key becomes the encrypted "1". Example: a stored
     * encrypted "3" decrypts to "3" and returns 3. Text that is not a number throws
     * NumberFormatException, which is caught, giving 1.
     */
    public int getRadius()
    {
        this.tryToSetSharedPref();

        try {
            this.enrollDefaultValue();
            String target = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForRadius,null));
            // Logs the decrypted radius text on every read.
            Log.e(AppUtil.getTag(),target);
            return Integer.parseInt(target);
        } catch (Exception e)
        {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * The mode text is stored as given, encrypted, with no check against known values.
     */
    public void setTravelMode(String val)
    {
        this.tryToSetSharedPref();

        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForTravelMode, target);
            editor.apply();
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to "walking" when preferences are unbound or decryption fails, matching the
     * enrolled default.
     */
    public String getTravelMode()
    {
        this.tryToSetSharedPref();

        try {
            this.enrollDefaultValue();
            return CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForTravelMode,null));
        }  catch (Exception e)
        {
            e.printStackTrace();
            return "walking";
        }
    }

    /**
     * Maps the mode to an index. Example: "walking" gives 1, and any other text, for instance
     * "driving", gives 0.
     */
    public int getTravelModeIndex()
    {
        this.tryToSetSharedPref();

        // getTravelMode handles its own failures and returns its fallback, so this comparison does
        // not depend on that method's try block.
        if(this.getTravelMode().equals("walking"))
        {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Values are not range-checked; any int is stored as its decimal text, encrypted.
     */
    public void setLimit(int val)
    {
        this.tryToSetSharedPref();

        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(val));
            editor.putString(kUserDefaultsKeyForLimit, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Enrollment guarantees the key, defaulting to 25; the same 25 is the fallback on any failure.
     */
    public int getLimit()
    {
        this.tryToSetSharedPref();

        try {
            this.enrollDefaultValue();
            String target = CryptUtil.AESDecrypt(cryptKey,sharedPref.getString(kUserDefaultsKeyForLimit,null));
            return Integer.parseInt(target);
        } catch (Exception  e)
        {
            e.printStackTrace();
            return 25;
        }
    }

    /**
     * The name is encrypted and stored with no enrollment default behind it.
     */
    public void setSafetyFamilyName(String val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForSafetyFamilyName, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns null both when no name is stored and when binding or decryption fails, so callers
     * cannot tell these cases apart.
     */
    public String getSafetyFamilyName()
    {
        String returnVal = null;

        this.tryToSetSharedPref();


        try {
            // The stored string is read twice, once to test for presence and once to decrypt it.
            if(this.sharedPref.getString(kUserDefaultsKeyForSafetyFamilyName,null) != null)
            {
                returnVal = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForSafetyFamilyName,null));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Shares the pattern of setSafetyFamilyName under the given-name key.
     */
    public void setSafetyGivenName(String val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForSafetyGivenName, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Null means no given name stored or a failed read.
     */
    public String getSafetyGivenName()
    {
        String returnVal = null;
        this.tryToSetSharedPref();


        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForSafetyGivenName,null) != null)
            {
                returnVal = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForSafetyGivenName,null));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Writes the alternate family name encrypted, replacing any earlier value.
     */
    public void setSafetyAlternateFamilyName(String val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForSafetyAlternateFamilyName, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Null means no alternate family name stored or a failed read.
     */
    public String getSafetyAlternateFamilyName()
    {
        String returnVal = null;
        this.tryToSetSharedPref();


        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForSafetyAlternateFamilyName,null) != null)
            {
                returnVal = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForSafetyAlternateFamilyName,null));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Writes the alternate given name encrypted, replacing any earlier value.
     */
    public void setSafetyAlternateGivenName(String val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForSafetyAlternateGivenName, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Null means no alternate given name stored or a failed read.
     */
    public String getSafetyAlternateGivenName()
    {
        String returnVal = null;
        this.tryToSetSharedPref();


        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForSafetyAlternateGivenName,null) != null)
            {
                returnVal = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForSafetyAlternateGivenName,null));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * The int is stored as decimal text; -1 is reserved by the getter as "unset".
     */
    public void setSafetySex(int val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,Integer.toString(val));
            editor.putString(kUserDefaultsKeyForSafetySex, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the key is absent, when decryption fails, or when the text is not an int.
     */
    public int getSafetySex()
    {
        int returnVal = -1;
        this.tryToSetSharedPref();


        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForSafetySex,null) != null)
            {
                String target = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForSafetySex,null));
                returnVal = Integer.parseInt(target);
            }
        } catch (Exception  e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Stores the group code as given, encrypted.
     */
    public void setSafetyGroupCode(String val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForSafetyGroupCode, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Null means no group code stored or a failed read.
     */
    public String getSafetyGroupCode()
    {
        String returnVal = null;
        this.tryToSetSharedPref();


        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForSafetyGroupCode,null) != null)
            {
                returnVal = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForSafetyGroupCode,null));
            }
        } catch (Exception  e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Overwrites the identifier that enrollDefaultValue would otherwise generate.
     */
    public void setUUID(String val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForUUID, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other personal getters, this one enrolls first, so a fresh install gets a new
     * UUID here rather than null. It returns null only if binding or decryption throws.
     */
    public String getUUID()
    {
        String returnVal = null;
        this.tryToSetSharedPref();


        try {
            this.enrollDefaultValue();
            returnVal = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForUUID,null));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * String.valueOf keeps the full double text, for example 35.68 becomes "35.68" before
     * encryption.
     */
    public void setHomeLatitude(double val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,String.valueOf(val));
            editor.putString(kUserDefaultsKeyForHomeLatitude, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1.0 when no latitude is stored or parsing fails. Double.valueOf is unboxed into the
     * primitive return value.
     */
    public double getHomeLatitude()
    {
        double returnVal = -1.0d;
        this.tryToSetSharedPref();


        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForHomeLatitude,null) != null)
            {
                String target = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForHomeLatitude,null));
                returnVal = Double.valueOf(target);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }


    /**
     * Stored the same way as the latitude, under its own key.
     */
    public void setHomeLongitude(double val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,String.valueOf(val));
            editor.putString(kUserDefaultsKeyForHomeLongitude, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same -1.0 fallback rule as getHomeLatitude.
     */
    public double getHomeLongitude()
    {
        double returnVal = -1.0d;
        this.tryToSetSharedPref();


        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForHomeLongitude,null) != null)
            {
                String target = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForHomeLongitude,null));
                returnVal = Double.valueOf(target);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Stores the token as given, encrypted, replacing any earlier value.
     */
    public void setDeviceToken(String val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,val);
            editor.putString(kUserDefaultsKeyForDeviceToken, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A missing token is recorded through LogFileWriter and null is returned; a failure during
     * decryption also yields null.
     */
    public String getDeviceToken()
    {
        String returnVal = null;

        this.tryToSetSharedPref();

        try {
            if(this.sharedPref.getString(kUserDefaultsKeyForDeviceToken,null) == null)
            {
                LogFileWriter.getInstance().putString(AppUtil.getTag(),"this.sharedPref.getString(kUserDefaultsKeyForDeviceToken, null) == null.");
            }
            else
            {
                returnVal = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForDeviceToken,null));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * The flag is stored as the encrypted text "true" or "false".
     */
    public void setUseSignificantLocationChangeMonitoring(boolean val)
    {
        this.tryToSetSharedPref();

        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(val));
            editor.putString(kUserDefaultsKeyForUseSignificantLocationChangeMonitoring, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Enrollment supplies true for a missing key, and true is also the fallback on failure.
     * Boolean.valueOf gives true only for text equal to "true" ignoring case.
     */
    public boolean getUseSignificantLocationChangeMonitoring()
    {
        this.tryToSetSharedPref();

        try {
            this.enrollDefaultValue();
            String target = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForUseSignificantLocationChangeMonitoring,null));
            return Boolean.valueOf(target);
        } catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Writes under the V5 key, the same one enrollment and migration use.
     */
    public void setHelpOnFirstBoot(boolean val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(val));
            editor.putString(kUserDefaultsKeyForHelpOnFirstBootV5, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false through enrollment, and also returns false on failure. The decrypted text
     * is logged on every read.
     */
    public boolean getHelpOnFirstBoot()
    {
        this.tryToSetSharedPref();

        try {
            this.enrollDefaultValue();
            String target = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForHelpOnFirstBootV5,null));
            Log.e(AppUtil.getTag(),target);
            return Boolean.valueOf(target);
        } catch (Exception  e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the flag encrypted, replacing the build-dependent default set by enrollment.
     */
    public void setUseFluentdLog(boolean val)
    {
        this.tryToSetSharedPref();


        try {
            SharedPreferences.Editor editor = this.sharedPref.edit();
            String target = CryptUtil.AESEncrypt(cryptKey,Boolean.toString(val));
            editor.putString(kUserDefaultsKeyForUseFluentdLog, target);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The enrolled default depends on AppConfig.DEBUG, but any failure here returns false
     * regardless of the build.
     */
    public boolean getUseFluentdLog()
    {
        this.tryToSetSharedPref();

        try {
            this.enrollDefaultValue();
            String target = CryptUtil.AESDecrypt(cryptKey,this.sharedPref.getString(kUserDefaultsKeyForUseFluentdLog,null));
            return Boolean.valueOf(target);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
