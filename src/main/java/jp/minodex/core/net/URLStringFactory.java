/*
 * Builds the URL strings the app requests or opens: its own server's shelter, area, token, push,
 * reverse-geocoding and hazard endpoints, Google geocoding, directions, static-map, elevation and
 * Person Finder endpoints, and links to outside apps and sites. Every member is static, and the
 * only state is the version-path fields and the language list. Calls read the configured hostname,
 * the user's page limit and the device language from singletons at call time, so a URL reflects
 * the settings at the moment it is built. Most own-server builders return null until a hostname is
 * set, so callers must handle null. Place names, categories, keywords and titles are UTF-8
 * URL-encoded with '+' turned into '%20', so a space stays valid inside a path segment.
 */
package jp.minodex.core.net;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.map.Filter;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.ixsavel.kcv1.R;

import org.apache.commons.lang3.StringUtils;

public class URLStringFactory {

    /*
     *	静的変数
     */
    private static String API_VERSION = "/v/3";
    /**
     * Version segment for the area-api paths; the main API_VERSION goes after the language prefix
     * in the shelter and local paths.
     */
    private static String AREA_API_VERSION = "/v/1";
    private static String TOKEN_API_VERSION = "/v/1";
    private static String PUSH_API_VERSION = "/v/1";
    // The app id that ends the token-api path, a placeholder as JCCURLStringFactory's.
    private static String APP_ID = "YOUR_APP_ID";

    /**
     * Read by getPreferedLanguageForURL to decide whether a device language gets its own path
     * segment; "ja" is listed but is handled before this list is checked.
     */
    public static List<String> languagesForAPI = Lists.newArrayList("ja", "en", "ko", "zh-Hans", "zh-Hant");

    /**
     * Returns the language path segment that goes right after the hostname: "" for Japanese,
     * "/<lang>" for another listed language, and "/en" for anything else. For example, "ko" gives
     * "/ko" and "fr" gives "/en".
     */
    public static String getPreferedLanguageForURL() {
        String language = AppUtil.getDefaultLanguage();
        String suffix;
        if (language.equals("ja")) {
            suffix = "";
        } else if (languagesForAPI.contains(language)) {
            suffix = "/" + language;
        } else {
            suffix = "/en";
        }
        return suffix;
    }

    public static String URLForTwitter() {

        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }

