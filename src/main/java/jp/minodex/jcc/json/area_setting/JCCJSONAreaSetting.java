/*
 * Holds a parsed area-settings response: a top-level ixsavel_area map, one Integer-to-String map
 * for each letter suffix (a, aa to az, b to z), and group_names with a title for each suffix map.
 * The fields are public and are filled in from outside. The methods here only read them.
 * getCommunityArea resolves a suffix key to its map by reflection. The three TranslateSources
 * methods build on it, or read ixsavel_area directly, to turn group titles or map values into
 * plain string lists.
 */
package jp.minodex.jcc.json.area_setting;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.net.JCCResponseContent;

public class JCCJSONAreaSetting extends JCCResponseContent {

    /**
     * Keyed by the full field name, e.g. "ixsavel_community_area_b", as read by
     * getGroupNamesTranslateSources.
     */
    public Map<String, String> group_names;

    public Map<Integer, String> ixsavel_area;

    /**
     * Suffix maps are found by field name through getCommunityArea, so renaming a field changes
     * which key reaches it. A new suffix needs a field with this same prefix plus a matching
     * group_names entry.
     */
    public Map<Integer, String> ixsavel_community_area_a;
    public Map<Integer, String> ixsavel_community_area_aa;
    public Map<Integer, String> ixsavel_community_area_ab;
    public Map<Integer, String> ixsavel_community_area_ac;
    public Map<Integer, String> ixsavel_community_area_ad;
    public Map<Integer, String> ixsavel_community_area_ae;
    public Map<Integer, String> ixsavel_community_area_af;
    public Map<Integer, String> ixsavel_community_area_ag;
    public Map<Integer, String> ixsavel_community_area_ah;
    public Map<Integer, String> ixsavel_community_area_ai;
    public Map<Integer, String> ixsavel_community_area_aj;
    public Map<Integer, String> ixsavel_community_area_ak;
    public Map<Integer, String> ixsavel_community_area_al;
    public Map<Integer, String> ixsavel_community_area_am;
    public Map<Integer, String> ixsavel_community_area_an;
    public Map<Integer, String> ixsavel_community_area_ao;
    public Map<Integer, String> ixsavel_community_area_ap;
    public Map<Integer, String> ixsavel_community_area_aq;
    public Map<Integer, String> ixsavel_community_area_ar;
    public Map<Integer, String> ixsavel_community_area_as;
    public Map<Integer, String> ixsavel_community_area_at;
    public Map<Integer, String> ixsavel_community_area_au;
    public Map<Integer, String> ixsavel_community_area_av;
    public Map<Integer, String> ixsavel_community_area_aw;
    public Map<Integer, String> ixsavel_community_area_ax;
    public Map<Integer, String> ixsavel_community_area_ay;
    public Map<Integer, String> ixsavel_community_area_az;
    public Map<Integer, String> ixsavel_community_area_b;
    public Map<Integer, String> ixsavel_community_area_c;
    public Map<Integer, String> ixsavel_community_area_d;
    public Map<Integer, String> ixsavel_community_area_e;
    public Map<Integer, String> ixsavel_community_area_f;
    public Map<Integer, String> ixsavel_community_area_g;
    public Map<Integer, String> ixsavel_community_area_h;
    public Map<Integer, String> ixsavel_community_area_i;
    public Map<Integer, String> ixsavel_community_area_j;
    public Map<Integer, String> ixsavel_community_area_k;
    public Map<Integer, String> ixsavel_community_area_l;
    public Map<Integer, String> ixsavel_community_area_m;
    public Map<Integer, String> ixsavel_community_area_n;
    public Map<Integer, String> ixsavel_community_area_o;
    public Map<Integer, String> ixsavel_community_area_p;
    public Map<Integer, String> ixsavel_community_area_q;
    public Map<Integer, String> ixsavel_community_area_r;
    public Map<Integer, String> ixsavel_community_area_s;
    public Map<Integer, String> ixsavel_community_area_t;
    public Map<Integer, String> ixsavel_community_area_u;
    public Map<Integer, String> ixsavel_community_area_v;
    public Map<Integer, String> ixsavel_community_area_w;
    public Map<Integer, String> ixsavel_community_area_x;
    public Map<Integer, String> ixsavel_community_area_y;
    public Map<Integer, String> ixsavel_community_area_z;

    // Finds the declared field whose name ends with "_" + key via reflection.
    public Map<Integer, String> getCommunityArea(String key) {
        // getDeclaredFields lists only the runtime class's own fields, not inherited ones, and in
        // no guaranteed order. A key that matches several names therefore returns whichever comes
        // first.
        Field fields[] = getClass().getDeclaredFields();

        for(Field field : fields) {
            try {
                // Lets field.get work whatever the field's modifier. A failure here or in get is
                // logged, and the loop moves on to the next field instead of aborting.
                field.setAccessible(true);

                String field_name = field.getName();

                // The leading underscore keeps keys distinct. Key "b" matches
                // ixsavel_community_area_b but not ixsavel_community_area_ab, because the
                // character before "b" there is "a", not "_".
                if(field_name.endsWith("_" + key)) {
                    // Unchecked cast. A field that was never set yields null here, which callers
                    // cannot tell apart from no matching field.
                    Map<Integer, String> result = ((Map<Integer, String>)field.get(this));

                    return result;
                }
            } catch(Exception exception) {
                Log.e(AppUtil.getTag(), "Exception occured.", exception);
            }
        }

        // Reached when no declared field name ends with the key.
        return null;
    }

    public List<String> getGroupNamesTranslateSources() {
        List<String> sources = new ArrayList<>();

        // Titles are appended in the configured key order, so list positions follow that order.
        for(String key : AppConfig.JCC_KEY_FOR_AREA_SETTINGS) {
            Map<Integer, String> area = getCommunityArea(key);

            if(area == null) {
                // Stops at the first key without a map, so later keys are skipped even if their
                // maps are set. For keys a, b, c with b unset, only a's title is returned.
                break;
            }

            // group_names must be non-null once any map is found. A key with no title adds null to
            // the list.
            String title = group_names.get("ixsavel_community_area_" + key);
            sources.add(title);
        }

        return sources;
    }

    public List<String> getIxsavelAreaTranslateSources() {
        List<String> sources = new ArrayList<>();

        // Returns an empty list, not null, when ixsavel_area is absent.
        if(ixsavel_area != null) {
            // Values keep the map's own iteration order, and the Integer keys are dropped.
            for (Map.Entry<Integer, String> entry : ixsavel_area.entrySet()) {
                sources.add(entry.getValue());
            }
        }

        return sources;
    }

    public List<String> getCommunityAreaTranslateSources(String key) {
        List<String> sources = new ArrayList<>();

        Map<Integer, String> area = getCommunityArea(key);

        if(area == null) {
            Log.e(AppUtil.getTag(), "getCommunityAreaTranslateSources: is null");
            // Unlike getIxsavelAreaTranslateSources, a missing map gives null rather than an empty
            // list, so callers must check for null.
            sources = null;
        } else {
            for(Map.Entry<Integer, String> entry : area.entrySet()) {
                sources.add(entry.getValue());
            }
        }

        return sources;
    }

}
