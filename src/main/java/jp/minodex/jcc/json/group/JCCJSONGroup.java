/*
 * Holds the list of topics-group records in a response and carries it through an Android Parcel as
 * a typed list, where each element is written and rebuilt by JCCJSONGroupComponentTopicsGroup
 * itself.
 */
package jp.minodex.jcc.json.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.minodex.jcc.json.group.component.JCCJSONGroupComponentTopicsGroup;
import jp.minodex.jcc.net.JCCResponseContent;

public class JCCJSONGroup extends JCCResponseContent implements Parcelable {
	public List<JCCJSONGroupComponentTopicsGroup> ixsavel_topics_group;
	
	public JCCJSONGroup(){}
	
	private JCCJSONGroup(Parcel in){
		// A null list was written as a length of -1, which createTypedArrayList turns back into
		// null, so null survives the round trip.
		ixsavel_topics_group = in.createTypedArrayList(JCCJSONGroupComponentTopicsGroup.CREATOR);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(ixsavel_topics_group);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

		@Override
		public JCCJSONGroup createFromParcel(Parcel source) {
			return new JCCJSONGroup(source);
		}

		@Override
		public JCCJSONGroup[] newArray(int size) {
			return new JCCJSONGroup[size];
		}
		
	};
}
