/*
 * Holds two collections of Commons, commons and jmx, and orders their entries by category for
 * display and translation. getSortedCategories builds the category order for one IndexType,
 * getSectionTitle turns a category into a localized heading, and each category getter filters the
 * matching collection. getSortedTranslateSources walks the categories in order and reaches those
 * getters by name through reflection, so a category's strings appear only if a public getter named
 * get plus the category exists. Both collections are cast to List before iteration, so they must
 * hold List instances.
 */
package jp.minodex.core.json.commons;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.ixsavel.kcv1.R;

public class IndexResponse {
    /**
     * Selects which collection a method reads: COMMONS for commons, JMX for jmx.
     */
    public enum IndexType {
        COMMONS,
        JMX
    }

    private Collection<Commons> commons;
    private Collection<Commons> jmx;

    public Collection<Commons> getCommons() {
        return commons;
    }

    public void setCommons(Collection<Commons> commons) {
        this.commons = commons;
    }

    public Collection<Commons> getJmx() {
        return jmx;
    }

    public void setJmx(Collection<Commons> jmx) {
        this.jmx = jmx;
    }

    /**
     * Builds an ordered, duplicate-free category list: a fixed leading category, then each
     * non-null category from the chosen collection in first-seen order, then any remaining names
     * from a fixed fallback list. For COMMONS entries with categories Shelter, EvacuationOrder,
     * Shelter and null, the result is EvacuationOrder, Shelter, CivilProtection,
     * GeneralInformation, Event, FamiliariseRiver.
     */
    private List<String> getSortedCategories(IndexType type) {
        List<Commons> indexList = (List<Commons>)commons;
        if(type == IndexType.JMX) {
            indexList = (List<Commons>)jmx;
        }

        List<String> categories = new ArrayList<>();

        // The seed goes in first so it always heads the list, even when no entry has that
        // category.
        if(type == IndexType.COMMONS) {
            categories.add("EvacuationOrder");

        } else {
            categories.add("WeatherEmergencyWarningsAndWarningsAndAdvisories");
        }

        for(Commons commons : indexList) {
            // The flag starts true and turns false on any match, so true here means the category
            // is not yet in the list; the loop does not stop at the first match.
            boolean exists = true;
            for(String category : categories) {
                if(commons.getCommons_category() != null && commons.getCommons_category().equals(category)) {
                    exists = false;
                }
            }

            // Entries with a null category add nothing to the order.
            if(commons.getCommons_category() != null) {
                if (exists == true) {
                    categories.add(commons.getCommons_category());
                }
            }
        }

        // Fallback names make every listed section appear even with no entries; their order here
        // sets their position after the categories found in the data.
        String[] optionRestCategories =
                new String[] {
                        "CivilProtection",
                        "GeneralInformation",
                        "Event",
                        "EvacuationOrder",
                        "FamiliariseRiver",
                        "Shelter"
                };

        if(type == IndexType.JMX) {
            optionRestCategories =
                    new String[] {
                            "WeatherEmergencyWarningsAndWarningsAndAdvisories",
                            "SedimentDisastersWarningFromJMA",
                            "TornadoWarning",
                            "FloodForecastingFromJMA",
                            "SeismicIntensityInformation",
                            "EarthquakeAndSeismicIntensityInformation",
                            "TsunamiForecast",
                            "VolcanicForecastsAndWarnings"
                    };
        }

        // Same membership check as above, so names already taken from the data keep their earlier
        // position.
        for (String category : optionRestCategories) {
            boolean exists = true;
            for (String category_ : categories) {
                if (category_.equals(category)) {
                    exists = false;
                }
            }

            if (exists == true) {
                categories.add(category);
            }
        }

        return categories;
    }

    /**
     * Commons で表示可能なカテゴリをリストに詰めて返す
     *
     * @return カテゴリ名のリスト
     */
    public List<String> getSortedCommonsCategories() {
        return this.getSortedCategories(IndexType.COMMONS);
    }

    /**
     * jmx で表示可能なカテゴリをリストに詰めて返す
     *
     * @return カテゴリ名のリスト
     */
    public List<String> getSortedJmxCategories() {
        return this.getSortedCategories(IndexType.JMX);
    }

