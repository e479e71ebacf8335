/*
 * Mirrors one topic record as public fields and makes it Parcelable, so a topic can pass between
 * Android components inside a Parcel. writeToParcel flattens the fields into a fixed sequence of
 * int and String writes and ends with the nested ext_columns object. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. The two methods
 * share nothing but the fields, yet each depends on the other's order: every field sits at the
 * same position, with the same primitive kind, on both sides. JCCJSONTopicsList uses this CREATOR
 * to rebuild its list of topics.
 */
package jp.minodex.jcc.json.topics_list.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * topicsコンポーネント.
 */
public class JCCJSONTopicsListComponentTopic implements Parcelable {

    /**
     * topics_id
     */
    public int topics_id;

    /**
     * season
     */
    public int season;

    /**
     * ymd
     */
    public String ymd;

    /**
     * contents_type
     */
    public int contents_type;

    /**
     * contents
     */
    public String contents;

    /**
     * subject
     */
    public String subject;

    /**
     * topics_flg
     */
    public int topics_flg;

    /**
     * link_flg
     */
    public int link_flg;

    /**
     * secure_level
     */
    public String secure_level;

    /**
     * link_url
     */
    public String link_url;

    /**
     * open_flg
     */
    public int open_flg;

    /**
     * regular_flg
     */
    public int regular_flg;

    /**
     * inst_ymdhi
     */
    public String inst_ymdhi;

    /**
     * update_ymdhi
     */
    public String update_ymdhi;

    /**
     * admin_name
     */
    public String admin_name;

    /**
     * dflg
     */
    public int dflg;

    /**
     * topics_group_id
     */
    public int topics_group_id;

    /**
     * keywords
     */
    public String keywords;

    /**
     * description
     */
    public String description;

    /**
     * pdf_title1
     */
    public String pdf_title1;

    /**
     * pdf_title2
     */
    public String pdf_title2;

    /**
     * pdf_title3
     */
    public String pdf_title3;

    /**
     * ext_col_01
     */
    public String ext_col_01;

    /**
     * ext_col_02
     */
    public String ext_col_02;

    /**
     * ext_col_03
     */
    public String ext_col_03;

    /**
     * ext_col_04
     */
    public String ext_col_04;

    /**
     * ext_col_05
     */
    public String ext_col_05;

    /**
     * ext_col_06
     */
    public String ext_col_06;

    /**
     * ext_col_07
     */
    public String ext_col_07;

    /**
     * ext_col_08
     */
    public String ext_col_08;

    /**
     * ext_col_09
     */
    public String ext_col_09;

    /**
     * ext_col_10
     */
    public String ext_col_10;

    /**
     * ext_col_11
     */
    public String ext_col_11;

    /**
     * ext_col_12
     */
    public String ext_col_12;

    /**
     * ext_col_13
     */
    public String ext_col_13;

    /**
     * ext_col_14
     */
    public String ext_col_14;

    /**
     * ext_col_15
     */
    public String ext_col_15;

    /**
     * page_cnt
     */
    public int page_cnt;

    /**
     * captions
     */
    public String captions;

    /**
     * ext_col_16
     */
    public String ext_col_16;

    /**
     * ext_col_17
     */
    public String ext_col_17;

    /**
     * ext_col_18
     */
    public String ext_col_18;

    /**
     * ext_col_19
     */
    public String ext_col_19;

    /**
     * ext_col_20
     */
    public String ext_col_20;

    /**
     * ext_col_21
     */
    public String ext_col_21;

    /**
     * ext_col_22
     */
    public String ext_col_22;

    /**
     * ext_col_23
     */
    public String ext_col_23;

    /**
     * ext_col_24
     */
    public String ext_col_24;

    /**
     * ext_col_25
     */
    public String ext_col_25;

    /**
     * ext_col_26
     */
    public String ext_col_26;

    /**
     * ext_col_27
     */
    public String ext_col_27;

    /**
     * ext_col_28
     */
    public String ext_col_28;

    /**
     * ext_col_29
     */
    public String ext_col_29;

    /**
     * ext_col_30
     */
    public String ext_col_30;

    /**
     * owner_id
     */
    public String owner_id;

    /**
     * org_file_nm
     */
    public String org_file_nm;

    /**
     * id_alias
     */
    public String id_alias;

    /**
     * post_time
     */
    public String post_time;

    /**
     * ext_group_sort
     */
    public String ext_group_sort;

    /**
     * contents_type_expand
     */
    public String contents_type_expand;

    /**
     * ext_col_31
     */
    public String ext_col_31;

    /**
     * ext_col_32
     */
    public String ext_col_32;

    /**
     * ext_col_33
     */
    public String ext_col_33;

    /**
     * ext_col_34
     */
    public String ext_col_34;

    /**
     * ext_col_35
     */
    public String ext_col_35;

    /**
     * ext_col_36
     */
    public String ext_col_36;

    /**
     * ext_col_37
     */
    public String ext_col_37;

    /**
     * ext_col_38
     */
    public String ext_col_38;

    /**
     * ext_col_39
     */
    public String ext_col_39;

