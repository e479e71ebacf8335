package jp.minodex.jcc.net;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.minodex.core.application.AppConfig;

/**
 * URL strings of the JCC CMS endpoints. Every URL is https on the CMS host set in
 * AppConfig.JCC_CMS_HOSTNAME; the request parameters come from JCCURLParameterFactory.
 *
 * Paths (method, what the caller parses):
 *   /jcc/csrf                 GET   {"csrf":..}
 *   /jcc/check_auth           GET   {"result":bool}
 *   /jcc/auth                 POST  {"auth":"ok"}
 *   /jcc/area_setting         POST  JCCJSONAreaSetting
 *   /jcc/icons                POST  JCCJSONIcons
 *   /jcc/emergency_list       POST  JCCJSONEmergencyList
 *   /jcc/top                  (only compared)
 *   /jcc/category_top         POST  JCCJSONGroup
 *   /jcc/topics_list          POST  JCCJSONGroupTab (tab=1), JCCJSONTopicsList or the calendar
 *   /jcc/topics_detail/{group id}  POST  JCCJSONArticle (param id = topics id)
 *   /jcc/link                 GET   JCCJSONLinkComponent[]
 *   /jcc/twitter              GET   JCCJSONTwitterComponent[]
 *   /jcc/web_tab              GET   JCCJSONWebTabComponent[]
 *   /token-api/index/v/1/plat_form/android/device_token/{token}/lat/{lat}/lng/{lng}/prefecture/{prefecture}/city[/{city}]/app/{app id}  GET (answer ignored)
 * Article images: a relative file_url is taken from the CMS host root.
 *
 * The methods only read constants, so they may be called from any thread, and each returns the
 * same string on every call: the list fragments tell their requests apart by comparing them.
 */
public class JCCURLStringFactory {

    private static final String SCHEME = "https";
    private static final String TOKEN_API_VERSION = "/v/1";
    // Same placeholder as the app id in JCCURLParameterFactory.JCCAuth.
    private static final String JCCAppID = "YOUR_JCC_APP_ID";

    private static String JCCURLString(String path) {
        return String.format("%s://%s%s", SCHEME, AppConfig.JCC_CMS_HOSTNAME, path);
    }

    public static String JCCCSRF() {
        return JCCURLString("/jcc/csrf");
    }

    public static String JCCCheckAuth() {
        return JCCURLString("/jcc/check_auth");
    }

    public static String JCCAuth() {
        // JCCAuthFetcher posts this one through the HttpsURLConnection branch of JCCHttpClient.
        return JCCURLString("/jcc/auth");
    }

    public static String JCCAreaSetting() {
        return JCCURLString("/jcc/area_setting");
    }

    public static String JCCIcons() {
        return JCCURLString("/jcc/icons");
    }

    public static String JCCEmergencyList() {
        return JCCURLString("/jcc/emergency_list");
    }

    public static String JCCTop() {
        return JCCURLString("/jcc/top");
    }

    public static String JCCCategoryTop() {
        return JCCURLString("/jcc/category_top");
    }

    public static String JCCArticleList() {
        return JCCURLString("/jcc/topics_list");
    }

    /**
     * The group id is part of the path, e.g. 12 gives ".../jcc/topics_detail/12"; the topics id
     * goes in the request parameters.
     */
    public static String JCCArticle(int groupID) {
        return JCCURLString("/jcc/topics_detail/" + groupID);
    }

    /**
     * An absolute http or https URL is returned as it is. A relative one is joined to the host
     * root with exactly one slash, so "img/a.png" and "/img/a.png" give the same URL. A null
     * argument throws NullPointerException.
     */
    public static String JCCImage(String fileURLString) {
        if (fileURLString.startsWith("http://") || fileURLString.startsWith("https://")) {
            return fileURLString;
        }
        return JCCURLString((fileURLString.startsWith("/") ? "" : "/") + fileURLString);
    }

    public static String JCCLink() {
        return JCCURLString("/jcc/link");
    }

    public static String JCCTwitter() {
        return JCCURLString("/jcc/twitter");
    }

    public static String JCCWebTab() {
        return JCCURLString("/jcc/web_tab");
    }

    /**
     * Returns null when no host is set. Locale.US keeps %f at six decimals with a dot on every
     * device locale, e.g. 35.681236. The device token is put in without encoding. The prefecture
     * must not be null.
     */
    public static String JCCURLStringForEnrollingDeviceToken(String deviceToken, LatLng coordinate, String prefecture, String city) {
        //	ホスト名設定済みか
        if (AppConfig.JCC_CMS_HOSTNAME == null) {
            return null;
        }
        String result = null;
        try {
            // Without a city the path ends ".../city/app/...".
            result = String.format(Locale.US, "%s://%s/token-api/index%s/plat_form/android/device_token/%s/lat/%f/lng/%f/prefecture/%s/city%s/app/%s",
                    SCHEME, AppConfig.JCC_CMS_HOSTNAME, TOKEN_API_VERSION, deviceToken, coordinate.latitude, coordinate.longitude,
                    URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"),
                    (city != null ? "/" + URLEncoder.encode(city, "utf-8").replace("+", "%20") : ""),
                    JCCAppID);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8; this branch exists because the checked exception
            // must be caught.
            result = null;
        }
        return result;
    }
}
