/*
 * Holds extended columns in two forms: a flat straight list, and a group map from a String key to
 * a list, both of JCCJSONTopicsListComponentTopicExtColumn. writeToParcel writes the straight
 * list, then the number of map entries, then each key followed by its list. The private Parcel
 * constructor reverses this. The count has to come before the entries so the read loop knows how
 * many key and list pairs to consume.
 */
package jp.minodex.jcc.json.topics_list.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ext_columsコンポーネント.
 */
public class JCCJSONTopicsListComponentTopicExtColumns implements Parcelable {

    /**
     * 直接配置
     */
    public List<JCCJSONTopicsListComponentTopicExtColumn> straight;

    /**
     * グループ配置
     */
    public Map<String, List<JCCJSONTopicsListComponentTopicExtColumn>> group;

    /**
     * コンストラクタ.
     */
    public JCCJSONTopicsListComponentTopicExtColumns() {
    }


    /* Parcelable用実装 *********************************************************************/

    /**
     * Parcelableコンストラクタ.
     */
    private JCCJSONTopicsListComponentTopicExtColumns(Parcel in) {
        // Pairs with writeTypedList(straight); a null list reads back as null.
        straight = in.createTypedArrayList(JCCJSONTopicsListComponentTopicExtColumn.CREATOR);

        // group
        group = new HashMap<>();
        // The entry count written first sets the loop bound, so a count of 0 leaves group as an
        // empty map.
        final int groupCount = in.readInt();
        for (int idx = 0; idx < groupCount; idx++) {
            String key = in.readString();
            List<JCCJSONTopicsListComponentTopicExtColumn> value =
                    in.createTypedArrayList(JCCJSONTopicsListComponentTopicExtColumn.CREATOR);
            // Keys are unique in the written map, so no put replaces an earlier entry.
            group.put(key, value);
        }

    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // straight goes first, before the group count, matching the read order.
        out.writeTypedList(straight);

        // group
        out.writeInt(group.size());
        // Entries are written in the map's iteration order; the reader puts them back into a
        // HashMap, so that order carries no meaning.
        for (Map.Entry<String, List<JCCJSONTopicsListComponentTopicExtColumn>> entry : group.entrySet()) {
            out.writeString(entry.getKey());
            out.writeTypedList(entry.getValue());
        }
    }

    /**
     * CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        /**
         * バリューオブジェクトを生成.
         */
        @Override
        public JCCJSONTopicsListComponentTopicExtColumns createFromParcel(Parcel in) {
            return new JCCJSONTopicsListComponentTopicExtColumns(in);
        }

        /**
         * バリューオブジェクトの配列を生成.
         */
        @Override
        public JCCJSONTopicsListComponentTopicExtColumns[] newArray(int size) {
            return new JCCJSONTopicsListComponentTopicExtColumns[size];
        }
    };
}