    /**
     * ext_col_40
     */
    public String ext_col_40;

    /**
     * member_id
     */
    public int member_id;

    /**
     * batch_ext_data
     */
    public String batch_ext_data;

    /**
     * ymd_str
     */
    public String ymd_str;

    /**
     * days_ago
     */
    public String days_ago;

    /**
     * group_nm
     */
    public String group_nm;

    /**
     * no_use_ymd
     */
    public int no_use_ymd;

    /**
     * contents_type_cnt
     */
    public int contents_type_cnt;

    /**
     * contents_type_nm
     */
    public String contents_type_nm;

    /**
     * contents_type_parent_nm
     */
    public String contents_type_parent_nm;

    /**
     * link_page_sysnm
     */
    public String link_page_sysnm;

    /**
     * ext_columns
     */
    public JCCJSONTopicsListComponentTopicExtColumns ext_columns;

    /**
     * コンストラクタ.
     */
    public JCCJSONTopicsListComponentTopic() {
    }

    /* Parcelable用実装 *********************************************************************/

    /**
     * Parcelableコンストラクタ.
     */
    private JCCJSONTopicsListComponentTopic(Parcel in) {
        // Reads must follow writeToParcel one for one: readInt for each int field and readString
        // for each String field, in the same order. A skipped field, or a readInt where a String
        // was written, does not fail at that point; it shifts every value read after it.
        topics_id = in.readInt();
        season = in.readInt();
        // Strings written as null come back as null.
        ymd = in.readString();
        contents_type = in.readInt();
        contents = in.readString();
        subject = in.readString();
        // topics_flg and link_flg are plain ints, so any value is preserved, not only 0 or 1.
        topics_flg = in.readInt();
        link_flg = in.readInt();
        // secure_level is a String between int neighbours; its slot must stay a readString to
        // match the writeString in writeToParcel.
        secure_level = in.readString();
        link_url = in.readString();
        open_flg = in.readInt();
        regular_flg = in.readInt();
        inst_ymdhi = in.readString();
        update_ymdhi = in.readString();
        admin_name = in.readString();
        // dflg is an int read between the admin_name string and the topics_group_id int, matching
        // the interleaving used when writing.
        dflg = in.readInt();
        topics_group_id = in.readInt();
        keywords = in.readString();
        description = in.readString();
        pdf_title1 = in.readString();
        pdf_title2 = in.readString();
        pdf_title3 = in.readString();
        // ext_col_01 to ext_col_15 form one run of strings. page_cnt and captions come after that
        // run, then ext_col_16 resumes the numbering, so any reordering of this block must be made
        // identically in writeToParcel.
        ext_col_01 = in.readString();
        ext_col_02 = in.readString();
        ext_col_03 = in.readString();
        ext_col_04 = in.readString();
        ext_col_05 = in.readString();
        ext_col_06 = in.readString();
        ext_col_07 = in.readString();
        ext_col_08 = in.readString();
        ext_col_09 = in.readString();
        ext_col_10 = in.readString();
        ext_col_11 = in.readString();
        ext_col_12 = in.readString();
        ext_col_13 = in.readString();
        ext_col_14 = in.readString();
        ext_col_15 = in.readString();
        // page_cnt is the only int read between the two ext_col runs.
        page_cnt = in.readInt();
        captions = in.readString();
        ext_col_16 = in.readString();
        ext_col_17 = in.readString();
        ext_col_18 = in.readString();
        ext_col_19 = in.readString();
        ext_col_20 = in.readString();
        ext_col_21 = in.readString();
        ext_col_22 = in.readString();
        ext_col_23 = in.readString();
        ext_col_24 = in.readString();
        ext_col_25 = in.readString();
        ext_col_26 = in.readString();
        ext_col_27 = in.readString();
        ext_col_28 = in.readString();
        ext_col_29 = in.readString();
        ext_col_30 = in.readString();
        // owner_id through contents_type_expand are read between ext_col_30 and ext_col_31, the
        // same place writeToParcel puts them.
        owner_id = in.readString();
        org_file_nm = in.readString();
        id_alias = in.readString();
        post_time = in.readString();
        ext_group_sort = in.readString();
        contents_type_expand = in.readString();
        ext_col_31 = in.readString();
        ext_col_32 = in.readString();
        ext_col_33 = in.readString();
        ext_col_34 = in.readString();
        ext_col_35 = in.readString();
        ext_col_36 = in.readString();
        ext_col_37 = in.readString();
        ext_col_38 = in.readString();
        ext_col_39 = in.readString();
        ext_col_40 = in.readString();
        // member_id is an int that closes the ext_col_31 to ext_col_40 run.
        member_id = in.readInt();
        batch_ext_data = in.readString();
        ymd_str = in.readString();
        days_ago = in.readString();
        group_nm = in.readString();
        // no_use_ymd and contents_type_cnt are the last two ints before the trailing strings and
        // the nested object.
        no_use_ymd = in.readInt();
        contents_type_cnt = in.readInt();
        contents_type_nm = in.readString();
        contents_type_parent_nm = in.readString();
        link_page_sysnm = in.readString();
        // The nested object is read last, using its own class loader so readParcelable can find
        // its CREATOR; an ext_columns written as null comes back as null.
        ext_columns = in.readParcelable(JCCJSONTopicsListComponentTopicExtColumns.class.getClassLoader());
    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcelableのtraitメソッド.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes follow the field declaration order, which is also the order the Parcel
        // constructor reads. A field added to the class needs a write here and a read there at the
        // same position, or it is lost in the round trip.
        out.writeInt(topics_id);
        out.writeInt(season);
        out.writeString(ymd);
        out.writeInt(contents_type);
        out.writeString(contents);
        out.writeString(subject);
        // An int field that was never assigned holds Java's default 0 and is written as 0, so
        // after a round trip it cannot be told apart from a real 0.
        out.writeInt(topics_flg);
        out.writeInt(link_flg);
        out.writeString(secure_level);
        out.writeString(link_url);
        out.writeInt(open_flg);
        out.writeInt(regular_flg);
        // The timestamps are written as raw strings; no parsing or formatting happens on either
        // side.
        out.writeString(inst_ymdhi);
        out.writeString(update_ymdhi);
        out.writeString(admin_name);
        out.writeInt(dflg);
        out.writeInt(topics_group_id);
        out.writeString(keywords);
        out.writeString(description);
        out.writeString(pdf_title1);
        out.writeString(pdf_title2);
        out.writeString(pdf_title3);
        // This ext_col_01 to ext_col_15 run must keep the same length and position as the matching
        // reads.
        out.writeString(ext_col_01);
        out.writeString(ext_col_02);
        out.writeString(ext_col_03);
        out.writeString(ext_col_04);
        out.writeString(ext_col_05);
        out.writeString(ext_col_06);
        out.writeString(ext_col_07);
        out.writeString(ext_col_08);
        out.writeString(ext_col_09);
        out.writeString(ext_col_10);
        out.writeString(ext_col_11);
        out.writeString(ext_col_12);
        out.writeString(ext_col_13);
        out.writeString(ext_col_14);
        out.writeString(ext_col_15);
        // page_cnt and captions are written here, between ext_col_15 and ext_col_16, to match the
        // read order.
        out.writeInt(page_cnt);
        out.writeString(captions);
        out.writeString(ext_col_16);
        out.writeString(ext_col_17);
        out.writeString(ext_col_18);
        out.writeString(ext_col_19);
        out.writeString(ext_col_20);
        out.writeString(ext_col_21);
        out.writeString(ext_col_22);
        out.writeString(ext_col_23);
        out.writeString(ext_col_24);
        out.writeString(ext_col_25);
        out.writeString(ext_col_26);
        out.writeString(ext_col_27);
        out.writeString(ext_col_28);
        out.writeString(ext_col_29);
        out.writeString(ext_col_30);
        // This block of six strings between ext_col_30 and ext_col_31 mirrors the constructor's
        // reads.
        out.writeString(owner_id);
        out.writeString(org_file_nm);
        out.writeString(id_alias);
        out.writeString(post_time);
        out.writeString(ext_group_sort);
        out.writeString(contents_type_expand);
        out.writeString(ext_col_31);
        out.writeString(ext_col_32);
        out.writeString(ext_col_33);
        out.writeString(ext_col_34);
        out.writeString(ext_col_35);
        out.writeString(ext_col_36);
        out.writeString(ext_col_37);
        out.writeString(ext_col_38);
        out.writeString(ext_col_39);
        out.writeString(ext_col_40);
        // member_id is written as an int right after ext_col_40, in the same position as its
        // readInt.
        out.writeInt(member_id);
        out.writeString(batch_ext_data);
        out.writeString(ymd_str);
        out.writeString(days_ago);
        out.writeString(group_nm);
        // no_use_ymd is an int despite its name, so it is written with writeInt to match its
        // readInt.
        out.writeInt(no_use_ymd);
        out.writeInt(contents_type_cnt);
        out.writeString(contents_type_nm);
        out.writeString(contents_type_parent_nm);
        out.writeString(link_page_sysnm);
        // ext_columns goes last and delegates to
        // JCCJSONTopicsListComponentTopicExtColumns.writeToParcel with the same flags;
        // writeParcelable also records the class name so readParcelable can choose the matching
        // CREATOR.
        out.writeParcelable(ext_columns, flags);
    }

    /**
     * CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        /**
         * バリューオブジェクトを生成.
         */
        @Override
        public JCCJSONTopicsListComponentTopic createFromParcel(Parcel in) {
            // Runs the private Parcel constructor, which consumes exactly what writeToParcel
            // produced for one topic. createTypedArrayList in JCCJSONTopicsList calls this once
            // per list element.
            return new JCCJSONTopicsListComponentTopic(in);
        }

        /**
         * バリューオブジェクトの配列を生成.
         */
        @Override
        public JCCJSONTopicsListComponentTopic[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, for the Parcel machinery
            // to fill in.
            return new JCCJSONTopicsListComponentTopic[size];
        }
    };

}
