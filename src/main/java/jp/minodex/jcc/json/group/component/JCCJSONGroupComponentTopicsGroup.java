/*
 * Stores one topics group as a flat set of public int and String fields and copies them to and
 * from an Android Parcel. The private constructor is called only from CREATOR and reads values in
 * exactly the sequence writeToParcel emits them, because a Parcel holds a bare stream of values
 * with no field names. JCCJSONGroup relies on CREATOR to rebuild each element of its list.
 */
package jp.minodex.jcc.json.group.component;

import android.os.Parcel;
import android.os.Parcelable;

public class JCCJSONGroupComponentTopicsGroup implements Parcelable{

	/**
	 * Field declaration order does not define the parcel layout; only the call sequences in the
	 * constructor and writeToParcel do.
	 */
	public String module_type;
	public int topics_group_id;
	public String group_nm;
	public int dflg;
	public String inst_ymdhi;
	public String update_ymdhi;
	public String admin_name;
	public int open_flg;
	public String secure_level;
	public String mobile_email;
	public String writer_groups;
	/**
	 * Fifteen numbered triples of strings follow; in slots 01 to 05 the declarations run title,
	 * option, type.
	 */
	public String ext_title_01;
	public String ext_option_01;
	public String ext_type_01;
	public String ext_title_02;
	public String ext_option_02;
	public String ext_type_02;
	public String ext_title_03;
	public String ext_option_03;
	public String ext_type_03;
	public String ext_title_04;
	public String ext_option_04;
	public String ext_type_04;
	public String ext_title_05;
	public String ext_option_05;
	public String ext_type_05;
	/**
	 * From slot 06 onward the declarations switch to type, title, option, and the read and write
	 * sequences copy this switch, so it must be kept on both sides when editing.
	 */
	public String ext_type_06;
	public String ext_title_06;
	public String ext_option_06;
	public String ext_type_07;
	public String ext_title_07;
	public String ext_option_07;
	public String ext_type_08;
	public String ext_title_08;
	public String ext_option_08;
	public String ext_type_09;
	public String ext_title_09;
	public String ext_option_09;
	public String ext_type_10;
	public String ext_title_10;
	public String ext_option_10;
	public String ext_type_11;
	public String ext_title_11;
	public String ext_option_11;
	public String ext_type_12;
	public String ext_title_12;
	public String ext_option_12;
	public String ext_type_13;
	public String ext_title_13;
	public String ext_option_13;
	public String ext_type_14;
	public String ext_title_14;
	public String ext_option_14;
	public String ext_type_15;
	public String ext_title_15;
	public String ext_option_15;
	public int use_multi_page;
	public int content_input_type;
	public int data_limit;
	public int no_use_ymd;
	public int order_no;
	public String description;
	public String rss_format;
	public int disable_rss_flg;
	public int use_owner_id;
	public int org_file_nm_flg;
	public int post_time_flg;
	public int contents_type_cnt;
	public String wysiwyg_options;
	public String my_topics_only_limit_groups;
	public String ext_data;
	public int rss_summary_len;
	public String can_save_draft_groups;
	public String group_ymdhi;
	public int hasTab;
	public int s_category_id;
	public String s_category_nm;
	public String s_category_color;
	public int s_category_order_no;
	public String s_update_ymdhi;
	
