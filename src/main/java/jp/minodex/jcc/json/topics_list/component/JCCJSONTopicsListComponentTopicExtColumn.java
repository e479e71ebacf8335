/*
 * Holds one extended-column entry as public fields and is Parcelable, so it can travel inside the
 * lists held by JCCJSONTopicsListComponentTopicExtColumns. writeToParcel writes the twenty fields
 * in declaration order. The private Parcel constructor, reached through CREATOR, reads them back
 * in that same order, mixing readString and readInt exactly as the writes mix writeString and
 * writeInt.
 */
package jp.minodex.jcc.json.topics_list.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ext_columsコンポーネント.
 */
public class JCCJSONTopicsListComponentTopicExtColumn implements Parcelable {

    /**
     * no
     */
    public String no;

    /**
     * ext_col_nm
     */
    public String ext_col_nm;

    /**
     * title
     */
    public String title;

    /**
     * type
     */
    public String type;

    /**
     * ext_title
     */
    public String ext_title;

    /**
     * ext_type
     */
    public String ext_type;

    /**
     * ext_option
     */
    public String ext_option;

    /**
     * ext_group_id
     */
    public String ext_group_id;

    /**
     * ext_group_loop
     */
    public int ext_group_loop;

    /**
     * ext_order_no
     */
    public int ext_order_no;

    /**
     * ext_limit_item
     */
    public String ext_limit_item;

    /**
     * ext_parent_col_nm
     */
    public String ext_parent_col_nm;

    /**
     * topics_group_ext_id
     */
    public int topics_group_ext_id;

    /**
     * ext_help_msg
     */
    public String ext_help_msg;

    /**
     * ext_template
     */
    public String ext_template;

    /**
     * repeatCnt
     */
    public int repeatCnt;

    /**
     * value
     */
    public String value;

    /**
     * name
     */
    public String name;

    /**
     * disp_group_order
     */
    public int disp_group_order;

    /**
     * disp_group_no
     */
    public String disp_group_no;

    /**
     * コンストラクタ.
     */
    public JCCJSONTopicsListComponentTopicExtColumn() {
    }

    /* Parcelable用実装 *********************************************************************/

    /**
     * Parcelableコンストラクタ.
     */
    private JCCJSONTopicsListComponentTopicExtColumn(Parcel in) {
        // Reads mirror writeToParcel; a type or order mismatch shifts every field read after it.
        no = in.readString();
        ext_col_nm = in.readString();
        title = in.readString();
        type = in.readString();
        ext_title = in.readString();
        ext_type = in.readString();
        ext_option = in.readString();
        ext_group_id = in.readString();
        // ext_group_loop and ext_order_no are consecutive ints, matching the two writeInt calls.
        ext_group_loop = in.readInt();
        ext_order_no = in.readInt();
        ext_limit_item = in.readString();
        ext_parent_col_nm = in.readString();
        // topics_group_ext_id is an int between two strings.
        topics_group_ext_id = in.readInt();
        ext_help_msg = in.readString();
        ext_template = in.readString();
        // repeatCnt is an int, so it is read with readInt between ext_template and value.
        repeatCnt = in.readInt();
        value = in.readString();
        name = in.readString();
        // disp_group_order is the last int; the final field, disp_group_no, is a String.
        disp_group_order = in.readInt();
        disp_group_no = in.readString();

    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public int describeContents() {
        // No file descriptors are involved, so this returns no flags.
        return 0;
    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here defines the parcel layout that the constructor reads.
        out.writeString(no);
        out.writeString(ext_col_nm);
        out.writeString(title);
        out.writeString(type);
        out.writeString(ext_title);
        out.writeString(ext_type);
        out.writeString(ext_option);
        out.writeString(ext_group_id);
        // These two ints must stay adjacent and in this order for the reads to line up.
        out.writeInt(ext_group_loop);
        out.writeInt(ext_order_no);
        out.writeString(ext_limit_item);
        out.writeString(ext_parent_col_nm);
        out.writeInt(topics_group_ext_id);
        out.writeString(ext_help_msg);
        out.writeString(ext_template);
        // An unassigned repeatCnt is written as Java's default 0.
        out.writeInt(repeatCnt);
        out.writeString(value);
        out.writeString(name);
        out.writeInt(disp_group_order);
        // This is the last value in the layout; a field added after it needs a read at the end of
        // the constructor.
        out.writeString(disp_group_no);

    }

    /**
     * CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        /**
         * バリューオブジェクトを生成.
         */
        @Override
        public JCCJSONTopicsListComponentTopicExtColumn createFromParcel(Parcel in) {
            // Called once per element when a list of these entries is read back with
            // createTypedArrayList.
            return new JCCJSONTopicsListComponentTopicExtColumn(in);
        }

        /**
         * バリューオブジェクトの配列を生成.
         */
        @Override
        public JCCJSONTopicsListComponentTopicExtColumn[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new JCCJSONTopicsListComponentTopicExtColumn[size];
        }
    };

}
