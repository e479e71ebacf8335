/*
 * Static helpers for language codes, text escaping, MD5 hashing, asset loading with a per-language
 * fallback, network and display queries, greying of icons, analytics screen hits, and converting
 * GMT dates to Tokyo time. Every language helper reads the default Locale and maps it the same
 * way. Languages starting with "ja", "ko" or "zh" are recognised, Chinese splits on the country
 * being CN or cn, and anything else falls back to English. The code returned by getDefaultLanguage
 * is also the asset subfolder that i18nAssetURL and loadTextAsset try before the unlocalised path.
 * No helper keeps state between calls.
 */
package jp.minodex.core.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixsavel.kcv1.R;

import org.apache.http.conn.util.InetAddressUtils;

public class AppUtil {

    /**
     * Buffer size that loadText passes to readStream when reading a whole stream.
     */
    private static final int DEFAULT_READ_LENGTH = 8192;
    private static final String DEFAULT_ENCORDING = "UTF-8";

    /**
     * getDefaultLanguage returns "ja" for any language starting with "ja", so every Japanese
     * locale gives true here.
     */
    public static Boolean isJapanese(){
        if(AppUtil.getDefaultLanguage().equals("ja")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Chinese defaults to "zh-TW" and switches to "zh-CN" only for country CN. For example, zh_HK
     * gives "zh-TW".
     */
    public static String getGoogleWebSiteLanguage(){

        String ret = "en";
        String lang = Locale.getDefault().getLanguage();
        if (lang.startsWith("ja")){
            ret = "ja";
        }else if (lang.startsWith("ko")){
            ret = "ko";
        }else if (lang.startsWith("zh")){
            ret = "zh-TW";
            String country = Locale.getDefault().getCountry();
            if (country.equals("CN") || country.equals("cn")){
                ret = "zh-CN";
            }
        }
        return ret;
    }

    public static String getSanitizedString(String str){
        // The & is escaped first so that the & inside the "&gt;" and "&lt;" produced afterwards is
        // not escaped again. Full-width ＆＞＜ are escaped too. An ideographic space or any line
        // break becomes one space, and "\r\n" is listed before "\r" so a CRLF yields one space,
        // not two. NFKC then folds compatibility forms, so "Ａ＜b" becomes "A&lt;b".
        return Normalizer.normalize(str.replaceAll("(＆|&)", "&amp;")
                            .replaceAll("(＞|>)", "&gt;")
                            .replaceAll("(＜|<)", "&lt;")
                            .replaceAll("(\u3000|\r\n|\r|\n)", " "),
                Normalizer.Form.NFKC);
    }

    /**
     * &amp; is restored last so text that was escaped twice comes back only one level. For
     * example, "&amp;gt;" becomes "&gt;", not ">".
     */
    public static String getRestoredSymbolsString(String str){
        return str.replaceAll("&gt;", ">")
                .replaceAll("&lt;", "<")
                .replaceAll("&amp;", "&");
    }

    /**
     * Same mapping as getGoogleWebSiteLanguage, but the Chinese codes are lower-case.
     */
    public static String getMSTextTranslateLanguage(){

        String ret = "en";
        String lang = Locale.getDefault().getLanguage();

        if (lang.startsWith("ja")){
            ret = "ja";
        }else if (lang.startsWith("ko")){
            ret = "ko";
        }else if (lang.startsWith("zh")){
            ret = "zh-tw";
            String country = Locale.getDefault().getCountry();
            if (country.equals("CN") || country.equals("cn")){
                ret = "zh-cn";
            }
        }
        return ret;

    }

    /**
     * Maps a one-character Japanese weekday to a localised resource string. Any input other than
     * the Sunday-to-Friday characters, including an unknown string, gets the Saturday string.
     */
    public static String i18nGetWeekday(Context context, String weekdayja){

        String ret = "";
        if (weekdayja.equals("日")){
            ret = context.getString(R.string.jcc_translate_weekday_sun);
        }else if(weekdayja.equals("月")){
            ret = context.getString(R.string.jcc_translate_weekday_mon);
        }else if(weekdayja.equals("火")){
            ret = context.getString(R.string.jcc_translate_weekday_tue);
        }else if(weekdayja.equals("水")){
            ret = context.getString(R.string.jcc_translate_weekday_wed);
        }else if(weekdayja.equals("木")){
            ret = context.getString(R.string.jcc_translate_weekday_thu);
        }else if(weekdayja.equals("金")){
            ret = context.getString(R.string.jcc_translate_weekday_fri);
        }else{
            ret = context.getString(R.string.jcc_translate_weekday_sat);
        }

        return ret;
    }

    /**
     * Returns the language code that the asset helpers also use as a folder name. For example,
     * zh_CN gives "zh-Hans" and fr_FR gives "en".
     */
    public static String getDefaultLanguage(){

        String ret = "en";
        String lang = Locale.getDefault().getLanguage();
        if (lang.startsWith("ja")){
            ret = "ja";
        }else if (lang.startsWith("ko")){
            ret = "ko";
        }else if (lang.startsWith("zh")){
            ret = "zh-Hant"; // '-Hant' specifies Traditional Chinese. see BCP 47.
            String country = Locale.getDefault().getCountry();
            if (country.equals("CN") || country.equals("cn")){
                ret = "zh-Hans"; // '-Hans' specifies Simplified Chinese. see BCP 47.
            }
        }
        return ret;
    }

    /**
     * Locale counterpart of getDefaultLanguage, using the same prefix and country rules.
     */
    public static Locale getAppLocale(){

        Locale ret = Locale.ENGLISH;
        String lang = Locale.getDefault().getLanguage();
        if (lang.startsWith("ja")){
            ret = Locale.JAPANESE;
        }else if (lang.startsWith("ko")){
            ret = Locale.KOREAN;
        }else if (lang.startsWith("zh")){
            ret = Locale.TRADITIONAL_CHINESE;
            String country = Locale.getDefault().getCountry();
            if (country.equals("CN") || country.equals("cn")){
                ret = Locale.SIMPLIFIED_CHINESE;
            }
        }
        return ret;
    }

    public static boolean canConnectNetwork(Context context){

        boolean bRet = false;

        ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, and in that case the result
        // stays false.
        if (info != null){

            bRet = mConnectivityManager.getActiveNetworkInfo().isConnected();

        }

        return bRet;
    }

    public static final String getTag(){

        // Index 3 is taken as the frame of the method that called getTag, past the stack-walking
        // frames. Calling getTag through another helper would shift the result by one frame.
        final StackTraceElement ste = Thread.currentThread().getStackTrace()[3];

        String className = ste.getClassName();
        // Keeps only the simple class name. For example, "jp.minodex.core.application.AppUtil"
        // gives a tag like "AppUtil.GMT2JST:427".
        className = className.substring(className.lastIndexOf(".") + 1);

        final String methodName =  ste.getMethodName();
        final int lineNum = ste.getLineNumber();

        final String logTag = className + "." + methodName + ":" + lineNum;

        return logTag;
    }

    /**
     * Returns the 32-character lower-case hex digest of the string's bytes in the platform default
     * charset. Returns "" if MD5 is unavailable.
     */
    public static String MD5(String str){

        String ret = "";
        MessageDigest md = null;

        try{
            md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());

            byte[] messageDigest = md.digest();

            StringBuffer hexString = new StringBuffer();
            for(int i = 0; i < messageDigest.length; i++){
                // Masking with 0xFF turns the signed byte into 0–255, so byte -1 gives "ff". Byte
                // 10 gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while(h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            ret = hexString.toString();

        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The loop runs for i = 1 to 1381, so there are 1381 further rounds after the first: 1382
     * hashes in total, each over the previous 32-character hex string.
     */
    public static String MD5000(String str){

        String ret = MD5(str);

        for(int i = 1; i < 1382; i++){
            ret = MD5(ret);
        }

        return ret;
    }

    public static String i18nAssetURL(String strURL, Context context){

        String ret = strURL;
        AssetManager am = context.getAssets();

        String lang = AppUtil.getDefaultLanguage();
        String reg = "file:///android_asset";
        Pattern p = Pattern.compile(reg);

        Matcher m = p.matcher(strURL);
        String i18nURL = m.replaceFirst(reg + "/" + lang);
        String i18nPath = m.replaceFirst(lang);

        try{
            // The localised URL is returned only if opening that asset path succeeds.
            am.open(i18nPath);
            ret = i18nURL;
        }catch(Exception e){
            // no localized asset; keep the original URL
        }

        return ret;
    }

    /**
     * Reads until read returns end of stream and collects all the bytes. bufferSize must be
     * positive, because BufferedInputStream rejects a size of zero or less.
     */
    public static final byte[] readStream(InputStream in, int bufferSize)
            throws IOException
    {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte temp[] = new byte[bufferSize];
        BufferedInputStream is = new BufferedInputStream(in, bufferSize);

        int size = 0;

        try
        {
            while((size = is.read(temp, 0, bufferSize)) > 0)
                out.write(temp, 0, size);

            return out.toByteArray();
        }
        finally
        {
            try
            {
                // Runs even when reading throws, so the stream is closed on every path. Errors
                // while closing are swallowed so they cannot replace the result or the original
                // exception.
                out.reset();
                is.close();
            }
            catch(Exception e) { }
        }
    }

    public static final String loadText(InputStream in, String encodeing)
            throws IOException
    {

        // Decodes the whole stream with the named charset. An unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        return new String(readStream(in, DEFAULT_READ_LENGTH), encodeing);

    }

    //i18n.
    public static final String loadTextAsset(String fileName, Context context)
            throws IOException
    {

        String ret;
        AssetManager am = context.getAssets();

        String lang = AppUtil.getDefaultLanguage();
        try{
            // Tries "<lang>/<fileName>" first, such as "ja/terms.txt", and falls back to the plain
            // "terms.txt". Only the fallback's exception reaches the caller.
            ret = loadText(am.open(lang + "/" + fileName), DEFAULT_ENCORDING);
        }catch(Exception e1){
            try{
                ret = loadText(am.open(fileName), DEFAULT_ENCORDING);
            }catch(Exception e2){
                throw e2;
            }

        }

        return ret;
    }

    public static void setImageButtonEnabled(Context context,
                                       boolean enabled, ImageButton item,
                                       int iconResId) {
        // A disabled button shows a lightened copy of its icon, and an enabled one shows the
        // original drawable.
        item.setEnabled(enabled);

        Resources resources = context.getResources();
        Drawable originalIcon = resources.getDrawable(iconResId);
        Drawable icon = enabled ? originalIcon
                : convertDrawableToGrayScale(
                context, originalIcon );
        item.setImageDrawable(icon);
    }

    public static Drawable convertDrawableToGrayScale ( Context context, Drawable drawable ) {
        if ( drawable == null )
            return null;
        // mutate gives this drawable its own state, so the colour filter does not change other
        // drawables loaded from the same resource.
        Drawable res = drawable.mutate();
        // SCREEN blending with the R.color.alpha_50_white colour lightens every pixel of the icon.
        res.setColorFilter(context.getResources()
                        .getColor(R.color.alpha_50_white),
                PorterDuff.Mode.SCREEN);
        return res;
    }

    public static int getPixelByDp(Resources r, int dp) {
        // The cast truncates toward zero. For example, 10dp at density 1.5 gives 15, and 1dp at
        // density 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static String isLocationEnabled(Context context)
    {
        // Returns the raw provider string from secure settings, not a boolean, so callers must
        // inspect its contents themselves.
        String provider = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return provider;
    }

    public static void gaiSend(Context context, String screen)
    {
        // Sends nothing if AppConfig has no analytics application set.
        if(AppConfig.getInstance().getAnalyticsApplication() != null)
        {
            Tracker t = AppConfig.getInstance().getAnalyticsApplication().getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
            t.setScreenName(screen);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Returns the first non-loopback IPv4 address, in interface enumeration order. Returns null
     * when there is none or when listing the interfaces throws SocketException.
     */
    public static String getLocalIpv4Address() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

                NetworkInterface networkInterface = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                     enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (inetAddress.isLoopbackAddress()) continue;
                    if (!InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) continue;

                    return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException e) {
            Log.e("getLocalIpv4Address", e.toString());
        }
        return null;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The 160 dpi baseline means 1dp equals 1px at 160 dpi. For example, 10dp at 480 dpi gives
        // 30px. Dividing by 160f keeps the integer densityDpi from truncating.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel, so 30px at 480 dpi gives 10dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static Point displaySize(Activity activity){
        Point point = new Point();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Fills the point with the default display's width in x and its height in y, in pixels.
        display.getSize(point);
        return point;
    }

    public static String parseEntryDate( String entryDateString){

        // Appends "(JST)" to the converted time. If parsing fails, the result is just "(JST)",
        // because GMT2JST returns "".
        return String.format("%s(%s)", GMT2JST(entryDateString), "JST");
    }

    public static String GMT2JST(String strGMTDate)
    {
        // The quoted 'Z' accepts only that literal suffix, and the GMT zone makes the parsed time
        // UTC. Formatting in Asia/Tokyo adds nine hours, so 15:00:00Z becomes 00:00:00 on the
        // following day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strDate = "";

        Date gmtDate;
        try {
            gmtDate = format.parse(strGMTDate);
            SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            toFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            strDate = toFormat.format(gmtDate);
        } catch (ParseException e) {
            // After logging the parse failure, the method returns the empty string.
            Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
        return strDate;
    }
}