	public JCCJSONGroupComponentTopicsGroup(){}
	/**
	 * Reads each value by position: the n-th read takes the n-th value written by writeToParcel,
	 * and readInt or readString must match that value's type, so one extra, missing or swapped
	 * call shifts every value after it.
	 */
	private JCCJSONGroupComponentTopicsGroup(Parcel in){
		module_type = in.readString();
		topics_group_id = in.readInt();
		group_nm = in.readString();
		dflg = in.readInt();
		inst_ymdhi = in.readString();
		update_ymdhi = in.readString();
		admin_name = in.readString();
		open_flg = in.readInt();
		secure_level = in.readString();
		mobile_email = in.readString();
		writer_groups = in.readString();
		// Slots 01 to 05 are read as title, option, type, the same sequence the writer uses.
		ext_title_01 = in.readString();
		ext_option_01 = in.readString();
		ext_type_01 = in.readString();
		ext_title_02 = in.readString();
		ext_option_02 = in.readString();
		ext_type_02 = in.readString();
		ext_title_03 = in.readString();
		ext_option_03 = in.readString();
		ext_type_03 = in.readString();
		ext_title_04 = in.readString();
		ext_option_04 = in.readString();
		ext_type_04 = in.readString();
		ext_title_05 = in.readString();
		ext_option_05 = in.readString();
		ext_type_05 = in.readString();
		// From slot 06 the sequence becomes type, title, option, mirroring the writer; for example
		// ext_type_06 is the value written right after ext_type_05.
		ext_type_06 = in.readString();
		ext_title_06 = in.readString();
		ext_option_06 = in.readString();
		ext_type_07 = in.readString();
		ext_title_07 = in.readString();
		ext_option_07 = in.readString();
		ext_type_08 = in.readString();
		ext_title_08 = in.readString();
		ext_option_08 = in.readString();
		ext_type_09 = in.readString();
		ext_title_09 = in.readString();
		ext_option_09 = in.readString();
		ext_type_10 = in.readString();
		ext_title_10 = in.readString();
		ext_option_10 = in.readString();
		ext_type_11 = in.readString();
		ext_title_11 = in.readString();
		ext_option_11 = in.readString();
		ext_type_12 = in.readString();
		ext_title_12 = in.readString();
		ext_option_12 = in.readString();
		ext_type_13 = in.readString();
		ext_title_13 = in.readString();
		ext_option_13 = in.readString();
		ext_type_14 = in.readString();
		ext_title_14 = in.readString();
		ext_option_14 = in.readString();
		ext_type_15 = in.readString();
		ext_title_15 = in.readString();
		ext_option_15 = in.readString();
		// After the string triples come five ints in a row, and reading any of them with the wrong
		// method would misalign everything after it.
		use_multi_page = in.readInt();
		content_input_type = in.readInt();
		data_limit = in.readInt();
		no_use_ymd = in.readInt();
		order_no = in.readInt();
		description = in.readString();
		rss_format = in.readString();
		disable_rss_flg = in.readInt();
		use_owner_id = in.readInt();
		org_file_nm_flg = in.readInt();
		post_time_flg = in.readInt();
		contents_type_cnt = in.readInt();
		wysiwyg_options = in.readString();
		my_topics_only_limit_groups = in.readString();
		ext_data = in.readString();
		rss_summary_len = in.readInt();
		can_save_draft_groups = in.readString();
		group_ymdhi = in.readString();
		hasTab = in.readInt();
		s_category_id = in.readInt();
		s_category_nm = in.readString();
		s_category_color = in.readString();
		s_category_order_no = in.readInt();
		// This is the final value; a new field is only carried if it is appended here and at the
		// same position in writeToParcel.
		s_update_ymdhi = in.readString();
		
	}
	/**
	 * Returns 0 because only ints and strings are written, never file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(module_type);
		out.writeInt(topics_group_id);
		out.writeString(group_nm);
		out.writeInt(dflg);
		out.writeString(inst_ymdhi);
		out.writeString(update_ymdhi);
		out.writeString(admin_name);
		out.writeInt(open_flg);
		out.writeString(secure_level);
		out.writeString(mobile_email);
		out.writeString(writer_groups);
		out.writeString(ext_title_01);
		out.writeString(ext_option_01);
		out.writeString(ext_type_01);
		out.writeString(ext_title_02);
		out.writeString(ext_option_02);
		out.writeString(ext_type_02);
		out.writeString(ext_title_03);
		out.writeString(ext_option_03);
		out.writeString(ext_type_03);
		out.writeString(ext_title_04);
		out.writeString(ext_option_04);
		out.writeString(ext_type_04);
		out.writeString(ext_title_05);
		out.writeString(ext_option_05);
		out.writeString(ext_type_05);
		out.writeString(ext_type_06);
		out.writeString(ext_title_06);
		out.writeString(ext_option_06);
		out.writeString(ext_type_07);
		out.writeString(ext_title_07);
		out.writeString(ext_option_07);
		out.writeString(ext_type_08);
		out.writeString(ext_title_08);
		out.writeString(ext_option_08);
		out.writeString(ext_type_09);
		out.writeString(ext_title_09);
		out.writeString(ext_option_09);
		out.writeString(ext_type_10);
		out.writeString(ext_title_10);
		out.writeString(ext_option_10);
		out.writeString(ext_type_11);
		out.writeString(ext_title_11);
		out.writeString(ext_option_11);
		out.writeString(ext_type_12);
		out.writeString(ext_title_12);
		out.writeString(ext_option_12);
		out.writeString(ext_type_13);
		out.writeString(ext_title_13);
		out.writeString(ext_option_13);
		out.writeString(ext_type_14);
		out.writeString(ext_title_14);
		out.writeString(ext_option_14);
		out.writeString(ext_type_15);
		out.writeString(ext_title_15);
		out.writeString(ext_option_15);
		// The int block starts here and must stay at this position to match the readInt calls in
		// the constructor.
		out.writeInt(use_multi_page);
		out.writeInt(content_input_type);
		out.writeInt(data_limit);
		out.writeInt(no_use_ymd);
		out.writeInt(order_no);
		out.writeString(description);
		out.writeString(rss_format);
		out.writeInt(disable_rss_flg);
		out.writeInt(use_owner_id);
		out.writeInt(org_file_nm_flg);
		out.writeInt(post_time_flg);
		out.writeInt(contents_type_cnt);
		out.writeString(wysiwyg_options);
		out.writeString(my_topics_only_limit_groups);
		out.writeString(ext_data);
		out.writeInt(rss_summary_len);
		out.writeString(can_save_draft_groups);
		out.writeString(group_ymdhi);
		out.writeInt(hasTab);
		out.writeInt(s_category_id);
		out.writeString(s_category_nm);
		out.writeString(s_category_color);
		out.writeInt(s_category_order_no);
		out.writeString(s_update_ymdhi);
	}
	
	/**
	 * Android locates this public static field by its name CREATOR to rebuild instances;
	 * JCCJSONGroup passes it to createTypedArrayList.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

		@Override
		public JCCJSONGroupComponentTopicsGroup createFromParcel(Parcel source) {
			return new JCCJSONGroupComponentTopicsGroup(source);
		}

		@Override
		public JCCJSONGroupComponentTopicsGroup[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new JCCJSONGroupComponentTopicsGroup[size];
		}
		
	};
	
	
}
