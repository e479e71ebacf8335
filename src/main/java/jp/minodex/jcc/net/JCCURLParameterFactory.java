/*
 * Builds form-encoded query strings for each API endpoint from fixed data_format and
 * mobile_preview values plus endpoint IDs. Most builders then append the user's stored area
 * settings. JCCEmergencyList and JCCArticle(int) skip that step, and JCCAuth builds a login body
 * with URL-encoded values.
 */
package jp.minodex.jcc.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.minodex.core.application.AppConfig;
import jp.minodex.jcc.application.JCCUserDefaults;

public class JCCURLParameterFactory {

    /**
     * Fixed values shared by the builders: mobile_preview=2, data_format=json, and tab=1 for tab
     * lists.
     */
    public static final String JCCMobileKey = "2";
    public static final String JCCDataFormat = "json";
    public static final String JCCTab = "1";

    public static String JCCAuth(String CSRF, String password) {
        String apiKey = "YOUR_JCC_APP_ID";
        // CSRF and password go through encode, so reserved characters cannot break the field
        // layout, while app and platform are appended as literals.
        String string = "platform=android&app=" + apiKey + "&csrf=" + encode(CSRF) + "&password=" + encode(password);
        return string;
    }

    // パラメータ値をフォーム形式にエンコードする
    private static String encode(String value) {
        if (value == null) {
            // A null value is sent as the literal text "null" rather than omitted.
            return "null";
        }
        try {
            // Form encoding as UTF-8, for example "a b&c" becomes "a+b%26c". If the charset were
            // refused, the raw value is returned unencoded.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // 以下のパラメータがある場合には、条件を追加する
    // 都道具府県エリア設定(USER_AREA)
    // 詳細エリア設定(USER_COMMUNITY_AREA_A)
    // 市区町村エリア設定(USER_COMMUNITY_AREA_B)
    public static String addJCCAreaSettingIfNeeded(String string) {
        Integer value;

        value = JCCUserDefaults.getInstance().getJCCUserArea();
        // -9999 marks an unset value, so that area is left out of the query.
        if (value != -9999) {
            string += "&USER_AREA=" + value.toString();
        }

        // Each key in AppConfig.JCC_KEY_FOR_AREA_SETTINGS is upper-cased into the name. With
        // USER_AREA 13 and key "a" stored as 5, the string gains
        // "&USER_AREA=13&USER_COMMUNITY_AREA_A=5".
        for (int i = 0; i < AppConfig.JCC_KEY_FOR_AREA_SETTINGS.length; ++i) {
            String key = AppConfig.JCC_KEY_FOR_AREA_SETTINGS[i];
            value = JCCUserDefaults.getInstance().getJCCUserCommunityArea(key);
            if (value != -9999) {
                string += "&USER_COMMUNITY_AREA_" + key.toUpperCase() + "=" + value.toString();
            }
        }

        return string;
    }

    public static String JCCTop() {
        String string = "";
        string += "data_format=" + JCCDataFormat;
        string += "&mobile_preview=" + JCCMobileKey;
        // Before area settings this yields "data_format=json&mobile_preview=2".
        return addJCCAreaSettingIfNeeded(string);
    }

    public static String JCCCategoryTop(int sCategoryID) {
        String string = "";
        string += "data_format=" + JCCDataFormat;
        string += "&mobile_preview=" + JCCMobileKey;
        string += "&s_category_id=" + sCategoryID;
        return addJCCAreaSettingIfNeeded(string);
    }

    public static String JCCAreaSetting() {
        // トップ画面の取得条件と同じ
        return JCCTop();
    }

    /**
     * Area settings are not appended here, unlike the top and list builders.
     */
    public static String JCCEmergencyList() {
        String string = "";
        string += "data_format=" + JCCDataFormat;
        string += "&mobile_preview=" + JCCMobileKey;
        return string;
    }

    public static String JCCIcons() {
        // トップ画面の取得条件と同じ
        return JCCTop();
    }

    public static String JCCTabList(int groupID) {
        String string = "";
        string += "data_format=" + JCCDataFormat;
        string += "&mobile_preview=" + JCCMobileKey;
        string += "&topics_group_id=" + groupID;
        // Same as the int JCCArticleList plus tab=1.
        string += "&tab=" + JCCTab;
        return addJCCAreaSettingIfNeeded(string);
    }

    public static String JCCArticleList(int groupID) {
        String string = "";
        string += "data_format=" + JCCDataFormat;
        string += "&mobile_preview=" + JCCMobileKey;
        string += "&topics_group_id=" + groupID;
        return addJCCAreaSettingIfNeeded(string);
    }

    /**
     * groupID is concatenated as given, without encode.
     */
    public static String JCCArticleList(String groupID, int contentsType) {
        String string = "";
        string += "data_format=" + JCCDataFormat;
        string += "&mobile_preview=" + JCCMobileKey;
        string += "&topics_group_id=" + groupID;
        string += "&contents_type=" + contentsType;
        return addJCCAreaSettingIfNeeded(string);
    }

    /**
     * A single article is requested by id alone, without area settings.
     */
    public static String JCCArticle(int ID) {
        String string = "";
        string += "data_format=" + JCCDataFormat;
        string += "&mobile_preview=" + JCCMobileKey;
        string += "&id=" + ID;
        return string;
    }
}
