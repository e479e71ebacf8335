/*
 * Stores one tab category entirely as String fields, identifiers, flags and the weight included,
 * and copies them through an Android Parcel. The constructor and writeToParcel both walk the
 * fields in alphabetical order of their names, not in declaration order. The two sequences must
 * stay identical because values are matched only by position.
 */
package jp.minodex.jcc.json.group_tab.component;

import android.os.Parcel;
import android.os.Parcelable;

public class JCCJSONGroupTabComponentCategory implements Parcelable{
	public String writer_groups;
	public String topics_group_id;
	public String topics_category_id;
	public String category_nm;
	public String ext_title;
	public String module_type;
	public String update_ymdhi;
	public String open_flg;
	public String ext_col_02;
	public String ext_col_03;
	public String dflg;
	public String memo;
	public String parent_id;
	public String ext_col_01;
	public String tab_ymdhi;
	public String admin_name;
	public String category_weight;
	public String inst_ymdhi;

	public JCCJSONGroupTabComponentCategory(){}
	
	/**
	 * Reads in alphabetical field order, from admin_name to writer_groups; adding a field out of
	 * that order in only one of the two methods would shift every later value into the wrong
	 * field.
	 */
	private JCCJSONGroupTabComponentCategory(Parcel in){
		admin_name = in.readString();
		category_nm = in.readString();
		category_weight = in.readString();
		dflg = in.readString();
		ext_col_01 = in.readString();
		ext_col_02 = in.readString();
		ext_col_03 = in.readString();
		ext_title = in.readString();
		inst_ymdhi = in.readString();
		memo = in.readString();
		module_type = in.readString();
		open_flg = in.readString();
		parent_id = in.readString();
		tab_ymdhi = in.readString();
		topics_category_id = in.readString();
		topics_group_id = in.readString();
		update_ymdhi = in.readString();
		writer_groups = in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(admin_name);
		out.writeString(category_nm);
		out.writeString(category_weight);
		out.writeString(dflg);
		out.writeString(ext_col_01);
		out.writeString(ext_col_02);
		out.writeString(ext_col_03);
		out.writeString(ext_title);
		out.writeString(inst_ymdhi);
		out.writeString(memo);
		out.writeString(module_type);
		out.writeString(open_flg);
		out.writeString(parent_id);
		out.writeString(tab_ymdhi);
		out.writeString(topics_category_id);
		out.writeString(topics_group_id);
		out.writeString(update_ymdhi);
		out.writeString(writer_groups);
	}
	
	/**
	 * readParcelable in JCCJSONGroupTab finds this field by its name and uses it to rebuild each
	 * map value.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

		@Override
		public JCCJSONGroupTabComponentCategory createFromParcel(Parcel source) {
			return new JCCJSONGroupTabComponentCategory(source);
		}

		@Override
		public JCCJSONGroupTabComponentCategory[] newArray(int size) {
			return new JCCJSONGroupTabComponentCategory[size];
		}
		
	};

}