        // The token-api path carries no version or language segment.
        return String.format("https://%s/token-api/twitter", AppConfig.getInstance().getHostname());
    }

    public static String URLStringForEnrollingDeviceToken(String deviceToken, LatLng coordinate, String prefecture, String city) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        String result = null;
        try {
            // Locale.US makes %f always use a dot as the decimal mark, with six decimals, so 35.5
            // becomes "35.500000". A null city drops only the value, and the path becomes
            // ".../city/app/<id>". The coordinate and the prefecture must be non-null.
            result = String.format(Locale.US, "https://%s/token-api/index%s/plat_form/android/device_token/%s/lat/%f/lng/%f/prefecture/%s/city%s/app/%s",
                    AppConfig.getInstance().getHostname(), TOKEN_API_VERSION, deviceToken, coordinate.latitude, coordinate.longitude,
                    URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"),
                    (city != null ? "/" + URLEncoder.encode(city, "utf-8").replace("+", "%20") : ""),
                    APP_ID);
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    public static String URLStringForHostnameDetecting(String hostname) {
        return String.format("https://%s", hostname);
    }

    public static String URLStringForInitialGeography() {

        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }

        // The first page always uses a fixed limit of 50 instead of the user's limit, which is why
        // URLStringForPage leaves this exact URL as it is.
        return String.format("https://%s%s%s/local/index/limit/%d/page/1", AppConfig.getInstance().getHostname(), URLStringFactory.getPreferedLanguageForURL(), API_VERSION, 50);
    }

    public static String URLStringForPage(String baseURLString, int page) {
        // When the base equals the initial-geography URL it already holds limit and page, so it is
        // returned unchanged. Any other base gets the user's limit and the given page added. For
        // example, base ".../search", limit 20, page 3 gives ".../search/limit/20/page/3". If no
        // hostname is set, the comparison is against null and the suffix is always added.
        return baseURLString.equals(URLStringForInitialGeography()) ? baseURLString : String.format("%s/limit/%d/page/%d", baseURLString, UserDefaults.getInstance().getLimit(), page);
    }

    /**
     * Returns null when either the hostname or the prefecture is missing. A missing city still
     * gives a URL, with an empty trailing "city" segment.
     */
    public static String URLStringForRegionalInfo(String prefecture, String city) {

        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        if(prefecture == null) {
            return null;
        }

        //	都道府県＆市区町村で検索
        String result = null;
        if(city == null) {
            try {
                // The page is fixed at 1 here, and the limit comes from the user's setting.
                result = String.format("https://%s/area-api/index%s/page/1/limit/%d/prefecture/%s/city", AppConfig.getInstance().getHostname(), AREA_API_VERSION, UserDefaults.getInstance().getLimit(), URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                result = null;
            }
        } else {
            try {
                result = String.format("https://%s/area-api/index%s/page/1/limit/%d/prefecture/%s/city/%s", AppConfig.getInstance().getHostname(), AREA_API_VERSION, UserDefaults.getInstance().getLimit(), URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"), URLEncoder.encode(city, "utf-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                result = null;
            }
        }

        return result;

    }

    /**
     * Same rules as URLStringForRegionalInfo, for the link endpoint, but without page or limit
     * segments.
     */
    public static String URLStringForRegionalLink(String prefecture, String city) {

        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        if(prefecture == null) {
            return null;
        }

        //	都道府県＆市区町村で検索
        String result = null;
        if(city == null) {
            try {
                result = String.format("https://%s/area-api/link%s/prefecture/%s/city", AppConfig.getInstance().getHostname(), AREA_API_VERSION, URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                result = null;
            }
        } else {
            try {
                result = String.format("https://%s/area-api/link%s/prefecture/%s/city/%s", AppConfig.getInstance().getHostname(), AREA_API_VERSION, URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"), URLEncoder.encode(city, "utf-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                result = null;
            }
        }

        return result;

    }

    /**
     * Needs no server hostname. The address goes into a query parameter with the language fixed to
     * Japanese, and it must be non-null for the encoding.
     */
    public static String URLStringForGoogleGeocording(String address) {

        //	String
        String resultstring = null;
        try {
            resultstring = String.format("https://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=true&language=ja", URLEncoder.encode(address, "utf-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            resultstring = null;
        }
        return resultstring;

    }
    public static String URLStringForGoogleReverseGeocording(Location location) {

        //	チェック
        if(location == null) {
            return null;
        }
        // Any negative latitude or longitude yields null, so the method returns a URL only for
        // points with both values zero or above.
        if(location.getLatitude() < 0 || location.getLongitude() < 0) {
            return null;
        }

        //	String
        String resultstring = String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%.7f,%.7f&sensor=true&language=ja", location.getLatitude(), location.getLongitude());
        return resultstring;

    }
    /**
     * Uses the same null and negative-coordinate rules as the Google variant, but targets the
     * configured server's rgeo path.
     */
    public static String URLStringForReverseGeocoding(Location location) {

        //	チェック
        if(location == null) {
            return null;
        }
        if(location.getLatitude() < 0 || location.getLongitude() < 0) {
            return null;
        }

        //	String
        String resultstring = String.format("https://%s/rgeo/%.7f/%.7f", AppConfig.getInstance().getHostname(), location.getLatitude(), location.getLongitude());
        return resultstring;

    }

    public static String URLStringForGoogleDirection(LatLng location, String directionTypeString) {

        // The origin is the device's current location from CoreLocationManager, so a location fix
        // must already exist when this is called.
        LatLng here = new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(), CoreLocationManager.getInstance().getLocation().getLongitude());
        String resultString = String.format("https://maps.google.co.jp/maps/api/directions/json?origin=%f,%f&destination=%f,%f&mode=%s&language=ja&sensor=true&hl=ja", here.latitude, here.longitude, location.latitude, location.longitude, directionTypeString);
        return resultString;

    }

    /**
     * Returns null without a hostname or when either coordinate is negative; the coordinate itself
     * must be non-null.
     */
    public static String URLStringForGoogleStaticMapIcon(LatLng coordinate) {

        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }

        //	チェック
        if(coordinate.latitude < 0 || coordinate.longitude < 0) {
            return null;
        }

        //	String
        String resultUrl = null;
        try {
            // The map centre and the single marker share the same point. The marker's icon URL
            // points at the configured host and is encoded because it sits inside the markers
            // parameter, while the '|' separators between marker options stay raw.
            resultUrl = String.format(
				"https://maps.google.co.jp/maps/api/staticmap?center=%f,%f&size=184x184&zoom=18&sensor=true&language=jp&format=png&markers=icon:%s|shadow:true|%f,%f",
				coordinate.latitude, coordinate.longitude,
				URLEncoder.encode(String.format("https://%s/images/ggshelter/annotations/GoogleAnnotationPin.png", AppConfig.getInstance().getHostname()), "utf-8").replace("+", "%20"),
				coordinate.latitude, coordinate.longitude);
        } catch (UnsupportedEncodingException e) {
            resultUrl = null;
        }
        return resultUrl;

    }

    public static String URLStringForGeography(String name, int prefectureId, int welfareId) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }

        String welfareString = "";
        // A welfareId of 0 means no sub-type filter, so the segment is omitted. For example,
        // welfareId 4 adds "/shelter_sub_type_id/4".
        if(welfareId != 0) {
            welfareString = String.format("/shelter_sub_type_id/%s", welfareId);
        }
        String result = null;
        try {
            // prefectureId fills the "id" segment, and the encoded name fills the keyword segment.
            result = String.format("https://%s%s%s/shelter/search/id/%s/keyword/%s%s", AppConfig.getInstance().getHostname(), URLStringFactory.getPreferedLanguageForURL(), API_VERSION, prefectureId, URLEncoder.encode(name, "utf-8").replace("+", "%20"), welfareString);
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * コモンズ ローカルインデックス API へのアクセスの為の URL 文字列の取得。
     * @param prefecture 都道府県名
     * @param city       市区町村名
     * @return API へのアクセスの為の URL 文字列
     */
    public static String URLStringForCommonsIndex(String prefecture, String city) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        String result = null;
        try {
            // Both prefecture and city must be non-null here, because each one is encoded. Unlike
            // the regional builders, this method has no null-city form.
            result = String.format("https://%s/push-api%s/index/prefecture/%s/city/%s", AppConfig.getInstance().getHostname(), PUSH_API_VERSION, URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"), URLEncoder.encode(city, "utf-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * コモンズ ローカルインデックス API へのアクセスの為の URL 文字列の取得。
     * @param category  カテゴリ
     * @param prefecture 都道府県名
     * @param city       市区町村名
     * @param page       ページ番号
     * @return API へのアクセスの為の URL 文字列
     */
    public static String URLStringForCommonsIndex(String category, String prefecture, String city, int page) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        String result = null;
        try {
            // The path order is prefecture, city, category, then page and the user's limit. The
            // category comes after the place segments even though it is the first parameter.
            result = String.format("https://%s/push-api%s/index/prefecture/%s/city/%s/category/%s/page/%d/limit/%d", AppConfig.getInstance().getHostname(), PUSH_API_VERSION, URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"), URLEncoder.encode(city, "utf-8").replace("+", "%20"), URLEncoder.encode(category, "utf-8").replace("+", "%20"), page, UserDefaults.getInstance().getLimit());
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * コモンズ ローカルフィード API へのアクセスの為の URL 文字列の取得。
     * @param prefecture 都道府県名
     * @param city       市区町村名
     * @return API へのアクセスの為の URL 文字列
     */
    public static String URLStringForCommonsFeed(String prefecture, String city) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        String result = null;
        try {
            result = String.format("https://%s/push-api%s/feed/prefecture/%s/city/%s", AppConfig.getInstance().getHostname(), PUSH_API_VERSION, URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"), URLEncoder.encode(city, "utf-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * コモンズ ローカルマップ API へのアクセスの為の URL 文字列の取得。
     * @param prefecture 都道府県名
     * @param city       市区町村名
     * @return API へのアクセスの為の URL 文字列
     */
    public static String URLStringForCommonsMap(String prefecture, String city) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        String result = null;
        try {
            result = String.format("https://%s/push-api%s/label/prefecture/%s/city/%s", AppConfig.getInstance().getHostname(), PUSH_API_VERSION, URLEncoder.encode(prefecture, "utf-8").replace("+", "%20"), URLEncoder.encode(city, "utf-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * コモンズ ローカルフィード API へのアクセスの為の URL 文字列の取得。
     * @param IDOrNull ローカルフィードID
     * @return API へのアクセスの為の URL 文字列
     */
    public static String URLStringForCommonsLocal(String IDOrNull) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        String result = null;
        // The ID goes into the path unencoded. A null ID gives the bare index URL, and on any
        // exception the method returns null.
        if (IDOrNull != null) {
            try {
                result = String.format("https://%s/push-api%s/local/index/%s", AppConfig.getInstance().getHostname(), PUSH_API_VERSION, IDOrNull);
            } catch (Exception e) {
            }
        } else {
            try {
                result = String.format("https://%s/push-api%s/local/index", AppConfig.getInstance().getHostname(), PUSH_API_VERSION);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * コモンズ 詳細 API へのアクセスの為の URL 文字列の取得。
     * @param ID ローカルフィードID
     * @return API へのアクセスの為の URL 文字列
     */
    public static String URLStringForCommonsDetail(String ID) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        // The hostname check above only gates the call. The URL itself uses a fixed host, switched
        // by AppConfig.DEBUG, and the ID is inserted unencoded.
        String hostname = "commons-cdn.example";
        if (AppConfig.DEBUG) {
            hostname = "commons-cdn-debug.example";
        }
        return String.format("https://%s/push-api%s/detail/%s", hostname, PUSH_API_VERSION, ID);
    }


    /**
     * Collects the ids of filters that are off and joins them with commas. For example, filters 1
     * on, 2 off and 3 off give "2,3"; an empty list, or all filters on, gives "".
     */
    private static String filterStringExclude(List<Filter> filters) {
        List<Integer> excludeIds = new ArrayList();
        for(Filter filter : filters) {
            if(!filter.isOn()) {
                excludeIds.add(filter.getId());
            }
        }
        return StringUtils.join(excludeIds, ",");
    }

    /**
     * The counterpart of filterStringExclude: it joins the ids of filters that are on, so the same
     * example gives "1".
     */
    private static String filterStringOnly(List<Filter> filters) {
        List<Integer> onIds = new ArrayList();
        for(Filter filter : filters) {
            if(filter.isOn()) {
                onIds.add(filter.getId());
            }
        }
        return StringUtils.join(onIds, ",");
    }


    public static String URLStringForPlaces(Location location, int radius, String filterString, boolean shouldExclude) {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }

        //	GPS情報
        String resultString = null;
        if(AppConfig.getInstance().getHostname() != null) {
            // The mode word is placed right before the id list, giving ".../page/1/exclude/2,3" or
            // ".../page/1/only/1". An empty list leaves the URL ending in "exclude/" or "only/".
            String exOrPrefix = (shouldExclude ? "exclude" : "only") + "/";
            // The filter string is inserted raw, so its commas are not encoded. The location must
            // be non-null, and the page is fixed at 1.
            resultString = String.format(
			"https://%s%s%s/shelter/index/lat/%f/lng/%f/rad/%d/limit/%d/page/1/" + exOrPrefix + "%s",
			AppConfig.getInstance().getHostname(), URLStringFactory.getPreferedLanguageForURL(), API_VERSION, location.getLatitude(), location.getLongitude(), radius, UserDefaults.getInstance().getLimit(), filterString);
        }
        return resultString;

    }
    /**
     * Builds both id lists, then passes the one that matches shouldExclude, so the path word and
     * its ids always agree.
     */
    public static String URLStringForPlaces(Location location, int radius, List<Filter> activeFilters, boolean shouldExclude) {
        String excludeString = filterStringExclude(activeFilters);
        String ofString = filterStringOnly(activeFilters);
        String filterString = shouldExclude ? excludeString : ofString;
        return URLStringForPlaces(location, radius, filterString, shouldExclude);
    }

    public static String URLStringForElevation(Location location, boolean useGMap) {

        //	チェック
        if(location == null) {
            return null;
        }

        //	取得
        String baseuUrlFormat = "http://cyberjapandata2.gsi.go.jp/general/dem/scripts/getelevation.php?lat=%.7f&lon=%.7f&outtype=JSON";
        // useGMap switches to Google's endpoint; both templates take the latitude first, then the
        // longitude, with seven decimals.
        if (useGMap) {
            baseuUrlFormat = "https://maps.googleapis.com/maps/api/elevation/json?sensor=false&locations=%.7f,%.7f";
        }
        String resultString = String.format(baseuUrlFormat, location.getLatitude(), location.getLongitude());
        return resultString;

    }

    public static String URLStringForSendingToNaviCon(String title, LatLng locationWGS84) {
        String resultstring = null;
        try {
            final String kNaviConVersion = "1.4";
            final String appName = "YOUR_NAVICON_APP_NAME";
            final String scheme = "navicon";
            final String domain = "navicon.denso.co.jp";
				/*
					callURL の部分は事前にエンコーディングしておく。
				*/
            final String returnUrl = "callURL=" + URLEncoder.encode("hinanjyojp://navicon/", "utf-8").replace("+", "%20");
            // Builds a custom-scheme link that hands a point and a title to an external navigation
            // app. The coordinate should be WGS84, as the parameter name says, and any exception
            // returns null.
            resultstring = String.format("%s://%s/setPOI?ver=%s&ll=%f,%f&appName=%s&title=%s&%s", scheme, domain, kNaviConVersion, locationWGS84.latitude, locationWGS84.longitude, appName, URLEncoder.encode(title, "utf-8").replace("+", "%20"), returnUrl);
        } catch (Exception e) {
            resultstring = null;
        }
        return resultstring;
    }

    public static String URLStringForDownloadingNaviCon() {
        // Opens a store search by package name so the user can install the navigation app this
        // link targets.
        return "market://search?q=pname:jp.co.denso.navicon.view";
    }

    public static String URLStringForSafetyEditLinkOfGooglePersonFinder() {
        // The language parameter for the Person Finder links comes from
        // AppUtil.getGoogleWebSiteLanguage.
        return "https://google.org/personfinder/japan?lang=" + AppUtil.getGoogleWebSiteLanguage();
    }
    public static String URLStringForSafetyEditLinkOfAboutGooglePersonFinder() {
        return "https://support.google.com/personfinder/?hl=" + AppUtil.getGoogleWebSiteLanguage();
    }

    public static String URLStringForSafetyEditLinkOfGoogleTermOfUse() {
        return "https://www.google.com/intl/" + AppUtil.getGoogleWebSiteLanguage() + "/policies/terms/";
    }

    public static String URLStringForSafetyEnroll(Context context) {
        String base = "https://google.org/personfinder/japan/api/write?key=%s";
        // The Person Finder API key is read from a string resource, so this needs a Context.
        String result = String.format(base, context.getString(R.string.safety_enroll_google_person_finder_key));
        return result;
    }


    public static String URLStringForWeb171() {
        return "https://www.web171.jp/";
    }

    public static String URLStringForJAnpi() {
        String result = "http://anpi.jp/";
        // Japanese users get the bare site. Any other language defaults to "en", and only "ko",
        // "zh-Hans" and "zh-Hant" are mapped to the site's codes, for example "zh-Hans" becomes
        // "zh-CN".
        if (!AppUtil.isJapanese()) {
            String lang = "en";
            if (AppUtil.getDefaultLanguage().equals("ko")) {
                lang = "ko";
            }
            if (AppUtil.getDefaultLanguage().equals("zh-Hans")) {
                lang = "zh-CN";
            }
            if (AppUtil.getDefaultLanguage().equals("zh-Hant")) {
                lang = "zh-TW";
            }
            result = "http://anpi.jp/top?lang=" + lang;
        }
        return result;
    }

    public static String URLStringForSafetySearch(Context context, String keyword, int skip) {
        // limit max 200
        int limit = UserDefaults.getInstance().getLimit();
        // The user's limit is capped at 200 for the max_results parameter, for example 500 becomes
        // 200 and 50 stays 50. skip is the paging offset.
        limit = limit >= 200 ? 200 : limit;
        String result = null;
        try {
            result = String.format("https://www.google.org/personfinder/japan/api/search?key=%s&q=%s&max_results=%d&skip=%d", context.getString(R.string.safety_enroll_google_person_finder_key), URLEncoder.encode(keyword, "utf-8").replace("+", "%20"), limit, skip);
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    public static String URLStringForAboutPlace() {
        //	ホスト名設定済みか
        if(AppConfig.getInstance().getHostname() == null) {
            return null;
        }
        String str = "";
        if (!AppUtil.isJapanese()) {
            str = String.format("-%s", getPreferedLanguageForURL().replace("/", ""));
        }
        return String.format("https://%s/copyright%s.html", AppConfig.getInstance().getHostname(), str);
    }

    public static String APIScheme() {
        String scheme = "https";
        // The substitute scheme applies only when both DEBUG and USE_TEMPORARY_SUBSTITUTE_SERVER
        // are set; use it with APIHostname so the scheme and the host come from the same server.
        if (AppConfig.DEBUG && AppConfig.USE_TEMPORARY_SUBSTITUTE_SERVER) {
            scheme = AppConfig.TEMPORARY_SUBSTITUTE_SCHEME;
        }
        return scheme;
    }

    public static String APIHostname() {
        String hostname = AppConfig.getInstance().getHostname();
        // This method returns the configured hostname as-is, which may be null, unless the same
        // two debug flags as APIScheme select the substitute host.
        if (AppConfig.DEBUG && AppConfig.USE_TEMPORARY_SUBSTITUTE_SERVER) {
            hostname = AppConfig.TEMPORARY_SUBSTITUTE_HOSTNAME;
        }
        return hostname;
    }

    public static String MockAPIScheme() {
        String scheme = "https";
        // Mirrors APIScheme, but is controlled by USE_MOCK_SUBSTITUTE_SERVER; pair it with
        // MockAPIHostname.
        if (AppConfig.DEBUG && AppConfig.USE_MOCK_SUBSTITUTE_SERVER) {
            scheme = AppConfig.MOCK_SUBSTITUTE_SCHEME;
        }
        return scheme;
    }

    public static String MockAPIHostname() {
        String hostname = AppConfig.getInstance().getHostname();
        if (AppConfig.DEBUG && AppConfig.USE_MOCK_SUBSTITUTE_SERVER) {
            hostname = AppConfig.MOCK_SUBSTITUTE_HOSTNAME;
        }
        return hostname;
    }

    /**
     * ハザード API へアクセスする為の URL 文字列を取得する。
     * @param coordinate 座標
     * @return API へアクセスする為の URL 文字列
     */
    public static String URLForHazard(LatLng coordinate) {
        //	チェック
        if(AppConfig.getInstance().getHostname() == null || coordinate == null) {
            return null;
        }
        //  URL文字列
        String scheme = URLStringFactory.APIScheme();
        String hostname = URLStringFactory.APIHostname();
        // Uses %f with six decimals and no fixed locale, giving
        // "<scheme>://<host>/hazard/<lat>/<lng>".
        return String.format("%s://%s/hazard/%f/%f", scheme, hostname, coordinate.latitude, coordinate.longitude);
    }

}
