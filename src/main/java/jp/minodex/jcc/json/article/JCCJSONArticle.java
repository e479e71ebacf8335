/*
 * Models one article record with every column kept as a String, and lets it pass between Android
 * components in a Parcel. The Parcel constructor and writeToParcel move the same fields in the
 * same order, ending with the nested ext_columns. getExtCol02Parts splits ext_col_02 into text
 * blocks, and getExtColFileURLs collects image URLs from ext_columns. getDataSource and
 * getTranslatedDataSource merge both into one list of tagged pairs, text blocks first. The
 * translated variant swaps caller-supplied text in for each block and leaves the URLs as they are.
 */
package jp.minodex.jcc.json.article;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.minodex.jcc.json.article.component.JCCJSONArticleComponentExtColumn;
import jp.minodex.jcc.json.article.component.JCCJSONArticleComponentExtColumns;
import jp.minodex.jcc.net.JCCResponseContent;
import jp.minodex.jcc.net.JCCURLStringFactory;

public class JCCJSONArticle extends JCCResponseContent implements Parcelable {

    /**
     * These are the first element of every data-source pair, telling a text block apart from an
     * image URL. They are static but not final, so reassigning one changes the tag on every pair
     * built afterwards.
     */
    public static String TYPE_COLUMN    = "JCCDataSourceKeyColumn";
    public static String TYPE_IMAGE_URL = "JCCDataSourceKeyImageURL";

    public String topics_id;
    public String season;
    public String ymd;
    public String contents_type;
    public String contents;
    public String subject;
    public String topics_flg;
    public String link_flg;
    public String secure_level;
    public String link_url;
    public String open_flg;
    public String regular_flg;
    public String inst_ymdhi;
    public String update_ymdhi;
    public String admin_name;
    public String dflg;
    public String topics_group_id;
    public String keywords;
    public String description;
    public String pdf_title1;
    public String pdf_title2;
    public String pdf_title3;
    public String ext_col_01;
    public String ext_col_02;
    public String ext_col_03;
    public String ext_col_04;
    public String ext_col_05;
    public String ext_col_06;
    public String ext_col_07;
    public String ext_col_08;
    public String ext_col_09;
    public String ext_col_10;
    public String ext_col_11;
    public String ext_col_12;
    public String ext_col_13;
    public String ext_col_14;
    public String ext_col_15;
    public String page_cnt;
    public String captions;
    public String ext_col_16;
    public String ext_col_17;
    public String ext_col_18;
    public String ext_col_19;
    public String ext_col_20;
    public String ext_col_21;
    public String ext_col_22;
    public String ext_col_23;
    public String ext_col_24;
    public String ext_col_25;
    public String ext_col_26;
    public String ext_col_27;
    public String ext_col_28;
    public String ext_col_29;
    public String ext_col_30;
    public String owner_id;
    public String org_file_nm;
    public String id_alias;
    public String post_time;
    public String ext_group_sort;
    public String contents_type_expand;
    public String ext_col_31;
    public String ext_col_32;
    public String ext_col_33;
    public String ext_col_34;
    public String ext_col_35;
    public String ext_col_36;
    public String ext_col_37;
    public String ext_col_38;
    public String ext_col_39;
    public String ext_col_40;
    public String member_id;
    public String batch_ext_data;
    public String ymd_str;
    public String days_ago;
    public String group_secure_level;
    public String group_nm;
    public String group_writer_groups;
    public String data_limit;
    public String no_use_ymd;
    public String contents_type_cnt;
    public String contents_type_nm;
    public String contents_type_parent_nm;
    public String category_parent_id;
    public String use_pdf_files;

    /**
     * The only field parcelled as a Parcelable rather than a String. Only its straight list is
     * read in this class.
     */
    public JCCJSONArticleComponentExtColumns ext_columns;

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel. It delegates to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public JCCJSONArticle createFromParcel(Parcel in) {
            return new JCCJSONArticle(in);
        }

