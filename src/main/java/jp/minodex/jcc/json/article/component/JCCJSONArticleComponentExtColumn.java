/*
 * Holds one column entry as 23 public fields (18 strings and 5 ints) and lets it travel through an
 * Android Parcel. writeToParcel flattens the fields in a fixed sequence, and the private Parcel
 * constructor, reached through CREATOR, reads them back in exactly that sequence. A Parcel stores
 * no field names, so both lists must change together. Adding, removing or reordering a field on
 * one side only shifts every later value and mixes strings with ints.
 */
package jp.minodex.jcc.json.article.component;

import android.os.Parcel;
import android.os.Parcelable;

public class JCCJSONArticleComponentExtColumn implements Parcelable {

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public JCCJSONArticleComponentExtColumn() {

	}

	/**
	 * Reads values in the same order writeToParcel writes them; a null string comes back as null
	 * because readString mirrors writeString.
	 */
	private JCCJSONArticleComponentExtColumn(Parcel source) {
		no = source.readString();
		ext_col_nm = source.readString();
		title = source.readString();
		type = source.readString();
		ext_title = source.readString();
		ext_type = source.readString();
		ext_option = source.readString();
		ext_group_id = source.readString();
		// These two values are ints read with readInt; changing one here without the same change
		// in writeToParcel would misalign every field that follows.
		ext_group_loop = source.readInt();
		ext_order_no = source.readInt();
		ext_limit_item = source.readString();
		ext_parent_col_nm = source.readString();
		topics_group_ext_id = source.readInt();
		ext_help_msg = source.readString();
		ext_template = source.readString();
		repeatCnt = source.readInt();
		value = source.readString();
		name = source.readString();
		disp_group_order = source.readInt();
		disp_group_no = source.readString();
      file_url = source.readString();
      file_url_L = source.readString();
      file_url_S = source.readString();
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public String	ext_title;
	public String	ext_type;
	public String	ext_group_id;
	public int		ext_group_loop;
	public String	ext_limit_item;
	public String	ext_parent_col_nm;
	public String	ext_help_msg;
	public String	ext_template;
	public int		repeatCnt;
	public String	value;
	public String	disp_group_no;
   public String  file_url;
   public String  file_url_L;
   public String  file_url_S;

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public String				no;

	public String				ext_col_nm;

	public String				title;

	public String				type;

	public String				ext_option;

	public int					ext_order_no;

	public int					topics_group_ext_id;

	public String				name;

	public int					disp_group_order;

  
// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public int describeContents() {
		// Zero declares that the parcelled contents hold no file descriptors.
		return 0;
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence below is the layout the Parcel constructor expects, 23 values in total.
		dest.writeString( no );
		dest.writeString( ext_col_nm );
		dest.writeString( title );
		dest.writeString( type );
		dest.writeString( ext_title );
		dest.writeString( ext_type );
		dest.writeString( ext_option );
		dest.writeString( ext_group_id );
		dest.writeInt( ext_group_loop );
		dest.writeInt( ext_order_no );
		dest.writeString( ext_limit_item );
		dest.writeString( ext_parent_col_nm );
		dest.writeInt( topics_group_ext_id );
		dest.writeString( ext_help_msg );
		dest.writeString( ext_template );
		dest.writeInt( repeatCnt );
		dest.writeString( value );
		dest.writeString( name );
		dest.writeInt( disp_group_order );
		dest.writeString( disp_group_no );
		// The three file_url fields come last, so a new field can be appended after them as long
		// as the constructor reads it at the same position.
		dest.writeString( file_url );
		dest.writeString( file_url_L );
		dest.writeString( file_url_S );
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public static final Parcelable.Creator	CREATOR			= new Parcelable.Creator() {
																								// CREATOR is the static field Android looks up to
																								// rebuild instances; it is also passed to
																								// createTypedArrayList when a list of columns is
																								// read back.
																								@Override
																								public				JCCJSONArticleComponentExtColumn createFromParcel(Parcel source)
																								{
																										return new JCCJSONArticleComponentExtColumn(source);
																								}

																								@Override
																								public				JCCJSONArticleComponentExtColumn[] newArray(int size)
																								{
																										// newArray lets the framework allocate a typed array
																										// of the requested size, with every slot null.
																										return new JCCJSONArticleComponentExtColumn[size];
																								}
																							};
}