    /**
     * Maps a category key to a localized section title by exact, case-sensitive match; any key not
     * listed returns the empty string. The key must be non-null, since equals is called on it.
     */
    public String getSectionTitle(Context context, String category) {
        String title = "";
        if(category.equals("VolcanicCms")) {
            title = context.getString(R.string.title_commons_section_volcanic_cms);

        } else if(category.equals("CivilProtection")) {
            title = context.getString(R.string.title_commons_section_civil_protection);

        } else if(category.equals("EvacuationOrder")) {
            title = context.getString(R.string.title_commons_section_evacuation_order);

        } else if(category.equals("Shelter")) {
            title = context.getString(R.string.title_commons_section_shelter);

        } else if(category.equals("GeneralInformation")) {
            title = context.getString(R.string.title_commons_section_general_information);

        } else if(category.equals("Event")) {
            title = context.getString(R.string.title_commons_section_event_);

        } else if(category.equals("FamiliariseRiver")) {
            title = context.getString(R.string.title_commons_section_familiarise_river);

        } else if(category.equals("WeatherEmergencyWarningsAndWarningsAndAdvisories")) {
            title = context.getString(R.string.title_commons_section_weather_emergency_warnings_and_warnings_and_advisories);

        } else if(category.equals("SedimentDisastersWarningFromJMA")) {
            title = context.getString(R.string.title_commons_section_sediment_disasters_warning_from_jma);

        } else if(category.equals("TornadoWarning")) {
            title = context.getString(R.string.title_commons_section_tornado_warning);

        } else if(category.equals("FloodForecastingFromJMA")) {
            title = context.getString(R.string.title_commons_section_flood_forecasting_from_jma);

        } else if(category.equals("SeismicIntensityInformation")) {
            title = context.getString(R.string.title_commons_section_seismic_intensity_information);

        } else if(category.equals("EarthquakeAndSeismicIntensityInformation")) {
            title = context.getString(R.string.title_commons_section_earthquake_and_seismic_intensity_information);

        } else if(category.equals("TsunamiForecast")) {
            title = context.getString(R.string.title_commons_section_tsunami_forecast);

        } else if(category.equals("VolcanicForecastsAndWarnings")) {
            title = context.getString(R.string.title_commons_section_volcanic_forecasts_and_warnings);

        } else if(category.equals("PSN")) {
            title = context.getString(R.string.title_commons_section_psn);
        }

        return title;
    }

    /**
     * リフレクションによってカテゴリ用の Commons のリストを返す
     *
     * @param category カテゴリ
     * @return Commons のリスト（該当するメソッドがない場合は null）
     */
    public List<Commons> getCommonsList(String category) {
        // Resolves a public no-arg method named "get" + category; a category without such a getter
        // gets null. Any lookup or invoke failure is swallowed and returns null.
        Class c = this.getClass();
        List<Commons> commonsList = null;

        try{
            Method m = c.getMethod("get" + category);
            commonsList = (List<Commons>)m.invoke(this);
        }
        catch(Exception ex) {

        }

        return commonsList;
    }

    /**
     * CivilProtection カテゴリ用の Commons 配列を返す
     *
     * @return CivilProtection カテゴリ用の Commons 配列
     */
    public List<Commons> getCivilProtection() {
        // These getters are what getCommonsList(String) resolves by reflection; a category without
        // a matching public getter drops out of the translation sources. Getters from here through
        // getFamiliariseRiver read the commons collection.
        return this.getCommonsList("CivilProtection", IndexType.COMMONS);
    }

    /**
     * EvacuationOrder カテゴリ用の Commons 配列を返す
     *
     * @return EvacuationOrder カテゴリ用の Commons 配列
     */
    public List<Commons> getEvacuationOrder() {
        return this.getCommonsList("EvacuationOrder", IndexType.COMMONS);
    }
    /**
     * Shelter カテゴリ用の Commons 配列を返す
     *
     * @return Shelter カテゴリ用の Commons 配列
     */
    public List<Commons> getShelter() {
        return this.getCommonsList("Shelter", IndexType.COMMONS);
    }

    /**
     * GeneralInformation カテゴリ用の Commons 配列を返す
     *
     * @return GeneralInformation カテゴリ用の Commons 配列
     */
    public List<Commons> getGeneralInformation() {
        return this.getCommonsList("GeneralInformation", IndexType.COMMONS);
    }

    /**
     * Event カテゴリ用の Commons 配列を返す
     *
     * @return Event カテゴリ用の Commons 配列
     */
    public List<Commons> getEvent() {
        return this.getCommonsList("Event", IndexType.COMMONS);
    }
    /**
     * FamiliariseRiver カテゴリ用の Commons 配列を返す
     *
     * @return FamiliariseRiver カテゴリ用の Commons 配列
     */
    public List<Commons> getFamiliariseRiver() {
        return this.getCommonsList("FamiliariseRiver", IndexType.COMMONS);
    }

    /**
     * WeatherEmergencyWarningsAndWarningsAndAdvisories カテゴリ用の Commons 配列を返す
     *
     * @return WeatherEmergencyWarningsAndWarningsAndAdvisories カテゴリ用の Commons 配列
     */
    public List<Commons> getWeatherEmergencyWarningsAndWarningsAndAdvisories() {
        // Getters from here to the end of the group read the jmx collection.
        return this.getCommonsList("WeatherEmergencyWarningsAndWarningsAndAdvisories", IndexType.JMX);
    }