        public JCCJSONArticle[] newArray(int size) {
            return new JCCJSONArticle[size];
        }
    };

    public JCCJSONArticle() { }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field on
     * one side only shifts every later value into the wrong field.
     */
    private JCCJSONArticle(Parcel in) {
        topics_id = in.readString();
        season = in.readString();
        ymd = in.readString();
        contents_type = in.readString();
        contents = in.readString();
        subject = in.readString();
        topics_flg = in.readString();
        link_flg = in.readString();
        secure_level = in.readString();
        link_url = in.readString();
        open_flg = in.readString();
        regular_flg = in.readString();
        inst_ymdhi = in.readString();
        update_ymdhi = in.readString();
        admin_name = in.readString();
        dflg = in.readString();
        topics_group_id = in.readString();
        keywords = in.readString();
        description = in.readString();
        pdf_title1 = in.readString();
        pdf_title2 = in.readString();
        pdf_title3 = in.readString();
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
        page_cnt = in.readString();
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
        member_id = in.readString();
        batch_ext_data = in.readString();
        ymd_str = in.readString();
        days_ago = in.readString();
        group_secure_level = in.readString();
        group_nm = in.readString();
        group_writer_groups = in.readString();
        data_limit = in.readString();
        no_use_ymd = in.readString();
        contents_type_cnt = in.readString();
        contents_type_nm = in.readString();
        contents_type_parent_nm = in.readString();
        category_parent_id = in.readString();
        use_pdf_files = in.readString();
        // Uses the nested class's loader so the Parcelable can be rebuilt from the class name
        // written with it.
        ext_columns = in.readParcelable(JCCJSONArticleComponentExtColumns.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(topics_id);
        out.writeString(season);
        out.writeString(ymd);
        out.writeString(contents_type);
        out.writeString(contents);
        out.writeString(subject);
        out.writeString(topics_flg);
        out.writeString(link_flg);
        out.writeString(secure_level);
        out.writeString(link_url);
        out.writeString(open_flg);
        out.writeString(regular_flg);
        out.writeString(inst_ymdhi);
        out.writeString(update_ymdhi);
        out.writeString(admin_name);
        out.writeString(dflg);
        out.writeString(topics_group_id);
        out.writeString(keywords);
        out.writeString(description);
        out.writeString(pdf_title1);
        out.writeString(pdf_title2);
        out.writeString(pdf_title3);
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
        out.writeString(page_cnt);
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
        out.writeString(member_id);
        out.writeString(batch_ext_data);
        out.writeString(ymd_str);
        out.writeString(days_ago);
        out.writeString(group_secure_level);
        out.writeString(group_nm);
        out.writeString(group_writer_groups);
        out.writeString(data_limit);
        out.writeString(no_use_ymd);
        out.writeString(contents_type_cnt);
        out.writeString(contents_type_nm);
        out.writeString(contents_type_parent_nm);
        out.writeString(category_parent_id);
        out.writeString(use_pdf_files);
        // Written last, to match the final read in the Parcel constructor. A null ext_columns is
        // written and read back as null.
        out.writeParcelable(ext_columns, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public List<String> getExtCol02Parts() {
        // Stays null when ext_col_02 is null, and callers skip null.
        List<String> list = null;

        if(ext_col_02 != null) {
            // The separator has no regex metacharacters, so split treats it literally and drops
            // trailing empty pieces. For example,
            // "A__RCMS_CONTENT_BOUNDARY__B__RCMS_CONTENT_BOUNDARY__" gives [A, B].
            String[] array = ext_col_02.split("__RCMS_CONTENT_BOUNDARY__");

            if(array != null) {
                // Arrays.asList returns a fixed-size view of the array, so callers cannot add or
                // remove parts.
                list = Arrays.asList(array);
            }
        }

        return list;
    }

    public List<String> getExtColFileURLs() {
        List<String> URLs = null;

        // Only the straight list is scanned.
        if(ext_columns != null && ext_columns.straight != null) {
            URLs = new ArrayList<String>();
            for(JCCJSONArticleComponentExtColumn ext_column : ext_columns.straight) {
                // Entries lacking a no or a file_url are skipped. The rest go through
                // JCCURLStringFactory.JCCImage, in list order.
                if(ext_column.no != null && ext_column.file_url != null) {
                    URLs.add(JCCURLStringFactory.JCCImage(ext_column.file_url));
                }
            }

            // Gives null rather than an empty list when nothing qualifies, the same result as when
            // ext_columns or straight is absent.
            if(URLs.size() == 0) {
                URLs = null;
            }
        }

        return URLs;
    }

    public List<Pair<String, String>> getDataSource() {
        // Always returns a list, which is empty when both sources give null.
        List<Pair<String, String>> dataSource = new ArrayList<Pair<String, String>>();

        // Text blocks come before image URLs. Two parts and one URL give COLUMN, COLUMN,
        // IMAGE_URL.
        List<String> values = getExtCol02Parts();
        if(values != null) {
            for(String value : values) {
                dataSource.add(new Pair(TYPE_COLUMN, value));
            }
        }

        values = getExtColFileURLs();
        if(values != null) {
            for(String value : values) {
                dataSource.add(new Pair(TYPE_IMAGE_URL, value));
            }
        }

        return dataSource;
    }

    /**
     * translated must hold at least one entry per ext_col_02 part, in getExtCol02Parts order.
     * Fewer throws IndexOutOfBoundsException, and extras are ignored. It is read only when
     * ext_col_02 is non-null.
     */
    public List<Pair<String, String>> getTranslatedDataSource(List<String> translated) {
        List<Pair<String, String>> dataSource = new ArrayList<Pair<String, String>>();

        List<String> values = getExtCol02Parts();

        if(values != null) {
            int count = 0;
            // The loop uses the parts only for their count and position: part i becomes
            // translated.get(i). Part 0 with translated [X, Y] yields (COLUMN, X).
            for(String value : values) {
                dataSource.add(new Pair(TYPE_COLUMN, translated.get(count)));
                count++;
            }
        }

        // Image URLs are not translated and keep the positions they have in getDataSource, so both
        // lists line up entry for entry.
        values = getExtColFileURLs();
        if(values != null) {
            for(String value : values) {
                dataSource.add(new Pair(TYPE_IMAGE_URL, value));
            }
        }

        return dataSource;
    }
}
