/*
 * Holds one emergency entry as 19 public fields (8 ints and 11 strings) and moves it through an
 * Android Parcel. writeToParcel writes the fields in a fixed sequence, and the private
 * constructor, called through CREATOR, reads them back in the same sequence. No field names are
 * stored, so any change to one list must be mirrored at the same position in the other. Otherwise
 * later values are read into the wrong fields.
 */
package jp.minodex.jcc.json.emergency_list.component;

import android.os.Parcel;
import android.os.Parcelable;

public class JCCJSONEmergencyListComponentEmergency implements Parcelable {

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public JCCJSONEmergencyListComponentEmergency() {

	}

	/**
	 * Reads values in the order writeToParcel writes them, starting with three ints; a parcel
	 * written in a different sequence shifts every field after the first difference.
	 */
	private JCCJSONEmergencyListComponentEmergency(Parcel source) {
		emergency_id = source.readInt();
		emergency_flg = source.readInt();
		emergency_level = source.readInt();
		link_uri = source.readString();
		top_info_flg = source.readInt();
		top_info_base_type = source.readInt();
		top_link_uri = source.readString();
		top_info_text = source.readString();
		top_info_from = source.readString();
		red_button_uri = source.readString();
		api_auto_type = source.readInt();
		zip_cd = source.readString();
		editable_group = source.readString();
		open_flg = source.readInt();
		btb_make_ymdhi = source.readString();
		inst_ymdhi = source.readString();
		update_ymdhi = source.readString();
		admin_nm = source.readString();
		// dflg is the last value read, matching the final writeInt.
		dflg = source.readInt();
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public int					emergency_id;

	public int					emergency_flg;

	public int					emergency_level;

	public String				link_uri;

	public int					top_info_flg;

	public int					top_info_base_type;

	public String				top_link_uri;

	public String				top_info_text;

	public String				top_info_from;

	public String				red_button_uri;

	public int					api_auto_type;

	public String				zip_cd;

	public String				editable_group;

	public int					open_flg;

	public String				btb_make_ymdhi;

	public String				inst_ymdhi;

	public String				update_ymdhi;

	public String				admin_nm;

	public int					dflg;

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public int describeContents() {
		return 0;
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints go through writeInt and strings through writeString, which also records null so the
		// constructor restores it as null.
		dest.writeInt(emergency_id);
		dest.writeInt(emergency_flg);
		dest.writeInt(emergency_level);
		dest.writeString(link_uri);
		dest.writeInt(top_info_flg);
		dest.writeInt(top_info_base_type);
		dest.writeString(top_link_uri);
		dest.writeString(top_info_text);
		dest.writeString(top_info_from);
		dest.writeString(red_button_uri);
		dest.writeInt(api_auto_type);
		dest.writeString(zip_cd);
		dest.writeString(editable_group);
		dest.writeInt(open_flg);
		dest.writeString(btb_make_ymdhi);
		dest.writeString(inst_ymdhi);
		dest.writeString(update_ymdhi);
		dest.writeString(admin_nm);
		dest.writeInt(dflg);
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public static final Parcelable.Creator	CREATOR			= new Parcelable.Creator() {
																								@Override
																								public				JCCJSONEmergencyListComponentEmergency createFromParcel(Parcel source)
																								{
																										// JCCJSONEmergencyList also passes this CREATOR to
																										// createTypedArrayList to rebuild its list.
																										return new JCCJSONEmergencyListComponentEmergency(source);
																								}

																								@Override
																								public				JCCJSONEmergencyListComponentEmergency[] newArray(int size)
																								{
																										// Returns an array of the given size with null slots
																										// for the framework to fill.
																										return new JCCJSONEmergencyListComponentEmergency[size];
																								}
																							};
}