    /**
     * SedimentDisastersWarningFromJMA カテゴリ用の Commons 配列を返す
     *
     * @return SedimentDisastersWarningFromJMA カテゴリ用の Commons 配列
     */
    public List<Commons> getSedimentDisastersWarningFromJMA() {
        return this.getCommonsList("SedimentDisastersWarningFromJMA", IndexType.JMX);
    }

    /**
     * TornadoWarning カテゴリ用の Commons 配列を返す
     *
     * @return TornadoWarning カテゴリ用の Commons 配列
     */
    public List<Commons> getTornadoWarning() {
        return this.getCommonsList("TornadoWarning", IndexType.JMX);
    }

    /**
     * FloodForecastingFromJMA カテゴリ用の Commons 配列を返す
     *
     * @return FloodForecastingFromJMA カテゴリ用の Commons 配列
     */
    public List<Commons> getFloodForecastingFromJMA() {
        return this.getCommonsList("FloodForecastingFromJMA", IndexType.JMX);
    }

    /**
     * SeismicIntensityInformation カテゴリ用の Commons 配列を返す
     *
     * @return SeismicIntensityInformation カテゴリ用の Commons 配列
     */
    public List<Commons> getSeismicIntensityInformation() {
        return this.getCommonsList("SeismicIntensityInformation", IndexType.JMX);
    }

    /**
     * EarthquakeAndSeismicIntensityInformation カテゴリ用の Commons 配列を返す
     *
     * @return EarthquakeAndSeismicIntensityInformation カテゴリ用の Commons 配列
     */
    public List<Commons> getEarthquakeAndSeismicIntensityInformation() {
        return this.getCommonsList("EarthquakeAndSeismicIntensityInformation", IndexType.JMX);
    }

    /**
     * TsunamiForecast カテゴリ用の Commons 配列を返す
     *
     * @return TsunamiForecast カテゴリ用の Commons 配列
     */
    public List<Commons> getTsunamiForecast() {
        return this.getCommonsList("TsunamiForecast", IndexType.JMX);
    }

    /**
     * VolcanicForecastsAndWarnings カテゴリ用の Commons 配列を返す
     *
     * @return VolcanicForecastsAndWarnings カテゴリ用の Commons 配列
     */
    public List<Commons> getVolcanicForecastsAndWarnings() {
        return this.getCommonsList("VolcanicForecastsAndWarnings", IndexType.JMX);
    }

    /**
     * Filters the chosen collection to entries whose category equals the given one, keeping their
     * original order; no matches give an empty list, not null.
     */
    private List<Commons> getCommonsList(String category, IndexType type) {
        List<Commons> indexList = (List<Commons>)commons;
        if(type == IndexType.JMX) {
            indexList = (List<Commons>)jmx;
        }

        List<Commons> sortedList = new ArrayList<>();
        for(Commons commons : indexList) {
            if(commons.getCommons_category() != null && commons.getCommons_category().equals(category)) {
                sortedList.add(commons);
            }
        }

        return sortedList;
    }

    /**
     * LAlert または JMX の各カテゴリについて、
     * Pn_title と Pn_body を翻訳対象の元文字列として順に返す
     *
     * @param type コンテンツの種類
     * @return 元文字列のリスト
     */
    public List<String> getSortedTranslateSources(IndexType type) {
        // Each category getter reads the collection fixed by its own IndexType, not the type
        // passed here; type only decides the category order.
        List<String> source = new ArrayList<>();

        // Output follows the order from getSortedCategories, two strings per entry, pn title then
        // body: with two Shelter entries and one Event entry under COMMONS, the list holds six
        // strings, Shelter's four before Event's two.
        List<String> categorise = getSortedCategories(type);
        for (String category : categorise) {
            // Each category name is logged at error level as it is visited.
            Log.e(AppUtil.getTag(), category);
            List<Commons> commonsList = getCommonsList(category);
            // Null comes from a category with no matching getter and is skipped; a getter with no
            // matching entries returns an empty list and adds nothing.
            if(commonsList != null) {
                for (Commons commons : commonsList) {
                    source.add(AppUtil.getSanitizedString(commons.getPn_title()));
                    source.add(AppUtil.getSanitizedString(commons.getPn_body()));
                }
            }
        }

        return source;
    }

    /**
     * LAlert の翻訳対象となる元文字列を返す
     *（Pn_title & Pn_body）
     *
     * @return 元文字列のリスト
     */
    public List<String> getSortedLAlertTranslateSources() {
        return this.getSortedTranslateSources(IndexType.COMMONS);
    }

    /**
     * JMX の翻訳対象となる元文字列を返す
     *（Pn_title & Pn_body）
     *
     * @return 元文字列のリスト
     */
    public List<String> getSortedJmxTranslateSources() {
        return this.getSortedTranslateSources(IndexType.JMX);
    }
}
