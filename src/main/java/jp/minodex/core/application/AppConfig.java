package jp.minodex.core.application;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.minodex.core.map.Filter;
import jp.minodex.core.net.URLStringFactory;
import jp.ixsavel.kcv1.MainActivity;

/**
 * アプリ全体の設定値と、画面やサービスをまたいで共有する状態
 */
public class AppConfig {

    /**
     * Debug builds trust any TLS certificate and host, log to logcat, and may use the substitute
     * servers below.
     */
    public static final boolean DEBUG = false;

    /**
     * Candidate API hosts, probed in this order over HTTPS on port 443 at start; the first one
     * that answers below 400 becomes the hostname.
     */
    public static final List<String> HOSTNAMES = Collections.unmodifiableList(Arrays.asList(
            "api.kcv1.example"
    ));

    /** JCC CMS host. */
    public static final String JCC_CMS_HOSTNAME = "cms.kcv1.example";

    /** Translation endpoint (a JSON array of texts in, the same count of translations out). */
    public static final String TRANSLATION_URL = "https://translate.kcv1.example/translate";

    /** Log collector; Logger posts here while the log setting is on. */
    public static final String LOG_URL = "https://log.kcv1.example/kcv1.log";

    /** The boot view stays up at least this long (ms). */
    public static final long BOOT_DURATION = 2000;

    /** A cached fix less accurate than this (m) is not used. */
    public static final int MAX_DISTANCE = 1000;

    /** Age (ms) that splits cached fixes into old and recent ones. */
    public static final long MAX_TIME = 5 * 60 * 1000;

    public static final String ERROR_REPORT_MAIL = "support@kcv1.example";

    /**
     * Suffixes of the community area fields of a JCC area setting, in the order they are read:
     * "a" to "z", then "aa" to "az".
     */
    public static final String[] JCC_KEY_FOR_AREA_SETTINGS = {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z",
            "aa", "ab", "ac", "ad", "ae", "af", "ag", "ah", "ai", "aj", "ak", "al", "am",
            "an", "ao", "ap", "aq", "ar", "as", "at", "au", "av", "aw", "ax", "ay", "az"
    };

    /** Google base map only; GSI tiles are cached but not drawn. */
    public static final String MAP_TILE_MODE_DEV = "dev";
    /** The GSI modes are the GSI xyz data set names. */
    public static final String MAP_TILE_MODE_GSI_STD = "std";
    public static final String MAP_TILE_MODE_GSI_PALE = "pale";
    public static final String MAP_TILE_MODE_GSI_ORT = "ort";
    public static final String MAP_TILE_MODE_GSI_RELIEF = "relief";

    /** Hazard modes name the overlay tile sets under /maps/ on the API host. */
    public static final String MAP_HAZARD_MODE_VOLCANO = "volcano";
    public static final String MAP_HAZARD_MODE_ACTIVE_FAULT = "active_fault";
    public static final String MAP_HAZARD_MODE_INUNDATION = "inundation";
    public static final String MAP_HAZARD_MODE_LANDSLIDE_WARNING = "landslide_warning";

    /** Substitute servers; used only when DEBUG is also set. */
    public static final boolean USE_TEMPORARY_SUBSTITUTE_SERVER = false;
    public static final String TEMPORARY_SUBSTITUTE_SCHEME = "https";
    public static final String TEMPORARY_SUBSTITUTE_HOSTNAME = "substitute.kcv1.example";
    public static final boolean USE_MOCK_SUBSTITUTE_SERVER = false;
    public static final String MOCK_SUBSTITUTE_SCHEME = "https";
    public static final String MOCK_SUBSTITUTE_HOSTNAME = "mock.kcv1.example";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AppConfig ourInstance = new AppConfig();

    /**
     * presentNavicon starts activities through this, so it must be set before that is called.
     */
    private MainActivity mainActivity;
    /** Set from detection threads and read everywhere. */
    private volatile String hostname;
    /**
     * The location receiver sets this to the application context, which lives as long as the
     * process.
     */
    private Context broadcastRecieverContext;
    private AnalyticsApplication analyticsApplication;
    /**
     * Volatile, so a change made on one thread is seen by the others.
     */
    private volatile boolean enrollingDeviceToken;

    /** Id of the last push notification; GCMIntentService cycles it. */
    public int notificationIdentifier;

    public static AppConfig getInstance() {
        return ourInstance;
    }

    private AppConfig() {
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Null until a host from HOSTNAMES has answered.
     */
    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public Context getBroadcastRecieverContext() {
        return broadcastRecieverContext;
    }

    public void setBroadcastRecieverContext(Context broadcastRecieverContext) {
        this.broadcastRecieverContext = broadcastRecieverContext;
    }

    public AnalyticsApplication getAnalyticsApplication() {
        return analyticsApplication;
    }

    public void setAnalyticsApplication(AnalyticsApplication analyticsApplication) {
        this.analyticsApplication = analyticsApplication;
    }

    public boolean isEnrollingDeviceToken() {
        return enrollingDeviceToken;
    }

    public void setEnrollingDeviceToken(boolean enrollingDeviceToken) {
        this.enrollingDeviceToken = enrollingDeviceToken;
    }

    /**
     * 地図のフィルタ（施設の種類）の初期値
     * Built anew on each call, so callers may change and keep their own copies. id is the server's
     * category id (used in /exclude/ and /only/), key the place's annotationImage, image the
     * drawable name before "_on"/"_off". Index 7 is the yellow category (id 6) and index 8 the AED
     * (id 9); both are fetched on their own, and AED starts off.
     */
    public List<Filter> defaultFilters() {
        List<Filter> filters = new ArrayList<Filter>();
        filters.add(filter(1, "指定避難所", "map_filter_red", "ShelterPinRed", true));
        filters.add(filter(2, "避難場所", "map_filter_green", "ShelterPinGreen", true));
        filters.add(filter(3, "広域避難場所", "map_filter_blue", "ShelterPinBlue", true));
        filters.add(filter(4, "津波避難ビル", "map_filter_orange", "ShelterPinOrange", true));
        filters.add(filter(5, "福祉避難所", "map_filter_purple", "ShelterPinPurple", true));
        filters.add(filter(7, "給水拠点", "map_filter_pink", "ShelterPinPink", true));
        filters.add(filter(8, "医療機関", "map_filter_brown", "ShelterPinBrown", true));
        // Id 6 comes after id 8 so that it sits at index 7. Code that picks filters by index
        // relies on this order, not on id order.
        filters.add(filter(6, "帰宅支援ステーション", "map_filter_yellow", "ShelterPinYellow", true));
        filters.add(filter(9, "AED", "map_filter_aed", "ShelterPinAed", false));
        return filters;
    }

    /**
     * key must equal a place's annotationImage for its pins to match this filter. image gets "_on"
     * or "_off" appended.
     */
    private static Filter filter(int id, String title, String image, String key, boolean on) {
        Filter filter = new Filter();
        filter.setId(id);
        filter.setTitle(title);
        filter.setImage(image);
        filter.setKey(key);
        filter.setOn(on);
        return filter;
    }

    /**
     * カーナビ連携アプリに地点を送る
     * Opens the place in the car navigation app; when that app is not installed, its page in the
     * store opens instead.
     */
    public void presentNavicon(String title, LatLng latLng) {
        // The URL is built from the place's title and position.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLStringFactory.URLStringForSendingToNaviCon(title, latLng)));
        try {
            // Only an ActivityNotFoundException from this first launch is caught.
            mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles the store URL either, that ActivityNotFoundException reaches the
            // caller.
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URLStringFactory.URLStringForDownloadingNaviCon())));
        }
    }
}
