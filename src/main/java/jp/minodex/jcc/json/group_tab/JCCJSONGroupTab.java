/*
 * Holds categories keyed by int and writes the map into a Parcel by hand as a count followed by
 * key and value pairs, which the private constructor reads back into a new HashMap.
 */
package jp.minodex.jcc.json.group_tab;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.net.JCCResponseContent;

public class JCCJSONGroupTab extends JCCResponseContent implements Parcelable {
	public Map<Integer,JCCJSONGroupTabComponentCategory> categories;
	
	public JCCJSONGroupTab(){}
	
	private JCCJSONGroupTab(Parcel in){
		//HashMapをParcelableで渡す方法
		//今回はMap<Integer,JCCJSONGroupTabComponentCategory>なので
		//Integerのkeyとそれに対応するValue(JCCJSONGroupTabComponentCategory : Parcelable)
		//で構成されています。
		categories = new HashMap<Integer, JCCJSONGroupTabComponentCategory>();
		// The count comes first so the loop knows how many pairs to read; for a map {3=A, 7=B} the
		// parcel holds 2, 3, A, 7, B.
		int mapSize = in.readInt();
		for(int i=0;i<mapSize;i++){
			int key = in.readInt();
			// The category class's loader lets readParcelable resolve the class name that
			// writeParcelable stored ahead of each value.
			JCCJSONGroupTabComponentCategory value = (JCCJSONGroupTabComponentCategory)in.readParcelable(JCCJSONGroupTabComponentCategory.class.getClassLoader());
			categories.put(key,value);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(categories.size());
		// HashMap iteration order is unspecified, but each key is written right next to its own
		// value, so the rebuilt map is equal whatever the order.
		for(Map.Entry<Integer, JCCJSONGroupTabComponentCategory> entry : categories.entrySet()){
			out.writeInt(entry.getKey());
			out.writeParcelable(entry.getValue(), flags);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public JCCJSONGroupTab createFromParcel(Parcel source) {
			return new JCCJSONGroupTab(source);
		}

		@Override
		public JCCJSONGroupTab[] newArray(int size) {
			return new JCCJSONGroupTab[size];
		}

	};
}
