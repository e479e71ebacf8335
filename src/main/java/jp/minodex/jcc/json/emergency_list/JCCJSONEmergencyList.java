/*
 * Wraps a list of emergency entries as response content and passes it through a Parcel as a typed
 * list. writeToParcel writes ixsavel_emergency with writeTypedList. The private constructor,
 * reached through CREATOR, rebuilds it with the entry class's CREATOR, so that class governs each
 * entry's layout.
 */
package jp.minodex.jcc.json.emergency_list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.minodex.jcc.json.emergency_list.component.JCCJSONEmergencyListComponentEmergency;
import jp.minodex.jcc.net.JCCResponseContent;

public class JCCJSONEmergencyList extends JCCResponseContent implements Parcelable {

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public JCCJSONEmergencyList() {

	}

	private JCCJSONEmergencyList(Parcel source) {
		// The entry CREATOR reads each element in the order the entry's writeToParcel wrote it.
		ixsavel_emergency = source.createTypedArrayList(JCCJSONEmergencyListComponentEmergency.CREATOR);
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public List<JCCJSONEmergencyListComponentEmergency>	ixsavel_emergency;

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public int describeContents() {
		// Zero declares that no file descriptors are in the contents.
		return 0;
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null list is written as a marker and comes back as null from createTypedArrayList; an
		// empty list comes back empty.
		dest.writeTypedList(ixsavel_emergency);
	}

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public static final Parcelable.Creator	CREATOR			= new Parcelable.Creator() {
																								@Override
																								public				JCCJSONEmergencyList createFromParcel(Parcel source)
																								{
																										return new JCCJSONEmergencyList(source);
																								}

																								@Override
																								public				JCCJSONEmergencyList[] newArray(int size)
																								{
																										return new JCCJSONEmergencyList[size];
																								}
																							};
}
